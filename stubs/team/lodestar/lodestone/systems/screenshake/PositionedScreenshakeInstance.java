// Stand-in for Lodestone: plain replacement so the mod runs without the library.
package team.lodestar.lodestone.systems.screenshake;

import net.minecraft.world.phys.Vec3;

/** A shake felt around a point: full strength up to falloffStart, none beyond falloffEnd blocks. */
public class PositionedScreenshakeInstance extends ScreenshakeInstance {
    public final Vec3 position;
    public final float falloffStart;
    public final float falloffEnd;

    public PositionedScreenshakeInstance(int duration, Vec3 position, float falloffStart, float falloffEnd) {
        super(duration);
        this.position = position;
        this.falloffStart = falloffStart;
        this.falloffEnd = falloffEnd;
    }
}
