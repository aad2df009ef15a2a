/*
 * Emits an expanding red dust-particle sphere on the server, tracked per UUID key in a static map.
 * start records a sphere at a center and fires an initial burst, and a second start with the same
 * key replaces the running sphere. Each later tick call with that key grows the radius with a
 * cubic ease-out from 1.5 to 280 over 44 ticks. Each such call draws three nested shells and drops
 * the map entry once the lifetime is over.
 */
package com.example.examplemod.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class ShockwaveSphereFX {
	private ShockwaveSphereFX() {}

	private static DustParticleOptions red(float size) {
		// Size is clamped to 0.25 through 3.5, so any float passed in yields a valid particle
		// size.
		return new DustParticleOptions(new Vector3f(1.0F, 0.05F, 0.05F), Mth.m_14036_(size, 0.25F, 3.5F));
	}

	private static final Map<UUID, Sphere> ACTIVE = new HashMap<>();

	public static void start(ServerLevel level, UUID key, Vec3 center) {
		ACTIVE.put(key, new Sphere(center));
		// small initial burst
		level.m_8767_(red(3.5F), center.f_82479_, center.f_82480_, center.f_82481_, 24, 0.18, 0.18, 0.18, 0.0);
	}

	public static void tick(ServerLevel level, UUID key) {
		Sphere s = ACTIVE.get(key);
		if (s == null) return;
		if (s.tickAndRender(level)) {
			ACTIVE.remove(key);
		}
	}

	private static final class Sphere {
		private final Vec3 c;
		private int age = 0;
		private static final int LIFE_TICKS = 44;
		private static final float START_R = 1.5F;
		private static final float END_R = 280.0F;

		Sphere(Vec3 c) {
			this.c = c;
		}

		boolean tickAndRender(ServerLevel level) {
			age++;
			float t = age / (float) LIFE_TICKS;
			// Ages 1 through 43 draw a frame, and age 44 returns true before drawing so the entry
			// is removed.
			if (t >= 1.0F) return true;

			// At t = 0.5 eased is 0.875, giving a radius of about 1.5 + 0.875 × 278.5 ≈ 245, so
			// most of the growth happens early.
			float eased = 1.0F - (float) Math.pow(1.0F - t, 3.0);
			float r = Mth.m_14179_(eased, START_R, END_R);

			// De-densify sphere over time:
			// - thickness thins
			// - particle size shrinks
			// - particles per ring reduces
			float particleSize = Mth.m_14179_(t, 3.2F, 0.35F);
			int basePoints = (int) Mth.m_14179_(t, 220.0F, 55.0F);
			float thickness = Mth.m_14179_(t, 5.5F, 1.2F);
			int shells = 3;

			for (int s = 0; s < shells; s++) {
				// Shells step inward by a third of the thickness, so at t near 0 with thickness
				// 5.5 they sit at r, r − 1.83 and r − 3.67.
				float rr = r - (s * (thickness / shells));
				renderSphereShell(level, rr, basePoints, particleSize);
			}

			return false;
		}

		private void renderSphereShell(ServerLevel level, float radius, int points, float size) {
			int rings = 8;
			for (int j = 0; j < rings; j++) {
				// v spans −1 to 1 across the 8 rings, so the first and last rings are the poles
				// where ringR is 0 and all their points land on one spot.
				float v = (float) j / (float) (rings - 1) * 2.0F - 1.0F;
				float yOff = v * radius;
				float ringR = Mth.m_14116_(Math.max(0.0F, 1.0F - (v * v))) * radius;
				// Point counts scale from 35% at the poles to 100% at the equator, so with 220
				// base points a pole ring gets 77 and the rings at v = ±1/7 get 199.
				int ringPoints = Math.max(18, (int) (points * (0.35F + 0.65F * (1.0F - Math.abs(v)))));
				for (int i = 0; i < ringPoints; i++) {
					double a = (Math.PI * 2.0) * ((double) i / ringPoints);
					double px = c.f_82479_ + Math.cos(a) * ringR;
					double py = c.f_82480_ + yOff;
					double pz = c.f_82481_ + Math.sin(a) * ringR;
					level.m_8767_(red(size), px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
				}
			}
		}
	}
}
