// Stand-in for GeckoLib 4: plain replacement so the mod runs without the library.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** An item animated by the library; its renderer comes through the item's client extensions. */
public interface GeoItem extends GeoAnimatable {
}
