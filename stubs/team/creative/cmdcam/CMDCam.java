// Stand-in for CMDCam: plain replacement so the mod's camera paths run without that mod.
package team.creative.cmdcam;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * Registers the server camera command "cam-server" and keeps, in static maps, every camera path
 * (its points and settings) and what each player is playing. Nothing moves a camera.
 *
 * Forms: stop @s; remove P; create P; get P mode M | follow @s | inter I | smooth_start B |
 * add X Y Z YAW PITCH ROLL FOV; add P X Y Z YAW PITCH ROLL FOV; start @s|NAME P MODE TIME LOOPS
 * (TIME like 500ms, 2s or 40t). Players are keyed by name (@s: the source's player).
 */
public final class CMDCam {
    /** One camera path. Each point is {x, y, z, yaw, pitch, roll, fov}. */
    public static final class CamPath {
        public final List<double[]> points = new ArrayList<>();
        public String mode = "default";
        public String interpolation = "default";
        /** Name of the player the camera follows, or null. */
        public String follow;
        public boolean smoothStart;
    }

    /** A path playing for a player: how, and for how long. */
    public record Playback(String path, String mode, long durationMs, int loops) {
    }

    /** Every path, by name. */
    public static final Map<String, CamPath> PATHS = new LinkedHashMap<>();
    /** What each player is playing, by player name; a stopped player has no entry. */
    public static final Map<String, Playback> PLAYING = new LinkedHashMap<>();

    private static boolean initialized;

    private CMDCam() {
    }

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        MinecraftForge.EVENT_BUS.addListener(CMDCam::onRegisterCommands);
    }

    /** Picks the player a command acts on. */
    private interface Target {
        String of(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException;
    }

    private static void onRegisterCommands(RegisterCommandsEvent event) {
        Target self = ctx -> ctx.getSource().m_81375_().m_36316_().getName();
        Target named = ctx -> StringArgumentType.getString(ctx, "player");
        event.getDispatcher().register(Commands.m_82127_("cam-server")
            .then(Commands.m_82127_("stop")
                .then(Commands.m_82127_("@s").executes(ctx -> stop(self.of(ctx)))))
            .then(Commands.m_82127_("remove")
                .then(word("path").executes(ctx -> PATHS.remove(path(ctx)) != null ? 1 : 0)))
            .then(Commands.m_82127_("create")
                .then(word("path").executes(ctx -> {
                    PATHS.put(path(ctx), new CamPath());
                    return 1;
                })))
            .then(Commands.m_82127_("get")
                .then(word("path")
                    .then(Commands.m_82127_("mode").then(word("value").executes(ctx -> {
                        existing(ctx).mode = value(ctx);
                        return 1;
                    })))
                    .then(Commands.m_82127_("follow").then(Commands.m_82127_("@s").executes(ctx -> {
                        existing(ctx).follow = self.of(ctx);
                        return 1;
                    })))
                    .then(Commands.m_82127_("inter").then(word("value").executes(ctx -> {
                        existing(ctx).interpolation = value(ctx);
                        return 1;
                    })))
                    .then(Commands.m_82127_("smooth_start").then(word("value").executes(ctx -> {
                        existing(ctx).smoothStart = Boolean.parseBoolean(value(ctx));
                        return 1;
                    })))
                    .then(Commands.m_82127_("add").then(point(CMDCam::addPoint)))))
            .then(Commands.m_82127_("add")
                .then(word("path").then(point(CMDCam::addPoint))))
            .then(Commands.m_82127_("start")
                .then(Commands.m_82127_("@s").then(startArgs(self)))
                .then(word("player").then(startArgs(named)))));
    }

    private static RequiredArgumentBuilder<CommandSourceStack, String> word(String name) {
        return Commands.m_82129_(name, StringArgumentType.word());
    }

    private static String path(CommandContext<CommandSourceStack> ctx) {
        return StringArgumentType.getString(ctx, "path");
    }

    private static String value(CommandContext<CommandSourceStack> ctx) {
        return StringArgumentType.getString(ctx, "value");
    }

    private static CamPath existing(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CamPath path = PATHS.get(path(ctx));
        if (path == null) {
            throw new CommandSyntaxException("Camera path not found: " + path(ctx));
        }
        return path;
    }

    /** X Y Z YAW PITCH ROLL FOV, each a number, then runs the command. */
    private static ArgumentBuilder<CommandSourceStack, ?> point(Command<CommandSourceStack> run) {
        return word("x").then(word("y").then(word("z").then(word("yaw").then(word("pitch")
            .then(word("roll").then(word("fov").executes(run)))))));
    }

    private static int addPoint(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CamPath path = existing(ctx);
        double[] point = new double[7];
        String[] names = {"x", "y", "z", "yaw", "pitch", "roll", "fov"};
        for (int i = 0; i < names.length; i++) {
            point[i] = number(StringArgumentType.getString(ctx, names[i]));
        }
        path.points.add(point);
        return path.points.size();
    }

    /** PATH MODE TIME LOOPS for the target player. */
    private static ArgumentBuilder<CommandSourceStack, ?> startArgs(Target target) {
        return word("path").then(word("mode").then(word("time")
            .then(Commands.m_82129_("loops", IntegerArgumentType.integer(-1, Integer.MAX_VALUE))
                .executes(ctx -> {
                    String name = path(ctx);
                    CamPath path = existing(ctx);
                    if (path.points.isEmpty()) {
                        throw new CommandSyntaxException("Camera path has no points: " + name);
                    }
                    long ms = duration(StringArgumentType.getString(ctx, "time"));
                    int loops = IntegerArgumentType.getInteger(ctx, "loops");
                    PLAYING.put(target.of(ctx), new Playback(name, StringArgumentType.getString(ctx, "mode"), ms, loops));
                    return 1;
                }))));
    }

    private static int stop(String player) {
        return PLAYING.remove(player) != null ? 1 : 0;
    }

    private static double number(String text) throws CommandSyntaxException {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected a number: " + text);
        }
    }

    /** "500ms", "2s", "40t" (ticks of 50 ms) or a plain number of milliseconds. */
    private static long duration(String text) throws CommandSyntaxException {
        long unit = 1;
        String number = text;
        if (text.endsWith("ms")) {
            number = text.substring(0, text.length() - 2);
        } else if (text.endsWith("s")) {
            unit = 1000;
            number = text.substring(0, text.length() - 1);
        } else if (text.endsWith("t")) {
            unit = 50;
            number = text.substring(0, text.length() - 1);
        }
        return Math.round(number(number) * unit);
    }
}
