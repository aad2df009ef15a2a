/*
 * Declares the mod's sound events under the "determinant" namespace. The static fields queue their
 * suppliers on one deferred register through the private register(String) helper. The public
 * register(IEventBus) overload then attaches the register to a bus so Forge creates the SoundEvent
 * objects during registration.
 */
package com.example.examplemod.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Sound-event registry.
 */
public final class ModSounds {
    /**
     * The class holds only static registry fields, so the constructor is private to block
     * instances.
     */
    private ModSounds() {
    }

    /**
     * Static fields initialize in source order, so SOUNDS must stay above every field that calls
     * register(String). Moved below them, it would still be null when those calls run.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "determinant");

    public static final RegistryObject<SoundEvent> SPECIAL_HELL_CHARGE = register("special_hell_charge");
    public static final RegistryObject<SoundEvent> SPECIAL_HELL_AMBIENCE = register("special_hell_ambience");
    public static final RegistryObject<SoundEvent> SPECIAL_HELL_EXPLOSION = register("special_hell_explosion");
    /**
     * The dot is kept as written, giving the id "determinant:talk.beep", and any lookup by
     * location must use this dotted form.
     */
    public static final RegistryObject<SoundEvent> TALK_BEEP = register("talk.beep");

    public static final RegistryObject<SoundEvent> DEATH_REFUSAL_THEME =
            register("death_refusal_theme");

    public static final RegistryObject<SoundEvent> MOB_QUESTION_PRIMARY =
            register("mob_question_primary");
    public static final RegistryObject<SoundEvent> MOB_QUESTION_REALITY_BEND =
            register("mob_question_reality_bend");

    public static final RegistryObject<SoundEvent> MOB_DEBRIS_ORBIT_LOOP =
            register("mob_debris_orbit_loop");
    public static final RegistryObject<SoundEvent> MOB_PSYCHIC_IMPLOSION =
            register("mob_psychic_implosion");
    public static final RegistryObject<SoundEvent> MOB_TELEKINETIC_GRAB =
            register("mob_telekinetic_grab");
    public static final RegistryObject<SoundEvent> MOB_REALITY_DIMMING =
            register("mob_reality_dimming");
    public static final RegistryObject<SoundEvent> MOB_PSYCHIC_SHOCKWAVE =
            register("mob_psychic_shockwave");
    public static final RegistryObject<SoundEvent> MOB_PERCEPTUAL_DAMPENING =
            register("mob_perceptual_dampening");

    /**
     * Queues a supplier that builds a SoundEvent from the namespaced location when Forge registers
     * sounds. It returns the RegistryObject that will hold it; a repeated id would register the
     * same key twice.
     */
    private static RegistryObject<SoundEvent> register(String id) {
        return SOUNDS.register(id, () -> SoundEvent.m_262824_(new ResourceLocation("determinant", id)));
    }

    /**
     * This overload shares its name with the private helper and is told apart only by its
     * IEventBus parameter. It must run before sound registration for any field above to be filled.
     */
    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }
}
