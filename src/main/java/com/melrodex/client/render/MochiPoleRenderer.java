package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;
import com.melrodex.client.fx.StretchEffects;
import com.melrodex.dondo.Toast;
import com.melrodex.item.MochiPoleItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The Mochi Pole.
 *
 * In the GUI, on the ground and in frames it draws a baked icon for the toast stage. Held, it
 * draws a bamboo skewer with the toasting mochi at its tip; in first person the skewer is laid
 * from the grip to the tip by its own hand transform and pulled in toward the player while
 * the item is being used.
 */
public class MochiPoleRenderer extends BlockEntityWithoutLevelRenderer implements IClientItemExtensions {
    /**
     * Indexed by toast stage, so stage values must stay in 0..4.
     */
    public static final ModelResourceLocation[] ICONS = new ModelResourceLocation[5];

    static {
        // One icon per toast stage.
        String[] names = {"raw", "light", "golden", "burnt", "charred"};
        for (int i = 0; i < 5; i++) {
            ICONS[i] = ModelResourceLocation.standalone(MelroDex.id("item/mochi_pole_" + names[i]));
        }
    }

    private static final ResourceLocation BAMBOO = MelroDex.id("block/dondo_bamboo");
    private static final ResourceLocation GLOW = MelroDex.id("textures/entity/toshigami_glow.png");

    private final MochiMesh.Shape puff = new MochiMesh.Shape();
    /** Set from applyForgeHandTransform and consumed by the next renderByItem. */
    private boolean firstPerson;
    private float firstPersonLength = 1.9f;

    /** Rotation of the held pole outside first person. */
    public static float thirdPersonPitch = 25;
    public static float thirdPersonYaw = 120;

    public MochiPoleRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return this;
    }

    /**
     * Places the skewer from the grip to the tip and records its length for renderByItem.
     */
    @Override
    public boolean applyForgeHandTransform(PoseStack pose, LocalPlayer player, HumanoidArm arm, ItemStack stack,
            float partialTick, float equipProcess, float swingProcess) {
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        // Grip to the side and below the view; tip far ahead in the centre.
        Vector3f handCenter = new Vector3f(side * 0.46f, -0.5f + equipProcess * -0.6f, -0.62f);
        Vector3f atMochi = new Vector3f(0, -0.02f, -2.35f);

        if (player.isUsingItem() && player.getUseItem() == stack) {
            // The +1 and -partialTick smooth the pull between ticks; p goes from 0 at the start of
            // use to 1 when it ends.
            float charge = player.getUseItemRemainingTicks() - partialTick + 1;
            float p = 1 - Mth.clamp(charge / stack.getUseDuration(player), 0, 1);
            // Pulls in over the first quarter of the use, smoothstepped.
            float extend = Mth.clamp(p * 4.0f, 0, 1);
            // Smoothstep 3x² - 2x³ eases both ends; at extend 0.5 it gives 0.5, at 0.25 it gives
            // 0.156.
            extend = extend * extend * (3 - 2 * extend);
            // Tip comes close in front of the view.
            atMochi.lerp(new Vector3f(side * 0.02f, -0.12f, -0.55f), extend);
            // Grip moves back past the camera.
            handCenter.lerp(new Vector3f(side * 0.62f, -0.62f, 1.0f), extend);
            // Small bob once the pull-in is done.
            if (p > 0.25f) {
                // cos(charge·π/4) has period 8 ticks, so the abs gives a 4-tick bounce of up to
                // 0.04.
                atMochi.y += Mth.abs(Mth.cos(charge / 4 * Mth.PI)) * 0.04f;
            }
        } else if (swingProcess > 0) {
            float poke = Mth.sin(swingProcess * Mth.PI) * 0.35f;
            atMochi.z -= poke;
            handCenter.z -= poke;
        }

        // Measured before normalize(), which mutates skewer in place.
        Vector3f skewer = new Vector3f(atMochi).sub(handCenter);
        float len = skewer.length();
        // Origin at the grip, -Z pointing at the tip.
        pose.translate(handCenter.x, handCenter.y, handCenter.z);
        // Turns local -Z onto the grip-to-tip direction, so renderByItem can draw the skewer along
        // -Z for len units.
        pose.mulPose(new Quaternionf().rotationTo(new Vector3f(0, 0, -1), skewer.normalize()));
        firstPerson = true;
        firstPersonLength = len;
        // Returning true suppresses the default hand transform for this item.
        return true;
    }

    // No arm pose while the item is in use.
    @Nullable
    @Override
    public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
        return entity.isUsingItem() ? null : HumanoidModel.ArmPose.ITEM;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose,
            MultiBufferSource buffer, int light, int overlay) {
        Toast toast = MochiPoleItem.toast(stack);
        // Both must hold; the flag alone could come from a hand transform for another context.
        boolean fp = firstPerson && context.firstPerson();
        firstPerson = false;

        // Flat contexts draw the baked stage icon from the cutout block sheet instead of the 3D
        // skewer.
        if (context == ItemDisplayContext.GUI || context == ItemDisplayContext.GROUND
                || context == ItemDisplayContext.FIXED) {
            Minecraft mc = Minecraft.getInstance();
            BakedModel icon = mc.getModelManager().getModel(ICONS[toast.stage()]);
            mc.getItemRenderer().renderModelLists(icon, stack, light, overlay, pose, buffer.getBuffer(Sheets.cutoutBlockSheet()));
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        TextureAtlasSprite bamboo = mc.getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(BAMBOO);
        TextureAtlasSprite mochi = mc.getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(StretchEffects.MOCHI_SPRITE);

        pose.pushPose();
        // Item renderers draw in a 0..1 block space, so the origin moves to its centre first.
        pose.translate(0.5, 0.5, 0.5);

        float length;
        if (fp) {
            length = firstPersonLength;
        } else {
            length = 2.0f;
            pose.mulPose(Axis.YP.rotationDegrees(thirdPersonYaw));
            pose.mulPose(Axis.XP.rotationDegrees(thirdPersonPitch));
            pose.translate(0, 0, 0.25);
        }

        VertexConsumer vc = buffer.getBuffer(RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS));

        // Bamboo skewer along -Z.
        float pole = 0.03f;
        // The skewer runs from 0.18 behind the origin to 0.02 past the tip, and shareSprite tiles
        // the bamboo texture along its length.
        box(pose.last(), vc, bamboo, -pole, -pole, -length - 0.02f, pole, pole, 0.18f, 0xFFFFFFFF, 0xFFE8F0D8, light, true);

        // Move to the skewer tip.
        pose.translate(0, 0, -length + 0.06f);

        float level = toast.level();
        int face = toastColor(level);
        // End faces stay paler than the crust.
        int side = ShichirinRenderer.mix(face, 0xFFFDF8F0, level >= Toast.CHARRED ? 0.10f : 0.30f);

        // Drawn larger in first person.
        float t = fp ? 1.7f : 1.0f;
        float hw = 0.085f * t;
        float hh = 0.07f * t;
        float hd = 0.06f * t;

        // Block light of at least 13 so the mochi never renders dark.
        int selfLight = LightTexture.pack(Math.max(LightTexture.block(light), 13), LightTexture.sky(light));
        box(pose.last(), vc, mochi, -hw, -hh, -hd, hw, hh, hd, side, face, selfLight, false);

        // Puffed dome on top once the toast is far enough along.
        float inflate = puffAmount(level);
        if (inflate > 0.01f) {
            double now = ClientClock.now();
            int stage = toast.stage();
            boolean golden = stage == Toast.STAGE_GOLDEN;
            // The dome grows in width from 0.6 and in height from zero as inflate rises, so a
            // faint puff stays flat and narrow.
            puff.radius = 0.07f * t * (0.6f + 0.4f * Math.min(1.2f, inflate));
            puff.height = 0.085f * t * inflate;
            puff.squash = 0;
            puff.pullX = 0;
            // Matches the level where toastColor starts its final darkening towards brown.
            puff.dent = level >= Toast.BURNT ? 0.5f : 0;
            puff.wobble = golden ? 0.05f + 0.03f * Mth.sin(ClientClock.loop(now) * 2.2f) : 0.03f;
            puff.wobblePhase = ClientClock.loop(now) * (golden ? 0.9f : 0.2f);
            // Darkens along with the crust.
            puff.color = ShichirinRenderer.mix(0xFFFFFFFF, face, level >= Toast.CHARRED ? 0.85f : 0.55f);
            pose.pushPose();
            // Lifted to just under the box top so the dome base overlaps the box and leaves no
            // seam.
            pose.translate(0, hh - 0.005f, 0);
            MochiMesh.render(pose.last(), vc, mochi, puff, selfLight);
            pose.popPose();
        }

        // Pulsing glow around the mochi at the golden stage.
        if (toast.stage() == Toast.STAGE_GOLDEN) {
            // Beat swings between 0.28 and 0.72, and the glow colour channels scale with it.
            float beat = 0.5f + 0.22f * Mth.sin(ClientClock.loop() * 0.30f);
            VertexConsumer glow = buffer.getBuffer(RenderType.eyes(GLOW));
            int red = (int) (255 * beat);
            int green = (int) (165 * beat);
            int blue = (int) (60 * beat);
            float radius = 0.34f * t;
            // Three crossed quads so the glow shows from every angle.
            for (int axis = 0; axis < 3; axis++) {
                pose.pushPose();
                if (axis == 1) pose.mulPose(Axis.YP.rotationDegrees(90));
                if (axis == 2) pose.mulPose(Axis.XP.rotationDegrees(90));
                glowQuad(pose.last(), glow, radius, red, green, blue);
                pose.popPose();
            }
        }

        pose.popPose();
    }

    private static void glowQuad(PoseStack.Pose pose, VertexConsumer vc, float s, int r, int g, int b) {
        // Full brightness keeps the glow from dimming in dark places.
        int light = LightTexture.FULL_BRIGHT;
        vc.addVertex(pose, -s, -s, 0).setColor(r, g, b, 255).setUv(0, 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, 0, 0, 1);
        vc.addVertex(pose, s, -s, 0).setColor(r, g, b, 255).setUv(1, 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, 0, 0, 1);
        vc.addVertex(pose, s, s, 0).setColor(r, g, b, 255).setUv(1, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, 0, 0, 1);
        vc.addVertex(pose, -s, s, 0).setColor(r, g, b, 255).setUv(0, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, 0, 0, 1);
    }

    // Crust colour for a toast level.
    static int toastColor(float level) {
        final int PALE = 0xFFFDFAF2;
        final int GOLDEN = 0xFFF2BE66;
        final int BROWN = 0xFF8A5228;
        final int CHARRED = 0xFF2E2420;

        // Levels: pale below 300, to golden by 1200, a third of the way to brown by 1800, brown by
        // 2400, then charred 200 levels later.
        if (level < 300.0f) return PALE;
        if (level < Toast.GOLDEN) {
            return ShichirinRenderer.mix(PALE, GOLDEN, (level - 300.0f) / 900.0f);
        }
        if (level < Toast.BURNT) {
            // Only 35 percent of the way to brown here, so at 1800 it joins the next band's start
            // without a jump.
            return ShichirinRenderer.mix(GOLDEN, BROWN, (level - Toast.GOLDEN) / 600.0f * 0.35f);
        }
        if (level < Toast.CHARRED) {
            int darkened = ShichirinRenderer.mix(GOLDEN, BROWN, 0.35f);
            return ShichirinRenderer.mix(darkened, BROWN, (level - Toast.BURNT) / 600.0f);
        }
        return ShichirinRenderer.mix(BROWN, CHARRED, Math.min(1.0f, (level - Toast.CHARRED) / 200.0f));
    }

    static float puffAmount(float level) {
        // No puff below 900, ramps to full by 1300, holds to 1800, then sags towards half; at 1950
        // it is 0.5 + 0.5·e⁻¹ ≈ 0.68.
        if (level < 900.0f) return 0.0f;
        if (level < 1300) return (level - 900.0f) / 400.0f;
        if (level < 1800.0f) return 1.0f;
        return 0.5f + 0.5f * (float) Math.exp(-(level - 1800.0f) / 150.0f);
    }

    /** An axis-aligned box: end colour on the Z faces, side colour on the others. */
    private static void box(
            PoseStack.Pose pose, VertexConsumer vc, TextureAtlasSprite sprite,
            float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
            int endColor, int sideColor, int light, boolean shareSprite) {
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        // With shareSprite, V covers the box length at half a sprite per block, capped at one
        // sprite; a 2.2-long skewer uses the full height.
        float sv = shareSprite ? Mth.lerp(Math.min(1.0f, (maxZ - minZ) / 2.0f), v0, v1) : v1;
        // Tiled boxes use a quarter of the sprite's width on the long faces and run V with the
        // length, up to two blocks.
        float su = shareSprite ? Mth.lerp(0.25f, u0, u1) : u1;

        // north
        quad(pose, vc, endColor, light, 0, 0, -1,
                maxX, maxY, minZ, u1, v0, maxX, minY, minZ, u1, v1, minX, minY, minZ, u0, v1, minX, maxY, minZ, u0, v0);
        // south
        quad(pose, vc, endColor, light, 0, 0, 1,
                minX, maxY, maxZ, u0, v0, minX, minY, maxZ, u0, v1, maxX, minY, maxZ, u1, v1, maxX, maxY, maxZ, u1, v0);
        // top
        quad(pose, vc, sideColor, light, 0, 1, 0,
                minX, maxY, minZ, u0, v0, minX, maxY, maxZ, u0, sv, maxX, maxY, maxZ, su, sv, maxX, maxY, minZ, su, v0);
        // bottom
        quad(pose, vc, sideColor, light, 0, -1, 0,
                minX, minY, maxZ, u0, sv, minX, minY, minZ, u0, v0, maxX, minY, minZ, su, v0, maxX, minY, maxZ, su, sv);
        // west
        quad(pose, vc, sideColor, light, -1, 0, 0,
                minX, maxY, minZ, u0, v0, minX, minY, minZ, su, v0, minX, minY, maxZ, su, sv, minX, maxY, maxZ, u0, sv);
        // east
        quad(pose, vc, sideColor, light, 1, 0, 0,
                maxX, maxY, maxZ, u0, sv, maxX, minY, maxZ, su, sv, maxX, minY, minZ, su, v0, maxX, maxY, minZ, u0, v0);
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer vc, int color, int light,
            float nx, float ny, float nz,
            float ax, float ay, float az, float au, float av,
            float bx, float by, float bz, float bu, float bv,
            float cx, float cy, float cz, float cu, float cv,
            float dx, float dy, float dz, float du, float dv) {
        int r = color >> 16 & 0xFF;
        int g = color >> 8 & 0xFF;
        int b = color & 0xFF;
        // Alpha is fixed at 255, so colour alpha is ignored.
        vc.addVertex(pose, ax, ay, az).setColor(r, g, b, 255).setUv(au, av)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
        vc.addVertex(pose, bx, by, bz).setColor(r, g, b, 255).setUv(bu, bv)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
        vc.addVertex(pose, cx, cy, cz).setColor(r, g, b, 255).setUv(cu, cv)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
        vc.addVertex(pose, dx, dy, dz).setColor(r, g, b, 255).setUv(du, dv)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
    }
}
