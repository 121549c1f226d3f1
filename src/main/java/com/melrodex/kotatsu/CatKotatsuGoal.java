/*
 * Runs a cat AI goal that picks a kotatsu side, walks there and then holds the cat in place lying
 * down. The cat's hold on a side goes through Kotatsu.claim, Kotatsu.holds and Kotatsu.release.
 * canUse must claim a side before start runs, and stop always releases it. Each tick either steers
 * the cat toward a point just outside the side or, once settled, pins its position and facing.
 */
package com.melrodex.kotatsu;

import com.melrodex.block.KotatsuBlock;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Draws a nearby cat beneath the kotatsu. The cat claims a free open side,
 * pathfinds to it and lies there for a while, purring now and then. A tame cat
 * skips or leaves the kotatsu while its owner is at a middling distance from it.
 */
public class CatKotatsuGoal extends Goal {
	public static final int PRIORITY = 3;

	private static final int RANGE = 16;

	private final Cat cat;
	private Kotatsu.Spot spot;
	private boolean settled;
	private boolean headOut;

	private int ticks;
	private int stay;
	private int cooldown;

	public CatKotatsuGoal(Cat cat) {
		this.cat = cat;
		// Before the first search, canUse must be polled 60 to 179 times.
		this.cooldown = 60 + cat.getRandom().nextInt(120);
		this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP, Goal.Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		// Each poll counts the cooldown down; once it reaches zero, it is reset to 100–199
		// whatever the search finds, so failed searches stay spaced out.
		if (this.cooldown > 0) {
			this.cooldown--;
			return false;
		}
		this.cooldown = 100 + this.cat.getRandom().nextInt(100);
		if (!(this.cat.level() instanceof ServerLevel level)) return false;
		if (this.cat.isOrderedToSit() || this.cat.isLying() || this.cat.isLeashed()
				|| this.cat.isPassenger() || this.cat.isInWater() || this.cat.isInLove()) return false;
		Kotatsu.Spot found = Kotatsu.findCatSpot(level, this.cat, RANGE);
		if (found == null || ownerWandersOff(found)) return false;
		// The spot is kept only after Kotatsu.claim accepts this cat.
		if (!Kotatsu.claim(level, found, this.cat)) return false;
		this.spot = found;
		return true;
	}

	private boolean ownerWandersOff(Kotatsu.Spot target) {
		if (!this.cat.isTame()) return false;
		LivingEntity owner = this.cat.getOwner();
		if (owner == null || owner.level() != this.cat.level()) return false;
		double d = owner.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(target.kotatsu()));
		// These are squared distances to the kotatsu centre: 400 is 20 blocks and 2304 is 48. An
		// owner 30 blocks away (900) makes this true; at 10 or 60 blocks it is false.
		return d > 400.0D && d < 2304.0D;
	}

	@Override
	public boolean canContinueToUse() {
		if (!(this.cat.level() instanceof ServerLevel level) || this.spot == null
				|| !Kotatsu.holds(level, this.spot, this.cat)) return false;
		if (this.cat.isOrderedToSit() || this.cat.isLeashed() || this.cat.isPassenger()) return false;
		BlockState state = level.getBlockState(this.spot.kotatsu());
		if (!(state.getBlock() instanceof KotatsuBlock) || !Kotatsu.isOpenSide(level, this.spot.kotatsu(), state, this.spot.side())) return false;
		if (ownerWandersOff(this.spot)) return false;
		// While walking, the goal gives up after 400 ticks; once settled, it lasts stay ticks,
		// because settle resets ticks.
		return this.settled ? this.ticks < this.stay : this.ticks < 400;
	}

	@Override
	public void start() {
		this.settled = false;
		this.ticks = 0;
		// The stay lasts 1800 to 5399 ticks.
		this.stay = 1800 + this.cat.getRandom().nextInt(3600);
		// There is a 60% chance of facing outward along the side.
		this.headOut = this.cat.getRandom().nextFloat() < 0.6F;
		this.cat.setInSittingPose(false);
		this.walk();
	}

	private Vec3 approach() {
		Vec3 at = Kotatsu.catPosition(this.spot.kotatsu(), this.spot.side());
		// The approach point lies 0.55 blocks further out along the side's direction than the
		// lying position.
		return at.add(this.spot.side().getStepX() * 0.55D, 0.0D, this.spot.side().getStepZ() * 0.55D);
	}

	private void walk() {
		Vec3 to = approach();
		this.cat.getNavigation().moveTo(to.x, to.y, to.z, 1.0D);
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return true;
	}

	@Override
	public void tick() {
		this.ticks++;
		if (!this.settled) {
			Vec3 to = approach();
			double d = this.cat.position().distanceToSqr(to);
			// Squared distances are compared: the cat settles within 0.7 blocks, or within 1.6
			// blocks once navigation has finished.
			if (d < 0.7D * 0.7D || (this.cat.getNavigation().isDone() && d < 1.6D * 1.6D)) {
				this.settle();
			} else if (this.cat.getNavigation().isDone() || this.ticks % 40 == 0) {
				this.walk();
			}
			return;
		}
		Vec3 at = Kotatsu.catPosition(this.spot.kotatsu(), this.spot.side());
		// Zeroing motion and snapping back when the cat drifts more than 0.1 block keep it fixed
		// while lying.
		this.cat.setDeltaMovement(Vec3.ZERO);
		if (this.cat.position().distanceToSqr(at) > 0.01D) this.cat.setPos(at.x, at.y, at.z);
		float yaw = this.yaw();
		this.cat.setYRot(yaw);
		this.cat.setYBodyRot(yaw);
		this.cat.setYHeadRot(yaw);
		this.cat.setInSittingPose(false);
		if (!this.cat.isLying()) this.cat.setLying(true);
		// Every 90 ticks there is a one-in-three chance to purr.
		if (this.ticks % 90 == 0 && this.cat.getRandom().nextInt(3) == 0)
			this.cat.playSound(SoundEvents.CAT_PURR, 0.6F, 0.9F + this.cat.getRandom().nextFloat() * 0.2F);
	}

	private float yaw() {
		// headOut faces the side's own direction; otherwise the cat faces the opposite way.
		return (this.headOut ? this.spot.side() : this.spot.side().getOpposite()).toYRot();
	}

	private void settle() {
		this.cat.getNavigation().stop();
		Vec3 at = Kotatsu.catPosition(this.spot.kotatsu(), this.spot.side());
		float yaw = this.yaw();
		this.cat.moveTo(at.x, at.y, at.z, yaw, 0.0F);
		this.cat.setYHeadRot(yaw);
		this.cat.setYBodyRot(yaw);
		this.cat.setLying(true);
		this.settled = true;
		this.ticks = 0;
		this.cat.playSound(SoundEvents.CAT_PURR, 0.8F, 1.0F);
	}

	@Override
	public void stop() {
		this.cat.setLying(false);
		if (this.cat.level() instanceof ServerLevel level && this.spot != null) {
			Kotatsu.release(level, this.spot, this.cat);
			if (this.settled) {
				Vec3 out = this.approach();
				// A settled cat is lifted out to the approach point rather than left at the lying
				// position.
				this.cat.setPos(out.x, out.y, out.z);
			}
		}
		this.spot = null;
		this.settled = false;
		// After a run, the next search waits 400 to 799 polls.
		this.cooldown = 400 + this.cat.getRandom().nextInt(400);
	}

	/** True while the cat is lying beneath the kotatsu. */
	public boolean isSettled() {
		return this.settled;
	}
}
