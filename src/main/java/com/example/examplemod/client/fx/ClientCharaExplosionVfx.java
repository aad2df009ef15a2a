/*
 * Turns explosion packets from the server into client-side effects: trigger keeps each packet that
 * lands within 144 blocks as an ExplosionInstance in the static ACTIVE list, with a level of
 * detail picked by distance. Forge event handlers then advance every instance at the end of each
 * client tick, draw its geometry after particles, add camera shake and paint a screen dim or flash
 * after the hotbar overlay. The DEV_TEST and DEATH_REFUSAL kinds are cinematic: they take over the
 * camera with a cutscene entity and input lock and follow a fixed timeline keyed on age (20, 55,
 * 105, 122, 170, 220 ticks). Other kinds only emit particles, timed by quietTicks, implosionTicks
 * and detTick. Each removal from ACTIVE is paired with finish, which hands back the camera and
 * input lock.
 */
package com.example.examplemod.client.fx;

import com.example.examplemod.client.cutscene.CinematicInputLock;
import com.example.examplemod.client.cutscene.CutsceneCameraEntity;
import com.example.examplemod.client.gui.ClientScreenOverlayGuard;
import com.example.examplemod.client.hud.CharaImpactFrameOverlay;
import com.example.examplemod.network.CharaExplosionS2CPacket;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Registered on the client-only Forge bus, so every static handler below receives game events
 * without manual registration.
 */
@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientCharaExplosionVfx {
    /**
     * Upper bound on ACTIVE; trigger evicts from the front until the list is below it before
     * adding.
     */
    private static final int MAX_ACTIVE = 1;

    /**
     * Kept oldest first, since trigger appends and evicts index 0. The tick handler removes
     * expired entries; the render, camera and overlay handlers only read it.
     */
    private static final List<ExplosionInstance> ACTIVE = new ArrayList<>();

    // Distortion geometry gets its own builder so it never shares one with the energy batch.
    private static final MultiBufferSource.BufferSource DISTORTION_BUFFERS =
            MultiBufferSource.m_109898_(new BufferBuilder(256));

    /**
     * Colours are RGB in 0..1 and the second argument is the dust scale. RED_CORE is near-pure red
     * at scale 1.8, and WHITE_HOT is the largest at 2.2.
     */
    private static final DustParticleOptions RED_CORE =
            new DustParticleOptions(new Vector3f(1.00F, 0.05F, 0.04F), 1.80F);
    private static final DustParticleOptions RED_SOFT =
            new DustParticleOptions(new Vector3f(0.55F, 0.02F, 0.02F), 1.30F);
    private static final DustParticleOptions WHITE_HOT =
            new DustParticleOptions(new Vector3f(1.00F, 0.82F, 0.72F), 2.20F);
    private static final DustParticleOptions BLACK_RED =
            new DustParticleOptions(new Vector3f(0.08F, 0.00F, 0.00F), 1.70F);
    /**
     * Boxed so that null means the mod list has not been checked yet;
     * externalShaderPipelineLikelyActive fills it once.
     */
    private static Boolean shaderModLoaded;
    private ClientCharaExplosionVfx() {
    }

    /**
     * Checks the mod list on the first call and reuses the cached answer afterwards. A true result
     * scales the distortion strengths down and lowers the cap on distortion shell alpha.
     */
    private static boolean externalShaderPipelineLikelyActive() {
        if (shaderModLoaded == null) {
            shaderModLoaded = ModList.get().isLoaded("oculus");
        }
        return shaderModLoaded;
    }

    /**
     * Entry point for each received packet. Missing player, world or packet returns silently.
     * Otherwise it picks a level of detail from distance, and for cinematic kinds clears every
     * running instance first. It then appends one instance, and that instance's constructor may
     * take over the camera at once.
     */
    public static void trigger(CharaExplosionS2CPacket packet) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || packet == null) {
            return;
        }
        Vec3 center = new Vec3(packet.x(), packet.y(), packet.z());
        double dist = mc.f_91074_.m_20182_().m_82554_(center);
        int lod;
        // Level of detail by distance to the center: 30 blocks gives 3, 60 gives 2, 120 gives 1,
        // and 144 or more drops the packet without touching ACTIVE. The value later multiplies
        // particle counts and picks mesh resolution.
        if (dist < 48.0D) {
            lod = 3;
        } else if (dist < 96.0D) {
            lod = 2;
        } else if (dist < 144.0D) {
            lod = 1;
        } else {
            return;
        }

        // A cinematic packet ends every running instance, so two cutscene cameras can never hold
        // the view at once.
        if (isCinematicKind(packet.kind())) {
            clearActive();
        }
        // With MAX_ACTIVE at 1 this leaves room for exactly the one add below. An evicted
        // instance is finished, so it hands back its camera and input lock.
        while (ACTIVE.size() >= MAX_ACTIVE) {
            ACTIVE.remove(0).finish(mc);
        }
        ACTIVE.add(new ExplosionInstance(
                mc,
                packet.kind(),
                center,
                packet.radius(),
                packet.intensity(),
                packet.durationTicks(),
                packet.detonationTick(),
                packet.seed(),
                lod));
    }

    /**
     * Calls finish on each instance before clearing, so any cutscene camera and input lock are
     * released. finish ignores repeat calls, so an instance that was already finished does no harm
     * here.
     */
    private static void clearActive() {
        for (ExplosionInstance instance : ACTIVE) {
            instance.finish(Minecraft.m_91087_());
        }
        ACTIVE.clear();
    }

    /**
     * Delegates unchanged, so it also reports true for a running DEATH_REFUSAL cinematic, not only
     * DEV_TEST.
     */
    public static boolean isDevTestActive() {
        return isCinematicActive();
    }

    /**
     * Uses age <= duration because the tick handler removes an instance only once age exceeds
     * duration. onOverlay reads this to suppress the dim fill while a cutscene runs.
     */
    public static boolean isCinematicActive() {
        for (ExplosionInstance instance : ACTIVE) {
            if (instance.isCinematic() && instance.age <= instance.duration) {
                return true;
            }
        }
        return false;
    }

    private static boolean isCinematicKind(CharaExplosionS2CPacket.Kind kind) {
        return kind == CharaExplosionS2CPacket.Kind.DEV_TEST
                || kind == CharaExplosionS2CPacket.Kind.DEATH_REFUSAL;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase advances instances, so age rises exactly once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Losing the world or player ends every instance through clearActive, which restores
        // camera state before the list empties.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            clearActive();
            return;
        }
        Iterator<ExplosionInstance> it = ACTIVE.iterator();
        while (it.hasNext()) {
            ExplosionInstance i = it.next();
            i.tick(mc);
            // tick runs the effect for the current age and then increments it. With duration 30,
            // ages 0 through 30 are played, and the instance is finished and removed when age
            // reaches 31.
            if (i.age > i.duration) {
                i.finish(mc);
                it.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing at AFTER_PARTICLES puts the shells over world particles. Returning early on an
        // empty list avoids opening buffers every frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (ACTIVE.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        PoseStack pose = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();
        // Energy geometry goes into the game's shared buffer source, while distortion geometry
        // uses DISTORTION_BUFFERS; both are ended below in that order.
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer energyConsumer = buffers.m_6299_(LocalCharaRenderTypes.energyAdditive());
        VertexConsumer distortionConsumer = DISTORTION_BUFFERS.m_6299_(LocalCharaRenderTypes.localDistortion());
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Depth writes are off so the stacked translucent shells do not hide one another or the
        // world behind them.
        RenderSystem.depthMask(false);

        for (ExplosionInstance instance : ACTIVE) {
            // Only cinematic instances draw geometry; the other kinds appear only through
            // particles spawned in tick.
            if (!instance.isCinematic()) continue;
            instance.renderCinematic(pose, energyConsumer, distortionConsumer, event.getPartialTick(), camera);
        }

        // The batches are ended while the depth and blend states set above are still in place,
        // and only then are they restored.
        buffers.m_109911_();
        DISTORTION_BUFFERS.m_109911_();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }

    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        float globalShake = 0.0F;
        float yaw = 0.0F;
        float pitch = 0.0F;
        float roll = 0.0F;
        for (ExplosionInstance i : ACTIVE) {
            if (i.isCinematic()) {
                float[] offsets = i.cameraShakeOffsets();
                yaw += offsets[0];
                pitch += offsets[1];
                roll += offsets[2];
                continue;
            }
            if (i.age < i.detTick) {
                continue;
            }
            int afterDet = i.age - i.detTick;
            if (afterDet > 32) {
                continue;
            }
            float t = 1.0F - afterDet / 32.0F;
            globalShake = Math.max(globalShake, t * i.intensity * i.lod * 0.18F);
        }
        if (globalShake > 0.001F) {
            // The random source is reseeded from a value read off the local player (0 when there
            // is none) times 31. Every frame that sees the same value therefore gets the same
            // jitter, and the shake changes only when that value changes.
            RandomSource r = RandomSource.m_216335_((Minecraft.m_91087_().f_91074_ == null ? 0L : Minecraft.m_91087_().f_91074_.f_19797_) * 31L);
            yaw += (r.m_188501_() - 0.5F) * globalShake;
            pitch += (r.m_188501_() - 0.5F) * globalShake;
            // Roll gets only 35% of the shared amplitude.
            roll += (r.m_188501_() - 0.5F) * globalShake * 0.35F;
        }
        // Negligible offsets leave the camera angles untouched instead of writing back the same
        // values.
        if (Math.abs(yaw) <= 0.0001F && Math.abs(pitch) <= 0.0001F && Math.abs(roll) <= 0.0001F) {
            return;
        }
        event.setYaw(event.getYaw() + yaw);
        event.setPitch(event.getPitch() + pitch);
        event.setRoll(event.getRoll() + roll);
    }

    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Post event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) return;
        float darkness = 0.0F;
        float flash = 0.0F;
        boolean devFlash = false;
        // When the guard flag is set, no screen fill is drawn at all.
        if (ClientScreenOverlayGuard.disableAllScreenOverlays) return;
        for (ExplosionInstance i : ACTIVE) {
            if (i.isCinematic()) {
                // For cinematic instances, darkness 0.19607843 before age 70 and 0.27450982 until
                // detTick become alpha 50 and 70 once multiplied by 255.
                if (i.age < 70) {
                    darkness = Math.max(darkness, 0.19607843F);
                } else if (i.age < i.detTick) {
                    darkness = Math.max(darkness, 0.27450982F);
                }
                // The flash covers the five ticks from detTick - 2 to detTick + 2, with strength 1
                // at detonation, 0.667 one tick away and 0.333 two ticks away.
                int dd = Math.abs(i.age - i.detTick);
                if (dd <= 2) {
                    float f = 1.0F - dd / 3.0F;
                    flash = Math.max(flash, f);
                    devFlash = true;
                }
                continue;
            }
            // Non-cinematic instances dim the screen only until the implosion ends. Intensity 1 at
            // lod 3 gives 0.16, which is alpha 40.
            if (i.age < i.quietTicks + i.implosionTicks) {
                darkness = Math.max(darkness, 0.16F * i.intensity * i.lod / 3.0F);
            }
            int d = Math.abs(i.age - i.detTick);
            if (d <= 2) {
                float f = 1.0F - d / 3.0F;
                // Non-cinematic flash is scaled by 0.45 times intensity, so intensity 2 at
                // detonation gives 0.9.
                flash = Math.max(flash, f * 0.45F * i.intensity);
            }
        }

        int w = event.getWindow().m_85445_();
        int h = event.getWindow().m_85446_();
        if (darkness > 0.01F) {
            // The alpha is clamped to 70 and shifted into the top byte, giving a black fill. It is
            // drawn only when no cinematic instance is live.
            int a = Mth.m_14045_((int) (darkness * 255.0F), 0, 70);
            if (!isCinematicActive()) {
                event.getGuiGraphics().m_280509_(0, 0, w, h, ClientScreenOverlayGuard.capAlpha(a) << 24);
            }
        }
        if (flash > 0.01F) {
            // A cinematic flash maps to at most alpha 85. The other flash uses 180 per unit,
            // clamped at 210: a 0.9 flash gives alpha 162.
            int a = devFlash
                    ? Mth.m_14045_((int) (flash * 85.0F), 0, 85)
                    : Mth.m_14045_((int) (flash * 180.0F), 0, 210);
            if (devFlash) {
                event.getGuiGraphics().m_280509_(0, 0, w, h, ClientScreenOverlayGuard.cappedArgb(a, 0x00FFF4F0));
            } else {
                event.getGuiGraphics().m_280509_(0, 0, w, h, ClientScreenOverlayGuard.cappedArgb(a, 0x00FFFFFF));
            }
        }
    }

    /**
     * Per-piece data sampled once in sampleDebris. angle is in radians around the center,
     * baseRadius is the horizontal distance of the found block, and yOffset is its height relative
     * to the center. size is the cube edge, spin and lift add swirl and rise, and safeOffset
     * (0.03..0.08) is added to the 2.75 inner orbit.
     */
    private record Debris(double angle, float baseRadius, float yOffset, float size, float spin, float lift, float safeOffset) {
    }

    /**
     * A unit direction, a scale in 0.4..0.9 for the ray's distance from the center, and a phase in
     * 0..0.7 that offsets its flicker.
     */
    private record ImplosionRay(Vec3 dir, float scale, float phase) {
    }

    /**
     * State of one explosion. The constructor fixes every setting, tick advances age, and the
     * render methods read age plus the partial tick. A cinematic instance owns a cutscene camera
     * and the input lock until finish releases them.
     */
    private static final class ExplosionInstance {
        final CharaExplosionS2CPacket.Kind kind;
        final Vec3 center;
        final float radius;
        final float intensity;
        final int duration;
        final long seed;
        final int lod;
        /**
         * True only for DEATH_REFUSAL; it shifts colours through red, green and blue and changes
         * the alpha multipliers.
         */
        final boolean deathProfile;

        final int quietTicks;
        final int implosionTicks;
        final int compressionTicks;
        /**
         * When the packet gives no detonation tick, it is the sum of the three phase lengths. That
         * is 20 + 85 + 17 = 122 for cinematic kinds, matching the fixed 122 in the cinematic
         * timeline; 9 + 34 + 6 = 49 for most others; and 9 + 20 + 6 = 35 for VOID_LINE.
         */
        final int detTick;

        final List<Debris> debris = new ArrayList<>();
        final List<ImplosionRay> rays = new ArrayList<>();
        CutsceneCameraEntity cameraEntity;
        /**
         * The view entity in place before the cutscene; finish restores it if the cutscene camera
         * is still current.
         */
        Entity oldCameraEntity;
        Vec3 anchorFeet;
        /**
         * Captured once in startCamera, so the scripted orbit stays fixed even if the player moves
         * during the cutscene.
         */
        Vec3 anchorChest;
        float anchorYaw;
        /**
         * Makes finish run only once, even though eviction, expiry and clearActive can each call
         * it.
         */
        boolean finished;
        /**
         * Stops the DEATH_REFUSAL impact frame from firing more than once at age 122.
         */
        boolean detonationImpactFrameFired;
        int age;

        /**
         * Inputs are clamped before use. A cinematic packet with radius 10 and duration 100
         * becomes radius 32 and duration 220, which covers the full timeline up to the final
         * camera move that ends at 220. Intensity is at least 0.05 and lod at least 1.
         */
        ExplosionInstance(
                Minecraft mc,
                CharaExplosionS2CPacket.Kind kind,
                Vec3 center,
                float radius,
                float intensity,
                int duration,
                int detonationTick,
                long seed,
                int lod
        ) {
            this.kind = kind;
            this.center = center;
            this.deathProfile = kind == CharaExplosionS2CPacket.Kind.DEATH_REFUSAL;
            this.radius = isCinematicKind(kind) ? Math.max(32.0F, radius) : Math.max(1.0F, radius);
            this.intensity = Math.max(0.05F, intensity);
            this.duration = isCinematicKind(kind) ? Math.max(220, duration) : Math.max(30, duration);
            this.seed = seed;
            this.lod = Math.max(1, lod);
            this.quietTicks = isCinematicKind(kind) ? 20 : 9;
            this.implosionTicks = isCinematicKind(kind) ? 85 : (kind == CharaExplosionS2CPacket.Kind.VOID_LINE ? 20 : 34);
            this.compressionTicks = isCinematicKind(kind) ? 17 : 6;
            this.detTick = detonationTick >= 0 ? detonationTick : quietTicks + implosionTicks + compressionTicks;
            // Debris, rays and the camera takeover happen at construction, so adding a cinematic
            // instance switches the view immediately.
            if (isCinematic()) {
                sampleDebris(mc);
                sampleRays();
                startCamera(mc);
            }
        }

        boolean isDev() {
            return kind == CharaExplosionS2CPacket.Kind.DEV_TEST;
        }

        boolean isCinematic() {
            return ClientCharaExplosionVfx.isCinematicKind(kind);
        }

        private float red(float value) {
            // With deathProfile set, red is boosted by 8% and capped at 1, while green and blue
            // drop to 22% and 28%. For example, green 0.92 becomes 0.2024, which pushes highlights
            // toward crimson.
            return deathProfile ? Math.min(1.0F, value * 1.08F) : value;
        }

        private float green(float value) {
            return deathProfile ? value * 0.22F : value;
        }

        private float blue(float value) {
            return deathProfile ? value * 0.28F : value;
        }

        private float shellAlpha(float value) {
            // Combines the multiplier from ClientShaderCompat with a per-profile factor. Shell
            // alpha 0.105 becomes 0.0903 times that multiplier in the normal profile.
            float shader = ClientShaderCompat.shellAlphaMultiplier();
            return value * shader * (deathProfile ? 0.62F : 0.86F);
        }

        private float rimAlpha(float value) {
            // Rim lines keep full alpha in the normal profile and get 5% more in the death
            // profile.
            float shader = ClientShaderCompat.shellAlphaMultiplier();
            return value * shader * (deathProfile ? 1.05F : 1.0F);
        }

        /**
         * Stops the input lock for any cinematic kind, even when no camera entity was created. The
         * view goes back to the saved entity, or to the player if none was saved, but only while
         * the cutscene camera is still the current one. The cutscene entity is then passed to
         * m_146870_ and both references are dropped.
         */
        void finish(Minecraft mc) {
            if (finished) {
                return;
            }
            finished = true;
            if (isCinematic()) {
                CinematicInputLock.stop();
            }
            if (mc != null && cameraEntity != null) {
                if (mc.m_91288_() == cameraEntity) {
                    if (oldCameraEntity != null) {
                        mc.m_91118_(oldCameraEntity);
                    } else if (mc.f_91074_ != null) {
                        mc.m_91118_(mc.f_91074_);
                    }
                }
                cameraEntity.m_146870_();
                cameraEntity = null;
                oldCameraEntity = null;
            }
        }

        private void startCamera(Minecraft mc) {
            // With no player or world there are no anchors, so updateCamera stays idle, and no
            // input lock is started.
            LocalPlayer player = mc.f_91074_;
            if (player == null || mc.f_91073_ == null) {
                return;
            }
            anchorFeet = player.m_20182_();
            // The chest anchor is the feet position raised by 0.62 times the player's m_20206_
            // value; the orbit circles around this point.
            anchorChest = anchorFeet.m_82520_(0.0D, player.m_20206_() * 0.62D, 0.0D);
            anchorYaw = player.m_146908_();
            // The lock is requested for 10 ticks beyond the duration; finish stops it when the
            // instance ends.
            CinematicInputLock.start(duration + 10);
            // The current view entity is saved before switching so finish can restore it. If
            // createClientCamera returns null, the input lock stays on while the view is left
            // alone.
            oldCameraEntity = mc.m_91288_();
            cameraEntity = CutsceneCameraEntity.createClientCamera();
            if (cameraEntity != null) {
                mc.m_91118_(cameraEntity);
                updateCamera(mc, 0.0F);
            }
        }

        /**
         * Builds the scripted shot from the anchor and t = age + partialTick. Each time window
         * blends distance, height and yaw offset with its own easing. For example, t = 10 gives p
         * = smooth(0.5) = 0.5, distance 13 and height 5.4. The 105..122 window drops low and
         * close, and the last window swings the yaw offset to 360.
         */
        private void updateCamera(Minecraft mc, float partialTick) {
            if (!isCinematic() || cameraEntity == null || anchorChest == null) {
                return;
            }
            float t = age + partialTick;
            // The base yaw adds 180 to the anchor yaw; dirFromYaw turns the sum into the
            // horizontal direction from the anchor to the camera.
            float baseYaw = anchorYaw + 180.0F;
            float dist;
            float height;
            float yawOffset;
            float side = 0.0F;

            if (t < 20.0F) {
                float p = smooth(t / 20.0F);
                dist = Mth.m_14179_(p, 14.0F, 12.0F);
                height = Mth.m_14179_(p, 5.8F, 5.0F);
                yawOffset = 0.0F;
            } else if (t < 55.0F) {
                float p = smooth((t - 20.0F) / 35.0F);
                dist = Mth.m_14179_(p, 13.5F, 9.0F);
                height = Mth.m_14179_(p, 5.4F, 4.3F);
                yawOffset = Mth.m_14179_(p, -8.0F, 18.0F);
            } else if (t < 105.0F) {
                float p = smooth((t - 55.0F) / 50.0F);
                dist = Mth.m_14179_(p, 12.0F, 16.0F);
                height = Mth.m_14179_(p, 5.0F, 7.2F);
                yawOffset = Mth.m_14179_(p, 18.0F, 134.0F);
                // Only the 55..105 window moves the camera sideways, up to 0.8 blocks along a
                // sine.
                side = Mth.m_14031_(t * 0.18F) * 0.8F;
            } else if (t < 122.0F) {
                float p = smooth((t - 105.0F) / 17.0F);
                dist = Mth.m_14179_(p, 7.5F, 4.2F);
                height = Mth.m_14179_(p, -0.95F, 0.45F);
                yawOffset = 150.0F;
            } else if (t < 140.0F) {
                // A cubic ease-out: the pull-back covers most of its distance in the first few
                // ticks after detonation.
                float p = 1.0F - (float) Math.pow(1.0F - Mth.m_14036_((t - 122.0F) / 18.0F, 0.0F, 1.0F), 3.0D);
                dist = Mth.m_14179_(p, 11.0F, 30.0F);
                height = Mth.m_14179_(p, 5.0F, 15.0F);
                yawOffset = Mth.m_14179_(p, 154.0F, 176.0F);
            } else if (t < 170.0F) {
                float p = smooth((t - 140.0F) / 30.0F);
                dist = Mth.m_14179_(p, 32.0F, 45.0F);
                height = Mth.m_14179_(p, 16.0F, 25.0F);
                yawOffset = Mth.m_14179_(p, 176.0F, 205.0F);
            } else {
                float p = smooth((t - 170.0F) / 50.0F);
                dist = Mth.m_14179_(p, 45.0F, 20.0F);
                height = Mth.m_14179_(p, 25.0F, 7.0F);
                yawOffset = Mth.m_14179_(p, 205.0F, 360.0F);
            }

            float yaw = baseYaw + yawOffset;
            Vec3 back = dirFromYaw(yaw).m_82490_(dist);
            Vec3 right = dirFromYaw(yaw + 90.0F).m_82490_(side);
            Vec3 pos = anchorChest.m_82549_(back).m_82549_(right).m_82520_(0.0D, height, 0.0D);

            // For two ticks from detonation, the camera is pushed 5 blocks further out along the
            // same direction, giving a recoil jolt.
            if (t >= 122.0F && t < 124.0F) {
                pos = pos.m_82549_(dirFromYaw(yaw).m_82490_(5.0D));
            }
            // From t = 105 onward, the look target rises 0.7 blocks above the chest anchor.
            setCameraPose(cameraEntity, pos, anchorChest.m_82520_(0.0D, t < 105.0F ? 0.0D : 0.7D, 0.0D));
        }

        /**
         * Moves the camera to pos and aims it at target. Both coordinate field sets, and both
         * angle field sets, get identical values. Yaw is atan2(dz, dx) in degrees minus 90, so a
         * target due +Z gives 0. Pitch is the negated vertical angle, so a target one block down
         * and one block away gives +45.
         */
        private void setCameraPose(CutsceneCameraEntity cam, Vec3 pos, Vec3 target) {
            cam.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            cam.f_19854_ = pos.f_82479_;
            cam.f_19855_ = pos.f_82480_;
            cam.f_19856_ = pos.f_82481_;
            Vec3 delta = target.m_82546_(pos);
            double horizontal = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
            float yaw = (float) (Mth.m_14136_(delta.f_82481_, delta.f_82479_) * (180.0D / Math.PI)) - 90.0F;
            float pitch = (float) -(Mth.m_14136_(delta.f_82480_, horizontal) * (180.0D / Math.PI));
            cam.m_146922_(yaw);
            cam.m_146926_(pitch);
            cam.f_19859_ = yaw;
            cam.f_19860_ = pitch;
        }

        /**
         * Returns yaw, pitch and roll offsets in degrees from age alone, so they change once per
         * tick. The amplitude rises from 0.03 to 0.25 over 55..105 and is 0.08 over 118..121. Age
         * exactly 122 gives a one-tick spike of 4.2. It then falls linearly from 1 to 0 by 170,
         * and from 0.18 to 0 over 170..205.
         */
        private float[] cameraShakeOffsets() {
            if (!isCinematic()) {
                return new float[]{0.0F, 0.0F, 0.0F};
            }
            float t = age;
            float amp = 0.0F;
            if (t >= 55.0F && t < 105.0F) {
                amp = Mth.m_14179_((t - 55.0F) / 50.0F, 0.03F, 0.25F);
            } else if (t >= 118.0F && t < 122.0F) {
                amp = 0.08F;
            } else if (t == 122.0F) {
                amp = 4.20F;
            } else if (t > 122.0F && t < 170.0F) {
                amp = 1.00F * (1.0F - (t - 122.0F) / 48.0F);
            } else if (t >= 170.0F && t < 205.0F) {
                amp = 0.18F * (1.0F - (t - 170.0F) / 35.0F);
            }
            if (amp <= 0.0F) {
                return new float[]{0.0F, 0.0F, 0.0F};
            }
            float slow = Mth.m_14031_(t * 0.47F + seed * 0.001F);
            float fast = Mth.m_14031_(t * 2.91F + 1.7F);
            // Yaw mixes a slow, seed-shifted sine with a fast one; pitch and roll use 42% and 28%
            // of the amplitude.
            return new float[]{
                    (slow * 0.70F + fast * 0.30F) * amp,
                    Mth.m_14089_(t * 0.39F + 2.4F) * amp * 0.42F,
                    Mth.m_14031_(t * 0.31F) * amp * 0.28F
            };
        }

        /**
         * Horizontal unit vector for a yaw in degrees: 0 gives (0, 0, 1) and 90 gives (-1, 0, 0).
         */
        private Vec3 dirFromYaw(float yawDeg) {
            double r = Math.toRadians(yawDeg);
            return new Vec3(-Math.sin(r), 0.0D, Math.cos(r));
        }

        /**
         * Runs the effect for the current age and then increments it, so the first tick sees age
         * 0.
         */
        void tick(Minecraft mc) {
            if (mc.f_91073_ == null) {
                return;
            }

            if (isCinematic()) {
                tickCinematic(mc);
            } else {
                tickLegacy(mc);
            }
            age++;
        }

        private void tickCinematic(Minecraft mc) {
            // Seeding from seed plus age times a large constant gives each tick its own
            // reproducible random sequence.
            RandomSource r = RandomSource.m_216335_(seed + age * 341873128712L);
            // The camera is placed on tick boundaries here, and renderCinematic places it again
            // every frame using the partial tick.
            updateCamera(mc, 0.0F);
            playStagedSound(mc);

            ClientLodestoneVfxTest.triggerCinematicAccent(mc.f_91073_, center, age, lod, deathProfile);
            ClientPhotonVfxAccents.triggerCinematicAccent(mc.f_91073_, center, age, deathProfile);

            // During the first 20 quiet ticks, only a small soft core puff appears, every fourth
            // tick.
            if (age < 20) {
                if ((age & 3) == 0) {
                    spawnCore(mc, r, lod, radius * 0.05F, RED_SOFT);
                }
                return;
            }

            // Through the implosion, a ring of particles is pulled inward every other tick.
            // Streaks follow the next shell radius, never drawn closer than 4 blocks.
            if (age < 105) {
                if ((age & 1) == 0) {
                    spawnInwardRing(mc, r, implosionRadiusFor(0, age), 8 * lod, RED_SOFT);
                }
                if ((age & 3) == 0) {
                    spawnInwardStreaks(mc, r, Math.max(4.0F, implosionRadiusFor(1, age)), 2 + lod);
                }
                if ((age & 5) == 0) {
                    spawnCore(mc, r, lod, radius * 0.04F, RED_CORE);
                }
                return;
            }

            // From 105 to 121, the white-hot core is doubled in count and tightened to 2.5% of the
            // radius.
            if (age < 122) {
                if ((age & 1) == 0) {
                    spawnCore(mc, r, 2 * lod, radius * 0.025F, WHITE_HOT);
                }
                return;
            }

            int dt = age - 122;
            // On the detonation tick a single sphere and ground ring burst out. Over the following
            // ticks the column and widening ground rings run every other tick, and mushroom smoke
            // starts after 48 ticks and stops at age 220.
            if (dt == 0) {
                spawnSphere(mc, r, radius * 1.20F, 6 * lod, WHITE_HOT);
                spawnGroundRing(mc, r, radius * 0.55F, 12 * lod, RED_CORE, 0.18D);
            }
            if (dt < 48 && (age & 1) == 0) {
                spawnColumn(mc, r, 2 * lod, dt);
            }
            if (dt < 52 && (age & 1) == 0) {
                // The ground ring grows by 0.135 radius per tick: with radius 32, dt 10 gives 32 ×
                // 1.77 = 56.6 blocks.
                spawnGroundRing(mc, r, radius * (0.42F + dt * 0.135F), 7 * lod, RED_SOFT, 0.09D);
            }
            if (dt > 48 && age < 220 && (age & 1) == 0) {
                spawnMushroomSmoke(mc, r, dt, 2 + lod);
            }
        }

        /**
         * Plays one-off cues at ages 0, 55, 105, 122 and 170, all at the explosion center.
         */
        private void playStagedSound(Minecraft mc) {
            if (mc.f_91073_ == null) {
                return;
            }
            if (age == 0) {
                mc.f_91073_.m_7785_(center.f_82479_, center.f_82480_, center.f_82481_,
                        SoundEvents.f_11689_.m_203334_(), SoundSource.PLAYERS, 0.45F, 0.55F, false);
            } else if (age == 55) {
                mc.f_91073_.m_7785_(center.f_82479_, center.f_82480_, center.f_82481_,
                        SoundEvents.f_11736_, SoundSource.PLAYERS, 1.10F, 0.45F, false);
            } else if (age == 105) {
                mc.f_91073_.m_7785_(center.f_82479_, center.f_82480_, center.f_82481_,
                        SoundEvents.f_11738_, SoundSource.PLAYERS, 0.80F, 0.25F, false);
            } else if (age == 122) {
                // The death profile adds a screen impact frame and a cinematic impact at age 122,
                // guarded by a flag so it fires only once.
                if (deathProfile && !detonationImpactFrameFired) {
                    detonationImpactFrameFired = true;
                    CharaImpactFrameOverlay.triggerWhiteCrimson(2, 82);
                    ClientCharaCinematicVfx.playCharaImpact(center, radius * 0.38F, 2.20F, true);
                }
                mc.f_91073_.m_7785_(center.f_82479_, center.f_82480_, center.f_82481_,
                        SoundEvents.f_12563_, SoundSource.PLAYERS, 3.00F, 0.35F, false);
                mc.f_91073_.m_7785_(center.f_82479_, center.f_82480_, center.f_82481_,
                        SoundEvents.f_11913_, SoundSource.PLAYERS, 4.00F, 0.42F, false);
                mc.f_91073_.m_7785_(center.f_82479_, center.f_82480_, center.f_82481_,
                        SoundEvents.f_12090_, SoundSource.PLAYERS, 2.70F, 0.55F, false);
            } else if (age == 170) {
                mc.f_91073_.m_7785_(center.f_82479_, center.f_82480_, center.f_82481_,
                        SoundEvents.f_11886_, SoundSource.PLAYERS, 0.65F, 0.75F, false);
            }
        }

        private void tickLegacy(Minecraft mc) {
            // Per-level particle cap: 180 at lod 3, 85 at lod 2, 30 at lod 1. Most counts below go
            // through Math.min with it.
            RandomSource r = RandomSource.m_216335_(seed + age * 341873128712L);
            int cap = lod == 3 ? 180 : (lod == 2 ? 85 : 30);

            // During the quiet phase, dark core particles appear every tick, and a soft ring at a
            // quarter of the radius appears every fourth tick.
            if (age < quietTicks) {
                spawnCore(mc, r, 2 + lod, radius * 0.08F, BLACK_RED);
                if ((age & 3) == 0) {
                    spawnGroundRing(mc, r, radius * 0.25F, 20, RED_SOFT, 0.0D);
                }
                return;
            }

            if (age < quietTicks + implosionTicks) {
                // p runs from 0 to just under 1 across the implosion. The ring radius shrinks from
                // 0.9 to 0.08 of the radius, and the core turns white-hot past p = 0.7. With lod
                // 2, the ring count is min(85, 36) = 36.
                float p = (float) (age - quietTicks) / implosionTicks;
                float rr = Mth.m_14179_(p, radius * 0.90F, radius * 0.08F);
                spawnInwardRing(mc, r, rr, Math.min(cap, 18 * lod), RED_SOFT);
                spawnInwardStreaks(mc, r, rr, Math.min(cap, 12 * lod));
                spawnCore(mc, r, 3 + lod, radius * (0.04F + 0.05F * p), p > 0.70F ? WHITE_HOT : RED_CORE);
                return;
            }

            // The compression phase, between the end of the implosion and detTick, packs white and
            // dark core particles together.
            if (age < detTick) {
                spawnCore(mc, r, 12 * lod, radius * 0.035F, WHITE_HOT);
                spawnCore(mc, r, 8 * lod, radius * 0.05F, BLACK_RED);
                return;
            }

            int dt = age - detTick;
            if (dt == 0) {
                spawnSphere(mc, r, radius * 0.25F, Math.min(cap, 70 * lod), WHITE_HOT);
                spawnSphere(mc, r, radius * 0.50F, Math.min(cap, 80 * lod), RED_CORE);
            }
            // z reaches 1 after 42 ticks, and ez is its cubic ease-out. At dt 21, ez = 1 - 0.5³ =
            // 0.875, so the ground ring sits at 1.624 times the radius.
            float z = Math.min(1.0F, dt / 42.0F);
            float ez = 1.0F - (float) Math.pow(1.0F - z, 3.0D);
            spawnGroundRing(mc, r, radius * (0.18F + ez * 1.65F), Math.min(cap, 26 * lod), RED_CORE, 0.02D);
            spawnDome(mc, r, radius * (0.20F + ez * 1.10F), Math.min(cap, 10 * lod), dt);
            spawnColumn(mc, r, Math.min(cap, 8 * lod), dt);
            spawnDustWall(mc, r, radius * (0.20F + ez * 1.25F), Math.min(cap, 12 * lod));
            // Emission continues every tick after detonation until the instance expires; aftermath
            // particles join after 18 ticks.
            if (dt > 18) {
                spawnAftermath(mc, r, Math.min(cap, 8 * lod));
            }
            // Ticks 9 and 17 after detonation add one more soft ring just past the radius.
            if (dt == 9 || dt == 17) {
                spawnGroundRing(mc, r, radius * (1.0F + dt * 0.05F), Math.min(cap, 18 * lod), RED_SOFT, 0.01D);
            }
        }

        /**
         * Draws all geometry relative to the explosion center with a pushed pose, which the pop at
         * the end must balance. Before t 122 it draws the implosion shells, rays and distortion;
         * after that the detonation flash, pillar, expanding front and cloud. Debris is drawn in
         * both halves.
         */
        private void renderCinematic(PoseStack pose, VertexConsumer energyConsumer, VertexConsumer distortionConsumer, float partialTick, Vec3 camera) {
            float t = age + partialTick;
            Minecraft mc = Minecraft.m_91087_();
            // The camera is repositioned each frame with the partial tick, so the cutscene moves
            // smoothly between ticks.
            updateCamera(mc, partialTick);

            pose.m_85836_();
            pose.m_85837_(center.f_82479_ - camera.f_82479_, center.f_82480_ - camera.f_82480_, center.f_82481_ - camera.f_82481_);
            Matrix4f m = pose.m_85850_().m_252922_();

            float camDist = (float) camera.m_82554_(center);
            float distortionStrength = localDistortionStrength(t);

            if (t < 122.0F) {
                if (t >= 20.0F) {
                    drawLocalDistortionShell(distortionConsumer, m, t, distortionStrength);
                    // Seven nested shells, from outer layer 0 to inner layer 6, get whiter toward
                    // the center; layers 0, 2 and 4 have gaps. The radius argument is not used for
                    // size, which comes from implosionRadiusFor.
                    drawImplosionSphere(energyConsumer, m, t, 0, radius * 1.58F, red(0.74F), green(0.025F), blue(0.025F), shellAlpha(0.105F), true);
                    drawImplosionSphere(energyConsumer, m, t, 1, radius * 1.34F, red(0.90F), green(0.035F), blue(0.035F), shellAlpha(0.115F), false);
                    drawImplosionSphere(energyConsumer, m, t, 2, radius * 1.11F, red(1.00F), green(0.065F), blue(0.055F), shellAlpha(0.130F), true);
                    drawImplosionSphere(energyConsumer, m, t, 3, radius * 0.89F, red(1.00F), green(0.130F), blue(0.100F), shellAlpha(0.140F), false);
                    drawImplosionSphere(energyConsumer, m, t, 4, radius * 0.68F, red(1.00F), green(0.250F), blue(0.180F), shellAlpha(0.150F), true);
                    drawImplosionSphere(energyConsumer, m, t, 5, radius * 0.50F, red(1.00F), green(0.480F), blue(0.320F), shellAlpha(0.130F), false);
                    drawImplosionSphere(energyConsumer, m, t, 6, radius * 0.34F, red(1.00F), green(0.820F), blue(0.620F), shellAlpha(0.115F), false);
                    drawImplosionRays(energyConsumer, m, t);
                    drawDistortionRings(distortionConsumer, m, t, distortionStrength);
                }
                renderDebris(energyConsumer, m, t);

                // From 105 to 122 a pulsing core sphere and ring sit at the center. The pulse
                // ranges from 0.44 to 1, so the sphere radius ranges from about 0.58 to 0.70.
                if (t >= 105.0F) {
                    float pulse = 0.72F + 0.28F * Mth.m_14031_(t * 1.70F);
                    drawLocalDistortionShell(distortionConsumer, m, t, distortionStrength * 1.18F);
                    drawSphere(energyConsumer, m, 0.48F + pulse * 0.22F, red(1.00F), green(0.92F), blue(0.78F), deathProfile ? 0.48F : 0.62F, 0.70F, 12, 7);
                    drawRingAtY(energyConsumer, m, 0.0F, 1.0F + pulse * 0.70F, deathProfile ? 0.16F : 0.22F, 24);
                    if (deathProfile) {
                        drawImpactCross(energyConsumer, distortionConsumer, m, t, Mth.m_14036_((t - 105.0F) / 17.0F, 0.0F, 1.0F) * 0.22F);
                    }
                }
            } else {
                float dt = t - 122.0F;
                if (dt < 34.0F) {
                    drawLocalDistortionShell(distortionConsumer, m, t, localDetonationDistortion(dt));
                }
                if (deathProfile && dt < 3.0F) {
                    drawImpactCross(energyConsumer, distortionConsumer, m, t, 1.0F - dt / 3.0F);
                }
                drawCoreFlash(energyConsumer, m, dt);
                if (dt < 70.0F) {
                    drawPillar(energyConsumer, distortionConsumer, m, dt);
                }
                if (dt < 55.0F) {
                    float p = dt / 55.0F;
                    // The front grows with exponent 2.8 from 0.28 to 2.35 times the radius over 55
                    // ticks. At dt 27.5, 1 - 0.5^2.8 ≈ 0.856 gives 2.05 times the radius. Fill
                    // spheres are skipped once the camera is inside them, while the wire rims are
                    // still drawn.
                    float fr = Mth.m_14179_(1.0F - (float) Math.pow(1.0F - p, 2.80F), radius * 0.28F, radius * 2.35F);
                    if (camDist > fr * 0.92F) {
                        drawSphere(energyConsumer, m, fr, red(1.00F), green(0.09F), blue(0.06F), shellAlpha(0.18F) * (1.0F - p), 0.36F, 20, 12);
                    }
                    drawSphereWire(energyConsumer, m, fr * 1.015F, red(1.00F), green(0.58F), blue(0.38F), rimAlpha(0.34F) * (1.0F - p), 32, 9);
                    if (deathProfile) {
                        drawSphereWire(energyConsumer, m, fr * 0.72F, red(1.00F), green(0.18F), blue(0.12F), rimAlpha(0.20F) * (1.0F - p), 28, 7);
                        drawSphereWire(energyConsumer, m, fr * 1.30F, red(0.85F), green(0.03F), blue(0.04F), rimAlpha(0.14F) * (1.0F - p), 34, 8);
                    }
                    if (camDist > fr * 0.76F) {
                        drawSphere(energyConsumer, m, fr * 0.80F, red(1.00F), green(0.62F), blue(0.42F), shellAlpha(0.065F) * (1.0F - p), 0.28F, 14, 8);
                    }
                }
                if (dt < 62.0F) {
                    drawGroundRing(energyConsumer, m, radius * (0.35F + dt * 0.15F), 0.18F * (1.0F - dt / 62.0F), 40);
                }
                renderDebris(energyConsumer, m, t);
                if (dt >= 48.0F) {
                    drawMushroomCloud(energyConsumer, m, dt);
                }
            }

            pose.m_85849_();
        }

        /**
         * Finds up to 40, 24 or 12 ground blocks by lod, with eight tries per piece. Each try
         * picks a random direction and a distance of 3..20 blocks from a point 1.5 below the
         * center. It scans from 3 above down to 5 below and takes the first block that passes both
         * state checks. A block whose center is under 2.8 blocks from the explosion is rejected.
         */
        private void sampleDebris(Minecraft mc) {
            if (mc.f_91073_ == null) {
                return;
            }
            // A seed separate from the per-tick sequence, so the debris layout is the same for a
            // given packet seed.
            RandomSource r = RandomSource.m_216335_(seed ^ 0x5f3759dfL);
            int target = lod == 3 ? 40 : (lod == 2 ? 24 : 12);
            BlockPos origin = BlockPos.m_274561_(center.f_82479_, center.f_82480_ - 1.5D, center.f_82481_);
            int attempts = target * 8;
            for (int i = 0; i < attempts && debris.size() < target; i++) {
                double a = r.m_188500_() * Math.PI * 2.0D;
                double dist = 3.0D + r.m_188500_() * 17.0D;
                int x = Mth.m_14107_(Math.cos(a) * dist);
                int z = Mth.m_14107_(Math.sin(a) * dist);
                BlockPos found = null;
                for (int y = 3; y >= -5; y--) {
                    BlockPos pos = origin.m_7918_(x, y, z);
                    BlockState state = mc.f_91073_.m_8055_(pos);
                    if (!state.m_60795_() && state.m_60800_(mc.f_91073_, pos) >= 0.0F) {
                        found = pos;
                        break;
                    }
                }
                if (found != null) {
                    double dx = found.m_123341_() + 0.5D - center.f_82479_;
                    double dz = found.m_123343_() + 0.5D - center.f_82481_;
                    double baseRadius = Math.sqrt(dx * dx + dz * dz);
                    if (baseRadius < 2.8D) {
                        continue;
                    }
                    debris.add(new Debris(
                            Math.atan2(dz, dx),
                            (float) baseRadius,
                            (float) (found.m_123342_() + 0.35D - center.f_82480_),
                            0.18F + r.m_188501_() * 0.24F,
                            r.m_188501_() * 0.45F,
                            0.35F + r.m_188501_() * 0.28F,
                            0.03F + r.m_188501_() * 0.05F
                    ));
                }
            }
        }

        /**
         * Fixed ray directions: any yaw, with pitch within ±0.425 radians of horizontal. Count is
         * 26, 18 or 10 by lod.
         */
        private void sampleRays() {
            RandomSource r = RandomSource.m_216335_(seed ^ 0x17c0ffeeL);
            int count = lod == 3 ? 26 : (lod == 2 ? 18 : 10);
            for (int i = 0; i < count; i++) {
                double yaw = r.m_188500_() * Math.PI * 2.0D;
                double pitch = (r.m_188500_() - 0.5D) * 0.85D;
                Vec3 dir = new Vec3(Math.cos(pitch) * Math.cos(yaw), Math.sin(pitch), Math.cos(pitch) * Math.sin(yaw)).m_82541_();
                rays.add(new ImplosionRay(dir, 0.40F + r.m_188501_() * 0.50F, r.m_188501_() * 0.7F));
            }
        }

        /**
         * Shell radius for a layer at time t. p runs over 20..105 and is raised to 2.75, then
         * pulled 42% toward an eight-step staircase, and suction spikes at 74 and 96 are added.
         * Example for layer 0 at t 62.5 with radius 32: eased = 0.149 + 0.42 × (0.5 - 0.149) =
         * 0.296, so the radius is 48 - 0.296 × 47.38 ≈ 34, before a ±3.5% pulse.
         */
        private float implosionRadiusFor(int layer, float t) {
            float start = deathProfile ? radius * (1.68F - layer * 0.205F) : radius * (1.50F - layer * 0.22F);
            float end = 0.62F + layer * 0.14F;
            float p = Mth.m_14036_((t - 20.0F) / 85.0F, 0.0F, 1.0F);
            float eased = (float) Math.pow(p, 2.75D);
            float step = Mth.m_14143_(p * 8.0F) / 8.0F;
            eased = Mth.m_14179_(0.42F, eased, step);
            float suction = compressionSpike(t, 74.0F, 4.0F) * 0.08F + compressionSpike(t, 96.0F, 3.2F) * 0.12F;
            // Adds a one-tick 0.035 jolt when the integer part of t + 3 × layer is a multiple of
            // 17, only between t 55 and 103, so each layer stutters on its own tick.
            float hitch = ((int) (t + layer * 3) % 17 == 0) && t > 55.0F && t < 103.0F ? 0.035F : 0.0F;
            eased = Mth.m_14036_(eased + suction + hitch, 0.0F, 1.0F);
            float pulse = 1.0F + Mth.m_14031_(t * (0.23F + layer * 0.04F) + layer) * 0.035F;
            return Mth.m_14179_(eased, start, end) * pulse;
        }

        /**
         * Falls off quadratically within width of centerTick. With center 74 and width 4, t 74
         * gives 1, t 76 gives 0.25, and t 78 or beyond gives 0.
         */
        private float compressionSpike(float t, float centerTick, float width) {
            float d = Math.abs(t - centerTick) / width;
            if (d >= 1.0F) {
                return 0.0F;
            }
            return (1.0F - d) * (1.0F - d);
        }

        /**
         * Clamps to 0..1 and applies the smoothstep curve: 0.25 gives 0.15625 and 0.5 gives 0.5.
         */
        private float smooth(float v) {
            float x = Mth.m_14036_(v, 0.0F, 1.0F);
            return x * x * (3.0F - 2.0F * x);
        }

        /**
         * The filled shell is skipped once the camera is within 0.92 of its radius. The brighter
         * wire at 1.01 times the radius is always drawn, so a viewer inside still sees the
         * outline.
         */
        private void drawImplosionSphere(VertexConsumer c, Matrix4f m, float t, int layer, float startRadius, float r, float g, float b, float a, boolean broken) {
            float rr = implosionRadiusFor(layer, t);
            float rotate = t * (0.012F + layer * 0.006F);
            int segments = lod == 3 ? 20 : (lod == 2 ? 16 : 12);
            int rings = lod == 3 ? 12 : (lod == 2 ? 9 : 7);
            Minecraft mc = Minecraft.m_91087_();
            Vec3 camera = mc.f_91063_.m_109153_().m_90583_();
            if (camera.m_82554_(center) > rr * 0.92F) {
                drawWarpedSphere(c, m, rr, rotate, r, g, b, a, broken, segments, rings, layer);
            }
            drawSphereWire(c, m, rr * 1.01F, Math.min(1.0F, r + 0.12F), Math.min(1.0F, g + 0.08F), Math.min(1.0F, b + 0.08F), rimAlpha(a * 1.12F), segments + 4, rings);
        }

        /**
         * Emits four corners per latitude by longitude cell. Broken shells skip cells where lon +
         * 3×lat + layer is a multiple of 7 or lon + layer is a multiple of 11, which leaves
         * scattered gaps.
         */
        private void drawWarpedSphere(VertexConsumer c, Matrix4f m, float r, float rotate, float red, float green, float blue, float alpha, boolean broken, int segments, int rings, int layer) {
            for (int lat = 0; lat < rings; lat++) {
                for (int lon = 0; lon < segments; lon++) {
                    if (broken && (((lon + lat * 3 + layer) % 7 == 0) || ((lon + layer) % 11 == 0))) {
                        continue;
                    }
                    double p0 = -Math.PI / 2.0D + Math.PI * lat / rings;
                    double p1 = -Math.PI / 2.0D + Math.PI * (lat + 1) / rings;
                    double y0 = rotate + Math.PI * 2.0D * lon / segments;
                    double y1 = rotate + Math.PI * 2.0D * (lon + 1) / segments;
                    warpedSphereVertex(c, m, r, p0, y0, red, green, blue, alpha, layer);
                    warpedSphereVertex(c, m, r, p0, y1, red, green, blue, alpha, layer);
                    warpedSphereVertex(c, m, r, p1, y1, red, green, blue, alpha, layer);
                    warpedSphereVertex(c, m, r, p1, y0, red, green, blue, alpha, layer);
                }
            }
        }

        private void warpedSphereVertex(VertexConsumer c, Matrix4f m, float r, double pitch, double yaw, float red, float green, float blue, float alpha, int layer) {
            // Each vertex is pushed out or in by up to 3.5% with a wave that moves with age.
            // Height is scaled by 0.95 + 0.03 × layer, so layer 6 is stretched to 1.13.
            float warp = 1.0F + 0.035F * Mth.m_14031_((float) (yaw * 5.0D + pitch * 3.0D + age * 0.18F + layer));
            float x = (float) (Math.cos(pitch) * Math.cos(yaw)) * r * warp;
            float y = (float) Math.sin(pitch) * r * (0.95F + layer * 0.03F) * warp;
            float z = (float) (Math.cos(pitch) * Math.sin(yaw)) * r * warp;
            c.m_252986_(m, x, y, z).m_85950_(red, green, blue, alpha).m_5752_();
        }

        /**
         * The ray ring shrinks from 1.65 times the radius down to 2 blocks along p^2.4. Each ray
         * runs from farther out to its inner end, so it points inward, and the outer end is never
         * nearer than 1.1. Alpha flickers between 0 and 0.4 and fades to zero over t 104..122.
         */
        private void drawImplosionRays(VertexConsumer c, Matrix4f m, float t) {
            float p = Mth.m_14036_((t - 20.0F) / 85.0F, 0.0F, 1.0F);
            float outer = Mth.m_14179_((float) Math.pow(p, 2.4F), radius * 1.65F, 2.0F);
            float len = Mth.m_14179_(p, radius * 0.65F, radius * 0.18F);
            for (int i = 0; i < rays.size(); i++) {
                ImplosionRay ray = rays.get(i);
                Vec3 end = ray.dir.m_82490_(outer * ray.scale);
                Vec3 start = ray.dir.m_82490_(Math.max(1.1F, outer * ray.scale + len));
                float flicker = 0.20F + 0.20F * Mth.m_14031_(t * 0.19F + ray.phase * 5.0F);
                float a = flicker * (1.0F - Mth.m_14036_((t - 104.0F) / 18.0F, 0.0F, 1.0F));
                drawRay(c, m, start, end, 0.12F + p * 0.12F, 1.0F, 0.82F, 0.68F, a);
            }
        }

        /**
         * Zero outside 20..122. At t 105 it is 0.13 + 0.58 × 70/87 ≈ 0.597, since neither spike
         * reaches that far. It then rises by up to 0.34 toward 122, and is scaled by 0.62 when the
         * shader mod check is true.
         */
        private float localDistortionStrength(float t) {
            if (t < 20.0F || t >= 122.0F) {
                return 0.0F;
            }
            float rise = Mth.m_14036_((t - 35.0F) / 87.0F, 0.0F, 1.0F);
            float holdSpike = Mth.m_14036_((t - 105.0F) / 17.0F, 0.0F, 1.0F);
            float strength = 0.13F + rise * 0.58F + holdSpike * 0.34F;
            strength += compressionSpike(t, 74.0F, 4.0F) * 0.22F;
            strength += compressionSpike(t, 96.0F, 3.2F) * 0.28F;
            return strength * (externalShaderPipelineLikelyActive() ? 0.62F : 1.0F);
        }

        /**
         * Quadratic decay over 34 ticks after detonation: dt 17 gives 0.25 × 0.75 = 0.1875, or
         * 0.11 with the shader mod.
         */
        private float localDetonationDistortion(float dt) {
            float kick = Mth.m_14036_(1.0F - dt / 34.0F, 0.0F, 1.0F);
            return kick * kick * (externalShaderPipelineLikelyActive() ? 0.44F : 0.75F);
        }

        /**
         * Starts at t 55 and runs until 122. There are five rings at lod 3 and three otherwise,
         * stacked 0.45 apart. Each ring shrinks from a fraction of the radius to 1.1 + 0.3 × i,
         * and its alpha grows with p and strength.
         */
        private void drawDistortionRings(VertexConsumer c, Matrix4f m, float t, float strength) {
            float p = Mth.m_14036_((t - 55.0F) / 67.0F, 0.0F, 1.0F);
            if (p <= 0.0F) {
                return;
            }
            int rings = lod == 3 ? 5 : 3;
            for (int i = 0; i < rings; i++) {
                float y = -0.40F + i * 0.45F + Mth.m_14031_(t * 0.14F + i) * 0.18F;
                float rr = Mth.m_14179_(p, radius * (0.42F - i * 0.045F), 1.10F + i * 0.30F);
                drawWobbleRing(c, m, y, rr, (0.025F + p * 0.09F) * strength, 34, t + i * 13.0F);
            }
        }

        private void drawLocalDistortionShell(VertexConsumer c, Matrix4f m, float t, float strength) {
            if (strength <= 0.01F) {
                return;
            }
            float phase = t * 0.15F;
            // Before detonation the shell shrinks with exponent 2.2 from 0.78 times the radius to
            // 1.6. After detonation it grows with ease-out from 0.22 to 1.25 times the radius over
            // 34 ticks.
            float p = t < 122.0F ? Mth.m_14036_((t - 20.0F) / 102.0F, 0.0F, 1.0F) : Mth.m_14036_((t - 122.0F) / 34.0F, 0.0F, 1.0F);
            float rr = t < 122.0F
                    ? Mth.m_14179_((float) Math.pow(p, 2.20F), radius * 0.78F, 1.60F)
                    : Mth.m_14179_(1.0F - (float) Math.pow(1.0F - p, 2.0D), radius * 0.22F, radius * 1.25F);
            // Alpha follows strength but is capped at 0.092, or 0.052 when the shader mod check is
            // true.
            float alpha = Mth.m_14036_(0.085F * strength, 0.0F, externalShaderPipelineLikelyActive() ? 0.052F : 0.092F);
            int segments = lod == 3 ? 18 : (lod == 2 ? 14 : 10);
            int rings = lod == 3 ? 9 : (lod == 2 ? 7 : 5);
            Vec3 camera = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
            if (camera.m_82554_(center) <= rr * 0.86F) {
                // Do not put flat glass in the player's eye region. From inside the local field,
                // only a sparse caustic ring should remain visible.
                drawSphereWire(c, m, rr, red(1.00F), green(0.32F), blue(0.22F), alpha * 1.80F, segments + 8, rings);
                return;
            }

            for (int lat = 0; lat < rings; lat++) {
                for (int lon = 0; lon < segments; lon++) {
                    double p0 = -Math.PI / 2.0D + Math.PI * lat / rings;
                    double p1 = -Math.PI / 2.0D + Math.PI * (lat + 1) / rings;
                    double y0 = phase + Math.PI * 2.0D * lon / segments;
                    double y1 = phase + Math.PI * 2.0D * (lon + 1) / segments;
                    distortionVertex(c, m, rr, p0, y0, strength, alpha);
                    // The two corners on the right-hand longitude get 72% alpha, giving each cell
                    // an uneven shading.
                    distortionVertex(c, m, rr, p0, y1, strength, alpha * 0.72F);
                    distortionVertex(c, m, rr, p1, y1, strength, alpha);
                    distortionVertex(c, m, rr, p1, y0, strength, alpha * 0.72F);
                }
            }
        }

        /**
         * Vertices are squashed to 58% height and wobble slightly with strength. edgeFade is 1 at
         * the equator and 0.35 at the poles and dims both alpha and the paler tint toward the top
         * and bottom.
         */
        private void distortionVertex(VertexConsumer c, Matrix4f m, float r, double pitch, double yaw, float strength, float alpha) {
            float wave = Mth.m_14031_((float) yaw * 6.0F + (float) pitch * 4.0F + age * 0.27F);
            float snap = Mth.m_14031_((float) yaw * 2.0F - age * 0.11F);
            float local = 1.0F + (wave * 0.035F + snap * 0.018F) * strength;
            float edgeFade = 0.35F + 0.65F * (float) Math.cos(pitch);
            float x = (float) (Math.cos(pitch) * Math.cos(yaw)) * r * local;
            float y = (float) Math.sin(pitch) * r * 0.58F * local;
            float z = (float) (Math.cos(pitch) * Math.sin(yaw)) * r * local;
            c.m_252986_(m, x, y, z)
                    .m_85950_(red(1.0F), green(0.30F + edgeFade * 0.24F), blue(0.22F + edgeFade * 0.20F), alpha * edgeFade)
                    .m_5752_();
        }

        /**
         * Nothing before t 30. From 30 to 105 each piece spirals in from its ground position
         * toward 2.75 + safeOffset, arcing up. At p = 1, its angle offset of 1.4 + 8 meets the 9.4
         * used in the hold phase. After 122 it flies out to twice its base radius plus 14 while
         * dropping, and fades over t 168..202.
         */
        private void renderDebris(VertexConsumer c, Matrix4f m, float t) {
            if (debris.isEmpty() || t < 30.0F) {
                return;
            }
            for (Debris d : debris) {
                Vec3 pos;
                float alpha;
                if (t < 105.0F) {
                    float p = Mth.m_14036_((t - 30.0F) / 75.0F, 0.0F, 1.0F);
                    float e = (float) Math.pow(p, 2.35F);
                    float rr = Mth.m_14179_(e, d.baseRadius, 2.75F + d.safeOffset);
                    double a = d.angle + p * 1.4D + e * (8.0D + d.spin * 7.0D);
                    double y = d.yOffset + Math.sin(p * Math.PI) * (4.4D + d.lift * 5.0D) + e * 3.8D;
                    pos = new Vec3(Math.cos(a) * rr, y, Math.sin(a) * rr);
                    alpha = 0.92F;
                } else if (t < 122.0F) {
                    float rr = 2.75F + d.safeOffset;
                    double a = d.angle + 9.4D + d.spin * 7.0D;
                    pos = new Vec3(Math.cos(a) * rr, d.yOffset + 5.4D + d.lift * 4.1D, Math.sin(a) * rr);
                    alpha = 0.98F;
                } else {
                    float p = Mth.m_14036_((t - 122.0F) / 42.0F, 0.0F, 1.0F);
                    float e = 1.0F - (float) Math.pow(1.0F - p, 2.40F);
                    float rr = Mth.m_14179_(e, 3.0F + d.safeOffset, d.baseRadius * 2.0F + 14.0F);
                    double a = d.angle + 9.4D + d.spin * 7.0D + p * 0.25D;
                    double y = d.yOffset + 5.4D + d.lift * 4.1D - e * (5.2D + d.lift * 2.0D);
                    pos = new Vec3(Math.cos(a) * rr, y, Math.sin(a) * rr);
                    alpha = 1.0F - Mth.m_14036_((t - 168.0F) / 34.0F, 0.0F, 1.0F);
                }
                if (alpha <= 0.02F) {
                    continue;
                }
                drawCube(c, m, pos, d.size, 0.36F, 0.10F, 0.08F, alpha);
            }
        }

        /**
         * Lasts five ticks after detonation: at dt 2 the alpha factor is 0.6, the sphere radius
         * 2.8 and the ring radius 3.8.
         */
        private void drawCoreFlash(VertexConsumer c, Matrix4f m, float dt) {
            float a = Mth.m_14036_(1.0F - dt / 5.0F, 0.0F, 1.0F);
            if (a <= 0.0F) {
                return;
            }
            drawSphere(c, m, 1.5F + dt * 0.65F, red(1.0F), green(0.92F), blue(0.76F), a * (deathProfile ? 0.46F : 0.62F), 0.50F, 12, 7);
            drawWobbleRing(c, m, 0.0F, 2.0F + dt * 0.9F, a * (deathProfile ? 0.36F : 0.50F), 30, dt * 9.0F);
        }

        /**
         * A horizontal bar along x, a vertical bar at 45% of its length and a faint ring, all
         * pulsing with t. Nothing is drawn at zero alpha.
         */
        private void drawImpactCross(VertexConsumer energyConsumer, VertexConsumer distortionConsumer, Matrix4f m, float t, float alpha) {
            if (alpha <= 0.0F) {
                return;
            }
            float len = radius * (0.23F + 0.07F * Mth.m_14031_(t * 0.8F));
            float w = radius * 0.006F;
            drawRay(energyConsumer, m, new Vec3(-len, 0.0D, 0.0D), new Vec3(len, 0.0D, 0.0D), w, red(1.0F), green(0.76F), blue(0.60F), alpha * 0.72F);
            drawRay(energyConsumer, m, new Vec3(0.0D, -len * 0.45F, 0.0D), new Vec3(0.0D, len * 0.45F, 0.0D), w, red(1.0F), green(0.10F), blue(0.08F), alpha * 0.58F);
            drawRingAtY(distortionConsumer, m, 0.0F, len * 0.42F, alpha * 0.14F, 28);
        }

        /**
         * Stacks evenly spaced rings up to 5.8 times the radius. With lod 1 that is 12 rings, h/11
         * apart. Low rings widen up to 1.7 times by dt 34, and upper rings less. Even-numbered
         * rings also get a wider distortion ring. All alpha fades to zero over 70 ticks.
         */
        private void drawPillar(VertexConsumer energyConsumer, VertexConsumer distortionConsumer, Matrix4f m, float dt) {
            float a = Mth.m_14036_(1.0F - dt / 70.0F, 0.0F, 1.0F);
            float h = radius * 5.8F;
            int rings = lod == 3 ? 28 : (lod == 2 ? 18 : 12);
            for (int i = 0; i < rings; i++) {
                float y = i / (float) (rings - 1) * h;
                float climb = i / (float) Math.max(1, rings - 1);
                float tear = 0.75F + 0.26F * Mth.m_14031_(dt * 0.7F + i * 1.41F) + 0.10F * Mth.m_14031_(i * 3.2F);
                float outward = 1.0F + Mth.m_14036_(dt / 34.0F, 0.0F, 1.0F) * 0.7F * (1.0F - climb * 0.35F);
                drawWobbleRing(energyConsumer, m, y, radius * 0.12F * tear * outward, 0.13F * a * (1.0F - climb * 0.35F), 24, dt + i * 3.0F);
                if ((i & 1) == 0) {
                    drawWobbleRing(distortionConsumer, m, y, radius * 0.22F * tear * outward, 0.050F * a, 22, dt * 1.5F + i);
                }
            }
            drawCylinder(distortionConsumer, m, radius * (0.11F + dt * 0.0018F), h, 1.0F, 0.16F, 0.08F, 0.10F * a, 22);
            drawCylinder(energyConsumer, m, radius * (0.055F + dt * 0.0010F), h * 1.08F, 1.0F, 0.92F, 0.72F, 0.13F * a, 18);
        }

        /**
         * p rises over dt 48..98, and alpha 0.18 fades out over dt 88..130. Below 0.01 nothing is
         * drawn. Seven rings form a sine-bulged cap, the top two are widened by 0.22 radius, and a
         * stem cylinder sits under them.
         */
        private void drawMushroomCloud(VertexConsumer c, Matrix4f m, float dt) {
            float p = Mth.m_14036_((dt - 48.0F) / 50.0F, 0.0F, 1.0F);
            float a = 0.18F * (1.0F - Mth.m_14036_((dt - 88.0F) / 42.0F, 0.0F, 1.0F));
            if (a <= 0.01F) {
                return;
            }
            drawWobbleRing(c, m, -1.05F + p * 0.9F, radius * (0.65F + p * 0.95F), a * 0.80F, 36, dt);
            for (int i = 0; i < 7; i++) {
                float layer = i / 6.0F;
                float cap = Mth.m_14031_(layer * 3.1415927F);
                float y = radius * (0.14F + layer * 0.40F) + p * 5.8F;
                float rr = radius * (0.16F + cap * 0.62F + p * 0.35F + (i > 4 ? 0.22F : 0.0F));
                drawWobbleRing(c, m, y, rr, a * (0.95F - layer * 0.07F), 34, dt + i * 9.0F);
            }
            drawCylinder(c, m, radius * 0.12F, radius * (1.0F + p * 0.35F), 0.72F, 0.08F, 0.06F, a * 0.50F, 16);
        }

        /**
         * Returns for near-zero radius or alpha. For cinematic kinds it also returns when the
         * camera is within 0.92 of the radius, so no shell face fills the view from inside.
         * squishY scales height.
         */
        private void drawSphere(VertexConsumer c, Matrix4f m, float r, float red, float green, float blue, float alpha, float squishY, int segments, int rings) {
            if (r <= 0.01F || alpha <= 0.0F) {
                return;
            }
            if (isCinematic()) {
                Minecraft mc = Minecraft.m_91087_();
                Vec3 camera = mc.f_91063_.m_109153_().m_90583_();
                if (camera.m_82554_(center) <= r * 0.92F) {
                    return;
                }
            }
            for (int lat = 0; lat < rings; lat++) {
                double p0 = -Math.PI / 2.0D + Math.PI * lat / rings;
                double p1 = -Math.PI / 2.0D + Math.PI * (lat + 1) / rings;
                for (int lon = 0; lon < segments; lon++) {
                    double y0 = Math.PI * 2.0D * lon / segments;
                    double y1 = Math.PI * 2.0D * (lon + 1) / segments;
                    vertexSphere(c, m, r, p0, y0, squishY, red, green, blue, alpha);
                    vertexSphere(c, m, r, p0, y1, squishY, red, green, blue, alpha);
                    vertexSphere(c, m, r, p1, y1, squishY, red, green, blue, alpha);
                    vertexSphere(c, m, r, p1, y0, squishY, red, green, blue, alpha);
                }
            }
        }

        private void vertexSphere(VertexConsumer c, Matrix4f m, float r, double p, double yaw, float squishY, float red, float green, float blue, float alpha) {
            float x = (float) (Math.cos(p) * Math.cos(yaw)) * r;
            float y = (float) Math.sin(p) * r * squishY;
            float z = (float) (Math.cos(p) * Math.sin(yaw)) * r;
            c.m_252986_(m, x, y, z).m_85950_(red, green, blue, alpha).m_5752_();
        }

        /**
         * Draws latitude lines from lat 1 to rings - 1, skipping the poles, and every third
         * meridian at 65% alpha. The points are squashed to 34% height. Line width never falls
         * below 0.06 or 0.05.
         */
        private void drawSphereWire(VertexConsumer c, Matrix4f m, float r, float red, float green, float blue, float alpha, int segments, int rings) {
            if (alpha <= 0.0F || r <= 0.0F) {
                return;
            }
            for (int lat = 1; lat < rings; lat++) {
                double p = -Math.PI / 2.0D + Math.PI * lat / rings;
                for (int lon = 0; lon < segments; lon++) {
                    double y0 = Math.PI * 2.0D * lon / segments;
                    double y1 = Math.PI * 2.0D * (lon + 1) / segments;
                    Vec3 p0 = spherePoint(r, p, y0, 0.34F);
                    Vec3 p1 = spherePoint(r, p, y1, 0.34F);
                    drawRay(c, m, p0, p1, Math.max(0.06F, r * 0.0025F), red, green, blue, alpha);
                }
            }
            for (int lon = 0; lon < segments; lon += 3) {
                double y = Math.PI * 2.0D * lon / segments;
                for (int lat = 0; lat < rings; lat++) {
                    double p0 = -Math.PI / 2.0D + Math.PI * lat / rings;
                    double p1 = -Math.PI / 2.0D + Math.PI * (lat + 1) / rings;
                    drawRay(c, m, spherePoint(r, p0, y, 0.34F), spherePoint(r, p1, y, 0.34F), Math.max(0.05F, r * 0.002F), red, green, blue, alpha * 0.65F);
                }
            }
        }

        private Vec3 spherePoint(float r, double p, double yaw, float yScale) {
            return new Vec3(Math.cos(p) * Math.cos(yaw) * r, Math.sin(p) * r * yScale, Math.cos(p) * Math.sin(yaw) * r);
        }

        /**
         * A flat band at height y, inner edge red and outer edge pale at 55% alpha. Its radius
         * wobbles ±3.5% with five lobes that drift with phase.
         */
        private void drawWobbleRing(VertexConsumer c, Matrix4f m, float y, float rr, float alpha, int points, float phase) {
            float width = Math.max(0.05F, rr * 0.018F);
            for (int i = 0; i < points; i++) {
                double a0 = Math.PI * 2.0D * i / points;
                double a1 = Math.PI * 2.0D * (i + 1) / points;
                float rr0 = rr + Mth.m_14031_((float) a0 * 5.0F + phase * 0.11F) * rr * 0.035F;
                float rr1 = rr + Mth.m_14031_((float) a1 * 5.0F + phase * 0.11F) * rr * 0.035F;
                ringVertex(c, m, a0, rr0 - width, y, 0.90F, 0.15F, 0.10F, alpha);
                ringVertex(c, m, a1, rr1 - width, y, 0.90F, 0.15F, 0.10F, alpha);
                ringVertex(c, m, a1, rr1 + width, y, 1.00F, 0.85F, 0.70F, alpha * 0.55F);
                ringVertex(c, m, a0, rr0 + width, y, 1.00F, 0.85F, 0.70F, alpha * 0.55F);
            }
        }

        /**
         * A flat ribbon 2 × width across from a to b, built with a side vector from the cross
         * product with +Y. When the segment is vertical that product is zero, so +X is used
         * instead. Zero-length segments and zero alpha draw nothing.
         */
        private void drawRay(VertexConsumer c, Matrix4f m, Vec3 a, Vec3 b, float width, float red, float green, float blue, float alpha) {
            Vec3 dir = b.m_82546_(a);
            if (dir.m_82556_() < 0.0001D || alpha <= 0.0F) {
                return;
            }
            Vec3 side = dir.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
            if (side.m_82556_() < 0.0001D) side = dir.m_82537_(new Vec3(1.0D, 0.0D, 0.0D));
            side = side.m_82541_().m_82490_(width);
            quad(c, m,
                    (float) (a.f_82479_ + side.f_82479_), (float) (a.f_82480_ + side.f_82480_), (float) (a.f_82481_ + side.f_82481_),
                    (float) (b.f_82479_ + side.f_82479_), (float) (b.f_82480_ + side.f_82480_), (float) (b.f_82481_ + side.f_82481_),
                    (float) (b.f_82479_ - side.f_82479_), (float) (b.f_82480_ - side.f_82480_), (float) (b.f_82481_ - side.f_82481_),
                    (float) (a.f_82479_ - side.f_82479_), (float) (a.f_82480_ - side.f_82480_), (float) (a.f_82481_ - side.f_82481_),
                    red, green, blue, alpha);
        }

        /**
         * Two bands just below the center: the main one at -1.35 and a half-alpha one 0.35 wider
         * at -1.22.
         */
        private void drawGroundRing(VertexConsumer c, Matrix4f m, float rr, float alpha, int points) {
            drawRingAtY(c, m, -1.35F, rr, alpha, points);
            drawRingAtY(c, m, -1.22F, rr + 0.35F, alpha * 0.50F, points);
        }

        private void drawRingAtY(VertexConsumer c, Matrix4f m, float y, float rr, float alpha, int points) {
            if (alpha <= 0.0F) {
                return;
            }
            // The half-width is 2.5% of the radius but never under 0.08, so small rings stay
            // visible.
            float width = Math.max(0.08F, rr * 0.025F);
            for (int i = 0; i < points; i++) {
                double a0 = Math.PI * 2.0D * i / points;
                double a1 = Math.PI * 2.0D * (i + 1) / points;
                ringVertex(c, m, a0, rr - width, y, 1.00F, 0.20F, 0.14F, alpha);
                ringVertex(c, m, a1, rr - width, y, 1.00F, 0.20F, 0.14F, alpha);
                ringVertex(c, m, a1, rr + width, y, 1.00F, 0.72F, 0.60F, alpha);
                ringVertex(c, m, a0, rr + width, y, 1.00F, 0.72F, 0.60F, alpha);
            }
        }

        private void ringVertex(VertexConsumer c, Matrix4f m, double angle, float rr, float y, float red, float green, float blue, float alpha) {
            c.m_252986_(m, (float) Math.cos(angle) * rr, y, (float) Math.sin(angle) * rr).m_85950_(red, green, blue, alpha).m_5752_();
        }

        /**
         * An open tube from height 0 up to height with no caps, fading to 20% alpha at the top.
         * For cinematic kinds it is skipped when the camera is horizontally inside its radius,
         * whatever the camera's height.
         */
        private void drawCylinder(VertexConsumer c, Matrix4f m, float rr, float height, float red, float green, float blue, float alpha, int segments) {
            if (isCinematic()) {
                Minecraft mc = Minecraft.m_91087_();
                Vec3 camera = mc.f_91063_.m_109153_().m_90583_();
                double dx = camera.f_82479_ - center.f_82479_;
                double dz = camera.f_82481_ - center.f_82481_;
                if (dx * dx + dz * dz <= rr * rr) {
                    return;
                }
            }
            for (int i = 0; i < segments; i++) {
                double a0 = Math.PI * 2.0D * i / segments;
                double a1 = Math.PI * 2.0D * (i + 1) / segments;
                ringVertex(c, m, a0, rr, 0.0F, red, green, blue, alpha);
                ringVertex(c, m, a1, rr, 0.0F, red, green, blue, alpha);
                ringVertex(c, m, a1, rr, height, red, green, blue, alpha * 0.20F);
                ringVertex(c, m, a0, rr, height, red, green, blue, alpha * 0.20F);
            }
        }

        /**
         * Six faces around pos. The top is brightened and the bottom is darkened to 65%, which
         * gives a simple lit look without normals.
         */
        private void drawCube(VertexConsumer c, Matrix4f m, Vec3 pos, float size, float red, float green, float blue, float alpha) {
            float x = (float) pos.f_82479_;
            float y = (float) pos.f_82480_;
            float z = (float) pos.f_82481_;
            float s = size * 0.5F;
            quad(c, m, x-s,y-s,z-s, x+s,y-s,z-s, x+s,y+s,z-s, x-s,y+s,z-s, red, green, blue, alpha);
            quad(c, m, x+s,y-s,z+s, x-s,y-s,z+s, x-s,y+s,z+s, x+s,y+s,z+s, red, green, blue, alpha);
            quad(c, m, x-s,y-s,z+s, x-s,y-s,z-s, x-s,y+s,z-s, x-s,y+s,z+s, red, green, blue, alpha);
            quad(c, m, x+s,y-s,z-s, x+s,y-s,z+s, x+s,y+s,z+s, x+s,y+s,z-s, red, green, blue, alpha);
            quad(c, m, x-s,y+s,z-s, x+s,y+s,z-s, x+s,y+s,z+s, x-s,y+s,z+s, red + 0.12F, green + 0.08F, blue + 0.06F, alpha);
            quad(c, m, x-s,y-s,z+s, x+s,y-s,z+s, x+s,y-s,z-s, x-s,y-s,z-s, red * 0.65F, green * 0.65F, blue * 0.65F, alpha);
        }

        /**
         * Writes four vertices in the given order with one colour.
         */
        private void quad(VertexConsumer c, Matrix4f m, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float x4, float y4, float z4, float red, float green, float blue, float alpha) {
            c.m_252986_(m, x1, y1, z1).m_85950_(red, green, blue, alpha).m_5752_();
            c.m_252986_(m, x2, y2, z2).m_85950_(red, green, blue, alpha).m_5752_();
            c.m_252986_(m, x3, y3, z3).m_85950_(red, green, blue, alpha).m_5752_();
            c.m_252986_(m, x4, y4, z4).m_85950_(red, green, blue, alpha).m_5752_();
        }

        /**
         * Positions are uniform in a cube of side spread around the center, each with a small
         * upward velocity.
         */
        private void spawnCore(Minecraft mc, RandomSource r, int count, float spread, ParticleOptions particle) {
            for (int i = 0; i < count; i++) {
                double ox = (r.m_188500_() - 0.5D) * spread;
                double oy = (r.m_188500_() - 0.5D) * spread;
                double oz = (r.m_188500_() - 0.5D) * spread;
                mc.f_91073_.m_7106_(particle, center.f_82479_ + ox, center.f_82480_ + oy, center.f_82481_ + oz, 0.0D, 0.01D, 0.0D);
            }
        }

        /**
         * Points are evenly spaced around the circle with ±0.4 radial jitter and up to 2.4 above
         * the center. Each velocity points at the center with length 0.18 + 0.04 × intensity.
         */
        private void spawnInwardRing(Minecraft mc, RandomSource r, float rr, int count, ParticleOptions particle) {
            for (int i = 0; i < count; i++) {
                double a = Math.PI * 2.0D * i / count;
                double jitter = (r.m_188500_() - 0.5D) * 0.8D;
                double x = center.f_82479_ + Math.cos(a) * (rr + jitter);
                double z = center.f_82481_ + Math.sin(a) * (rr + jitter);
                double y = center.f_82480_ + r.m_188500_() * 2.4D;
                Vec3 to = center.m_82492_(x, y, z).m_82541_().m_82490_(0.18D + intensity * 0.04D);
                mc.f_91073_.m_7106_(particle, x, y, z, to.f_82479_, to.f_82480_, to.f_82481_);
            }
        }

        /**
         * Random angles at 0.45..1.15 of rr, with heights spread around the center by 0.35 times
         * the radius. Velocity points at the center with length 0.22.
         */
        private void spawnInwardStreaks(Minecraft mc, RandomSource r, float rr, int count) {
            for (int i = 0; i < count; i++) {
                double a = r.m_188500_() * Math.PI * 2.0D;
                double dist = rr * (0.45D + r.m_188500_() * 0.70D);
                double x = center.f_82479_ + Math.cos(a) * dist;
                double z = center.f_82481_ + Math.sin(a) * dist;
                double y = center.f_82480_ + (r.m_188500_() - 0.35D) * radius * 0.35D;
                Vec3 to = center.m_82492_(x, y, z).m_82541_().m_82490_(0.22D);
                mc.f_91073_.m_7106_(r.m_188499_() ? RED_CORE : RED_SOFT, x, y, z, to.f_82479_, to.f_82480_, to.f_82481_);
            }
        }

        /**
         * Points lie on a shell at 0.9..1.05 of rr and drift outward at 0.07 along their
         * direction.
         */
        private void spawnSphere(Minecraft mc, RandomSource r, float rr, int count, ParticleOptions particle) {
            for (int i = 0; i < count; i++) {
                Vec3 dir = randomUnit(r);
                Vec3 pos = center.m_82549_(dir.m_82490_(rr * (0.90D + r.m_188500_() * 0.15D)));
                mc.f_91073_.m_7106_(particle, pos.f_82479_, pos.f_82480_, pos.f_82481_, dir.f_82479_ * 0.07D, dir.f_82480_ * 0.07D, dir.f_82481_ * 0.07D);
            }
        }

        /**
         * Evenly spaced points; count is floored at 1 in the divisor. Height is 1.2 below the
         * center for cinematic kinds and 0.12 above otherwise. speed sets the outward drift.
         */
        private void spawnGroundRing(Minecraft mc, RandomSource r, float rr, int count, ParticleOptions particle, double speed) {
            for (int i = 0; i < count; i++) {
                double a = Math.PI * 2.0D * i / Math.max(1, count);
                double x = center.f_82479_ + Math.cos(a) * rr;
                double z = center.f_82481_ + Math.sin(a) * rr;
                double y = center.f_82480_ + (isCinematic() ? -1.20D : 0.12D) + r.m_188500_() * 0.08D;
                mc.f_91073_.m_7106_(particle, x, y, z, Math.cos(a) * speed, 0.015D, Math.sin(a) * speed);
            }
        }

        /**
         * Rings sit at v = ring/(rings + 1) on a quarter-circle profile flattened to 72% height,
         * and rotate with dt. Each ring has max(8, 10 × lod - ring) points. Below lod 3, about 28%
         * are skipped at random.
         */
        private void spawnDome(Minecraft mc, RandomSource r, float rr, int rings, int dt) {
            for (int ring = 1; ring <= rings; ring++) {
                double v = ring / (double) (rings + 1);
                double y = center.f_82480_ + Math.sin(v * Math.PI * 0.5D) * rr * 0.72D;
                double rad = Math.cos(v * Math.PI * 0.5D) * rr;
                int points = Math.max(8, lod * 10 - ring);
                for (int i = 0; i < points; i++) {
                    if (r.m_188501_() < 0.28F && lod < 3) continue;
                    double a = Math.PI * 2.0D * i / points + dt * 0.025D;
                    mc.f_91073_.m_7106_(RED_SOFT, center.f_82479_ + Math.cos(a) * rad, y, center.f_82481_ + Math.sin(a) * rad, 0.0D, 0.01D, 0.0D);
                }
            }
        }

        /**
         * Column height is 3.2 times the radius for cinematic kinds, 2.2 for SPECIAL_HELL and 1.65
         * otherwise. Particles spiral at 0.08..0.16 of the radius with upward speed 0.1 + 0.02 ×
         * intensity.
         */
        private void spawnColumn(Minecraft mc, RandomSource r, int count, int dt) {
            float h = radius * (isCinematic() ? 3.20F : (kind == CharaExplosionS2CPacket.Kind.SPECIAL_HELL ? 2.20F : 1.65F));
            for (int i = 0; i < count; i++) {
                double y = center.f_82480_ + r.m_188500_() * h;
                double spiral = dt * 0.22D + r.m_188500_() * Math.PI * 2.0D;
                double rr = radius * 0.08D * (1.0D + r.m_188500_());
                mc.f_91073_.m_7106_(r.m_188499_() ? RED_CORE : WHITE_HOT, center.f_82479_ + Math.cos(spiral) * rr, y, center.f_82481_ + Math.sin(spiral) * rr, 0.0D, 0.10D + intensity * 0.02D, 0.0D);
            }
        }

        /**
         * Smoke sits on a bulged band whose radius peaks mid-height at 0.78 of the radius, rising
         * 0.025 per tick after detonation.
         */
        private void spawnMushroomSmoke(Minecraft mc, RandomSource r, int dt, int count) {
            for (int i = 0; i < count; i++) {
                double layer = r.m_188500_();
                double a = r.m_188500_() * Math.PI * 2.0D;
                double rr = radius * (0.30D + Math.sin(layer * Math.PI) * 0.48D);
                double y = center.f_82480_ + radius * (0.20D + layer * 0.70D) + dt * 0.025D;
                mc.f_91073_.m_7106_(r.m_188499_() ? ParticleTypes.f_123777_ : ParticleTypes.f_123755_, center.f_82479_ + Math.cos(a) * rr, y, center.f_82481_ + Math.sin(a) * rr, Math.cos(a) * 0.015D, 0.025D, Math.sin(a) * 0.015D);
            }
        }

        /**
         * A low ring just above the ground at rr plus up to 1.5, drifting outward.
         */
        private void spawnDustWall(Minecraft mc, RandomSource r, float rr, int count) {
            for (int i = 0; i < count; i++) {
                double a = r.m_188500_() * Math.PI * 2.0D;
                double x = center.f_82479_ + Math.cos(a) * (rr + r.m_188500_() * 1.5D);
                double z = center.f_82481_ + Math.sin(a) * (rr + r.m_188500_() * 1.5D);
                mc.f_91073_.m_7106_(r.m_188499_() ? ParticleTypes.f_123777_ : ParticleTypes.f_123759_, x, center.f_82480_ + 0.18D, z, Math.cos(a) * 0.04D, 0.02D, Math.sin(a) * 0.04D);
            }
        }

        /**
         * Scattered within 1.2 times the radius and 3.5 blocks of height, drifting slowly upward.
         */
        private void spawnAftermath(Minecraft mc, RandomSource r, int count) {
            for (int i = 0; i < count; i++) {
                double a = r.m_188500_() * Math.PI * 2.0D;
                double rr = r.m_188500_() * radius * 1.20D;
                mc.f_91073_.m_7106_(r.m_188499_() ? ParticleTypes.f_123783_ : RED_SOFT, center.f_82479_ + Math.cos(a) * rr, center.f_82480_ + r.m_188500_() * 3.5D, center.f_82481_ + Math.sin(a) * rr, 0.0D, 0.015D + r.m_188500_() * 0.020D, 0.0D);
            }
        }

        /**
         * Normalises a random point in the cube from -1 to 1, so directions lean slightly toward
         * the diagonals. A near-zero sample falls back to straight up.
         */
        private Vec3 randomUnit(RandomSource r) {
            double x = r.m_188500_() * 2.0D - 1.0D;
            double y = r.m_188500_() * 2.0D - 1.0D;
            double z = r.m_188500_() * 2.0D - 1.0D;
            Vec3 v = new Vec3(x, y, z);
            if (v.m_82556_() < 0.0001D) return new Vec3(0.0D, 1.0D, 0.0D);
            return v.m_82541_();
        }
    }
}
