/*
 * Handles the kite item. On server-side use it launches a kite entity owned by the player if none
 * is found flying nearby. If one is flying, sneaking reels the line in by one step, removing the
 * kite once it would drop below the minimum length, and a plain use lets the line out by one step.
 * Each server-side use applies a six-tick cooldown and counts toward the item-used stat. The
 * design byte given at construction is passed to every kite this item launches.
 */
package com.melrodex.kite;

import com.melrodex.registry.ModEntities;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class KiteItem extends Item {
	private final byte design;

	public KiteItem(Properties properties, byte design) {
		super(properties);
		this.design = design;
	}

	public byte design() {
		return design;
	}

	/** The kite this player is currently flying, if any (only kites the player owns count). */
	@Nullable
	static KiteEntity flying(Player player) {
		// Searches a box grown 56 blocks each way around the player, so an owned kite farther away
		// counts as not flying.
		List<KiteEntity> kites = player.level().getEntitiesOfClass(KiteEntity.class,
				player.getBoundingBox().inflate(56.0), k -> k.owner() == player);
		// With several owned kites in range, the first one in the returned list is the one used.
		return kites.isEmpty() ? null : kites.get(0);
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// The client only reports success; spawning, length changes and sounds all happen on the
		// server.
		if (level.isClientSide) return InteractionResultHolder.success(stack);

		KiteEntity kite = flying(player);
		if (kite == null) {
			KiteEntity fresh = ModEntities.KITE.get().create(level);
			if (fresh == null) return InteractionResultHolder.fail(stack);
			fresh.setup(player, design);
			// Multiplying the y component by zero drops the pitch, so the kite appears two blocks
			// ahead horizontally and 1.2 blocks above the anchor.
			Vec3 look = player.getLookAngle().multiply(1, 0, 1).normalize();
			Vec3 at = KiteEntity.anchor(player).add(look.scale(2)).add(0, 1.2, 0);
			fresh.moveTo(at.x, at.y, at.z, player.getYRot(), 0);
			level.addFreshEntity(fresh);
			level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 0.8F);
			player.displayClientMessage(Component.translatable("message.melrodex.kite.how_to"), true);
		} else if (player.isSecondaryUseActive()) {
			// Example: reeling in at MIN_LENGTH plus half a STEP leaves a value below the minimum,
			// so the kite is discarded rather than shortened.
			float length = kite.length() - KiteEntity.STEP;
			if (length < KiteEntity.MIN_LENGTH) {
				kite.discard();
				level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 1.2F);
			} else {
				kite.setLength(length);
				level.playSound(null, player.blockPosition(), SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.PLAYERS, 0.6F, 1.2F);
			}
		} else {
			kite.setLength(kite.length() + KiteEntity.STEP);
			level.playSound(null, player.blockPosition(), SoundEvents.FISHING_BOBBER_THROW, SoundSource.PLAYERS, 0.5F, 1.3F);
			// The length is shown rounded to the nearest whole number.
			player.displayClientMessage(Component.translatable("message.melrodex.kite.length",
					Math.round(kite.length())), true);
		}

		player.getCooldowns().addCooldown(this, 6);
		if (level instanceof ServerLevel) player.awardStat(Stats.ITEM_USED.get(this));
		return InteractionResultHolder.success(stack);
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.translatable("tooltip.melrodex.kite.use").withStyle(ChatFormatting.GRAY));
	}
}
