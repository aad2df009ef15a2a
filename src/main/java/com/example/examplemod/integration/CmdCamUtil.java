/*
 * Drives an external cinematic camera only through its "cam-server" chat commands, which are sent
 * through the server's Brigadier dispatcher. playOrbit builds a per-player camera path of eight
 * keyframes on a 30-degree arc around the player's eyes, each keyframe aimed back at the eyes, and
 * then starts playback. stop halts playback and deletes the path. ACTIVE_PATH is the state the two
 * methods share: playOrbit records the path name in it, and stop removes the name. Every command
 * goes through execOk, and failures there are logged rather than thrown.
 */
package com.example.examplemod.integration;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class CmdCamUtil {
    private static final Logger LOGGER = LogManager.getLogger("Determinant-CMDCam");
    /**
     * Player UUID to the path name created for that player; a concurrent map, so lookups and
     * removals from different threads do not corrupt it.
     */
    private static final Map<UUID, String> ACTIVE_PATH = new ConcurrentHashMap<>();
    /**
     * Static flags, so each warning is logged at most once while the server process runs.
     */
    private static volatile boolean warnedMissingCamServer = false;
    private static volatile boolean warnedCamSyntax = false;

    private CmdCamUtil() {}

    public static boolean playOrbit(MinecraftServer server,
                                     ServerPlayer player,
                                     int durationMs,
                                     double radius,
                                     double baseHeightAboveEyes,
                                     double fovDeg,
                                     int _blinkTicksIgnored) {
        if (server == null || player == null) return false;
        if (!hasCamServerCommand(server)) {
            if (!warnedMissingCamServer) {
                warnedMissingCamServer = true;
                LOGGER.warn("CMDCam not loaded: '/cam-server' command not found (cinematic camera disabled for this session).");
            }
            return false;
        }

        // Permission level 4 lets the cam commands run whatever the player's own rights are, and
        // suppressed output keeps their feedback out of the player's chat.
        CommandSourceStack src = player.createCommandSourceStack().withSuppressedOutput().withPermission(4);

        // Example: a UUID beginning 123e4567-e89b gives "det_orbit_123e4567e89b", the first 12 hex
        // digits with the dashes dropped.
        String pathName = "det_orbit_" + player.m_20148_().toString().replace("-", "").substring(0, 12);
        ACTIVE_PATH.put(player.m_20148_(), pathName);

        // Stop and remove may fail when nothing is playing or no old path exists, so their results
        // are ignored; only a failed create aborts.
        execOk(server, src, "cam-server stop @s");
        execOk(server, src, "cam-server remove " + pathName);

        if (!execOk(server, src, "cam-server create " + pathName)) return false;
        execOk(server, src, "cam-server get " + pathName + " mode outside");
        execOk(server, src, "cam-server get " + pathName + " follow @s");
        execOk(server, src, "cam-server get " + pathName + " inter hermite");
        execOk(server, src, "cam-server get " + pathName + " smooth_start true");

        Vec3 eye = player.m_20182_().m_82520_(0.0, player.m_20192_(), 0.0);
        Vec3 lookDir = player.m_20154_();
        // The look vector is flattened onto the horizontal plane; when the player looks straight
        // up or down it is near zero, so +Z is used instead.
        Vec3 startFwd = new Vec3(lookDir.f_82479_, 0.0, lookDir.f_82481_);
        if (startFwd.m_82556_() < 1e-6) startFwd = new Vec3(0, 0, 1);
        startFwd = startFwd.m_82541_();

        final double arcMax = Math.toRadians(30.0);
        final int points = 8;
        int ok = 0;

        for (int i = 0; i < points; i++) {
            // t runs from 0 to 1 over the eight points (i / 7).
            double t = (double) i / (double) (points - 1);
            // Smoothstep easing along the arc
            double s = t * t * (3 - 2 * t);
            // Example: i = 1 gives t ≈ 0.143, s ≈ 0.055 and about 1.7 degrees, while i = 7 gives
            // the full 30 degrees, so the keyframes bunch near both ends of the arc.
            double ang = arcMax * s;

            Vec3 dir = rotateY(startFwd, ang);
            // The camera sits radius blocks out from the eyes along the rotated direction, raised
            // by the requested height plus 0.60.
            Vec3 camPos = eye.m_82549_(dir.m_82490_(radius)).m_82520_(0.0, baseHeightAboveEyes + 0.60, 0.0);
            LookAngles la = lookAt(camPos.f_82479_, camPos.f_82480_, camPos.f_82481_, eye.f_82479_, eye.f_82480_, eye.f_82481_);

            // Locale.ROOT keeps '.' as the decimal separator whatever the server's locale, so the
            // numbers stay readable to the command parser.
            String cmdAdd = String.format(Locale.ROOT, "cam-server add %s %.5f %.5f %.5f %.2f %.2f %.2f %.2f",
                    pathName, camPos.f_82479_, camPos.f_82480_, camPos.f_82481_, Mth.m_14177_(la.yaw), Mth.m_14036_(la.pitch, -89.9f, 89.9f), 0.0, fovDeg);

            if (execOk(server, src, cmdAdd)) {
                ok++;
                continue;
            }
            // Second syntax, tried only when the plain "add" form fails.
            String cmdGetAdd = String.format(Locale.ROOT, "cam-server get %s add %.5f %.5f %.5f %.2f %.2f %.2f %.2f",
                    pathName, camPos.f_82479_, camPos.f_82480_, camPos.f_82481_, Mth.m_14177_(la.yaw), Mth.m_14036_(la.pitch, -89.9f, 89.9f), 0.0, fovDeg);
            if (execOk(server, src, cmdGetAdd)) ok++;
        }

        LOGGER.info("CMDCam orbit points added: {}/{}", ok, points);

        // Durations under 250 ms are raised to 250, so 100 becomes "250ms".
        String time = Math.max(250, durationMs) + "ms";
        // Try alternative argument orders for the start command
        boolean started = execOk(server, src, "cam-server start @s " + pathName + " outside " + time + " 0");
        // Each later form runs only when the ones before it failed; the last form names the player
        // instead of using @s.
        if (!started) started = execOk(server, src, "cam-server start " + pathName + " @s " + time + " 0");
        if (!started) started = execOk(server, src, "cam-server start " + player.m_36316_().getName() + " " + pathName + " outside " + time + " 0");

        LOGGER.info("cam-server start ok={}", started);
        return started;
    }

    /**
     * Sends stop even when no path is recorded; the path is removed only when playOrbit stored a
     * name for this player.
     */
    public static void stop(MinecraftServer server, ServerPlayer player) {
        if (server == null || player == null) return;
        if (!hasCamServerCommand(server)) return;
        CommandSourceStack src = player.createCommandSourceStack().withSuppressedOutput().withPermission(4);
        execOk(server, src, "cam-server stop @s");
        String pathName = ACTIVE_PATH.remove(player.m_20148_());
        if (pathName != null && !pathName.isEmpty()) {
            execOk(server, src, "cam-server remove " + pathName);
        }
    }


    /**
     * Rotates in the XZ plane and drops y; for example, (0, 0, 1) turned by 30 degrees becomes
     * (-0.5, 0, 0.866).
     */
    private static Vec3 rotateY(Vec3 v, double rad) {
        double cos = Math.cos(rad), sin = Math.sin(rad);
        double x = v.f_82479_ * cos - v.f_82481_ * sin;
        double z = v.f_82479_ * sin + v.f_82481_ * cos;
        return new Vec3(x, 0.0, z);
    }

    /**
     * The camera mod is treated as present exactly when a root literal "cam-server" is registered
     * with the dispatcher.
     */
    private static boolean hasCamServerCommand(MinecraftServer server) {
        return server.getCommands().getDispatcher().getRoot().getChild("cam-server") != null;
    }

    /**
     * Counts a command as successful when parsing and executing throw nothing; the integer result
     * of execute is not checked. Brigadier reports parse errors when execute runs, so they land in
     * the first catch.
     */
    private static boolean execOk(MinecraftServer server, CommandSourceStack src, String cmd) {
        CommandDispatcher<CommandSourceStack> disp = server.getCommands().getDispatcher();
        try {
            ParseResults<CommandSourceStack> parsed = disp.parse(cmd, src);
            disp.execute(parsed);
            return true;
        } catch (CommandSyntaxException e) {
            if (!warnedCamSyntax) {
                warnedCamSyntax = true;
                LOGGER.warn("CMDCam optional command failed parse/run (further syntax issues suppressed this session): {} — {}", cmd, e.getMessage());
            }
            return false;
        } catch (Throwable t) {
            LOGGER.error("Unexpected error executing CMDCam command: {}", cmd, t);
            return false;
        }
    }

    private static LookAngles lookAt(double camX, double camY, double camZ, double targetX, double targetY, double targetZ) {
        double dx = targetX - camX;
        double dy = targetY - camY;
        double dz = targetZ - camZ;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // atan2 measures the angle from +X, so subtracting 90 gives yaw 0 for a target straight
        // along +Z; for example, dx = 0 and dz = 1 give 90 - 90 = 0.
        float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90f;
        // The sign is flipped so a target below the camera gives a positive pitch: 1 block down
        // over 1 block gives 45.
        float pitch = (float) -(Math.atan2(dy, horiz) * 180.0 / Math.PI);
        return new LookAngles(yaw, pitch);
    }

    private record LookAngles(float yaw, float pitch) {}
}
