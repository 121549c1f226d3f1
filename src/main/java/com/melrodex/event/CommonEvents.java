/*
 * Routes NeoForge game events to the mod's feature classes. Each static handler filters by side,
 * hand, entity type, held item or active effect, then either calls a feature method or changes the
 * event itself. Many handlers act only on the server and check for ServerLevel or ServerPlayer
 * first. Interaction handlers run on both sides and cancel with sidedSuccess, so client and server
 * report the same outcome. Tick hooks drive ongoing feature work, while login, logout and server
 * stop let features set up or drop their state; the class itself holds no fields.
 */
package com.melrodex.event;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.daruma.DarumaOtoshiBlock;
import com.melrodex.daruma.Wishes;
import com.melrodex.dondo.Dondo;
import com.melrodex.dream.Hatsuyume;
import com.melrodex.entity.MochiUsagiEntity;
import com.melrodex.fukuwarai.Audience;
import com.melrodex.fukuwarai.ChabudaiSeatEntity;
import com.melrodex.fx.Fx;
import com.melrodex.hanetsuki.Hanetsuki;
import com.melrodex.koma.BladeWalk;
import com.melrodex.koma.Koma;
import com.melrodex.kotatsu.CatKotatsuGoal;
import com.melrodex.kotatsu.Kotatsu;
import com.melrodex.kotatsu.KotatsuSeatEntity;
import com.melrodex.newyear.NewYearCommand;
import com.melrodex.newyear.NewYearManager;
import com.melrodex.newyear.Toshikoshi;
import com.melrodex.omikuji.Omikuji;
import com.melrodex.registry.ModEffects;
import com.melrodex.registry.ModItems;
import com.melrodex.shishimai.Shishimai;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.BasicItemListing;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.event.village.WandererTradesEvent;

/** Cross-cutting event handlers; isolated ones live in sibling classes. */
public final class CommonEvents {

    private CommonEvents() {
    }

    /**
     * The cases are checked in order, and each matching case returns, so a villager interaction
     * never reaches the rabbit case. A case that matches cancels the event, which stops the
     * vanilla interaction, such as trading, from also running.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // empty-handed villager interaction is blocked while wearing the shishigashira
        if (event.getHand() == InteractionHand.MAIN_HAND && event.getItemStack().isEmpty()
                && event.getTarget() instanceof AbstractVillager && Shishimai.wears(event.getEntity())) {
            // sidedSuccess yields SUCCESS on the client, which swings the hand, and CONSUME on the
            // server. Both sides reach this branch, so they agree.
            event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide));
            event.setCanceled(true);
            return;
        }
        // a hagoita invites the villager to hanetsuki
        if (event.getTarget() instanceof AbstractVillager villager
                && event.getItemStack().is(ModItems.HAGOITA.get())) {
            // Only the server starts the game. The client still cancels below, so it does not go
            // on to the normal villager interaction.
            if (event.getLevel() instanceof ServerLevel serverLevel) {
                Hanetsuki.invite(serverLevel, villager, event.getEntity());
            }
            event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide));
            event.setCanceled(true);
            return;
        }
        // befriending an adult rabbit with tsukitate mochi
        if (event.getTarget() instanceof Rabbit rabbit && !rabbit.isBaby()) {
            Player player = event.getEntity();
            ItemStack stack = event.getItemStack();
            // Any other held item leaves the event uncancelled, so vanilla rabbit interaction
            // still happens.
            if (!stack.is(ModItems.TSUKITATE_MOCHI.get())) {
                return;
            }
            // The mochi is used up only on the server, only when befriend returns true, and never
            // in creative (instabuild). The client cancels anyway, so both sides return the same
            // result.
            if (!event.getLevel().isClientSide && MochiUsagiEntity.befriend(rabbit, player)
                    && !player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide));
            event.setCanceled(true);
            return;
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Client levels are skipped.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        // NewYearManager ticks only in the overworld, so it runs once per server tick. Hanetsuki
        // ticks in every server-side level.
        if (serverLevel.dimension() == Level.OVERWORLD) {
            NewYearManager.tick(serverLevel);
        }
        Hanetsuki.tick(serverLevel);
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Both features learn which server player has begun tracking which entity.
        if (event.getEntity() instanceof ServerPlayer tracker) {
            Hanetsuki.onStartTracking(event.getTarget(), tracker);
            Shishimai.onStartTracking(event.getTarget(), tracker);
        }
    }

    @SubscribeEvent
    public static void onConverted(LivingConversionEvent.Post event) {
        // The Post event carries both the converted entity and its outcome. Shishimai gets both,
        // on the server only.
        if (!event.getEntity().level().isClientSide) {
            Shishimai.onConverted(event.getEntity(), event.getOutcome());
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // These features tick once per server tick, unlike onLevelTick, which runs once for each
        // level.
        Shishimai.tick(event.getServer());
        BladeWalk.tick(event.getServer());
        Audience.tick(event.getServer());
    }

    /** Starts a blade walk on main-hand use when the player can start one. */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Only main-hand use counts, so the off-hand firing of the same click cannot start a
        // second walk.
        if (event.getHand() == InteractionHand.MAIN_HAND && BladeWalk.canStart(event.getEntity())) {
            // The server starts the walk. The client's own player is not a ServerPlayer, so it
            // runs the local effect instead.
            if (event.getEntity() instanceof ServerPlayer player) {
                BladeWalk.start(player);
            } else if (event.getLevel().isClientSide) {
                Fx.bladeWalk.run();
            }
            // Cancelling stops the held item's own use from also running.
            event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide));
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onAdvancement(AdvancementEvent.AdvancementEarnEvent event) {
        // Only server-side earns reach Wishes, together with the earned advancement.
        if (event.getEntity() instanceof ServerPlayer player) {
            Wishes.onAdvancement(player, event.getAdvancement());
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Left-clicking a DarumaOtoshiBlock with the kozuchi is cancelled, so the normal
        // left-click does not proceed. Any other item or block is untouched.
        if (event.getItemStack().is(ModItems.KOZUCHI.get())
                && event.getLevel().getBlockState(event.getPos()).getBlock() instanceof DarumaOtoshiBlock) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onVillagerTrades(VillagerTradesEvent event) {
        if (event.getType() == VillagerProfession.CLERIC) {
            // Adds a listing to the level-1 cleric trades. The BasicItemListing arguments are an
            // emerald price of 2, one wish daruma, 8 uses and 2 villager xp.
            event.getTrades().get(1).add(new BasicItemListing(2, new ItemStack(ModItems.WISH_DARUMA.get()), 8, 2));
        }
    }

    @SubscribeEvent
    public static void onWandererTrades(WandererTradesEvent event) {
        // Each generic wandering-trader listing reads as emerald price, item, max uses and xp. The
        // daruma otoshi is 3/4/1, the kozuchi 2/4/1 and the wish daruma 2/6/1.
        event.getGenericTrades().add(new BasicItemListing(3, new ItemStack(ModItems.DARUMA_OTOSHI.get()), 4, 1));
        event.getGenericTrades().add(new BasicItemListing(2, new ItemStack(ModItems.KOZUCHI.get()), 4, 1));
        event.getGenericTrades().add(new BasicItemListing(2, new ItemStack(ModItems.WISH_DARUMA.get()), 6, 1));
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Runs after the server has fully stopped and resets these features before any later
        // server starts in the same process.
        Shishimai.clear();
        Koma.clear();
        BladeWalk.clear();
        Audience.clear();
    }

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        // Only head-slot changes on server players matter.
        if (event.getSlot() != EquipmentSlot.HEAD
                || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Fires only when a shishigashira is put on, not when one is swapped for another. The true
        // flag shows the message on the action bar, and the player is then granted the shishimai
        // advancement.
        if (event.getTo().is(ModItems.SHISHIGASHIRA.get()) && !event.getFrom().is(ModItems.SHISHIGASHIRA.get())) {
            player.displayClientMessage(Component
                    .translatable("message.melrodex.shishimai.worn").withStyle(ChatFormatting.GOLD), true);
            ModAdvancements.grant(player, "shishimai");
        }
    }

    /** A logging-in player starts tracking themself for hanetsuki. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Reuses the tracking hook with the player as both target and tracker, which covers the
        // player's own entity.
        if (event.getEntity() instanceof ServerPlayer player) {
            Hanetsuki.onStartTracking(player, player);
        }
    }

    /** Natural, chunk-generation and patrol spawns of hostile mobs fail at warded positions. */
    @SubscribeEvent
    public static void onSpawnCheck(MobSpawnEvent.PositionCheck event) {
        MobSpawnType type = event.getSpawnType();
        // Other spawn reasons, such as spawners, spawn eggs or commands, pass unchanged.
        if (type != MobSpawnType.NATURAL
                && type != MobSpawnType.CHUNK_GENERATION
                && type != MobSpawnType.PATROL) {
            return;
        }
        if (!(event.getEntity() instanceof Enemy)) {
            return;
        }
        ServerLevel level = event.getLevel().getLevel();
        // BlockPos.containing floors the double coordinates, so x = -0.5 maps to block -1. FAIL
        // overrides the default position check.
        if (NewYearManager.isWarded(level, BlockPos.containing(
                event.getX(), event.getY(), event.getZ()))) {
            event.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
        }
    }

    /** Lets omikuji, kotatsu and toshikoshi react to food the player finishes eating. */
    @SubscribeEvent
    public static void onFinishEating(LivingEntityUseItemEvent.Finish event) {
        // Only items with the FOOD component count, and all three handlers receive the same stack.
        if (event.getEntity() instanceof ServerPlayer player && event.getItem().has(DataComponents.FOOD)) {
            Omikuji.onEaten(player, event.getItem());
            Kotatsu.onEaten(player, event.getItem());
            Toshikoshi.onEaten(player, event.getItem());
        }
    }

    /** Kotatsu sleep handling, hatsuyume ticking, and a dondo/koma refresh every 100 ticks. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Sleeping players on either side are held by Kotatsu. afterWake runs on every tick a
        // server player is awake, not just when they wake.
        if (event.getEntity().isSleeping()) {
            Kotatsu.holdSleeper(event.getEntity());
        } else if (event.getEntity() instanceof ServerPlayer player) {
            Kotatsu.afterWake(player);
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            Hatsuyume.tick(player);
            // tickCount counts from the entity's creation, so the refresh runs every 100 ticks (5
            // seconds at 20 TPS), at an offset that differs per player.
            if (player.tickCount % 100 == 0) {
                Dondo.refresh(player);
                Koma.refreshBoon(player);
            }
        }
    }

    /** Mubyo blocks kaze, hunger and poison. */
    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        // The block works only while the entity already has mubyo, and only these three effects
        // are refused.
        if (!event.getEntity().hasEffect(ModEffects.MUBYO)) {
            return;
        }
        Holder<MobEffect> effect =
                event.getEffectInstance().getEffect();
        if (effect.is(ModEffects.KAZE)
                || effect.is(MobEffects.HUNGER)
                || effect.is(MobEffects.POISON)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /** Hatsuyume may save a player from death. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Cancelling the death event keeps the player alive. saveFromDeath receives the damage
        // source to decide.
        if (event.getEntity() instanceof ServerPlayer player && Hatsuyume.saveFromDeath(player, event.getSource())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (event.getEntity().hasEffect(ModEffects.TAKA)) {
            // Scales the multiplier rather than replacing it, so other changes are kept, and 1.0
            // becomes 0.5. This applies to any living entity with taka.
            event.setDamageMultiplier(event.getDamageMultiplier() * 0.5F);
        }
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (event.getEntity().hasEffect(ModEffects.NASU)) {
            // Builds on earlier speed changes, so a speed of 4.0 becomes 5.0.
            event.setNewSpeed(event.getNewSpeed() * 1.25F);
        }
    }

    /** Dismount seated players who log out, and forget their blade walk. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only kotatsu and chabudai seats are left, and other vehicles keep the player.
        if (event.getEntity().getVehicle() instanceof KotatsuSeatEntity
                || event.getEntity().getVehicle() instanceof ChabudaiSeatEntity) {
            event.getEntity().stopRiding();
        }
        // The blade walk is forgotten by UUID on every logout, seated or not.
        BladeWalk.forget(event.getEntity().getUUID());
    }

    /** Notifies hatsuyume and kotatsu when a player wakes up. */
    @SubscribeEvent
    public static void onWakeUp(PlayerWakeUpEvent event) {
        // Hatsuyume is notified before Kotatsu.
        Hatsuyume.onWake(event.getEntity());
        Kotatsu.onWake(event.getEntity());
    }

    @SubscribeEvent
    public static void onJoinLevel(EntityJoinLevelEvent event) {
        // Goals are not saved with an entity, so the goal is added each time a cat joins a server
        // level, including when it is loaded from disk.
        if (!event.getLevel().isClientSide && event.getEntity() instanceof Cat cat) {
            cat.goalSelector.addGoal(CatKotatsuGoal.PRIORITY, new CatKotatsuGoal(cat));
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Adds the new-year commands to the server's command dispatcher.
        NewYearCommand.register(event.getDispatcher());
    }
}
