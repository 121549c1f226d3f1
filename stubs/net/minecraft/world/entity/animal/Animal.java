// Stand-in for Minecraft's Animal: food, love mode and using up the player's held item; two in love
// nearby breed (as its breed goal does), the baby through spawnChildFromBreeding.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;
import org.jetbrains.annotations.Nullable;

public abstract class Animal extends AgeableMob {
    private int inLove, loveTime;
    @Nullable
    private UUID loveCause;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public abstract boolean isFood(ItemStack stack);

    public boolean isInLove() { return inLove > 0; }

    public void setInLove(@Nullable Player player) {
        inLove = 600;
        loveCause = player == null ? null : player.getUUID();
    }

    @Nullable
    public ServerPlayer getLoveCause() {
        return loveCause != null && level().getPlayerByUUID(loveCause) instanceof ServerPlayer p ? p : null;
    }

    public void resetLove() { inLove = 0; }

    public boolean canFallInLove() { return inLove <= 0; }

    public boolean canMate(Animal other) {
        return other != this && other.getClass() == getClass() && isInLove() && other.isInLove();
    }

    /** Takes one of the stack unless the player builds instantly (creative). */
    protected void usePlayerItem(Player player, InteractionHand hand, ItemStack stack) {
        if (!player.getAbilities().instabuild) stack.shrink(1);
    }

    /** Food makes an adult fall in love and a baby grow a little. */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (isFood(stack)) {
            if (!isBaby() && getAge() == 0 && canFallInLove()) {
                if (!level().isClientSide) {
                    usePlayerItem(player, hand, stack);
                    setInLove(player);
                }
                return InteractionResult.sidedSuccess(level().isClientSide);
            }
            if (isBaby()) {
                usePlayerItem(player, hand, stack);
                ageUp((int) (-getAge() / 20 * 0.1F), true);
                return InteractionResult.sidedSuccess(level().isClientSide);
            }
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (getAge() != 0) inLove = 0;
        if (inLove > 0) {
            inLove--;
            if (level() instanceof ServerLevel level && !isNoAi()) seekMate(level);
        } else {
            loveTime = 0;
        }
    }

    /** The nearest mate within 8 blocks: walk to it; after 60 ticks at it, closer than 3 blocks, breed. */
    private void seekMate(ServerLevel level) {
        Animal mate = null;
        for (Animal a : level.getEntitiesOfClass(Animal.class, getBoundingBox().inflate(8.0), a -> a != this && canMate(a) && a.isAlive())) {
            if (mate == null || distanceToSqr(a) < distanceToSqr(mate)) mate = a;
        }
        if (mate == null) {
            loveTime = 0;
            return;
        }
        getLookControl().setLookAt(mate);
        getNavigation().moveTo(mate, 1.0);
        if (++loveTime >= 60 && distanceToSqr(mate) < 9.0) spawnChildFromBreeding(level, mate);
    }

    /** The baby of the pair, after NeoForge's BabyEntitySpawnEvent; both parents wait 6000 ticks to breed again. */
    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        ServerPlayer cause = getLoveCause() != null ? getLoveCause() : partner.getLoveCause();
        BabyEntitySpawnEvent event = NeoForge.EVENT_BUS.post(new BabyEntitySpawnEvent(this, partner, getBreedOffspring(level, partner), cause));
        AgeableMob baby = event.getChild();
        setAge(6000);
        partner.setAge(6000);
        resetLove();
        partner.resetLove();
        loveTime = partner.loveTime = 0;
        if (event.isCanceled() || baby == null) return;
        // Unlike Minecraft, breeding here drops no experience orbs and gives the cause player no
        // stat or advancement.
        baby.setBaby(true);
        baby.moveTo(getX(), getY(), getZ(), 0.0F, 0.0F);
        level.addFreshEntityWithPassengers(baby);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the love timer is saved here; Minecraft also saves LoveCause, so here getLoveCause
        // gives null after a reload.
        tag.putInt("InLove", inLove);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inLove = tag.getInt("InLove");
    }
}
