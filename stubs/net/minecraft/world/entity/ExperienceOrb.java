// Stand-in for Minecraft's ExperienceOrb: an orb carrying experience; award spawns them.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private int value;
    private int age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    /** Splits the amount into orbs (largest vanilla sizes first) at the position. */
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        while (amount > 0) {
            int orb = getExperienceValue(amount);
            amount -= orb;
            // Each amount always becomes a new orb; Minecraft first tries to merge it into an orb
            // already nearby.
            level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, orb));
        }
    }

    private static int getExperienceValue(int amount) {
        int[] sizes = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3};
        for (int s : sizes) if (amount >= s) return s;
        return 1;
    }

    public int getValue() { return value; }

    @Override
    public void tick() {
        super.tick();
        if (++age >= 6000) discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Age", age);
        tag.putInt("Value", value);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getInt("Age");
        value = tag.getInt("Value");
    }
}
