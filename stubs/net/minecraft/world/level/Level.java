// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A world: its entities, a flat block world (stone up to y=63, air above, any block settable),
 * time, weather, a random source, and short logs of the sounds, particles and events it saw.
 */
public class Level {
    public static final int STANDIN_GROUND_Y = 63;
    private static final int MIN_Y = -64, MAX_Y = 320, LOG_SIZE = 256;
    /** The one biome of the whole flat world (plains unless a run sets another). */
    private Holder<Biome> biome = standinBiome(new ResourceLocation("minecraft", "plains"));

    /** random: the level's random source. */
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    /** isClientSide: true for the client's copy of the world. */
    public final boolean f_46443_;

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType = new DimensionType(false);
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> changedBlocks = new HashMap<>();
    private int highestSetY = STANDIN_GROUND_Y;
    private DamageSources damageSources;
    protected long gameTime;
    protected long dayTime;
    public boolean standinRaining;

    /** A sound played: its id, category, place, volume, pitch. */
    public record StandinSound(String sound, SoundSource source, double x, double y, double z, float volume, float pitch) {}
    /** Particles spawned: their look, place and how many. */
    public record StandinParticle(String type, double x, double y, double z, int count) {}

    private final List<StandinSound> sounds = new ArrayList<>();
    private final List<StandinParticle> particles = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    /** Stand-in: a level of the given dimension, on the client or the server side. */
    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    // ---- host hooks ----
    /** The live entity list (iterate over a copy while ticking). */
    public List<Entity> standinEntities() { return entities; }
    /** Drops the entities that were removed. */
    public void standinPurgeRemoved() { entities.removeIf(Entity::m_213877_); }
    public List<StandinSound> standinSounds() { return sounds; }
    public List<StandinParticle> standinParticles() { return particles; }
    /** The blocks set apart from the flat world. */
    public Map<BlockPos, BlockState> standinChangedBlocks() { return changedBlocks; }

    private static <T> void log(List<T> list, T entry) {
        if (list.size() >= LOG_SIZE) list.remove(0);
        list.add(entry);
    }

    // ---- entities ----
    /** addFreshEntity(entity): adds a new entity to the level; false if it is already there. */
    public boolean m_7967_(Entity entity) {
        if (entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }
    /** getEntitiesOfClass(class, box, filter): live entities of the class inside the box that pass the filter. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.m_213877_() && type.isInstance(e) && e.m_20191_().standinIntersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }
    /** getEntities(): access to every entity of the level. */
    public LevelEntityGetter<Entity> m_142646_() {
        return () -> { List<Entity> live = new ArrayList<>(entities); live.removeIf(Entity::m_213877_); return live; };
    }
    /** getEntity(id): the entity with that network id, or null. */
    public Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id && !e.m_213877_()) return e;
        return null;
    }
    /** Stand-in: the entity with that UUID, or null (ServerLevel offers it as getEntity(UUID)). */
    protected Entity standinEntityByUuid(UUID id) {
        for (Entity e : entities) if (id.equals(e.m_20148_()) && !e.m_213877_()) return e;
        return null;
    }
    /** players(): the players in the level. */
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && !p.m_213877_()) out.add(p);
        return out;
    }
    /** getPlayerByUUID(id): the player with that UUID, or null. */
    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) if (id.equals(p.m_20148_())) return p;
        return null;
    }
    /** damageSources(): makes the damage sources of this level. */
    public DamageSources m_269111_() {
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }

    // ---- blocks ----
    /** getBlockState(pos): the block at pos. */
    public BlockState m_8055_(BlockPos pos) {
        int y = pos.m_123342_();
        if (y < MIN_Y || y >= MAX_Y) return Blocks.f_50016_.m_49966_();
        BlockState s = changedBlocks.get(pos);
        if (s != null) return s;
        return (y <= STANDIN_GROUND_Y ? Blocks.f_50069_ : Blocks.f_50016_).m_49966_();
    }
    /** getFluidState(pos): the fluid at pos (always none). */
    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }
    /** setBlock(pos, state, flags): puts the state at pos; false if outside the world or nothing changed. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        int y = pos.m_123342_();
        if (y < MIN_Y || y >= MAX_Y || m_8055_(pos) == state) return false;
        changedBlocks.put(pos.m_7949_(), state);
        if (!state.m_60795_()) highestSetY = Math.max(highestSetY, y);
        return true;
    }
    /** destroyBlock(pos, drop): breaks the block at pos into air; false if it was air. */
    public boolean m_46961_(BlockPos pos, boolean drop) {
        BlockState old = m_8055_(pos);
        if (old.m_60795_()) return false;
        m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        log(events, "destroy " + old + " at " + pos.m_123344_());
        return true;
    }
    /** isEmptyBlock(pos): whether the block at pos is air. */
    public boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }
    /** isLoaded(pos): whether the position's chunk is loaded (always, here). */
    public boolean m_46805_(BlockPos pos) { return true; }
    /** getMinBuildHeight(): the lowest y that can hold a block. */
    public int m_141937_() { return MIN_Y; }
    /** getMaxBuildHeight(): one above the highest y that can hold a block. */
    public int m_151558_() { return MAX_Y; }
    /** getHeight(type, x, z): the y just above the highest non-air block of the column. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = Math.min(highestSetY, MAX_Y - 1); y >= MIN_Y; y--) {
            if (!m_8055_(new BlockPos(x, y, z)).m_60795_()) return y + 1;
        }
        return MIN_Y;
    }
    /** Forge/Mojang name getHeightmapPos(type, pos): pos moved to the column's height. */
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }
    /** blockEvent(pos, block, a, b): sends a block its event (e.g. a bell's swing); logged. */
    public void m_7696_(BlockPos pos, Block block, int a, int b) {
        log(events, "blockEvent " + block + " " + a + "," + b + " at " + pos.m_123344_());
    }
    /** gameEvent(entity, event, pos): tells listeners something happened at pos; logged. */
    public void m_142346_(Entity entity, GameEvent event, BlockPos pos) {
        log(events, "gameEvent " + event + " at " + pos.m_123344_());
    }
    /** noCollision(entity, box): whether the box touches no non-air block. */
    public boolean m_45756_(Entity entity, AABB box) {
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (!m_8055_(p).m_60795_() && new AABB(p).standinIntersects(box)) return false;
                }
        return true;
    }
    /** clip(context): casts the ray and returns the first non-air block it enters, or a miss at its end. */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 a = ctx.standinFrom(), b = ctx.standinTo();
        double dx = b.f_82479_ - a.f_82479_, dy = b.f_82480_ - a.f_82480_, dz = b.f_82481_ - a.f_82481_;
        int x = (int) Math.floor(a.f_82479_), y = (int) Math.floor(a.f_82480_), z = (int) Math.floor(a.f_82481_);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? x + 1 - a.f_82479_ : a.f_82479_ - x) * tdx;
        double ty = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? y + 1 - a.f_82480_ : a.f_82480_ - y) * tdy;
        double tz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? z + 1 - a.f_82481_ : a.f_82481_ - z) * tdz;
        double t = 0.0;
        while (true) {
            BlockPos p = new BlockPos(x, y, z);
            if (!m_8055_(p).m_60795_()) return new BlockHitResult(new Vec3(a.f_82479_ + dx * t, a.f_82480_ + dy * t, a.f_82481_ + dz * t), p, false);
            if (tx <= ty && tx <= tz) { t = tx; x += sx; tx += tdx; }
            else if (ty <= tz) { t = ty; y += sy; ty += tdy; }
            else { t = tz; z += sz; tz += tdz; }
            if (t > 1.0) return new BlockHitResult(b, BlockPos.m_274446_(b), true);
        }
    }

    // ---- time, weather, dimension ----
    /** getGameTime(): ticks the level has run. */
    public long m_46467_() { return gameTime; }
    /** isNight(): whether the time of day is night. */
    public boolean m_46462_() { long t = dayTime % 24000L; return t >= 13000L && t < 23000L; }
    /** isRaining(): whether it rains. */
    public boolean m_46471_() { return standinRaining; }
    /** dimension(): the key of this level's dimension. */
    public ResourceKey<Level> m_46472_() { return dimension; }
    /** dimensionType(): the properties of this level's dimension. */
    public DimensionType m_6042_() { return dimensionType; }
    /** getBiome(pos): the biome at pos (one biome throughout). */
    public Holder<Biome> m_204166_(BlockPos pos) { return biome; }
    /** Sets the biome of the whole flat world. */
    public void standinSetBiome(ResourceLocation id) { biome = standinBiome(id); }
    private static Holder<Biome> standinBiome(ResourceLocation id) {
        return new Holder<>(new Biome(), new ResourceKey<>(new ResourceLocation("minecraft", "worldgen/biome"), id));
    }

    // ---- sounds and particles (logged) ----
    /** playSound(except, x, y, z, sound, source, volume, pitch): plays a sound at a point for the players near it. */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        log(sounds, new StandinSound(sound.toString(), source, x, y, z, volume, pitch));
    }
    /** playSound(except, pos, sound, source, volume, pitch): plays a sound at a block's center. */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }
    /** playLocalSound(x, y, z, sound, source, volume, pitch, distanceDelay): plays a sound on this side only. */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        m_6263_(null, x, y, z, sound, source, volume, pitch);
    }
    /** addParticle(options, x, y, z, dx, dy, dz): spawns one particle with a motion (client side). */
    public void m_7106_(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        standinLogParticle(options, x, y, z, 1);
    }
    protected void standinLogParticle(ParticleOptions options, double x, double y, double z, int count) {
        log(particles, new StandinParticle(String.valueOf(options), x, y, z, count));
    }
}
