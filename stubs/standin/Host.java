// Stand-in host: loads the mod and plays an integrated client and server for it, without the game.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryManager;
import net.minecraftforge.server.ServerLifecycleHooks;
import standin.client.ClientHost;

/**
 * The host: what the mod loader, the server and the client would do for the mod, kept small.
 * Static state: one loaded mod, one server with one flat level, its players, and the client
 * (its level and local player) of the player this process plays.
 */
public final class Host {
    /** The overworld's key (the only level the host makes). */
    public static final ResourceKey<Level> OVERWORLD =
            new ResourceKey<>(new ResourceLocation("minecraft", "dimension"), new ResourceLocation("minecraft", "overworld"));
    /** Where players join and respawn: on top of the flat stone. */
    public static final BlockPos SPAWN = new BlockPos(0, Level.STANDIN_GROUND_Y + 1, 0);
    /** Optional mods whose stand-ins the tree holds. */
    private static final String[] OPTIONAL_MODS = {"geckolib", "lodestone", "photon", "cmdcam"};
    /** How far a player reaches an entity and a block. */
    private static final double ENTITY_REACH = 3.0D;
    private static final double BLOCK_REACH = 4.5D;

    private static String modId;
    private static IEventBus modBus;
    private static Object modInstance;

    private static MinecraftServer server;
    private static ServerLevel level;
    private static ClientLevel clientLevel;
    /** The server player this process's client plays, and its client copy. */
    private static ServerPlayer player;
    private static LocalPlayer localPlayer;
    /** Server entity -> its copy in the client level. */
    private static final Map<Entity, Entity> MIRRORS = new IdentityHashMap<>();
    /** What the world saved of each player at logout (by UUID), read back when the player joins again. */
    private static final Map<UUID, CompoundTag> SAVED_PLAYERS = new java.util.HashMap<>();

    private Host() {
    }

    // ---- loading -----------------------------------------------------------------------------

    /**
     * Loads the mod once per process: builds its bus, constructs the @Mod class, registers its
     * @Mod.EventBusSubscriber classes, calls the CMDCam stand-in's init, then fires the registry
     * events, RegisterCapabilitiesEvent, FMLCommonSetupEvent, FMLClientSetupEvent,
     * RegisterKeyMappingsEvent and RegisterGuiOverlaysEvent.
     */
    public static synchronized void loadMod(Class<?> modClass) {
        if (modBus != null) {
            throw new IllegalStateException("A mod is already loaded: " + modId);
        }
        for (String optional : OPTIONAL_MODS) {
            ModList.get().standinAdd(optional);
        }
        ModLoader.LoadedMod mod = ModLoader.construct(modClass, MinecraftForge.EVENT_BUS);
        modId = mod.modId();
        modBus = mod.modBus();
        modInstance = mod.instance();
        initCmdCam();

        // Vanilla entity types are made on first ask by the entity stand-in.
        RegistryManager.standinSetFallback(ForgeRegistries.ENTITY_TYPES, id -> EntityType.standinById(id.toString()));
        // The vanilla items go in under their ids, so a saved stack can name them.
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft:written_book"), Items.f_42615_);
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft:beef"), Items.standinBeef);
        for (IForgeRegistry<?> registry : RegistryManager.all()) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        ClientHost.registerClient(modBus, modId);
    }

    private static void initCmdCam() {
        try {
            Class.forName("team.creative.cmdcam.CMDCam").getMethod("init").invoke(null);
        } catch (ClassNotFoundException e) {
            // no CMDCam stand-in on the class path
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("CMDCam init failed", e);
        }
    }

    /** Loads the mod (if not yet) and starts the server (if none runs). For tests sharing one game. */
    public static synchronized void ensureStarted(Class<?> modClass) {
        if (modBus == null) {
            loadMod(modClass);
        }
        if (server == null) {
            startServer();
        }
    }

    // ---- server ------------------------------------------------------------------------------

    /** Starts a server with one flat overworld, a client level for it, and fires RegisterCommandsEvent. */
    public static synchronized MinecraftServer startServer() {
        if (server != null) {
            throw new IllegalStateException("The server is already running");
        }
        Commands commands = new Commands();
        server = new MinecraftServer(commands);
        level = new ServerLevel(server, OVERWORLD);
        ServerLifecycleHooks.standinSetServer(server);
        clientLevel = new ClientLevel(OVERWORLD);
        MIRRORS.clear();
        SAVED_PLAYERS.clear();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        ClientHost.setChatToServer(line -> {
            if (player != null) {
                serverChat(player, line);
            }
        });
        return server;
    }

    /** Fires ServerStoppingEvent, logs every player out and stops the server. */
    public static synchronized void stopServer() {
        if (server == null) {
            return;
        }
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer p : new ArrayList<>(server.m_6846_().m_11314_())) {
            logout(p);
        }
        ServerLifecycleHooks.standinSetServer(null);
        ClientHost.leaveWorld();
        // The client ticks on without a world, as on the title screen, so its own state sees the world gone.
        post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        server = null;
        level = null;
        clientLevel = null;
        MIRRORS.clear();
    }

    /** Stops the running server (if any) and starts a new, empty one. */
    public static synchronized MinecraftServer freshWorld() {
        stopServer();
        return startServer();
    }

    // ---- players -----------------------------------------------------------------------------

    /**
     * A player joins: a ServerPlayer at the spawn (owner of the world, permission level 4) and, if
     * no client player is set, a LocalPlayer for it that this process's client plays. Both get
     * their capabilities attached as they are made; what the world saved of the player at its last
     * logout is read back; then PlayerLoggedInEvent fires.
     */
    public static synchronized ServerPlayer join(String name) {
        requireServer();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        if (server.standinOwnerName == null) {
            server.standinOwnerName = name;
        }
        ServerPlayer joined = new ServerPlayer(server, level, profile, SPAWN);
        if (SAVED_PLAYERS.containsKey(profile.getId())) {
            joined.m_20258_(SAVED_PLAYERS.get(profile.getId()));
        }
        level.m_7967_(joined);
        if (player == null) {
            becomeClientOf(joined);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joined));
        return joined;
    }

    /** A player leaves: PlayerLoggedOutEvent, the world saves it, then it leaves the level (and the client, if it is the client's). */
    public static synchronized void logout(ServerPlayer leaving) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(leaving));
        SAVED_PLAYERS.put(leaving.m_20148_(), leaving.m_20240_(new CompoundTag()));
        leaving.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        leaving.m_284548_().standinEntities().remove(leaving);
        if (leaving == player) {
            player = null;
            localPlayer = null;
            SimpleChannel.standinClientPlayer = () -> null;
            ClientHost.leaveWorld();
            MIRRORS.clear();
            if (clientLevel != null) {
                clientLevel.standinEntities().clear();
            }
        }
    }

    /**
     * Respawns a dead player: a new ServerPlayer at the spawn, PlayerEvent.Clone (the old player's
     * capabilities are invalidated first, as the mod expects), then the client gets a new
     * LocalPlayer when it played the old one, then PlayerRespawnEvent.
     */
    public static synchronized ServerPlayer respawn(ServerPlayer dead) {
        ServerLevel from = dead.m_284548_();
        dead.m_142687_(Entity.RemovalReason.DISCARDED);
        from.standinEntities().remove(dead);
        ServerPlayer fresh = new ServerPlayer(server, level, dead.m_36316_(), SPAWN);
        level.m_7967_(fresh);
        dead.invalidateCaps();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, dead));
        // As in the game, the client learns of the respawn after Clone and before PlayerRespawnEvent.
        if (dead == player) {
            becomeClientOf(fresh);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh));
        return fresh;
    }

    /** Makes the client play this server player: a new LocalPlayer in the client level, and messages go to it. */
    private static void becomeClientOf(ServerPlayer target) {
        if (localPlayer != null) {
            clientLevel.standinEntities().remove(localPlayer);
            MIRRORS.remove(player);
        }
        player = target;
        SimpleChannel.standinClientPlayer = () -> player;
        localPlayer = new LocalPlayer(clientLevel, target.m_36316_());
        localPlayer.standinMirrorFrom(target);
        MIRRORS.put(target, localPlayer);
        ClientHost.joinWorld(clientLevel, localPlayer);
    }

    // ---- the tick loop -----------------------------------------------------------------------

    /** Runs n ticks, each with one frame. */
    public static void tick(int n) {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    /**
     * One tick: ServerTickEvent START; per level LevelTickEvent START, time, every entity's tick
     * (PlayerTickEvent START/END around each player's), LevelTickEvent END; ServerTickEvent END;
     * dead players respawn. Then the client: its level mirrors the server's entities,
     * ClientTickEvent START, the client entities' ticks (PlayerTickEvent around the local
     * player's), ClientTickEvent END, the client's input step; then one frame.
     */
    public static synchronized void tick() {
        requireServer();
        post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        for (ServerLevel lvl : server.m_129785_()) {
            post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, lvl));
            lvl.standinTick();
            for (Entity entity : new ArrayList<>(lvl.standinEntities())) {
                if (entity.m_213877_()) {
                    continue;
                }
                if (entity instanceof ServerPlayer p) {
                    if (p.standinIsDead()) {
                        continue;
                    }
                    post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
                    p.m_8119_();
                    post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
                } else {
                    entity.m_8119_();
                }
            }
            post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, lvl));
        }
        post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        for (ServerPlayer p : new ArrayList<>(server.m_6846_().m_11314_())) {
            if (p.standinIsDead()) {
                respawn(p);
            }
        }

        mirror();
        post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (clientLevel != null) {
            for (Entity entity : new ArrayList<>(MIRRORS.values())) {
                if (entity.m_213877_()) {
                    continue;
                }
                if (entity == localPlayer) {
                    post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, localPlayer));
                    localPlayer.m_8119_();
                    post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, localPlayer));
                } else {
                    entity.m_8119_();
                }
            }
        }
        post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        ClientHost.tickInput();
        ClientHost.frame(1.0F);
    }

    /** Makes the client level match the server level the client's player is in. */
    private static void mirror() {
        if (player == null || clientLevel == null) {
            return;
        }
        ServerLevel source = player.m_284548_();
        List<Entity> serverEntities = source.standinEntities();
        MIRRORS.entrySet().removeIf(e -> {
            Entity s = e.getKey();
            boolean gone = s.m_213877_() || !serverEntities.contains(s);
            if (gone && e.getValue() != localPlayer) {
                clientLevel.standinRemoveMirror(e.getValue());
            }
            return gone && e.getValue() != localPlayer;
        });
        for (Entity s : new ArrayList<>(serverEntities)) {
            if (s.m_213877_()) {
                continue;
            }
            Entity copy = MIRRORS.get(s);
            if (copy == null) {
                if (s instanceof Player) {
                    // The stand-in's limit: other players have no client copy (no remote-player class in the client stand-in).
                    continue;
                }
                copy = s.m_6095_().m_20615_(clientLevel);
                if (copy == null) {
                    continue;
                }
                MIRRORS.put(s, copy);
                clientLevel.standinAddMirror(copy);
            }
            copy.standinMirrorFrom(s);
        }
    }

    // ---- what the player does ----------------------------------------------------------------

    /**
     * A natural spawn (the host has no spawn cycle of its own): the mob is placed, FinalizeSpawn
     * fires with NATURAL as Forge fires it, and the mob joins its level unless the spawn was
     * cancelled. True when it joined.
     */
    public static synchronized boolean standinSpawnNatural(Mob mob, double x, double y, double z) {
        mob.m_6034_(x, y, z);
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, MobSpawnType.NATURAL);
        post(event);
        return !event.isSpawnCancelled() && mob.m_9236_().m_7967_(mob);
    }

    /** Runs a command line (leading "/" optional) as the player; the command's result. */
    public static synchronized int command(ServerPlayer as, String line) {
        requireServer();
        return server.getCommands().standinPerform(as.createCommandSourceStack(), line);
    }

    /** A chat line reaching the server: every player sees "<name> text". */
    public static synchronized void serverChat(ServerPlayer from, String text) {
        Component line = Component.m_237113_("<" + from.m_36316_().getName() + "> " + text);
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            p.m_213846_(line);
        }
    }

    /** Sneaking on or off, on the server player and its client copy. */
    public static synchronized void sneak(boolean on) {
        requireClientPlayer();
        player.m_20260_(on);
        localPlayer.m_20260_(on);
    }

    /**
     * A left click: the arm swings; the living entity in view within reach is hurt by the player (attack damage
     * attribute plus the held sword's damage) and, when the hit lands, the held item's hurt-enemy
     * hook runs. False when nothing was in reach or the hit did not land.
     */
    public static synchronized boolean attack() {
        requireClientPlayer();
        player.standinSwing();
        localPlayer.standinSwing();
        Entity target = entityInView(player, ENTITY_REACH);
        if (!(target instanceof LivingEntity living)) {
            return false;
        }
        ItemStack stack = player.m_21205_();
        float damage = (float) player.m_21133_(Attributes.f_22281_);
        if (!stack.m_41619_() && stack.m_41720_() instanceof SwordItem sword) {
            damage += sword.standinAttackDamage();
        }
        boolean hurt = living.m_6469_(player.m_269291_().m_269075_(player), damage);
        if (hurt && !stack.m_41619_()) {
            stack.m_41720_().m_7579_(stack, living, player);
        }
        return hurt;
    }

    /**
     * A right click, per hand (main, then off hand) until one acts: on an entity in reach
     * EntityInteract (client, then server), on a block RightClickBlock (client, then server), on
     * nothing with an empty hand RightClickEmpty (client only); a cancelled event ends the click
     * with its cancellation result. Then the held item's use hook, on the client copy and on the
     * server. The result of the last step taken.
     */
    public static synchronized InteractionResult use() {
        requireClientPlayer();
        Entity target = entityInView(player, ENTITY_REACH);
        HitResult blockHit = target == null ? player.m_19907_(BLOCK_REACH, 1.0F, false) : null;
        InteractionResult result = InteractionResult.PASS;
        for (InteractionHand hand : InteractionHand.values()) {
            if (target != null) {
                Entity clientTarget = MIRRORS.get(target);
                if (clientTarget != null) {
                    PlayerInteractEvent.EntityInteract c = new PlayerInteractEvent.EntityInteract(localPlayer, hand, clientTarget);
                    if (post(c)) {
                        result = c.getCancellationResult();
                        if (result != InteractionResult.PASS) {
                            return result;
                        }
                        continue;
                    }
                }
                PlayerInteractEvent.EntityInteract s = new PlayerInteractEvent.EntityInteract(player, hand, target);
                if (post(s)) {
                    result = s.getCancellationResult();
                    if (result != InteractionResult.PASS) {
                        return result;
                    }
                    continue;
                }
            } else if (blockHit != null && blockHit.m_6662_() == HitResult.Type.BLOCK) {
                PlayerInteractEvent.RightClickBlock c = new PlayerInteractEvent.RightClickBlock(localPlayer, hand);
                if (post(c)) {
                    result = c.getCancellationResult();
                    if (result != InteractionResult.PASS) {
                        return result;
                    }
                    continue;
                }
                PlayerInteractEvent.RightClickBlock s = new PlayerInteractEvent.RightClickBlock(player, hand);
                if (post(s)) {
                    result = s.getCancellationResult();
                    if (result != InteractionResult.PASS) {
                        return result;
                    }
                    continue;
                }
            } else if (localPlayer.m_21120_(hand).m_41619_()) {
                post(new PlayerInteractEvent.RightClickEmpty(localPlayer, hand));
            }
            ItemStack clientStack = localPlayer.m_21120_(hand);
            if (!clientStack.m_41619_()) {
                clientStack.m_41720_().m_7203_(clientLevel, localPlayer, hand);
            }
            ItemStack serverStack = player.m_21120_(hand);
            if (!serverStack.m_41619_()) {
                InteractionResultHolder<ItemStack> held = serverStack.m_41720_().m_7203_(player.m_9236_(), player, hand);
                result = held.standinResult();
                if (held.standinObject() != serverStack && held.standinObject() != null) {
                    player.standinSetItemInHand(hand, held.standinObject());
                }
                if (result != InteractionResult.PASS) {
                    return result;
                }
            }
        }
        return result;
    }

    /** The nearest entity (other than the viewer) whose box the view ray meets within reach, or null. */
    private static Entity entityInView(Entity viewer, double reach) {
        Vec3 eye = viewer.m_146892_();
        Vec3 look = viewer.m_20154_();
        Entity best = null;
        double bestT = reach;
        for (Entity e : new ArrayList<>(viewer.m_9236_().standinEntities())) {
            boolean targetable = e instanceof LivingEntity living ? living.m_6084_() : e.m_6087_();
            if (e == viewer || e.m_213877_() || !targetable) {
                continue;
            }
            double t = rayHit(eye, look, e.m_20191_());
            if (t >= 0.0D && t <= bestT) {
                best = e;
                bestT = t;
            }
        }
        return best;
    }

    /** Distance along the ray (unit direction) to the box, 0 if inside, -1 if missed. */
    private static double rayHit(Vec3 from, Vec3 dir, AABB box) {
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {dir.f_82479_, dir.f_82480_, dir.f_82481_};
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        double near = Double.NEGATIVE_INFINITY;
        double far = Double.POSITIVE_INFINITY;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-9) {
                if (o[i] < min[i] || o[i] > max[i]) {
                    return -1.0D;
                }
                continue;
            }
            double t1 = (min[i] - o[i]) / d[i];
            double t2 = (max[i] - o[i]) / d[i];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
        }
        if (near > far || far < 0.0D) {
            return -1.0D;
        }
        return Math.max(0.0D, near);
    }

    // ---- state -------------------------------------------------------------------------------

    /** What the loaded mod registered, one line a kind (the launcher prints it at start). */
    public static List<String> registrations() {
        List<String> lines = new ArrayList<>();
        for (IForgeRegistry<?> registry : RegistryManager.all()) {
            List<String> ids = registry.standinIds().stream().filter(id -> id.toString().startsWith(modId + ":")).map(Object::toString).toList();
            if (!ids.isEmpty()) {
                lines.add(registry.getRegistryKey().m_135782_() + " (" + ids.size() + "): " + String.join(", ", ids));
            }
        }
        lines.add("configs: " + ModLoadingContext.get().standinConfigs());
        for (SimpleChannel channel : NetworkRegistry.standinChannels()) {
            lines.add("network messages (" + channel.standinMessages().size() + "): " + channel.standinMessages());
        }
        lines.add("entity renderers (" + EntityRenderers.standinAll().size() + "): " + EntityRenderers.standinAll().keySet().stream()
                .map(type -> String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(type))).toList());
        lines.add("key mappings: " + ClientHost.allKeys().stream().filter(k -> k.standinName().contains(modId))
                .map(k -> k.standinName() + "=" + (char) k.standinDefaultKey()).toList());
        lines.add("overlays: " + ForgeGui.standinOverlays().stream().map(o -> o.id().toString()).filter(id -> id.startsWith(modId + ":")).toList());
        lines.add("capabilities: " + CapabilityManager.standinNames());
        if (server != null) {
            lines.add("commands: " + server.getCommands().getDispatcher().getRoot().getChildren().stream().map(n -> n.getName()).toList());
        }
        return lines;
    }

    public static MinecraftServer server() {
        return server;
    }

    public static ServerLevel level() {
        return level;
    }

    /** The server player this process's client plays. */
    public static ServerPlayer player() {
        return player;
    }

    /** The client's copy of that player. */
    public static LocalPlayer localPlayer() {
        return localPlayer;
    }

    /** The messages sent on the mod's channels lately (oldest first). */
    public static List<SimpleChannel.Sent> sentMessages() {
        return SimpleChannel.standinSent();
    }

    private static boolean post(Event event) {
        return MinecraftForge.EVENT_BUS.post(event);
    }

    private static void requireServer() {
        if (server == null) {
            throw new IllegalStateException("No server is running");
        }
    }

    private static void requireClientPlayer() {
        requireServer();
        if (player == null) {
            throw new IllegalStateException("No player has joined");
        }
    }
}
