/*
 * Runs client-side cutscenes that freeze the local player and show the scene from a separate
 * camera entity. start() records the player's position, eye point and rotation as an anchor, swaps
 * in the camera and seeds the smoothed angles. onClientTick then runs each tick until duration. It
 * locks the player, picks camera settings for the cutscene id, moves the camera along an eased arc
 * in front of the anchor and eases its angles toward the player. onCameraAngles applies those
 * angles and onOverlay types out the subtitle, all sharing static state that stop() resets before
 * handing the previous view entity back.
 */
package com.example.examplemod.client.cutscene;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Spijker camera’s van de cutscene vast.
 * - Geen input
 * - Camera blijft op een boog rond het anker en kijkt naar de speler (3e persoon)
 * - Subtitel onderaan
 */
@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CutsceneManager {

    /**
     * Gates every event handler; it is set true only at the end of start(), after a camera was
     * created and swapped in.
     */
    private static boolean active = false;

    private static String cutsceneId = "";
    /**
     * Ticks since start(); it drives arc progress, the death_refusal phases and the end check
     * against duration, which start() keeps at 1 or more.
     */
    private static int time = 0;
    private static int duration = 0;

    // anchor (start position and eye-position)
    private static Vec3 anchorPos = null;   // feet position
    /**
     * anchorPos raised by anchorEyeHeight; this is the centre the camera circles.
     */
    private static Vec3 anchorEye = null;   // eye position
    private static float anchorYaw = 0f;
    private static float anchorEyeHeight = 0f;

    private static CutsceneCameraEntity cam;
    private static Entity oldCameraEntity;

    /**
     * onClientTick overwrites these layout values every tick, so start() places the first camera
     * with whatever values the last tick that ran left behind.
     */
    private static float radius = 9.0f;
    private static float heightAboveEyes = 0.35f;
    private static float arcMaxDegrees = 25.0f;   // half-width of the front arc
    /**
     * Swing of the camera off the anchor's forward direction in radians, from -arcMaxDegrees at
     * the start to +arcMaxDegrees at the end.
     */
    private static float arcOffsetRad = 0f;

    private static float desiredYaw = 0f;
    private static float desiredPitch = 0f;

    /**
     * Angles handed to the renderer; each tick they close the given fraction of the gap to
     * desiredYaw/desiredPitch, e.g. factor 0.18 with a 10 degree gap moves 1.8 degrees.
     */
    private static float smoothYaw = 0f;
    private static float smoothPitch = 0f;
    private static float anchorPitch = 0f;
    private static float yawSmoothFactor = 0.18f;
    private static float pitchSmoothFactor = 0.18f;

    // ===== Subtitle typewriter =====
    private static String subtitle = "";
    /**
     * onOverlay shows typeTick / ticksPerChar characters of the subtitle.
     */
    private static int typeTick = 0;
    private static int ticksPerChar = 1;

    private CutsceneManager() {}

    public static boolean isActive() { return active; }

    public static void start(String id, int durationTicks) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a level and player nothing is set up and active stays false.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        cutsceneId = id;
        // Clamped to at least 1 so a zero or negative length still ends after one tick.
        duration = Math.max(1, durationTicks);
        time = 0;

        anchorYaw = mc.f_91074_.m_146908_();
        anchorPitch = mc.f_91074_.m_146909_();

        anchorPos = mc.f_91074_.m_20182_();
        anchorEyeHeight = mc.f_91074_.m_20192_();
        anchorEye = anchorPos.m_82520_(0.0, anchorEyeHeight, 0.0);
        anchorYaw = mc.f_91074_.m_146908_();
        arcOffsetRad = 0f;

        // Subtitle instellen
        subtitle = "";
        ticksPerChar = 1;
        typeTick = 0;

// intro subtitle
        if ("special_hell_intro".equals(id)) {
            subtitle = "Welcome to my special hell.";
            ticksPerChar = 1;       // pas aan voor snelheid
        }

// death_refusal: geen subtitel
        else if ("death_refusal".equals(id)) {
            subtitle = "";           // standaard leeg
            ticksPerChar = 1;
        }

        // If no camera is made, the anchor and subtitle fields stay filled but active stays false,
        // so no handler acts on them.
        cam = CutsceneCameraEntity.createClientCamera();
        if (cam == null) return;

        // The current view entity is kept so stop() can hand it back.
        oldCameraEntity = mc.m_91288_();
        mc.m_91118_(cam);

        // The position must be set first, because updateDesiredAngles aims from the camera's
        // coordinates.
        updateFrontArcPosition(mc.f_91074_);
        updateDesiredAngles(mc.f_91074_);

        // Seeding the smoothed angles with the camera's first target angles keeps the first frame
        // from snapping.
        smoothYaw = desiredYaw;
        smoothPitch = desiredPitch;

        active = true;
    }

    public static void stop() {
        Minecraft mc = Minecraft.m_91087_();
        // Does nothing when not active, so the tick handler and the duration check can both reach
        // it.
        if (!active) return;

        active = false;
        cutsceneId = "";
        time = 0;
        duration = 0;

        anchorPos = null;
        anchorEye = null;
        anchorEyeHeight = 0f;

        // Falls back to the player when no previous view entity was recorded.
        if (oldCameraEntity != null) mc.m_91118_(oldCameraEntity);
        else if (mc.f_91074_ != null) mc.m_91118_(mc.f_91074_);

        cam = null;
        oldCameraEntity = null;

        // clear subtitle
        subtitle = "";
        typeTick = 0;
    }

    private static void setSubtitle(String text, int tpc) {
        // Null text becomes empty and tpc below 1 becomes 1, so the division in onOverlay never
        // hits zero.
        subtitle = (text == null) ? "" : text;
        ticksPerChar = Math.max(1, tpc);
        typeTick = 0;
    }

    private static void hardSetCameraPos(double x, double y, double z) {
        if (cam == null) return;

        // The position and three further coordinate fields all get the same values and motion is
        // zeroed, so the camera holds at the computed point until the next call.
        cam.m_6034_(x, y, z);
        cam.f_19854_ = x;
        cam.f_19855_ = y;
        cam.f_19856_ = z;

        cam.m_20334_(0, 0, 0);
        cam.f_19789_ = 0f;
        cam.m_20242_(true);
        cam.f_19794_ = true;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // Only the END phase counts, so time advances once per client tick.
        if (e.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (!active) return;

        // Losing the level, player or camera mid-cutscene ends it instead of driving a stale
        // camera.
        if (mc.f_91073_ == null || mc.f_91074_ == null || cam == null) {
            stop();
            return;
        }

        LocalPlayer player = mc.f_91074_;

        // lock player aan (no input)
        zeroMovement(player);
        releaseKeys(mc);

        // lock player rotation to anchor (dus weggedraaid = orientatie blijft hetzelfde)
        player.m_146922_(anchorYaw);
        player.m_146926_(anchorPitch);
        player.f_19859_ = anchorYaw;
        player.f_19860_ = anchorPitch;

        // per-phase camera settings for death_refusal
        if ("death_refusal".equals(cutsceneId)) {
            // Three phases by tick, 0-49, 50-139 and 140 onward, each with a larger radius, higher
            // camera, wider arc and slower smoothing.
            if (time < 50) { // eerste 2.5 sec
                radius = 50.8f;
                heightAboveEyes = 0.08f;
                yawSmoothFactor = 0.20f;
                pitchSmoothFactor = 0.20f;
                arcMaxDegrees = 12.0f;
            } else if (time < 140) { // rest van lead-in
                radius = 80.8f;
                heightAboveEyes = 0.22f;
                yawSmoothFactor = 0.16f;
                pitchSmoothFactor = 0.16f;
                arcMaxDegrees = 20.0f;
            } else { // collapse
                radius = 100.8f;
                heightAboveEyes = 0.35f;
                yawSmoothFactor = 0.12f;
                pitchSmoothFactor = 0.12f;
                arcMaxDegrees = 25.0f;
            }

            // collapse burst window
            if (time >= 170 && time <= 205) {
                // Ticks 170 to 205 inclusive spawn the collapse burst; because of the else, leak
                // particles run only for ticks 56 to 169.
                spawnCollapseParticles(mc, player);
            }

            // leaking starlight during lead-in (before collapse)
            else if (time > 55 && time < 170) {
                spawnLeakParticles(mc, player);
            }
        } else {
            // Standaard cinematics voor andere cutscenes
            radius = 9.0f;
            heightAboveEyes = 0.35f;
            yawSmoothFactor = 0.18f;
            pitchSmoothFactor = 0.18f;
            arcMaxDegrees = 25.0f;
        }

        // keep camera locked on the front arc
        updateFrontArcPosition(player);

        // compute target orientation (camera -> anchor+player)
        updateDesiredAngles(player);

        // smooth camera orientation
        smoothYaw = rotLerp(smoothYaw, desiredYaw, yawSmoothFactor);
        // Yaw goes through rotLerp so the ±180 wrap is crossed the short way; pitch is clamped to
        // -25..15 and needs no wrap.
        smoothPitch = Mth.m_14179_(pitchSmoothFactor, smoothPitch, desiredPitch);

        // typewriter
        typeTick++;

        // time advances after positioning, so the last tick placed uses time = duration - 1, which
        // gives arc progress 1.
        time++;
        if (time >= duration) stop();
    }

    private static void updateFrontArcPosition(LocalPlayer player) {
        // Falls back to the player's current eye and yaw if no anchor was recorded.
        if (anchorEye == null) {
            anchorEye = player.m_20182_().m_82520_(0, player.m_20192_(), 0);
            anchorYaw = player.m_146908_();
        }

        // base forward direction from yaw
        Vec3 forward = forwardFromYaw(anchorYaw).m_82541_();

        // progress
        float t = (duration <= 1) ? 1f : (float) time / (float)(duration - 1);
        // The check above avoids dividing by zero for a one-tick cutscene; the clamp keeps t
        // within 0..1.
        t = Mth.m_14036_(t, 0f, 1f);

        // smoothstep
        float ease = t * t * (3f - 2f * t);

        // front arc: maxDegrees keer rechts → maxDegrees keer links
        float arcMaxRad = (float) Math.toRadians(arcMaxDegrees);
        // Smoothstep slows the swing at both ends, e.g. t = 0.25 gives ease 0.15625 and an offset
        // of -0.6875 × arcMaxRad, about -17.2 degrees for a 25 degree arc; t = 0.5 gives 0,
        // straight ahead.
        arcOffsetRad = Mth.m_14179_(ease, -arcMaxRad, arcMaxRad);

        // rotate around world-up (Y)
        Vec3 dir = rotateY(forward, (double) arcOffsetRad);

        // final camera position around anchor eye
        Vec3 camPos = anchorEye.m_82549_(dir.m_82490_(radius)).m_82520_(0, heightAboveEyes, 0);
        // The camera sits radius blocks from the eye along the rotated direction, lifted by
        // heightAboveEyes; e.g. yaw 0, offset 0 and radius 9 put it 9 blocks toward +Z.
        hardSetCameraPos(camPos.f_82479_, camPos.f_82480_, camPos.f_82481_);
    }

    private static void updateDesiredAngles(LocalPlayer player) {
        // Same fallback as in updateFrontArcPosition, also filling anchorPos.
        if (anchorPos == null || anchorEye == null) {
            anchorPos = player.m_20182_();
            anchorEye = anchorPos.m_82520_(0, player.m_20192_(), 0);
            anchorYaw = player.m_146908_();
        }

        // 3e persoon: target upper body of the player
        double tx = anchorPos.f_82479_;
        // The aim point stays on the anchor column, three quarters of player.m_20206_() above the
        // feet, not on the player's live position.
        double ty = anchorPos.f_82480_ + (player.m_20206_() * 0.75);
        double tz = anchorPos.f_82481_;

        double cx = cam.m_20185_();
        double cy = cam.m_20186_();
        double cz = cam.m_20189_();

        double dx = tx - cx;
        double dz = tz - cz;
        double dy = ty - cy;

        // Yaw is the heading from camera to target minus 90, matching forwardFromYaw: a target due
        // +Z (dx 0, dz 1) gives 90 - 90 = 0; pitch is the negated elevation, so a target below the
        // camera gives positive pitch.
        float targetYaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90f;
        float targetPitch = (float) (-(Mth.m_14136_(dy, Math.sqrt(dx * dx + dz * dz)) * (180.0 / Math.PI)));

        desiredYaw = targetYaw;
        // Clamped to -25..15 degrees so even a large height difference keeps a shallow view.
        desiredPitch = Mth.m_14036_(targetPitch, -25f, 15f);
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles e) {
        if (!active) return;

        // Cameraroll constant
        e.setYaw(smoothYaw);
        e.setPitch(smoothPitch);
        e.setRoll(0);
    }

    // ---- forcing helpers ----
    private static void zeroMovement(LocalPlayer p) {
        // Velocity, two movement fields and the input object's fields are zeroed each tick; the
        // input object is checked for null first.
        p.m_20334_(0, 0, 0);
        p.f_20900_ = 0;
        p.f_20902_ = 0;
        if (p.f_108618_ != null) {
            p.f_108618_.f_108566_ = 0f;
            p.f_108618_.f_108567_ = 0f;
            p.f_108618_.f_108572_ = false;
            p.f_108618_.f_108573_ = false;
        }
        p.f_19789_ = 0f;
    }

    private static void releaseKeys(Minecraft mc) {
        // Nine key mappings are forced up every tick; setKey skips null entries.
        setKey(mc.f_91066_.f_92096_, false);
        setKey(mc.f_91066_.f_92095_, false);
        setKey(mc.f_91066_.f_92089_, false);
        setKey(mc.f_91066_.f_92090_, false);
        setKey(mc.f_91066_.f_92091_, false);
        setKey(mc.f_91066_.f_92085_, false);
        setKey(mc.f_91066_.f_92087_, false);
        setKey(mc.f_91066_.f_92086_, false);
        setKey(mc.f_91066_.f_92088_, false);
    }

    private static void setKey(KeyMapping key, boolean down) {
        if (key != null) key.m_7249_(down);
    }

    private static float rotLerp(float current, float target, float factor) {
        // The difference is wrapped into -180..180 before scaling, e.g. current 170 and target
        // -170 give -340, wrapped to 20, so factor 0.18 yields 173.6 instead of a long swing
        // through 0.
        float delta = Mth.m_14177_(target - current);
        return current + delta * factor;
    }

    private static Vec3 forwardFromYaw(float yawDeg) {
        float yawRad = (float) Math.toRadians(yawDeg);
        // Yaw 0 faces +Z and yaw 90 faces -X.
        double x = -Math.sin(yawRad);
        double z = Math.cos(yawRad);
        return new Vec3(x, 0.0, z);
    }

    private static Vec3 rotateY(Vec3 v, double radians) {
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        // Rotation in the XZ plane; the result always has y 0, so only horizontal directions come
        // out.
        double x = v.f_82479_ * cos - v.f_82481_ * sin;
        double z = v.f_82479_ * sin + v.f_82481_ * cos;
        return new Vec3(x, 0.0, z);
    }

    private static void spawnLeakParticles(Minecraft mc, LocalPlayer player) {
        if (mc.f_91073_ == null) return;

        // Two particles per tick in a 0.8-wide cube around 60% of player.m_20206_(), drifting up
        // at 0.01.
        Vec3 center = player.m_20182_().m_82520_(0, player.m_20206_() * 0.60, 0);

        for (int i = 0; i < 2; i++) {
            double ox = (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.8;
            double oy = (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.8;
            double oz = (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.8;

            mc.f_91073_.m_7106_(ParticleTypes.f_123784_,
                    center.f_82479_ + ox, center.f_82480_ + oy, center.f_82481_ + oz,
                    0.0, 0.01, 0.0);
        }
    }

    private static void spawnCollapseParticles(Minecraft mc, LocalPlayer player) {
        if (mc.f_91073_ == null) return;

        Vec3 center = player.m_20182_().m_82520_(0, player.m_20206_() * 0.65, 0);

        // Ten spawn points per tick on a ring of radius 2.2 to 3.4, each moving back toward the
        // centre at 10% of its offset per step, so they converge; the second particle moves at 70%
        // of that.
        for (int i = 0; i < 10; i++) {
            double angle = mc.f_91073_.f_46441_.m_188500_() * Math.PI * 2.0;
            double r = 2.2 + mc.f_91073_.f_46441_.m_188500_() * 1.2;

            double sx = center.f_82479_ + Math.cos(angle) * r;
            double sz = center.f_82481_ + Math.sin(angle) * r;
            double sy = center.f_82480_ + (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 1.6;

            double vx = (center.f_82479_ - sx) * 0.10;
            double vy = (center.f_82480_ - sy) * 0.10;
            double vz = (center.f_82481_ - sz) * 0.10;

            mc.f_91073_.m_7106_(ParticleTypes.f_123745_,
                    sx, sy, sz, vx, vy, vz);

            mc.f_91073_.m_7106_(ParticleTypes.f_123784_,
                    sx, sy, sz, vx * 0.7, vy * 0.7, vz * 0.7);
        }
    }

    // ---------- Bottom subtitle ----------
    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Post e) {
        // Drawn once per frame, after the hotbar overlay only.
        if (!e.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) return;
        if (!active) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        if (subtitle == null || subtitle.isEmpty()) return;

        // e.g. typeTick 5 with ticksPerChar 1 shows the first 5 characters; min caps the count at
        // the full text.
        int chars = Math.min(subtitle.length(), typeTick / Math.max(1, ticksPerChar));
        String shown = subtitle.substring(0, chars);

        // The text is centred at half the window width, 60 units above the bottom, in white.
        int w = e.getWindow().m_85445_();
        int h = e.getWindow().m_85446_();

        // centered near bottom
        e.getGuiGraphics().m_280653_(mc.f_91062_, Component.m_237113_(shown), w / 2, h - 60, 0xFFFFFF);
    }
}
