// Stand-in for the host (NeoForge 21.4): the contract between a config spec and the ModConfig that loads its file.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

/**
 * A description of a config file's entries that {@link ModConfig} can check a file against and
 * then bind to it.
 */
public interface IConfigSpec {

    /**
     * Brings {@code config} in line with this spec: keeps valid values, resets missing, mistyped or
     * out-of-range ones to their defaults, drops unknown keys and sets the spec's comments.
     */
    void correct(CommentedConfig config);

    /** Binds the spec to a loaded (and already corrected) file, so values read from and write to it. */
    void acceptConfig(CommentedFileConfig config);
}
