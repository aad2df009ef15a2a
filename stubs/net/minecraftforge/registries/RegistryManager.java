// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Stand-in: every registry by name, in the order they were made (the order the host fires them). */
public final class RegistryManager {
    private static final Map<ResourceLocation, IForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();
    private static final ResourceLocation ROOT = new ResourceLocation("root");

    private RegistryManager() {
    }

    /** The registry with this name, made empty on first request. */
    @SuppressWarnings("unchecked")
    public static synchronized <V> IForgeRegistry<V> named(String name) {
        ResourceLocation id = new ResourceLocation(name);
        return (IForgeRegistry<V>) REGISTRIES.computeIfAbsent(id, k -> new Plain<V>(new ResourceKey<>(ROOT, k)));
    }

    /** The registry a registry key names. */
    public static <V> IForgeRegistry<V> byKey(ResourceKey<? extends IForgeRegistry<V>> key) {
        return named(key.m_135782_().toString());
    }

    /**
     * Stand-in: where a registry looks up an id it does not hold (the vanilla entries the stand-in
     * makes on first ask); what the lookup finds is registered under that id.
     */
    public static <V> void standinSetFallback(IForgeRegistry<V> registry, Function<ResourceLocation, ? extends V> fallback) {
        ((Plain<V>) registry).fallback = fallback;
    }

    public static synchronized List<IForgeRegistry<?>> all() {
        return new ArrayList<>(REGISTRIES.values());
    }

    /** A plain map-backed registry. */
    private static final class Plain<V> implements IForgeRegistry<V> {
        private final ResourceKey<IForgeRegistry<V>> key;
        private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
        private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
        private Function<ResourceLocation, ? extends V> fallback = id -> null;

        Plain(ResourceKey<IForgeRegistry<V>> key) {
            this.key = key;
        }

        @Override
        public ResourceKey<IForgeRegistry<V>> getRegistryKey() {
            return key;
        }

        @Override
        public synchronized void register(ResourceLocation id, V value) {
            if (byId.containsKey(id)) {
                throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
            }
            byId.put(id, value);
            byValue.put(value, id);
        }

        @Override
        public synchronized V getValue(ResourceLocation id) {
            V value = byId.get(id);
            if (value == null) {
                value = fallback.apply(id);
                if (value != null) {
                    register(id, value);
                }
            }
            return value;
        }

        @Override
        public synchronized ResourceLocation getKey(V value) {
            return byValue.get(value);
        }

        @Override
        public synchronized Set<ResourceLocation> standinIds() {
            return new LinkedHashSet<>(byId.keySet());
        }
    }
}
