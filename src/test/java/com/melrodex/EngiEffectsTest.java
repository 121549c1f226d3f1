/*
 * Puts the mod's effects on mock players and mobs, and checks their exact numbers through vanilla
 * calls such as experience gain, hurt, fall damage, attribute values, block breaking and feeding,
 * with server ticks in between. JUnit builds a new instance for each test method. Each constructor
 * run therefore takes its own test area, lays a 7 by 7 stone floor at y -1 and makes a fresh
 * player. The health and experience figures asserted below count from that player's starting
 * values.
 */
package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModEffects;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;

import org.junit.jupiter.api.Test;

/** The engi blessings and the mod's other effects, through the host's events and effect ticks. */
class EngiEffectsTest {
    /**
     * Taken per instance, so no test shares an area with another.
     */
    GameTestHelper area = TestHost.area();
    ServerPlayer player;

    EngiEffectsTest() {
        for (int x = -2; x <= 4; x++) for (int z = -2; z <= 4; z++) area.setBlock(new BlockPos(x, -1, z), Blocks.STONE);
        player = area.makeMockServerPlayerInLevel();
    }

    /**
     * A generic damage type that names an attacker, so the blow counts as dealt by that entity.
     */
    DamageSource attackBy(Entity attacker) {
        return new DamageSource(BuiltInRegistries.DAMAGE_TYPE.getHolder(ResourceLocation.withDefaultNamespace("generic")).orElseThrow(), attacker);
    }

    @Test
    void blessingsTeachWardAndHeal() {
        player.addEffect(new MobEffectInstance(ModEffects.WISDOM, 600));
        player.giveExperiencePoints(3);
        // 3 xp times 1.5 is 4.5, which becomes 5.
        assertEquals(5, player.totalExperience, "wisdom: 3 xp at x1.5, rounded up");
        player.addEffect(new MobEffectInstance(ModEffects.WARDING, 600));
        player.hurt(attackBy(area.spawn(EntityType.ZOMBIE_VILLAGER, new BlockPos(2, 0, 0))), 4f);
        // A blow of 4 minus a quarter is 3.
        assertEquals(player.getMaxHealth() - 3f, player.getHealth(), "warding cuts a mob's blow by a quarter");
        player.addEffect(new MobEffectInstance(ModEffects.MAME, 700));
        TestHost.tick(70);
        // After the 3-point blow, one heal after 70 ticks leaves the player 2 below maximum.
        assertEquals(player.getMaxHealth() - 2f, player.getHealth(), "mame heals one point every 70 ticks");
    }

    @Test
    void blessingsKeepTheirBounds() {
        player.addEffect(new MobEffectInstance(ModEffects.WISDOM, 600));
        player.addEffect(new MobEffectInstance(ModEffects.WARDING, 600));
        player.giveExperiencePoints(10);
        player.giveExperiencePoints(-4);
        // 10 times 1.5 gives 15; the loss of 4 is taken as is, leaving 11.
        assertEquals(11, player.totalExperience, "a loss is not scaled");
        player.hurt(player.level().damageSources().generic(), 4f);
        // This source has no attacker, so the full 4 lands even though warding is active.
        assertEquals(player.getMaxHealth() - 4f, player.getHealth(), "no ward against what no mob dealt");
    }

    @Test
    void takaHalvesAFall() {
        ServerPlayer plain = area.makeMockServerPlayerInLevel();
        player.addEffect(new MobEffectInstance(ModEffects.TAKA, 600));
        // A fall of 11 blocks with multiplier 1 deals 11 minus 3 = 8 to the plain player. Taka
        // halves that to 4.
        for (ServerPlayer p : List.of(player, plain)) p.causeFallDamage(11f, 1f, p.level().damageSources().fall());
        assertEquals(plain.getMaxHealth() - 8f, plain.getHealth());
        assertEquals(player.getMaxHealth() - 4f, player.getHealth());
    }

    @Test
    void mubyoKeepsKazeAwayAndKazeSlows() {
        double speed = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
        player.addEffect(new MobEffectInstance(ModEffects.KAZE, 600));
        // Kaze scales movement speed by 0.9; the tolerance allows for floating-point error.
        assertEquals(speed * 0.9, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        ServerPlayer other = area.makeMockServerPlayerInLevel();
        other.addEffect(new MobEffectInstance(ModEffects.MUBYO, 600));
        other.addEffect(new MobEffectInstance(ModEffects.KAZE, 600));
        other.addEffect(new MobEffectInstance(MobEffects.POISON, 600));
        other.addEffect(new MobEffectInstance(MobEffects.LUCK, 600));
        // Mubyo blocks kaze and poison from being added but lets luck through.
        assertFalse(other.hasEffect(ModEffects.KAZE));
        assertFalse(other.hasEffect(MobEffects.POISON));
        assertTrue(other.hasEffect(MobEffects.LUCK));
    }

    @Test
    void harmonyTendsOwnPetsAndVillagers() {
        Cat mine = area.spawn(EntityType.CAT, new BlockPos(2, 0, 0));
        mine.tame(player);
        Cat stray = area.spawn(EntityType.CAT, new BlockPos(0, 0, 2));
        Villager villager = area.spawn(EntityType.VILLAGER, new BlockPos(2, 0, 2));
        // After two ticks, only the cat tamed by this player and the villager have regeneration;
        // the stray does not.
        player.addEffect(new MobEffectInstance(ModEffects.HARMONY, 81));
        TestHost.tick(2);
        assertTrue(mine.hasEffect(MobEffects.REGENERATION));
        assertTrue(villager.hasEffect(MobEffects.REGENERATION));
        assertFalse(stray.hasEffect(MobEffects.REGENERATION));
    }

    @Test
    void harvestAddsToGrownCropsOnly() {
        // Amplifier 2 on harvest.
        player.addEffect(new MobEffectInstance(ModEffects.HARVEST, 600, 2));
        CropBlock crop = ModBlocks.AZUKI_CROP.get();
        area.setBlock(new BlockPos(0, 0, 3), crop.getStateForAge(crop.getMaxAge()));
        area.setBlock(new BlockPos(3, 0, 3), crop.getStateForAge(0));
        List<ItemEntity> grown = breakBy(new BlockPos(0, 0, 3));
        assertFalse(grown.isEmpty());
        // The ripe crop must drop something, and every dropped stack must hold at least two items.
        assertTrue(grown.stream().allMatch(i -> i.getItem().getCount() >= 2), "every stack of a grown crop grows");
        // The age-0 crop gives a total of exactly one item.
        assertEquals(1, breakBy(new BlockPos(3, 0, 3)).stream().mapToInt(i -> i.getItem().getCount()).sum());
    }

    @Test
    void prosperityBringsTwinsToThePlayersBreeding() {
        // Prosperity at amplifier 5.
        player.addEffect(new MobEffectInstance(ModEffects.PROSPERITY, 600, 5));
        Cat a = area.spawn(EntityType.CAT, new BlockPos(3, 0, 3));
        Cat b = area.spawn(EntityType.CAT, new BlockPos(3, 0, 4));
        for (Cat cat : List.of(a, b)) {
            cat.tame(player);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COD));
            // The player tames each cat, then feeds it cod; each feeding must be accepted.
            assertTrue(TestHost.interact(player, cat).consumesAction());
        }
        TestHost.tick(80);
        // Two babies within 3 blocks of the first cat after 80 ticks means the one breeding gave
        // twins.
        assertEquals(2, a.level().getEntitiesOfClass(Cat.class, a.getBoundingBox().inflate(3), Cat::isBaby).size());
    }

    /**
     * Breaks the block as the player and returns the item entities within half a block of it.
     * Nothing is discarded, so the two positions used above are three blocks apart to keep their
     * drops separate.
     */
    List<ItemEntity> breakBy(BlockPos pos) {
        BlockPos at = area.absolutePos(pos);
        player.level().destroyBlock(at, true, player);
        return player.level().getEntitiesOfClass(ItemEntity.class, new net.minecraft.world.phys.AABB(at).inflate(0.5));
    }
}
