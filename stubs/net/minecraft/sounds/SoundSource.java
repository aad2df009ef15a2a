// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.sounds;

/** The volume category a sound plays in. */
public enum SoundSource { WEATHER, BLOCKS, PLAYERS, AMBIENT }
