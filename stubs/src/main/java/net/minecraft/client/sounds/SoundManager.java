// Stand-in for the host (Minecraft 1.21.4): plays nothing, records each sound asked for.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
    public final List<PlayedSound> played = new ArrayList<>();

    public void play(PlayedSound sound) {
        // Only records the request; the real manager plays the sound.
        played.add(sound);
    }

    public record PlayedSound(SoundEvent sound, SoundSource source, float volume, float pitch, double x, double y, double z) {
    }
}
