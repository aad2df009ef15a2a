/*
 * Defines two custom render types that are built once during class initialisation and returned by
 * static getters. The class extends RenderType so its static initialisers can use the inherited
 * CompositeState builder and the state fields without qualification.
 */
package com.example.examplemod.client.fx;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

/**
 * Chara-local render types for additive energy and local distortion quads.
 */
public final class LocalCharaRenderTypes extends RenderType {
    /**
     * Both types share the same format, the QUADS mode, a buffer of 256, the false/true flags and
     * the same state chain. They differ only in the argument passed to m_110685_.
     */
    private static final RenderType ENERGY_ADDITIVE = net.minecraft.client.renderer.RenderType.m_173215_(
        "determinant_chara_energy_additive",
        DefaultVertexFormat.f_85815_,
        VertexFormat.Mode.QUADS,
        256,
        false,
        true,
        CompositeState.m_110628_()
            .m_173292_(f_173104_)
            .m_110685_(f_110135_)
            .m_110661_(f_110110_)
            .m_110671_(f_110153_)
            .m_110687_(f_110115_)
            .m_110691_(false)
    );

    private static final RenderType LOCAL_DISTORTION = net.minecraft.client.renderer.RenderType.m_173215_(
        "determinant_chara_local_distortion",
        DefaultVertexFormat.f_85815_,
        VertexFormat.Mode.QUADS,
        256,
        false,
        true,
        CompositeState.m_110628_()
            .m_173292_(f_173104_)
            .m_110685_(f_110139_)
            .m_110661_(f_110110_)
            .m_110671_(f_110153_)
            .m_110687_(f_110115_)
            .m_110691_(false)
    );

    /**
     * Only forwards to the superclass; callers get instances through the two static getters.
     */
    private LocalCharaRenderTypes(
        String name,
        VertexFormat format,
        VertexFormat.Mode mode,
        int buffer,
        boolean translucent,
        boolean outline,
        Runnable start,
        Runnable end
    ) {
        super(name, format, mode, buffer, translucent, outline, start, end);
    }

    public static RenderType energyAdditive() {
        return ENERGY_ADDITIVE;
    }

    public static RenderType localDistortion() {
        return LOCAL_DISTORTION;
    }
}
