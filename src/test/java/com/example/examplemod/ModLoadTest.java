/*
 * Checks in one pass what loading the mod registered and what a new player's first login shows,
 * using the player that GameTest joined and ticked before the test body. Item, tab, channel,
 * registry, overlay, command and key-mapping checks each compare against fixed names or counts, so
 * adding or removing any of them means changing the numbers here.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.client.gui.CharacterSelectScreen;
import com.example.examplemod.common.item.RealKnifeItem;
import com.example.examplemod.network.ModNetworking;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.client.ClientHost;

class ModLoadTest extends GameTest {
    @Test
    void loadingRegistersTheModAndLoginOpensTheSelectScreen() {
        // The registered entry must be the mod's own item class, not merely some item under that
        // name.
        assertInstanceOf(RealKnifeItem.class, ForgeRegistries.ITEMS.getValue(new ResourceLocation("determinant", "real_knife")));
        assertEquals("determinant:main", Determinant.MAIN_TAB.getId().toString());

        // The map is keyed by message index, so the entries at 0 and 27 fix the registration order
        // as well as the total of 29; inserting a message earlier shifts both.
        Map<Integer, String> messages = ModNetworking.CHANNEL.standinMessages();
        assertEquals(29, messages.size());
        assertEquals("ImpactFXS2CPacket", messages.get(0));
        assertEquals("CharaDevExplosionC2SPacket", messages.get(27));

        List<String> lines = Host.registrations();
        assertTrue(lines.contains("configs: [COMMON]"), lines.toString());
        // Only the prefix with the bracketed count is matched, because the rest of each line lists
        // the entries.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("minecraft:entity_type (9)")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("minecraft:sound_event (13)")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("entity renderers (9)")), lines.toString());
        assertTrue(lines.contains("overlays: [determinant:impact_flash, determinant:mob_percent, determinant:mob_presence, determinant:mob_transform]"), lines.toString());
        // All three names must appear on the same commands line.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("commands:") && l.contains("det") && l.contains("mob_percent") && l.contains("mob_quality")));
        // Only keys in the mod's namespace are counted, so vanilla key mappings do not change the
        // total of 7.
        assertEquals(7, ClientHost.allKeys().stream().filter(k -> k.standinName().startsWith("key.determinant.")).count());

        // Nothing chosen yet: the state reached the client and the select screen is open.
        assertInstanceOf(CharacterSelectScreen.class, Minecraft.m_91087_().f_91080_);
        // The text is read only after 100 more ticks, although the screen was already open above.
        Host.tick(100);
        String screen = ClientHost.screenText();
        assertTrue(screen.contains("DETERMINANT") && screen.contains("Choose who answers.") && screen.contains("CHARA") && screen.contains("MOB"), screen);
    }
}
