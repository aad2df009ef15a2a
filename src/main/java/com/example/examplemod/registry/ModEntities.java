/*
 * Declares the mod's nine entity types in the "determinant" namespace and queues them on one
 * deferred register. Each field hands Forge a supplier that runs the builder chain only when the
 * entity registry is populated, not when this class loads. The register(IEventBus) method attaches
 * the queue to the mod event bus, and until that happens and the registry event fires, none of the
 * RegistryObject fields holds a value. Every entry uses MobCategory.MISC.
 */
package com.example.examplemod.registry;

import com.example.examplemod.entity.GrabAnchorEntity;
import com.example.examplemod.entity.KnifeActorEntity;
import com.example.examplemod.entity.KnifeSlashVfxEntity;
import com.example.examplemod.entity.RiftSeamEntity;
import com.example.examplemod.entity.SpecialHellZoneEntity;
import com.example.examplemod.entity.VoidRingEntity;
import com.example.examplemod.entity.vfx.DeathRefusalVfxEntity;
import com.example.examplemod.mob.entity.MobDebrisEntity;
import com.example.examplemod.mob.entity.MobMacroChunkEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Entity-type registry for the mod's zone, manifestation, VFX and debris entities.
 */
public class ModEntities {
    /**
     * Entries queued here are created only after register(IEventBus) attaches this register to a
     * bus. The namespace "determinant" is repeated in every ResourceLocation below, so changing it
     * here means changing those too, or the final builder argument will no longer match the
     * registered id.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "determinant");

    /**
     * Until Forge runs this supplier during registration, SPECIAL_HELL_ZONE holds no EntityType,
     * so code that reads it must run after registration. The string passed to the last builder
     * call is the full namespaced id, here "determinant:special_hell_zone", built from the same
     * path as the registration key.
     */
    public static final RegistryObject<EntityType<SpecialHellZoneEntity>> SPECIAL_HELL_ZONE =
            ENTITY_TYPES.register("special_hell_zone", () ->
                    EntityType.Builder.<SpecialHellZoneEntity>m_20704_(SpecialHellZoneEntity::new, MobCategory.MISC)
                            .m_20699_(16F, 1F)
                            .m_20702_(128)
                            .m_20717_(1)
                            .m_20712_(new ResourceLocation("determinant", "special_hell_zone").toString()));

    /**
     * Same pattern as above. The registration key "rift_seam" and the ResourceLocation path must
     * stay identical, because a typo in either gives two different strings for one entity type.
     */
    public static final RegistryObject<EntityType<RiftSeamEntity>> RIFT_SEAM =
            ENTITY_TYPES.register("rift_seam", () ->
                    EntityType.Builder.<RiftSeamEntity>m_20704_(RiftSeamEntity::new, MobCategory.MISC)
                            .m_20699_(0.1F, 0.1F)
                            .m_20702_(128)
                            .m_20717_(1)
                            .m_20712_(new ResourceLocation("determinant", "rift_seam").toString()));

    public static final RegistryObject<EntityType<VoidRingEntity>> VOID_RING =
            ENTITY_TYPES.register("void_ring", () ->
                    EntityType.Builder.<VoidRingEntity>m_20704_(VoidRingEntity::new, MobCategory.MISC)
                            .m_20699_(0.1F, 0.1F)
                            .m_20702_(128)
                            .m_20717_(1)
                            .m_20712_(new ResourceLocation("determinant", "void_ring").toString()));

    /**
     * The construction reference KnifeActorEntity::new is what the registered type uses to create
     * instances. Its class must therefore offer a constructor that fits that reference.
     */
    public static final RegistryObject<EntityType<KnifeActorEntity>> KNIFE_ACTOR =
            ENTITY_TYPES.register("knife_actor", () ->
                    EntityType.Builder.<KnifeActorEntity>m_20704_(KnifeActorEntity::new, MobCategory.MISC)
                            .m_20699_(1.0F, 1.0F)
                            .m_20702_(64)
                            .m_20717_(1)
                            .m_20712_(new ResourceLocation("determinant", "knife_actor").toString()));

    public static final RegistryObject<EntityType<GrabAnchorEntity>> GRAB_ANCHOR =
            ENTITY_TYPES.register("grab_anchor", () ->
                    EntityType.Builder.<GrabAnchorEntity>m_20704_(GrabAnchorEntity::new, MobCategory.MISC)
                            .m_20699_(0.1F, 0.1F)
                            .m_20702_(64)
                            .m_20717_(1)
                            .m_20712_(new ResourceLocation("determinant", "grab_anchor").toString()));

    public static final RegistryObject<EntityType<KnifeSlashVfxEntity>> KNIFE_SLASH_VFX =
            ENTITY_TYPES.register("knife_slash_vfx", () ->
                    EntityType.Builder.<KnifeSlashVfxEntity>m_20704_(KnifeSlashVfxEntity::new, MobCategory.MISC)
                            .m_20699_(1.5F, 1.5F)
                            .m_20702_(128)
                            .m_20717_(1)
                            .m_20712_(new ResourceLocation("determinant", "knife_slash_vfx").toString()));

    public static final RegistryObject<EntityType<DeathRefusalVfxEntity>> DEATH_REFUSAL_VFX =
            ENTITY_TYPES.register("death_refusal_vfx", () ->
                    EntityType.Builder.<DeathRefusalVfxEntity>m_20704_(DeathRefusalVfxEntity::new, MobCategory.MISC)
                            .m_20699_(0.1F, 0.1F)
                            .m_20702_(128)
                            .m_20717_(1)
                            .m_20712_(new ResourceLocation("determinant", "death_refusal_vfx").toString()));

    /**
     * The entity classes for MOB_DEBRIS and MOB_MACRO_CHUNK come from the mob.entity package but
     * register through this same deferred register and namespace. They are the only two entries
     * whose integer argument exceeds 128 (320 and 640).
     */
    public static final RegistryObject<EntityType<MobDebrisEntity>> MOB_DEBRIS =
            ENTITY_TYPES.register("mob_debris", () ->
                    EntityType.Builder.<MobDebrisEntity>m_20704_(MobDebrisEntity::new, MobCategory.MISC)
                            .m_20699_(0.98F, 0.98F)
                            .m_20702_(320)
                            .m_20717_(1)
                            .m_20712_(new ResourceLocation("determinant", "mob_debris").toString()));

    public static final RegistryObject<EntityType<MobMacroChunkEntity>> MOB_MACRO_CHUNK =
            ENTITY_TYPES.register("mob_macro_chunk", () ->
                    EntityType.Builder.<MobMacroChunkEntity>m_20704_(MobMacroChunkEntity::new, MobCategory.MISC)
                            .m_20699_(2.5F, 2.5F)
                            .m_20702_(640)
                            .m_20717_(1)
                            .m_20712_(new ResourceLocation("determinant", "mob_macro_chunk").toString()));

    /**
     * Call this once with the mod event bus, before registry events fire. If it is skipped, none
     * of the nine types is registered and every RegistryObject above stays empty.
     */
    public static void register(IEventBus modEventBus) {
        ENTITY_TYPES.register(modEventBus);
    }
}
