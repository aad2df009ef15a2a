// Stand-in host: loads the mod the way the mod loader would, without the game.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** Builds the mod bus, constructs the @Mod class and registers its @Mod.EventBusSubscriber classes. */
final class ModLoader {
    private ModLoader() {
    }

    /** The loaded mod: its id, its bus and its instance. */
    record LoadedMod(String modId, IEventBus modBus, Object instance) {
    }

    static LoadedMod construct(Class<?> modClass, IEventBus forgeBus) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) {
            throw new IllegalArgumentException(modClass.getName() + " is not annotated @Mod");
        }
        String modId = mod.value();
        ModList.get().standinAdd(modId);
        IEventBus modBus = new EventBus("mod:" + modId);
        FMLJavaModLoadingContext.standinSet(modBus);
        Object instance;
        try {
            instance = modClass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
        for (Class<?> c : subscriberClasses(modClass)) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (!sub.modid().isEmpty() && !sub.modid().equals(modId)) {
                continue;
            }
            // The stand-in plays client and server at once, so classes for either side are registered.
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : forgeBus).register(c);
        }
        return new LoadedMod(modId, modBus, instance);
    }

    /** Every class under the mod class's package that carries @Mod.EventBusSubscriber, by name. */
    private static List<Class<?>> subscriberClasses(Class<?> modClass) {
        List<Class<?>> out = new ArrayList<>();
        // Only the mod class's package and its subpackages are searched here, while FML finds
        // @Mod.EventBusSubscriber classes anywhere in the mod file through its annotation scan, so
        // a subscriber class in another package of the mod is never registered by this stub.
        for (String name : classNames(modClass)) {
            Class<?> c;
            try {
                c = Class.forName(name, false, modClass.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            if (c.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
                out.add(c);
            }
        }
        return out;
    }

    /** Names of the .class files under the mod class's package in its code source (folder or jar), sorted. */
    private static List<String> classNames(Class<?> modClass) {
        String pkgPath = modClass.getPackageName().replace('.', '/');
        List<String> names = new ArrayList<>();
        Path source;
        try {
            source = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        try {
            if (Files.isDirectory(source)) {
                Path root = source.resolve(pkgPath);
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                        String rel = source.relativize(p).toString().replace('\\', '/');
                        names.add(rel.substring(0, rel.length() - ".class".length()).replace('/', '.'));
                    });
                }
            } else {
                try (JarFile jar = new JarFile(source.toFile())) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String n = entries.nextElement().getName();
                        if (n.startsWith(pkgPath + "/") && n.endsWith(".class")) {
                            names.add(n.substring(0, n.length() - ".class".length()).replace('/', '.'));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        names.removeIf(n -> n.endsWith("module-info") || n.endsWith("package-info"));
        names.sort(null);
        return names;
    }
}
