// Stand-in for Lodestone: plain replacement so the mod runs without the library.
package team.lodestar.lodestone.registry.common.particle;

import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryManager;
import net.minecraftforge.registries.RegistryObject;

/** The library's particle types; only their ids matter here. */
public final class LodestoneParticleRegistry {
    private static final DeferredRegister<Object> PARTICLES =
            DeferredRegister.create(RegistryManager.<Object>named("minecraft:particle_type"), "lodestone");

    public static final RegistryObject<Object> SPARK_PARTICLE = PARTICLES.register("spark", Object::new);
    public static final RegistryObject<Object> WISP_PARTICLE = PARTICLES.register("wisp", Object::new);

    private LodestoneParticleRegistry() {
    }
}
