// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.DimensionDataStorage (not the real class).
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * A dimension's saved data, one cached instance per name. Files are {@code <dataDir>/<name>.dat} holding the SNBT text
 * of {@code {data:{...}, DataVersion:3465}} (the stand-in writes text, not gzip NBT).
 */
public class DimensionDataStorage {
    private final File dataDir;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(File dataDir) {
        this.dataDir = dataDir;
    }

    /** computeIfAbsent: the cached instance, else loaded from disk, else created (not dirty). */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        CompoundTag stored = readFile(name);
        // DataVersion is ignored here, while the real storage upgrades older data through the data
        // fixer before loading.
        T data = stored != null ? load.apply(stored.m_128469_("data")) : create.get();
        cache.put(name, data);
        return data;
    }

    private CompoundTag readFile(String name) {
        File file = fileFor(name);
        if (!file.isFile()) return null;
        try {
            return TagParser.m_129359_(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.err.println("Could not load saved data " + name + ": " + e);
            return null;
        }
    }

    /** Extra: writes every dirty entry to its file and clears the dirty flags. */
    public void saveAll() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            SavedData data = entry.getValue();
            if (!data.isDirty()) continue;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            root.m_128365_("DataVersion", IntTag.valueOf(3465));
            try {
                Files.createDirectories(dataDir.toPath());
                Files.writeString(fileFor(entry.getKey()).toPath(), root.toString(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        }
    }

    /** Extra: the data folder. */
    public File getDataDir() { return dataDir; }

    /** Extra: the file of a named entry. */
    public File fileFor(String name) { return new File(dataDir, name + ".dat"); }
}
