// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundSource (not the real class).
package net.minecraft.sounds;

/** Sound categories. */
public enum SoundSource {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE
}
