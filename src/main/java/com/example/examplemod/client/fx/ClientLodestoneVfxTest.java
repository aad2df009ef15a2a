/*
 * Spawns client-side screenshake and particle effects from the Lodestone library, reached only
 * through reflection by class, field and method name. Every public entry point first checks that
 * the "lodestone" mod is loaded. It then builds shake instances and particle builders through the
 * private helpers further down. trigger plays a fixed test combo around the local player,
 * triggerCinematicAccent maps sequence ages to shakes, bursts and trails, and the play methods
 * expose single effects. Any reflective failure is caught and logged once per session through the
 * shared warnedFailure flag; later calls still try their effects but fail silently.
 */
package com.example.examplemod.client.fx;

import com.example.examplemod.Determinant;

import java.awt.Color;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.RegistryObject;

@OnlyIn(Dist.CLIENT)
public final class ClientLodestoneVfxTest {
    /**
     * Set on the first skipped call, so the "not loaded" message is logged only once however often
     * trigger runs.
     */
    private static boolean warnedMissing;
    /**
     * Shared by every catch block in the class, so the first failure of any effect silences
     * warnings for all effects. Nothing resets it.
     */
    private static boolean warnedFailure;

    private ClientLodestoneVfxTest() {
    }

    /**
     * Plays one default shake, one default spark burst and one wisp line, all at positions
     * computed from the local player.
     */
    public static void trigger() {
        if (!ModList.get().isLoaded("lodestone")) {
            if (!warnedMissing) {
                warnedMissing = true;
                Determinant.LOGGER.info("Lodestone test skipped: Lodestone is not loaded.");
            }
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        Level level = minecraft.f_91073_;
        // Both are needed: the positions come from the player and the particles are spawned into
        // the level. When either is missing the call does nothing and logs nothing.
        if (player == null || level == null) {
            return;
        }

        Vec3 center = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 trailStart = center.m_82546_(look.m_82490_(2.4D)).m_82520_(0.0D, 0.15D, 0.0D);
        Vec3 trailEnd = center.m_82549_(look.m_82490_(0.8D)).m_82520_(0.0D, 0.2D, 0.0D);

        // The three effects share one try block, so if the shake throws, the burst and the trail
        // are not attempted on that call.
        try {
            addScreenshake(center);
            spawnBurst(level, center);
            spawnTrail(level, trailStart, trailEnd);
        } catch (Throwable error) {
            if (!warnedFailure) {
                warnedFailure = true;
                Determinant.LOGGER.warn(
                    "Lodestone test effect failed; disabling noisy repeats for this session.",
                    error
                );
            }
        }
    }

    /**
     * Adds Lodestone screenshake and particle accents at fixed ages of the Chara sequence.
     */
    public static void triggerCinematicAccent(Level level, Vec3 center, int age, int lod, boolean deathProfile) {
        if (level == null || !ModList.get().isLoaded("lodestone")) {
            return;
        }
        try {
            // Clamps the detail level to 1..3. For example, lod 0 becomes 1 and lod 5 becomes 3,
            // so the ray and particle counts below stay bounded (the age-105 burst spawns 18 to 54
            // particles).
            int effectiveLod = Math.max(1, Math.min(3, lod));
            // Branches are tested in order, and ages with no matching branch do nothing. Age 84 is
            // also a multiple of 12 but takes the shake-plus-implosion branch first. So implosion
            // trails fire at 55, 60, 72, 84 and 96, and shakes only at 20, 55, 84, 105 and 122.
            if (age == 20) {
                addScreenshake(center, 16, 2.5F, 28.0F, 0.050F, 0.030F);
            } else if (age == 55 || age == 84) {
                addScreenshake(center, 20, 4.0F, 34.0F, 0.110F, 0.060F);
                spawnImplosionTrails(level, center, age, effectiveLod, deathProfile);
            } else if (age > 55 && age < 105 && age % 12 == 0) {
                spawnImplosionTrails(level, center, age, effectiveLod, deathProfile);
            } else if (age == 105) {
                addScreenshake(center, 24, 4.0F, 38.0F, 0.080F, 0.050F);
                spawnBurst(level, center, 18 * effectiveLod, 0.130F, 0.000F, 18, hotColor(deathProfile), redColor(deathProfile), 0.080D, 0.100D);
            } else if (age == 122) {
                addScreenshake(center, 34, 6.0F, 52.0F, 0.420F, 0.220F);
                spawnBurst(level, center, 34 * effectiveLod, 0.240F, 0.000F, 22, hotColor(deathProfile), redColor(deathProfile), 0.380D, 0.300D);
                spawnShockTrails(level, center, effectiveLod, deathProfile);
            } else if (age > 145 && age < 214 && age % 14 == 0) {
                // Fires at 154, 168, 182, 196 and 210. The Y offset grows by 0.035 per age step:
                // 3.5 + 9 × 0.035 = 3.815 at age 154, and 5.775 at age 210.
                Vec3 emberCenter = center.m_82520_(0.0D, 3.5D + (age - 145) * 0.035D, 0.0D);
                spawnBurst(level, emberCenter, 5 * effectiveLod, 0.090F, 0.000F, 28, redColor(deathProfile), new Color(55, 6, 3), 0.100D, 0.160D);
            }
        } catch (Throwable error) {
            if (!warnedFailure) {
                warnedFailure = true;
                Determinant.LOGGER.warn("Lodestone cinematic accents failed; continuing with native Chara VFX only.", error);
            }
        }
    }

    /**
     * A null center or a missing mod makes this a no-op. A failure goes to warnLodestoneFailure,
     * which puts the effect name in the single warning.
     */
    public static void playLodestoneShake(Vec3 center, int duration, float falloffStart, float falloffEnd, float xIntensity, float yIntensity) {
        if (center == null || !ModList.get().isLoaded("lodestone")) {
            return;
        }
        try {
            addScreenshake(center, duration, falloffStart, falloffEnd, xIntensity, yIntensity);
        } catch (Throwable error) {
            warnLodestoneFailure("shake", error);
        }
    }

    /**
     * Uses the profile colours with a random offset of 0.02 and an end scale of zero. Start and
     * end are passed to spawnLine unchanged.
     */
    public static void playLodestoneTrail(Level level, Vec3 start, Vec3 end, boolean deathProfile, float scale, int lifetime) {
        if (level == null || start == null || end == null || !ModList.get().isLoaded("lodestone")) {
            return;
        }
        try {
            spawnTrail(level, start, end, deathProfile, scale, lifetime);
        } catch (Throwable error) {
            warnLodestoneFailure("trail", error);
        }
    }

    /**
     * Bursts always use random motion 0.18 horizontal and 0.20 vertical and fade to scale zero.
     * Only the count, start scale and lifetime come from the caller.
     */
    public static void playLodestoneBurst(Level level, Vec3 center, int count, boolean deathProfile, float scale, int lifetime) {
        if (level == null || center == null || !ModList.get().isLoaded("lodestone")) {
            return;
        }
        try {
            spawnBurst(level, center, count, scale, 0.000F, lifetime, hotColor(deathProfile), redColor(deathProfile), 0.180D, 0.200D);
        } catch (Throwable error) {
            warnLodestoneFailure("burst", error);
        }
    }

    private static void warnLodestoneFailure(String effect, Throwable error) {
        if (!warnedFailure) {
            warnedFailure = true;
            Determinant.LOGGER.warn("Lodestone {} effect failed; continuing with native Chara VFX only.", effect, error);
        }
    }

    private static void addScreenshake(Vec3 center) throws ReflectiveOperationException {
        addScreenshake(center, 18, 3.0F, 18.0F, 0.12F, 0.08F);
    }

    /**
     * Looks up all three classes by name on every call; nothing is cached. The handler method is
     * resolved against the base class rather than the positioned subclass, because getMethod
     * matches declared parameter types exactly. The third intensity argument is always 0.
     */
    private static void addScreenshake(Vec3 center, int duration, float falloffStart, float falloffEnd, float xIntensity, float yIntensity) throws ReflectiveOperationException {
        Class<?> baseClass = Class.forName("team.lodestar.lodestone.systems.screenshake.ScreenshakeInstance");
        Class<?> positionedClass = Class.forName("team.lodestar.lodestone.systems.screenshake.PositionedScreenshakeInstance");
        Class<?> handlerClass = Class.forName("team.lodestar.lodestone.handlers.ScreenshakeHandler");

        Constructor<?> constructor = positionedClass.getConstructor(int.class, Vec3.class, float.class, float.class);
        Object shake = constructor.newInstance(duration, center, falloffStart, falloffEnd);
        Method setIntensity = baseClass.getMethod("setIntensity", float.class, float.class, float.class);
        setIntensity.invoke(shake, xIntensity, yIntensity, 0.0F);

        Method addScreenshake = handlerClass.getMethod("addScreenshake", baseClass);
        addScreenshake.invoke(null, shake);
    }

    private static void spawnBurst(Level level, Vec3 center) throws ReflectiveOperationException {
        spawnBurst(level, center, 28, 0.18F, 0.02F, 16, new Color(255, 245, 220), new Color(255, 40, 50), 0.18D, 0.22D);
    }

    /**
     * horizontalMotion is used for both the first and third motion axes, so the spread is the same
     * on both. The random offset is fixed at 0.35, 0.18, 0.35. repeat is given the three double
     * fields of center and the particle count.
     */
    private static void spawnBurst(Level level, Vec3 center, int count, float startScale, float endScale, int lifetime, Color startColor, Color endColor, double horizontalMotion, double verticalMotion) throws ReflectiveOperationException {
        Object builder = createWorldBuilder("SPARK_PARTICLE");
        configureBuilder(builder, startColor, endColor, startScale, endScale, lifetime);
        invoke(builder, "setRandomMotion", double.class, double.class, double.class,
            horizontalMotion, verticalMotion, horizontalMotion);
        invoke(builder, "setRandomOffset", double.class, double.class, double.class,
            0.35D, 0.18D, 0.35D);
        invoke(builder, "repeat", Level.class, double.class, double.class, double.class, int.class,
            level, center.f_82479_, center.f_82480_, center.f_82481_, count);
    }

    /**
     * Test-only trail with fixed colours, a 0.12 start scale, a lifetime of 12 and a wider 0.03
     * offset than the profile overload below.
     */
    private static void spawnTrail(Level level, Vec3 start, Vec3 end) throws ReflectiveOperationException {
        Object builder = createWorldBuilder("WISP_PARTICLE");
        configureBuilder(builder, new Color(255, 85, 85), new Color(120, 0, 0), 0.12F, 0.00F, 12);
        invoke(builder, "setRandomOffset", double.class, double.class, double.class,
            0.030D, 0.030D, 0.030D);
        invoke(builder, "spawnLine", Level.class, Vec3.class, Vec3.class, level, start, end);
    }

    /**
     * Ray count is 2 + lod (3 to 5). baseRadius is 18 + 4 × lod (22 to 30). The angle advances
     * 0.19 radians per age step, so each firing age rotates the ring. Heights cycle through 1.0,
     * 1.9 and 2.8 by i % 3. Start offsets lie on a circle of radius baseRadius; end offsets lie on
     * a circle of radius 2.2, shifted 0.15 radians.
     */
    private static void spawnImplosionTrails(Level level, Vec3 center, int age, int lod, boolean deathProfile) throws ReflectiveOperationException {
        int rays = 2 + lod;
        double baseRadius = 18.0D + lod * 4.0D;
        for (int i = 0; i < rays; i++) {
            double angle = age * 0.19D + (Math.PI * 2.0D * i / rays);
            double height = 1.0D + (i % 3) * 0.9D;
            Vec3 start = center.m_82520_(Math.cos(angle) * baseRadius, height, Math.sin(angle) * baseRadius);
            Vec3 end = center.m_82520_(Math.cos(angle + 0.150D) * 2.2D, 0.3D + height * 0.20D, Math.sin(angle + 0.150D) * 2.2D);
            spawnTrail(level, start, end, deathProfile, 0.110F, 15);
        }
    }

    /**
     * Ray count is 8 + 2 × lod (10 to 14), evenly spaced. Each ray runs from an offset of radius 1
     * at height 0.10 out to radius 10 + 4 × lod (14 to 22) at height 0.20.
     */
    private static void spawnShockTrails(Level level, Vec3 center, int lod, boolean deathProfile) throws ReflectiveOperationException {
        int rays = 8 + lod * 2;
        for (int i = 0; i < rays; i++) {
            double angle = Math.PI * 2.0D * i / rays;
            Vec3 start = center.m_82520_(Math.cos(angle) * 1.0D, 0.10D, Math.sin(angle) * 1.0D);
            Vec3 end = center.m_82520_(Math.cos(angle) * (10.0D + lod * 4.0D), 0.20D, Math.sin(angle) * (10.0D + lod * 4.0D));
            spawnTrail(level, start, end, deathProfile, 0.160F, 18);
        }
    }

    private static void spawnTrail(Level level, Vec3 start, Vec3 end, boolean deathProfile, float scale, int lifetime) throws ReflectiveOperationException {
        Object builder = createWorldBuilder("WISP_PARTICLE");
        configureBuilder(builder, hotColor(deathProfile), redColor(deathProfile), scale, 0.000F, lifetime);
        invoke(builder, "setRandomOffset", double.class, double.class, double.class, 0.020D, 0.020D, 0.020D);
        invoke(builder, "spawnLine", Level.class, Vec3.class, Vec3.class, level, start, end);
    }

    /**
     * The hot colour is the start colour and the red colour is the end colour in every
     * profile-based burst and trail.
     */
    private static Color hotColor(boolean deathProfile) {
        return deathProfile ? new Color(255, 220, 210) : new Color(255, 245, 225);
    }

    private static Color redColor(boolean deathProfile) {
        return deathProfile ? new Color(185, 0, 18) : new Color(255, 45, 50);
    }

    /**
     * Reads a public static field from the registry class by name. A missing field throws
     * NoSuchFieldException, which the callers' catch blocks absorb. create is resolved with a
     * RegistryObject parameter, so the field's value is passed as that type.
     */
    private static Object createWorldBuilder(String particleFieldName) throws ReflectiveOperationException {
        Class<?> registryClass = Class.forName("team.lodestar.lodestone.registry.common.particle.LodestoneParticleRegistry");
        Class<?> builderClass = Class.forName("team.lodestar.lodestone.systems.particle.builder.WorldParticleBuilder");
        Field field = registryClass.getField(particleFieldName);
        Object particleType = field.get(null);
        Method create = builderClass.getMethod("create", RegistryObject.class);
        return create.invoke(null, particleType);
    }

    /**
     * Scale runs from startScale to endScale with coefficient 0.65. Transparency always fades from
     * 0.95 to 0 with coefficient 0.85. The setters are resolved against each data object's runtime
     * class. getMethod requires an exact match, so this only works when a setter declares that
     * exact class.
     */
    private static void configureBuilder(Object builder, Color startColor, Color endColor, float startScale, float endScale, int lifetime) throws ReflectiveOperationException {
        Object colorData = createColorData(startColor, endColor);
        Object scaleData = createGenericData(startScale, endScale, 0.65F);
        Object transparencyData = createGenericData(0.95F, 0.0F, 0.85F);

        invoke(builder, "setColorData", colorData.getClass(), colorData);
        invoke(builder, "setScaleData", scaleData.getClass(), scaleData);
        invoke(builder, "setTransparencyData", transparencyData.getClass(), transparencyData);
        invoke(builder, "setLifetime", int.class, lifetime);
        invoke(builder, "setFullBrightLighting");
        invoke(builder, "enableForcedSpawn");
    }

    /**
     * create returns a builder object, and build is looked up on that builder's runtime class.
     */
    private static Object createColorData(Color start, Color end) throws ReflectiveOperationException {
        Class<?> colorDataClass = Class.forName("team.lodestar.lodestone.systems.particle.data.color.ColorParticleData");
        Method create = colorDataClass.getMethod("create", Color.class, Color.class);
        Object builder = create.invoke(null, start, end);
        Method build = builder.getClass().getMethod("build");
        return build.invoke(builder);
    }

    /**
     * Same create-then-build pattern as createColorData, plus a final bake call whose result is
     * what the setters receive.
     */
    private static Object createGenericData(float start, float end, float coefficient) throws ReflectiveOperationException {
        Class<?> genericDataClass = Class.forName("team.lodestar.lodestone.systems.particle.data.GenericParticleData");
        Method create = genericDataClass.getMethod("create", float.class, float.class, float.class);
        Object builder = create.invoke(null, start, end, coefficient);
        Method build = builder.getClass().getMethod("build");
        Object data = build.invoke(builder);
        Method bake = data.getClass().getMethod("bake");
        return bake.invoke(data);
    }

    /**
     * Each invoke overload finds a public method on the target's runtime class by exact parameter
     * types. Primitive class tokens such as double.class work with boxed arguments because
     * Method.invoke unboxes them.
     */
    private static Object invoke(Object target, String methodName, Class<?> firstType, Object firstValue) throws ReflectiveOperationException {
        Method method = target.getClass().getMethod(methodName, firstType);
        return method.invoke(target, firstValue);
    }

    private static Object invoke(Object target, String methodName, Class<?> firstType, Class<?> secondType, Class<?> thirdType, Object firstValue, Object secondValue, Object thirdValue) throws ReflectiveOperationException {
        Method method = target.getClass().getMethod(methodName, firstType, secondType, thirdType);
        return method.invoke(target, firstValue, secondValue, thirdValue);
    }

    private static Object invoke(Object target, String methodName, Class<?> firstType, Class<?> secondType, Class<?> thirdType, Class<?> fourthType, Object firstValue, Object secondValue, Object thirdValue, Object fourthValue) throws ReflectiveOperationException {
        Method method = target.getClass().getMethod(methodName, firstType, secondType, thirdType, fourthType);
        return method.invoke(target, firstValue, secondValue, thirdValue, fourthValue);
    }

    private static Object invoke(Object target, String methodName, Class<?> firstType, Class<?> secondType, Class<?> thirdType, Class<?> fourthType, Class<?> fifthType, Object firstValue, Object secondValue, Object thirdValue, Object fourthValue, Object fifthValue) throws ReflectiveOperationException {
        Method method = target.getClass().getMethod(methodName, firstType, secondType, thirdType, fourthType, fifthType);
        return method.invoke(target, firstValue, secondValue, thirdValue, fourthValue, fifthValue);
    }

    /**
     * Used for the argument-free flag setters in configureBuilder.
     */
    private static Object invoke(Object target, String methodName) throws ReflectiveOperationException {
        Method method = target.getClass().getMethod(methodName);
        return method.invoke(target);
    }
}
