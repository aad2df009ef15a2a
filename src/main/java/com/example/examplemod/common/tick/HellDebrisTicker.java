/*
 * Ages and sinks debris block displays in each server level at the END of every level tick. Every
 * BlockDisplay tagged with DEBRIS_TAG reads a remaining life and a per-tick sink distance from its
 * persistent data. While life is positive, life is decremented and the entity is moved down by the
 * sink distance. Displays whose life has run out are gathered during the scan and removed only
 * after it.
 */
package com.example.examplemod.common.tick;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class HellDebrisTicker {

	private static final String DEBRIS_TAG = "determinant_hell_debris";
	private static final String DEBRIS_LIFE = "determinant_debris_life";
	private static final String DEBRIS_SINK = "determinant_debris_sink";

	@SubscribeEvent
	public static void onLevelTick(TickEvent.LevelTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		if (!(event.level instanceof ServerLevel sl)) return;

		// Removal waits for a second loop so entities are not discarded while the level's entity
		// collection is still being iterated.
		List<Entity> expired = new ArrayList<>();
		for (Entity e : sl.m_142646_().m_142273_()) {
			if (e instanceof Display.BlockDisplay bd && bd.m_19880_().contains(DEBRIS_TAG)) {
				int life = bd.getPersistentData().m_128451_(DEBRIS_LIFE);
				double sink = bd.getPersistentData().m_128459_(DEBRIS_SINK);
				
				// Life 1 sinks once and drops to 0, then the display is removed on the following
				// tick without moving again.
				if (life <= 0) {
					expired.add(bd);
					continue;
				}
				
				bd.getPersistentData().m_128405_(DEBRIS_LIFE, life - 1);
				
				// Медленное погружение
				bd.m_6034_(bd.m_20185_(), bd.m_20186_() - sink, bd.m_20189_());
			}
		}
		for (Entity e : expired) {
			e.m_146870_();
		}
	}
}
