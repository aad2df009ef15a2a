// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** The server's copy of a level. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final PoiManager poiManager = new PoiManager(this);

    /** Stand-in: a server level of the given dimension; it joins the server's levels. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        server.standinAddLevel(this);
    }

    /** Host hook: one tick of time (game time and time of day), and removed entities dropped. */
    public void standinTick() {
        gameTime++;
        dayTime++;
        standinPurgeRemoved();
    }

    /** getServer(): the server that runs this level. */
    public MinecraftServer m_7654_() { return server; }
    /** getDataStorage(): the level's saved data. */
    public DimensionDataStorage m_8895_() { return dataStorage; }
    /** getPoiManager(): the level's points of interest (here: the bells set in it). */
    public PoiManager m_8904_() { return poiManager; }
    /** getEntity(uuid): the entity with that UUID, or null. */
    public Entity m_8791_(UUID id) { return standinEntityByUuid(id); }

    /** players(): the server players in the level. */
    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : standinEntities()) if (e instanceof ServerPlayer p && !p.m_213877_()) out.add(p);
        return out;
    }

    /** sendParticles(options, x, y, z, count, dx, dy, dz, speed): spawns particles spread around a point for the players; returns how many players were sent them. */
    public int m_8767_(ParticleOptions options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        standinLogParticle(options, x, y, z, count);
        return m_6907_().size();
    }
}
