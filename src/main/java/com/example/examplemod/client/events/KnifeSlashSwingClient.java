package com.example.examplemod.client.events;

import com.example.examplemod.Determinant;
import com.example.examplemod.entity.KnifeSlashVfxEntity;
import com.example.examplemod.registry.ModEntities;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only: when the local player starts a swing while holding REAL_KNIFE,
 * spawn a slash VFX entity in front of them.
 */
@Mod.EventBusSubscriber(modid = "determinant", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KnifeSlashSwingClient {
    /**
     * Previous tick's swing flag. A slash spawns only when it goes from false to true, so one held
     * swing gives one slash, not one per tick.
     */
    private static boolean wasSwinging = false;

    // Client-only local IDs, started high to stay clear of server-assigned IDs
    private static final AtomicInteger LOCAL_ID = new AtomicInteger(2_000_000);

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // Client ticks fire in both START and END phases. Handling only END runs this once per
        // tick.
        if (e.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return;

        // Only do this when holding your Real Knife
        if (player.m_21205_().m_41720_() != Determinant.REAL_KNIFE.get()) {
            // Kept current even without the knife, so switching to the knife mid-swing does not
            // count as a new swing start.
            wasSwinging = player.f_20911_;
            return;
        }

        // Detect swing start (fires once)
        boolean isSwingingNow = player.f_20911_;
        if (isSwingingNow && !wasSwinging) {
            spawnHugeSlash(player);
        }
        wasSwinging = isSwingingNow;
    }

    private static void spawnHugeSlash(Player player) {
        // The VFX entity is built with a ClientLevel, so nothing spawns for any other kind of
        // level.
        if (!(player.m_9236_() instanceof ClientLevel cl)) return;

        // Place slash slightly in front of player and slightly above center
        Vec3 forward = player.m_20154_();
        // 3 blocks along forward from the m_146892_ position, then 0.25 up.
        Vec3 base = player.m_146892_().m_82549_(forward.m_82490_(3.0D)).m_82520_(0.0D, 0.25D, 0.0D);

        // Slight random roll to make repeated slashes feel distinct
        float roll = (player.m_217043_().m_188501_() * 360.0f);

        float scale = 0.2f;

        KnifeSlashVfxEntity slash = new KnifeSlashVfxEntity(
                ModEntities.KNIFE_SLASH_VFX.get(),
                cl,
                base.f_82479_, base.f_82480_, base.f_82481_,
                roll,
                scale
        );

        // Assign a client-only ID to avoid conflicts with server entities
        int id = LOCAL_ID.getAndIncrement();
        // Set before insertion so the entity's own id matches the key it is added under.
        slash.m_20234_(id);

        // Force add to client world via reflection
        boolean added = forceAddToClientLevel(cl, id, slash);

        // Force renderer resolution (diagnostics)
        EntityRenderer<? super KnifeSlashVfxEntity> renderer =
                Minecraft.m_91087_().m_91290_().m_114382_(slash);

        System.out.println("[Determinant] forceAdd=" + added
                + " id=" + slash.m_19879_()
                + " uuid=" + slash.m_20148_()
                + " renderer=" + renderer.getClass().getName());
    }

    /**
     * Injects the entity into the client level entity registry using reflection.
     *
     * Tries:
     *  1) ClientLevel#addEntity(int, Entity)
     *  2) ClientLevel#putNonPlayerEntity(int, Entity)
     *  3) any ClientLevel method taking (int, Entity), for runtimes without readable names
     */
    private static boolean forceAddToClientLevel(ClientLevel level, int id, Entity entity) {
        // 1) Try "addEntity(int, Entity)"
        try {
            Method m = ClientLevel.class.getDeclaredMethod("addEntity", int.class, Entity.class);
            m.setAccessible(true);
            // The first attempt that completes without throwing wins. Any failure, including one
            // thrown by the target method itself, falls through to the next attempt.
            m.invoke(level, id, entity);
            return true;
        } catch (Throwable ignored) {}

        // 2) Try "putNonPlayerEntity(int, Entity)"
        try {
            Method m = ClientLevel.class.getDeclaredMethod("putNonPlayerEntity", int.class, Entity.class);
            m.setAccessible(true);
            m.invoke(level, id, entity);
            return true;
        } catch (Throwable ignored) {}

        // 3) Runtime without readable names: look the method up by its (int, Entity) signature
        if (KnifeSlashClientAdd.addBySignature(level, id, entity)) return true;

        // 4) No method found: report and give up
        System.out.println("[Determinant] ERROR: Could not find ClientLevel add method (addEntity / putNonPlayerEntity).");
        // The entity is then never added to the level. The caller still logs it with
        // forceAdd=false.
        return false;
    }
}
