// Stand-in for Minecraft's JumpControl: asks the mob to jump on its next step.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class JumpControl {
    private boolean jump;

    public JumpControl(Mob mob) {}

    public void jump() { jump = true; }

    /** Whether a jump was asked for since the last step; clears the request. */
    public boolean consume() {
        boolean j = jump;
        jump = false;
        return j;
    }
}
