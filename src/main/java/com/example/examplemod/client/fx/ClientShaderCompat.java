package com.example.examplemod.client.fx;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.ModList;

/**
 * Visual multipliers for Chara effects that change when a shader pack may be active.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientShaderCompat {
    /**
     * Null means not yet checked. The first call reads ModList, and the result is reused
     * afterwards.
     */
    private static Boolean oculusLoaded;

    private ClientShaderCompat() {
    }

    public static boolean isOculusLoaded() {
        if (oculusLoaded == null) {
            oculusLoaded = ModList.get().isLoaded("oculus");
        }
        return oculusLoaded.booleanValue();
    }

    public static boolean isShaderPackActive() {
        // Oculus presence is treated as shader-pack presence.
        return isOculusLoaded();
    }

    /**
     * With Oculus loaded, glow drops to 0.78. Without it, glow is boosted to 1.08.
     */
    public static float shaderGlowMultiplier() {
        return isShaderPackActive() ? 0.78F : 1.08F;
    }

    public static float shellAlphaMultiplier() {
        return isShaderPackActive() ? 0.72F : 1.0F;
    }

    /**
     * With Oculus loaded, distortion drops to 0.66; otherwise it is 1.08.
     */
    public static float distortionStrengthMultiplier() {
        return isShaderPackActive() ? 0.66F : 1.08F;
    }
}
