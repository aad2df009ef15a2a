// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Who runs a command: the entity (null for the server), where, in which level, with which
 * permission level (the single-player owner has 4), and whether feedback is shown.
 */
public class CommandSourceStack {
    private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final MinecraftServer server;
    private final int permissionLevel;
    private final boolean silent;

    /** A source for an entity (or null for the server) at a position in a level. */
    public CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, int permissionLevel) {
        this(entity, position, level, level == null ? null : level.m_7654_(), permissionLevel, false);
    }

    private CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, MinecraftServer server,
                               int permissionLevel, boolean silent) {
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.silent = silent;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Vec3 getPosition() {
        return position;
    }

    /** A copy of this source whose feedback is not shown. */
    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(entity, position, level, server, permissionLevel, true);
    }

    /** A copy of this source with another permission level. */
    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(entity, position, this.level, server, level, silent);
    }

    /** hasPermission(level): whether this source's permission level is at least level. */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getEntity(): the entity running the command, or null for the server. */
    public Entity m_81373_() {
        return entity;
    }

    /** getPlayerOrException(): the running player; anything else fails the command. */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** sendSuccess(message, broadcast): shows the feedback to the source unless output is suppressed. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        if (!silent) show(message.get());
    }

    /** Shows an error to the source unless output is suppressed. */
    public void sendFailure(Component message) {
        if (!silent) show(Component.m_237113_(message.getString()).m_130940_(ChatFormatting.RED));
    }

    private void show(Component message) {
        if (entity instanceof ServerPlayer player) player.m_213846_(message);
        else LogUtils.getLogger().info("[command] {}", message.getString());
    }
}
