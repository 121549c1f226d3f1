// Stand-in for Minecraft's Activity: a named brain activity.
package net.minecraft.world.entity.schedule;

public class Activity {
    /**
     * Not registered, unlike Minecraft's activities.
     */
    public static final Activity PANIC = new Activity("panic");
    public static final Activity HIDE = new Activity("hide");
    public static final Activity RAID = new Activity("raid");
    public static final Activity PRE_RAID = new Activity("pre_raid");

    private final String name;

    private Activity(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    @Override
    public String toString() { return name; }
}
