// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Subclassed anonymously so that its type argument names the capability's type. */
public abstract class CapabilityToken<T> {
    /** The binary name of the type argument. */
    String getType() {
        Type sup = getClass().getGenericSuperclass();
        Type arg = ((ParameterizedType) sup).getActualTypeArguments()[0];
        if (arg instanceof ParameterizedType p) {
            arg = p.getRawType();
        }
        return ((Class<?>) arg).getName();
    }
}
