// Stand-in for Minecraft's FoodData: a player's hunger and saturation, filled by eating.
package net.minecraft.world.food;

import net.minecraft.util.Mth;

/**
 * No tick here, so hunger never drains.
 */
public class FoodData {
    public static final int MAX_FOOD = 20;
    private int foodLevel = MAX_FOOD;
    private float saturationLevel = 5.0F;

    /** Adds nutrition (capped at 20); saturation is capped by the new food level. */
    public void eat(int nutrition, float saturation) {
        foodLevel = Mth.clamp(foodLevel + nutrition, 0, MAX_FOOD);
        saturationLevel = Mth.clamp(saturationLevel + saturation, 0.0F, foodLevel);
    }

    public void eat(FoodProperties food) {
        eat(food.nutrition(), food.saturation());
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public boolean needsFood() {
        return foodLevel < MAX_FOOD;
    }
}
