// Stand-in for the host (NeoForge 21.4): one registered config file of a mod, loaded with night-config TOML.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;

public class ModConfig {

    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP;

        /** The part of the file name that names the type, e.g. "client" in "modid-client.toml". */
        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final Type type;
    private final IConfigSpec spec;
    private final String modId;
    private CommentedFileConfig file;

    public ModConfig(Type type, IConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public Type getType() {
        return type;
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return modId + "-" + type.extension() + ".toml";
    }

    /**
     * Reads {@code configDir/getFileName()} (if it exists), corrects it against the spec, writes the
     * result back (a missing file is written with the defaults) and binds the spec to it.
     */
    public synchronized void load(Path configDir) {
        Path path = configDir.resolve(getFileName());
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not create config directory " + configDir, e);
        }
        CommentedFileConfig loaded = CommentedFileConfig.builder(path, TomlFormat.instance())
                .sync()
                .preserveInsertionOrder()
                .onFileNotFound(FileNotFoundAction.READ_NOTHING)
                .build();
        try {
            loaded.load();
        } catch (ParsingException e) {
            loaded.close();
            throw new IllegalStateException("Failed to parse config file " + path, e);
        }
        spec.correct(loaded);
        loaded.save();
        if (file != null) {
            file.close();
        }
        file = loaded;
        // No ModConfigEvent.Loading is posted and the file is not watched, so edits made while
        // running are not picked up; NeoForge posts that event and reloads files that change.
        spec.acceptConfig(loaded);
    }
}
