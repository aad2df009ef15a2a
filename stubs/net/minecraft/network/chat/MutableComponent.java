// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

/** A component whose formatting can be added to. */
public class MutableComponent implements Component {
    private final String text;
    private final boolean translatable;
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(String text, boolean translatable) {
        this.text = text == null ? "" : text;
        this.translatable = translatable;
    }

    @Override
    public String getString() {
        return text;
    }

    /** Whether the text is a translation key. */
    public boolean isTranslatable() {
        return translatable;
    }

    /** The formats applied, in order. */
    public List<ChatFormatting> formats() {
        return List.copyOf(formats);
    }

    /** withStyle(format): adds a colour or style to this component and returns it. */
    public MutableComponent m_130940_(ChatFormatting format) {
        formats.add(format);
        return this;
    }

    /** withStyle(formats...): adds each colour or style to this component and returns it. */
    public MutableComponent m_130944_(ChatFormatting... more) {
        for (ChatFormatting f : more) m_130940_(f);
        return this;
    }

    @Override
    public String toString() {
        return text;
    }
}
