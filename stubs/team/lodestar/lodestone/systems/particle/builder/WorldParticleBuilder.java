// Stand-in for Lodestone: plain replacement so the mod runs without the library.
package team.lodestar.lodestone.systems.particle.builder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;

import team.lodestar.lodestone.systems.particle.data.GenericParticleData;
import team.lodestar.lodestone.systems.particle.data.color.ColorParticleData;

/**
 * Collects a particle's settings, then spawns a number of them. Nothing is drawn: each spawn is
 * kept in SPAWNS with its settings and count.
 */
public class WorldParticleBuilder {
    /** One spawn call: what was spawned, how many, where (to equals from for a burst). */
    public record Spawn(ResourceLocation type, int count, Vec3 from, Vec3 to, int lifetime,
            ColorParticleData color, GenericParticleData scale, GenericParticleData transparency) {
    }

    /** Every spawn so far, in order. */
    public static final List<Spawn> SPAWNS = new ArrayList<>();

    /** Particles per block along a line. */
    private static final double LINE_DENSITY = 4.0D;

    private final ResourceLocation type;
    private ColorParticleData color;
    private GenericParticleData scale;
    private GenericParticleData transparency;
    private int lifetime = 20;
    public boolean fullBright;
    public boolean forcedSpawn;
    public final double[] randomMotion = new double[3];
    public final double[] randomOffset = new double[3];

    private WorldParticleBuilder(ResourceLocation type) {
        this.type = type;
    }

    public static WorldParticleBuilder create(RegistryObject<?> type) {
        return new WorldParticleBuilder(type.getId());
    }

    public WorldParticleBuilder setColorData(ColorParticleData data) {
        color = data;
        return this;
    }

    public WorldParticleBuilder setScaleData(GenericParticleData data) {
        scale = data;
        return this;
    }

    public WorldParticleBuilder setTransparencyData(GenericParticleData data) {
        transparency = data;
        return this;
    }

    public WorldParticleBuilder setLifetime(int ticks) {
        lifetime = ticks;
        return this;
    }

    public WorldParticleBuilder setFullBrightLighting() {
        fullBright = true;
        return this;
    }

    public WorldParticleBuilder enableForcedSpawn() {
        forcedSpawn = true;
        return this;
    }

    /** Largest random speed on each axis. */
    public WorldParticleBuilder setRandomMotion(double x, double y, double z) {
        randomMotion[0] = x;
        randomMotion[1] = y;
        randomMotion[2] = z;
        return this;
    }

    /** Largest random offset from the spawn point on each axis. */
    public WorldParticleBuilder setRandomOffset(double x, double y, double z) {
        randomOffset[0] = x;
        randomOffset[1] = y;
        randomOffset[2] = z;
        return this;
    }

    /** Spawns count particles at the point. */
    public WorldParticleBuilder repeat(Level level, double x, double y, double z, int count) {
        Vec3 at = new Vec3(x, y, z);
        record(count, at, at);
        return this;
    }

    /** Spawns particles along the line from start to end, LINE_DENSITY per block (at least one). */
    public WorldParticleBuilder spawnLine(Level level, Vec3 start, Vec3 end) {
        int count = Math.max(1, (int) Math.ceil(start.m_82554_(end) * LINE_DENSITY));
        record(count, start, end);
        return this;
    }

    private void record(int count, Vec3 from, Vec3 to) {
        SPAWNS.add(new Spawn(type, count, from, to, lifetime, color, scale, transparency));
    }
}
