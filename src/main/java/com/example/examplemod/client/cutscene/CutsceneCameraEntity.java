/*
 * Camera anchor entity. The constructor sets the flags that make it passive, and
 * createClientCamera inserts it into the loaded client level through KnifeSlashClientAdd.forceAdd
 * under the entity's own id. Each tick clears motion and fall state again before the base tick
 * runs. The overrides report it as invisible and not pickable, refuse rendering at any distance,
 * and keep no extra data.
 */
package com.example.examplemod.client.cutscene;

import com.example.examplemod.client.events.KnifeSlashClientAdd;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Invisible, non-collidable "camera anchor" entity.
 */
public class CutsceneCameraEntity extends Entity {

    public CutsceneCameraEntity(Level level) {
        // Uses an existing vanilla entity type instead of a registered type of its own.
        super(EntityType.f_147036_, level);
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_6842_(true);
        this.m_20331_(true);
    }

    /**
     * Create a client-side camera entity and add it to the current level.
     * Returns null when no level is loaded.
     */
    public static CutsceneCameraEntity createClientCamera() {
        Level lvl = Minecraft.m_91087_().f_91073_;
        if (lvl == null) return null;

        CutsceneCameraEntity cam = new CutsceneCameraEntity(lvl);
        // It is added on this client only, so the server never knows of it.
        KnifeSlashClientAdd.forceAdd((ClientLevel) lvl, cam.m_19879_(), cam);
        return cam;
    }

    @Override
    public void m_8119_() {
        // Keep it still
        this.m_20334_(0, 0, 0);
        this.m_20242_(true);
        this.f_19794_ = true;
        this.f_19789_ = 0;

        super.m_8119_();
    }

    @Override
    public boolean m_6783_(double dist) {
        // Returns false for every distance, so it is never drawn.
        return false;
    }

    @Override
    public boolean m_20145_() {
        return true;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    protected void m_8097_() { }

    @Override
    protected void m_7378_(CompoundTag tag) { }

    @Override
    protected void m_7380_(CompoundTag tag) { }
}
