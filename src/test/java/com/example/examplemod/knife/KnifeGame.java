package com.example.examplemod.knife;

import com.example.examplemod.GameTest;
import com.example.examplemod.common.combat.PlayerLVHandler;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import standin.Host;
import standin.client.ClientHost;

/** A Chara player at a given LV with the Real Knife in hand, and what the tests read back. */
abstract class KnifeGame extends GameTest {
    static final String CD = "real_knife_ability_cd";
    static final String STREAK = "det_real_knife_killstreak";

    /** Chooses Chara on the select screen, takes the LV through the mod's handler, then /give and hotbar key 2. */
    void charaWithKnife(int lv) {
        charaAt(lv);
        Host.command(player, "/give @s determinant:real_knife");
        ClientHost.pressKey("2");
        Host.tick(1);
    }

    void charaAt(int lv) {
        ClientHost.click(280, 240);
        Host.tick(2);
        PlayerLVHandler.setLV(player, lv);
    }

    <T extends Entity> T summon(String id, String where, Class<T> type) {
        Host.command(player, "/summon " + id + " " + where);
        List<Entity> all = Host.level().standinEntities();
        return type.cast(all.get(all.size() - 1));
    }

    <T extends Entity> List<T> all(Class<T> type) {
        return Host.level().standinEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    <T> List<T> sent(Class<T> type) {
        return Host.sentMessages().stream().map(s -> s.message()).filter(type::isInstance).map(type::cast).toList();
    }

    List<String> actionBar() {
        return player.standinActionBar().stream().map(Component::getString).toList();
    }

    String lastActionBar() {
        List<String> bar = actionBar();
        return bar.isEmpty() ? "" : bar.get(bar.size() - 1);
    }

    CompoundTag data() {
        return player.getPersistentData();
    }

    long now() {
        return Host.level().m_46467_();
    }
}
