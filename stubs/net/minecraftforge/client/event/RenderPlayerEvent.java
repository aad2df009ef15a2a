// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/** Fired around drawing a player, with the renderer (and so the model) it is drawn with. */
public abstract class RenderPlayerEvent extends Event {
    private final Player player;
    private final PlayerRenderer renderer;

    protected RenderPlayerEvent(Player player, PlayerRenderer renderer) {
        this.player = player;
        this.renderer = renderer;
    }

    public Player getEntity() {
        return player;
    }

    public PlayerRenderer getRenderer() {
        return renderer;
    }

    /** Before the player is drawn; cancelling skips it. */
    public static class Pre extends RenderPlayerEvent {
        public Pre(Player player, PlayerRenderer renderer) {
            super(player, renderer);
        }
    }

    /** After the player was drawn. */
    public static class Post extends RenderPlayerEvent {
        public Post(Player player, PlayerRenderer renderer) {
            super(player, renderer);
        }
    }
}
