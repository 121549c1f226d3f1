/*
 * Portable box whose stacks live in the CONTAINER data component; contents and setContents convert
 * that component to and from a list. A sneaking use opens JubakoMenu for the hand holding the box.
 * Any other use starts eating, and finishUsingItem then removes one item from the first non-empty
 * slot and passes it to OsechiDishItem.feast. The combos passed to feast come from Combo.evaluate
 * on the whole box, taken before that item is removed. The tooltip counts servings, filled slots
 * per tier and active combos.
 */
package com.melrodex.item;

import com.melrodex.block.entity.JubakoBlockEntity;
import com.melrodex.menu.JubakoMenu;
import com.melrodex.osechi.Combo;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * 重箱: 27 マスの御節料理を運ぶ携帯型容器。
 *
 * <p>手に持ったまま右クリックで食べ、しゃがみ+右クリックで中身を開く。
 * 中身のコンテナはアイテムデータコンポーネント ({@link DataComponents#CONTAINER}) に
 * 保存される。
 */
public class JubakoItem extends BlockItem {
    /**
     * The slot count comes from JubakoBlockEntity.SIZE, so the item and the block entity use the
     * same count.
     */
    public static final int SLOT_COUNT = JubakoBlockEntity.SIZE;
    /**
     * Eating duration in ticks for one serving.
     */
    private static final int EAT_TIME = 32;

    public JubakoItem(Block block, Properties properties) {
        super(block, properties);
    }

    /** 重箱の中身 (長さ 27 のコピー)。 */
    public static NonNullList<ItemStack> contents(ItemStack jubako) {
        // Builds a fresh list and fills it from the component. A box without the component yields
        // all-empty slots. Callers that change the list write it back with setContents, as
        // finishUsingItem does.
        NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        ItemContainerContents container = jubako.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        container.copyInto(items);
        return items;
    }

    public static void setContents(ItemStack jubako, List<ItemStack> items) {
        jubako.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
    }

    /** 食べ始めの料理 = 先頭から最初の空でないスロット。 */
    private static int firstServing(List<ItemStack> items) {
        // Returns -1 when every slot is empty; both use and finishUsingItem treat that as "nothing
        // to eat".
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) return i;
        }
        return -1;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The menu opens only on the server. The client still returns success so the hand
        // animates.
        if (player.isSecondaryUseActive()) {
            if (player instanceof ServerPlayer serverPlayer) {
                // The hand enum is written to the buffer so the client-side menu knows which hand
                // holds the box.
                serverPlayer.openMenu(new SimpleMenuProvider(
                        (id, inventory, p) -> new JubakoMenu(id, inventory, hand),
                        stack.getHoverName()), buf -> buf.writeEnum(hand));
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        NonNullList<ItemStack> items = contents(stack);
        int slot = firstServing(items);
        if (slot < 0) {
            // The empty-box message is sent from the server only, so it is not shown twice.
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.melrodex.jubako.empty"), true);
            }
            return InteractionResultHolder.fail(stack);
        }
        // Only the first serving is checked against hunger. A stack without FoodProperties skips
        // the check and can still be eaten.
        FoodProperties food = items.get(slot).getFoodProperties(player);
        if (food != null && !player.canEat(food.canAlwaysEat())) {
            return InteractionResultHolder.fail(stack);
        }
        // Starts the EAT animation; after EAT_TIME ticks the game calls finishUsingItem.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.EAT;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return EAT_TIME;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.isClientSide && entity instanceof Player player) {
            // Contents are read again at finish rather than carried over from use, so the slot is
            // chosen from the box's current data.
            NonNullList<ItemStack> items = contents(stack);
            int slot = firstServing(items);
            if (slot >= 0) {
                // Combos are evaluated before shrinking, so eating the last piece of a combo still
                // counts that combo.
                Set<Combo> combos = Combo.evaluate(items);
                // A one-item copy is taken before the shrink, so shrinking the stored stack does
                // not change the eaten item.
                ItemStack eaten = items.get(slot).copyWithCount(1);
                // In creative the item is not removed, but the contents are still written back.
                if (!player.getAbilities().instabuild) {
                    items.get(slot).shrink(1);
                }
                setContents(stack, items);
                OsechiDishItem.feast(player, eaten, combos);
            }
        }
        // The box itself is returned, so it stays in the hand after each serving.
        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        NonNullList<ItemStack> items = contents(stack);
        int servings = 0;
        // Slot i belongs to tier i / CELLS, so slots 0 to CELLS-1 form tier 0, the next CELLS
        // slots form tier 1, and so on.
        int[] perTier = new int[JubakoBlockEntity.TIERS];
        for (int i = 0; i < items.size(); i++) {
            // Servings sum item counts, so a stack of 3 counts as three servings; perTier counts
            // filled slots instead.
            servings += items.get(i).getCount();
            if (!items.get(i).isEmpty()) perTier[i / JubakoBlockEntity.CELLS]++;
        }
        tooltip.add(Component.translatable("tooltip.melrodex.jubako.servings", servings)
                .withStyle(ChatFormatting.GRAY));
        // Reads exactly three tier entries.
        tooltip.add(Component.translatable("tooltip.melrodex.jubako.tiers",
                        perTier[0], perTier[1], perTier[2])
                .withStyle(ChatFormatting.DARK_GRAY));
        // These are the same combos that Combo.evaluate would pass to feast when the box is eaten.
        for (Combo combo : Combo.evaluate(items)) {
            tooltip.add(Component.literal("✦ ").append(Component.translatable(combo.key()))
                    .withStyle(ChatFormatting.GOLD));
        }
        tooltip.add(Component.translatable("tooltip.melrodex.jubako.how_to")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
