/*
 * Server-to-client packet handlers call dispatch with a handler name and the packet. On the
 * client, invoke finds a public one-argument method of that name whose parameter accepts the
 * packet and calls it, and it logs rather than throws when nothing matches or the call fails.
 */
package com.example.examplemod.network;

import com.example.examplemod.Determinant;

import java.lang.reflect.Method;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * Dispatches packets to {@code com.example.examplemod.client.ClientCharaPacketHandlers} by reflection through
 * {@link DistExecutor}, so the client-only handler classes are never loaded on a dedicated server.
 */
public final class ClientPacketBridge {
    private ClientPacketBridge() {
    }

    public static void dispatch(String methodName, Object packet) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> invoke(methodName, packet));
    }

    private static void invoke(String methodName, Object packet) {
        try {
            Class<?> handlerClass = Class.forName("com.example.examplemod.client.ClientCharaPacketHandlers");
            for (Method method : handlerClass.getMethods()) {
                if (!method.getName().equals(methodName) || method.getParameterCount() != 1) {
                    continue;
                }
                Class<?>[] types = method.getParameterTypes();
                // Matching on parameter type lets overloads share a name, and the first method
                // that accepts the packet's class wins; getMethods returns methods in no fixed
                // order.
                if (!types[0].isAssignableFrom(packet.getClass())) {
                    continue;
                }
                method.invoke(null, packet);
                return;
            }
            Determinant.LOGGER.warn("No client packet handler {} for {}", methodName, packet.getClass().getName());
        } catch (Throwable throwable) {
            Determinant.LOGGER.error("Failed to dispatch client packet {}", methodName, throwable);
        }
    }
}
