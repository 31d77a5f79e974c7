// Stand-in for the host (NeoForge 21.4): loads mods as FML does: mods.toml, the @Mod class, @EventBusSubscriber classes, configs, mod-bus registration events.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_DESC = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static boolean loaded;

    /** A class's FML annotations, read from its bytes so the class itself is never loaded here. */
    private static final class Scanned {
        String className;
        String modId;
        boolean subscriber;
        String subscriberModId = "";
        List<String> dists = new ArrayList<>();
        String bus = "GAME";
    }

    private ModLoader() {
    }

    /** Loads every mod on the class path for the given side; configs live in gameDir/config. */
    public static synchronized void load(Dist dist, Path gameDir) {
        if (loaded) throw new IllegalStateException("Mods are already loaded");
        loaded = true;
        FMLEnvironment.dist = dist;
        ClassLoader loader = ModLoader.class.getClassLoader();
        try {
            for (URL url : Collections.list(loader.getResources(MODS_TOML))) {
                List<String> modIds = readModIds(url);
                List<Scanned> classes = scanRoot(url);
                for (String modId : modIds) loadMod(modId, classes, dist, gameDir, loader);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void loadMod(String modId, List<Scanned> classes, Dist dist, Path gameDir, ClassLoader loader) {
        ModContainer container = new ModContainer(modId);
        // ModList holds only mods found through a mods.toml, so ids such as minecraft and neoforge
        // are absent from it, unlike NeoForge's list.
        ModList.get().add(container);
        IEventBus modBus = container.getEventBus();
        for (Scanned s : classes) {
            if (modId.equals(s.modId)) construct(s.className, modBus, container, loader);
        }
        for (Scanned s : classes) {
            if (!s.subscriber || !(s.subscriberModId.isEmpty() || s.subscriberModId.equals(modId))) continue;
            if (!s.dists.isEmpty() && !s.dists.contains(dist.name())) continue;
            Class<?> cls = classFor(s.className, loader);
            ("MOD".equals(s.bus) ? modBus : NeoForge.EVENT_BUS).register(cls);
        }
        // Every config type is loaded here, SERVER included, from gameDir/config right after
        // construction; NeoForge loads server configs per world from that world's serverconfig
        // folder when the world starts.
        for (ModConfig config : container.getConfigs()) config.load(gameDir.resolve("config"));
        // Only the attachment-type registry gets a RegisterEvent, and no setup events follow;
        // NeoForge posts RegisterEvent once for each registry and then the common and side setup
        // events.
        modBus.post(new RegisterEvent(NeoForgeRegistries.ATTACHMENT_TYPES));
        modBus.post(new RegisterPayloadHandlersEvent());
        if (dist == Dist.CLIENT) modBus.post(new RegisterKeyMappingsEvent(Minecraft.getInstance().options));
    }

    private static void construct(String className, IEventBus modBus, ModContainer container, ClassLoader loader) {
        try {
            // Only a public constructor taking exactly (IEventBus, ModContainer) is accepted;
            // NeoForge also accepts other combinations of IEventBus, ModContainer, FMLModContainer
            // and Dist.
            classFor(className, loader).getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Failed to construct mod " + container.getModId(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mod class " + className + " has no (IEventBus, ModContainer) constructor", e);
        }
    }

    private static Class<?> classFor(String name, ClassLoader loader) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> readModIds(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            Config toml = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            List<String> ids = new ArrayList<>();
            List<Config> mods = toml.get("mods");
            if (mods != null) for (Config m : mods) ids.add(m.get("modId"));
            return ids;
        }
    }

    /** Every class file below the root that holds the mods.toml (a directory or a jar). */
    private static List<Scanned> scanRoot(URL tomlUrl) throws IOException {
        String s = tomlUrl.toString();
        String rootUrl = s.substring(0, s.length() - MODS_TOML.length());
        List<Scanned> out = new ArrayList<>();
        if (rootUrl.startsWith("jar:")) {
            try (FileSystem fs = FileSystems.newFileSystem(URI.create(rootUrl.substring(0, rootUrl.length() - 1)), Map.of())) {
                scanDir(fs.getPath("/"), out);
            }
        } else {
            scanDir(Path.of(URI.create(rootUrl)), out);
        }
        return out;
    }

    private static void scanDir(Path root, List<Scanned> out) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (p.toString().endsWith(".class")) {
                    Scanned sc = scanClass(Files.readAllBytes(p));
                    if (sc.modId != null || sc.subscriber) out.add(sc);
                }
            }
        }
    }

    private static Scanned scanClass(byte[] bytes) {
        Scanned sc = new Scanned();
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                sc.className = name.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (MOD_DESC.equals(descriptor)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if ("value".equals(name)) sc.modId = (String) value;
                        }
                    };
                }
                if (!SUBSCRIBER_DESC.equals(descriptor)) return null;
                sc.subscriber = true;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if ("modid".equals(name)) sc.subscriberModId = (String) value;
                    }

                    @Override
                    public void visitEnum(String name, String descriptor, String value) {
                        if ("bus".equals(name)) sc.bus = value;
                    }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String n, String descriptor, String value) {
                                sc.dists.add(value);
                            }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return sc;
    }
}
