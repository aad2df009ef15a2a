// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity.ai.attributes;

/** The stats the mod reads and sets. */
public final class Attributes {
    private Attributes() {
    }

    /** MAX_HEALTH: the most health the entity can have. */
    public static final Attribute f_22276_ = new Attribute("max_health", 20.0D, 1.0D, 1024.0D);
    /** MOVEMENT_SPEED: ground speed. */
    public static final Attribute f_22279_ = new Attribute("movement_speed", 0.1D, 0.0D, 1024.0D);
    /** ATTACK_DAMAGE: melee damage. */
    public static final Attribute f_22281_ = new Attribute("attack_damage", 1.0D, 0.0D, 2048.0D);
    /** LUCK: the luck stat. */
    public static final Attribute f_22286_ = new Attribute("luck", 0.0D, -1024.0D, 1024.0D);
}
