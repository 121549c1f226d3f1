package com.melrodex.client.koma;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;
import com.melrodex.client.fx.PopTextManager;
import com.melrodex.client.render.KomaMesh;
import com.melrodex.koma.BladeWalk;
import com.melrodex.koma.KomaEntity;
import com.melrodex.koma.KomaItem;
import com.melrodex.koma.KomaSpin;
import com.melrodex.network.KomaTrickPayload;
import com.melrodex.registry.ModSounds;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * KOMA blade-walking, client half: per-frame physics of the top sliding along the
 * sword, the first-person rendering (RenderHandEvent replaces both hands) and the HUD.
 */
public final class BladeWalkClient {
  private static boolean active;
  private static double along;
  private static double speed;
  private static float basePitch;
  private static boolean reachedTip;
  private static double startTime;
  private static double lastTime;
  private static float startOmega;

  private BladeWalkClient() {}

  public static boolean active() {
    return active;
  }

  public static void start() {
    Minecraft mc = Minecraft.getInstance();
    if (active || mc.player == null) return;
    KomaSpin spin = KomaItem.spin(mc.player.getOffhandItem());
    if (spin == null) return;
    active = true;
    // Starts just past the grip so the return test at 0.08 is not met yet and the top does not
    // fall off the near end.
    along = 0.06;
    speed = 0;
    // Tilt is measured relative to this pitch, so looking straight ahead at start means no slide.
    basePitch = mc.player.getXRot();
    reachedTip = false;
    startTime = ClientClock.now();
    lastTime = startTime;
    startOmega = spin.omegaAt(startTime);
  }

  public static double along() {
    return along;
  }

  public static boolean reachedTip() {
    return reachedTip;
  }

  public static double speed() {
    return speed;
  }

  private static float tilt(Minecraft mc) {
    return Mth.clamp(mc.player.getXRot() - basePitch, -MAX_TILT, MAX_TILT);
  }

  // ---- Physics, stepped once per frame ----

  /** Acceleration from tilting the blade (per second^2). */
  private static final float G = 2.6f;
  private static final float MAX_TILT = 26f;

  public static void onFrame(RenderFrameEvent.Pre event) {
    if (!active) return;
    Minecraft mc = Minecraft.getInstance();
    if (mc.player == null
        || mc.level == null
        || !mc.player.isAlive()
        || !mc.player.getMainHandItem().is(ItemTags.SWORDS)) {
      // Never keep walking without the player or the blade.
      end(BladeWalk.ABORT);
      return;
    }
    double now = ClientClock.now();
    // Ticks to seconds; clamped so pauses and big hitches don't launch the top.
    double dt = Mth.clamp((now - lastTime) / 20.0, 0, 0.1);
    lastTime = now;
    // lastTime is updated before the pause check so the paused span is not counted as one huge
    // step on resume.
    if (mc.isPaused()) return;

    KomaSpin spin = KomaItem.spin(mc.player.getOffhandItem());
    float omega = spin == null ? 0 : spin.omegaAt(now);
    // Below 30 the top can no longer balance; a missing top also lands here since omega is then 0.
    if (omega < KomaEntity.OMEGA_CRIT) {
      end(BladeWalk.FELL); // spin died -> fall
      return;
    }
    // 0 at the starting spin and 1 at the cutoff of 30; the max(1, ...) guard avoids dividing by
    // zero when the walk started near the cutoff.
    float slowdown =
        1f - Mth.clamp((omega - KomaEntity.OMEGA_CRIT) / Math.max(1f, startOmega - KomaEntity.OMEGA_CRIT), 0f, 1f);
    double tSec = (now - startTime) / 20.0;
    // Two-frequency wobble that grows as the spin slows down.
    double noise = (Math.sin(tSec * 3.1) * 0.6 + Math.sin(tSec * 7.7 + 1.3) * 0.4) * (0.08 + 0.5 * slowdown);
    speed += (G * Math.sin(Math.toRadians(tilt(mc))) + noise) * dt; // tilt drives the slide
    // Damping is applied after the tilt push and before integrating position, so speed decays
    // about 90% per second with no tilt.
    speed *= 1.0 - 0.9 * dt; // damping
    along += speed * dt;

    // The tip event is sent once per walk; reachedTip latches until the next start.
    if (!reachedTip && along >= 0.92) {
      reachedTip = true;
      send(BladeWalk.TIP);
      mc.level.playLocalSound(mc.player.getX(), mc.player.getEyeY(), mc.player.getZ(), ModSounds.KOMA_CLASH.get(), SoundSource.PLAYERS, 0.4f, 1.8f, false);
      PopTextManager.add(
          mc.player.getEyePosition().add(mc.player.getLookAngle().scale(1.6)).add(0, 0.25, 0),
          Component.translatable("hud.melrodex.koma.tip"),
          0xFFE08A, 0x3A1A10, 0.6f, 16, 0.25f, 0.05f);
    }
    // A walk counts as complete only after touching the tip and returning near the grip; without
    // the tip, going back below 0.08 is not an end by itself.
    if (reachedTip && along <= 0.08) {
      end(BladeWalk.DONE);
    } else if (along > 1.06 || along < -0.06) {
      end(BladeWalk.FELL); // slid off either end of the blade
    }
  }

  private static void end(byte reason) {
    // Guards against sending a second end packet when several end conditions fire in one frame.
    if (!active) return;
    active = false;
    send(reason);
  }

  private static void send(byte reason) {
    // The reported position is clamped to [0, 1] even when the top slid past an end.
    PacketDistributor.sendToServer(new KomaTrickPayload(reason, (float) Mth.clamp(along, 0, 1)));
  }

  /** While walking, the use key means "let go", not "use": the vanilla use is
   * cancelled and the walk ends. */
  public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
    if (!active || !event.isUseItem()) return;
    event.setCanceled(true);
    event.setSwingHand(false);
    end(BladeWalk.ABORT);
  }

  public static void clear() {
    // Resets the flag silently, with no packet to the server.
    active = false;
  }

  // ---- First-person rendering ----
  // The sword is drawn from a fixed grip point, pointing across the view and tilted
  // with the player's pitch; the top is drawn upright at its contact point on the blade.
  public static void onRenderHand(RenderHandEvent event) {
    if (!active) return;
    // Both hands are cancelled, but the sword and top are drawn only in the main-hand pass so they
    // appear once.
    event.setCanceled(true);
    if (event.getHand() != InteractionHand.MAIN_HAND) return;
    Minecraft mc = Minecraft.getInstance();
    ItemStack blade = mc.player.getMainHandItem();
    ItemStack top = mc.player.getOffhandItem();
    KomaSpin spin = KomaItem.spin(top);
    if (spin == null) return;

    PoseStack pose = event.getPoseStack();
    MultiBufferSource buffers = event.getMultiBufferSource();
    int light = event.getPackedLight();

    float tiltRad = (float) Math.toRadians(tilt(mc));
    // Grip point in view space.
    Vector3f grip = new Vector3f(0.44f, -0.34f, -0.78f);
    Vector3f bladeDir = new Vector3f(-0.9f, 0.06f, -0.42f).normalize();
    Vector3f tiltAxis = new Vector3f(bladeDir).cross(0, 1, 0).normalize();
    // Pitch tilts the blade around the horizontal axis perpendicular to it, negated so looking
    // down lowers the tip.
    bladeDir.rotateAxis(-tiltRad, tiltAxis.x, tiltAxis.y, tiltAxis.z);
    Vector3f bladeUp = new Vector3f(tiltAxis).cross(bladeDir).normalize();
    Vector3f p = new Vector3f(1, 1, 0).normalize();
    Vector3f t2 = new Vector3f(-1, 1, 0).normalize();
    Vector3f nrm = new Vector3f(0, 0, 1);

    // Rotation taking the item's blade axes (p, t2, nrm) onto the view axes.
    Matrix3f wm = new Matrix3f().setColumn(0, bladeDir).setColumn(1, bladeUp).setColumn(2, new Vector3f(bladeDir).cross(bladeUp));
    Matrix3f im = new Matrix3f().setColumn(0, p).setColumn(1, t2).setColumn(2, nrm);
    // wm times the transpose of im maps item axes to view axes, since im is orthonormal and its
    // transpose is its inverse.
    Quaternionf qRot = new Quaternionf().setFromNormalized(wm.mul(im.transpose()));

    float scale = 1.0f;
    pose.pushPose();
    pose.translate(grip.x, grip.y, grip.z);
    pose.mulPose(qRot);
    pose.scale(scale, scale, scale);
    pose.translate(0.33f, 0.33f, 0); // the sword mesh's diagonal center to its origin
    mc.getItemRenderer().renderStatic(mc.player, blade, ItemDisplayContext.NONE, false, pose, buffers, mc.level, light, OverlayTexture.NO_OVERLAY, 0);

    // Position along the blade in item space, lifted slightly off its edge.
    float s = (float) (-0.2 + 0.62 * Mth.clamp(along, -0.1, 1.1));
    // s runs from -0.2 at along 0 to 0.42 at along 1 along the item diagonal; the t2 offset lifts
    // the top off the edge.
    Vector3f contact = new Vector3f(s, s, 0).add(new Vector3f(t2).mul(0.065f));
    // Move to the contact point and undo the blade rotation so the top stands upright.
    pose.translate(contact.x, contact.y, contact.z);
    // Undoing qRot here keeps the top upright in view space while still sitting at the blade-space
    // contact point.
    pose.mulPose(new Quaternionf(qRot).invert());
    float sc = 0.32f / scale;
    pose.scale(sc, sc, sc);
    double now = ClientClock.now();
    float omega = spin.omegaAt(now);
    pose.mulPose(new Quaternionf().rotateAxis((float) Mth.clamp(speed * 0.35, -0.25, 0.25), tiltAxis.x, tiltAxis.y, tiltAxis.z)); // lean with the slide speed
    // The angle is wrapped to one turn to keep float precision as it grows.
    pose.mulPose(Axis.YP.rotation((float) (spin.angleAt(now) % Mth.TWO_PI))); // spin
    // Draw the top with its paint texture at the current spin level.
    ResourceLocation texture = KomaTextures.get(KomaItem.paint(top));
    KomaMesh.render(pose.last(), buffers.getBuffer(RenderType.entityCutoutNoCull(texture)), KomaTextures.level(omega), light, OverlayTexture.NO_OVERLAY);
    pose.popPose();
  }

  /** HUD: a hint line and a bar showing the top's position along the blade. */
  public static final class Hud implements LayeredDraw.Layer {
    public static final ResourceLocation ID = MelroDex.id("koma_blade_walk");

    @Override
    public void render(GuiGraphics g, DeltaTracker delta) {
      Minecraft mc = Minecraft.getInstance();
      if (!active || mc.player == null || mc.options.hideGui) return;
      Font font = mc.font;
      int cx = g.guiWidth() / 2;
      int y = g.guiHeight() / 2 + 34;
      // Hint for the first 80 ticks, then quiet.
      double age = ClientClock.now() - startTime;
      // Hint shows for 80 ticks, about four seconds, after start.
      if (age < 80) {
        Component tip = Component.translatable(reachedTip ? "hud.melrodex.koma.walk_back" : "hud.melrodex.koma.walk_out");
        g.drawString(font, tip, cx - font.width(tip) / 2, y, 0xFFF0D8, true);
      }
      // A bar with a runner moving from the start (right) to the tip (left).
      int width = 40;
      int by = y + 14;
      RenderSystem.enableBlend();
      g.fill(cx - width, by, cx + width, by + 1, 0xA0E8E8F0);
      g.fill(cx + width, by - 3, cx + width + 1, by + 4, 0xC0C0A060); // start end
      g.fill(cx - width - 1, by - 2, cx - width, by + 3, reachedTip ? 0xFFFFD54A : 0xA0FFFFFF); // tip end
      // along 0 puts the runner at the right end, cx + 40, and along 1 at the left end, cx - 40.
      int runner = cx + width - (int) Math.round(Mth.clamp(along, 0, 1) * width * 2);
      g.fill(runner - 2, by - 2, runner + 2, by + 2, 0xFFE8404A);
      RenderSystem.disableBlend();
    }
  }
}
