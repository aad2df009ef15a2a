// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client;

/** A named key binding with a default key. Presses from the host count as clicks; holds keep it down. */
public class KeyMapping {
    private final String name;
    private final int defaultKey;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int defaultKey, String category) {
        this.name = name;
        this.defaultKey = defaultKey;
    }

    /** consumeClick(): takes one pending press; false when none is left. */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** isDown(): whether the key is held now. */
    public boolean m_90857_() {
        return down;
    }

    /** setDown(down): holds or releases the key. */
    public void m_7249_(boolean down) {
        this.down = down;
    }

    /** Plain host step: one press (a pending click, and the key goes down). */
    public void standinPress() {
        clickCount++;
        down = true;
    }

    /** Plain host helper: the mapping's name, e.g. "key.determinant.open_stats". */
    public String standinName() {
        return name;
    }

    /** Plain host helper: the default key code (GLFW). */
    public int standinDefaultKey() {
        return defaultKey;
    }

    @Override
    public String toString() {
        return name;
    }
}
