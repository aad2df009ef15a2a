// Stand-in host: the start command; runs the mod with one player and reads actions from standard input.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import standin.client.ClientHost;

/**
 * Starts the game with the mod (default com.example.examplemod.Determinant, or the class named by
 * the first argument), lets one player join the flat world, then reads lines:
 * /COMMAND, chat TEXT, key NAME, hold NAME TICKS, click X Y, attack, use, sneak on|off, tick N,
 * relog (the player logs out and joins again), screen,
 * quit. Log lines go to standard output.
 */
public final class Launcher {
    private static final PrintStream OUT = System.out;

    /** How many action-bar and chat lines of the player were already printed by "screen". */
    private static ServerPlayer shownFor;
    private static int shownActionBar;
    private static int shownChat;

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        // Before any logger exists: SLF4J's simple binding writes to standard output.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        String modClass = args.length > 0 ? args[0] : "com.example.examplemod.Determinant";
        Host.loadMod(Class.forName(modClass));
        Host.startServer();
        for (String registered : Host.registrations()) {
            OUT.println(registered);
        }
        ServerPlayer joined = Host.join("Player");
        OUT.println("Joined as " + joined.m_36316_().getName() + " at " + joined.m_20183_().m_123344_());
        Host.tick();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            try {
                run(line);
            } catch (RuntimeException e) {
                OUT.println("! " + line + " failed: " + e);
                e.printStackTrace(OUT);
            }
            OUT.flush();
        }
        Host.stopServer();
        OUT.println("Stopped");
        OUT.flush();
    }

    /** Runs one input line. */
    static void run(String line) throws IOException {
        if (line.startsWith("/")) {
            int result = Host.command(Host.player(), line);
            OUT.println("> " + line + " -> " + result);
            return;
        }
        int space = line.indexOf(' ');
        String word = space < 0 ? line : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1).strip();
        switch (word) {
            case "chat" -> ClientHost.chat(rest);
            case "key" -> {
                if (!ClientHost.pressKey(rest)) {
                    OUT.println("! nothing took key " + rest);
                }
            }
            case "hold" -> {
                String[] parts = rest.split("\\s+");
                ClientHost.holdKey(parts[0], Integer.parseInt(parts[1]));
            }
            case "click" -> {
                String[] parts = rest.split("\\s+");
                if (!ClientHost.click(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]))) {
                    OUT.println("! nothing took the click");
                }
            }
            case "attack" -> OUT.println("attack: " + (Host.attack() ? "hit" : "no hit"));
            case "use" -> OUT.println("use: " + Host.use());
            case "sneak" -> Host.sneak(rest.equals("on"));
            case "tick" -> Host.tick(rest.isEmpty() ? 1 : Integer.parseInt(rest));
            case "relog" -> {
                String name = Host.player().m_36316_().getName();
                Host.logout(Host.player());
                OUT.println("Joined again as " + Host.join(name).m_36316_().getName());
            }
            case "screen" -> printScreen();
            default -> OUT.println("! unknown line: " + line);
        }
    }

    /** The text drawn in the last frame and the open screen, then the action bar and chat lines since the last "screen". */
    private static void printScreen() {
        OUT.println("--- screen ---");
        OUT.println(ClientHost.screenText());
        ServerPlayer p = Host.player();
        if (p == null) {
            return;
        }
        if (p != shownFor) {
            shownFor = p;
            shownActionBar = 0;
            shownChat = 0;
        }
        List<Component> bar = p.standinActionBar();
        for (int i = shownActionBar; i < bar.size(); i++) {
            OUT.println("action bar: " + bar.get(i).getString());
        }
        shownActionBar = bar.size();
        List<Component> chat = p.standinChat();
        for (int i = shownChat; i < chat.size(); i++) {
            OUT.println("chat: " + chat.get(i).getString());
        }
        shownChat = chat.size();
        OUT.println("--------------");
    }
}
