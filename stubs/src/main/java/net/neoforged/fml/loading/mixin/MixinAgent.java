// Stand-in for the host (NeoForge's mod launcher): a java agent that weaves the mods' mixins into classes as they load.
package net.neoforged.fml.loading.mixin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {

    /** Packages never woven (JDK, Mixin itself, ASM, libraries, this agent). */
    private static final String[] SKIP = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/",
        "org/spongepowered/", "org/objectweb/", "com/google/", "com/electronwill/",
        "org/slf4j/", "org/apache/", "io/netty/", "org/junit/", "org/opentest4j/",
        "net/neoforged/fml/loading/mixin/",
    };

    private static final Pattern CONFIG = Pattern.compile("^config\\s*=\\s*\"([^\"]+)\"");

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) {
        try {
            System.setProperty("mixin.service", HostMixinService.class.getName());
            MixinBootstrap.init();
            for (String config : findMixinConfigs()) {
                if (ClassLoader.getSystemResource(config) == null) {
                    throw new IllegalStateException("Mixin config " + config + " named in neoforge.mods.toml is not on the class path");
                }
                Mixins.addConfiguration(config);
            }
            gotoPhase(MixinEnvironment.Phase.INIT);
            gotoPhase(MixinEnvironment.Phase.DEFAULT);
            IMixinTransformer weaver = ((HostMixinService) MixinService.getService()).createTransformer();
            instrumentation.addTransformer(new Weaver(weaver));
        } catch (Throwable t) {
            die("Mixin agent failed to start", t);
        }
    }

    /** Every [[mixins]] config="..." of every META-INF/neoforge.mods.toml on the class path. */
    static List<String> findMixinConfigs() throws Exception {
        List<String> configs = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                boolean inMixins = false;
                for (String line; (line = reader.readLine()) != null; ) {
                    line = line.strip();
                    if (line.startsWith("[")) {
                        inMixins = line.replace(" ", "").equals("[[mixins]]");
                    } else if (inMixins) {
                        Matcher m = CONFIG.matcher(line);
                        if (m.find() && !configs.contains(m.group(1))) {
                            configs.add(m.group(1));
                        }
                    }
                }
            }
        }
        return configs;
    }

    /** MixinEnvironment.gotoPhase is package-private; launchers call it reflectively. */
    private static void gotoPhase(MixinEnvironment.Phase phase) throws Exception {
        Method method = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        method.setAccessible(true);
        method.invoke(null, phase);
    }

    /** The JVM ignores exceptions thrown by transformers, so a weaving failure ends the JVM here. */
    static void die(String what, Throwable t) {
        System.err.println("[MixinAgent] " + what + ": " + t);
        t.printStackTrace();
        System.err.flush();
        Runtime.getRuntime().halt(1);
    }

    private static final class Weaver implements ClassFileTransformer {

        private final IMixinTransformer weaver;

        Weaver(IMixinTransformer weaver) {
            this.weaver = weaver;
        }

        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                ProtectionDomain domain, byte[] bytes) {
            if (loader == null || className == null || redefined != null || skipped(className)) {
                return null;
            }
            String name = className.replace('/', '.');
            try {
                byte[] out = weaver.transformClassBytes(name, name, bytes);
                return out == bytes ? null : out;
            } catch (Throwable t) {
                die("Mixin failed on class " + name, t);
                return null;
            }
        }

        private static boolean skipped(String className) {
            for (String prefix : SKIP) {
                if (className.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
    }
}
