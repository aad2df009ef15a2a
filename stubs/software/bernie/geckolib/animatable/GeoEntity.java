// Stand-in for GeckoLib 4: plain replacement so the mod runs without the library.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** An entity animated by the library. */
public interface GeoEntity extends GeoAnimatable {
}
