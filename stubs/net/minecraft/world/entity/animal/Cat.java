// Stand-in for Minecraft's Cat: a tamable animal that can lie down, bred with raw fish.
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class Cat extends TamableAnimal {
    private boolean lying;

    public Cat(EntityType<? extends Cat> type, Level level) {
        super(type, level);
    }

    public boolean isLying() { return lying; }

    public void setLying(boolean lying) { this.lying = lying; }

    @Override
    public boolean isFood(ItemStack stack) { return stack.is(Items.COD) || stack.is(Items.SALMON); }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) {
        // The kitten here inherits neither parent's variant nor the owner, which Minecraft passes
        // on when a parent is tame.
        return EntityType.CAT.create(level);
    }
}
