package com.brarilin.missions.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Writes a file so that a crash mid-write never leaves it half written: the text goes to a
 * temporary file in the same folder, which then replaces the target. The previous target is
 * kept beside it as {@code <name>.bak}.
 */
public final class AtomicFileUtil {
    private AtomicFileUtil() {}

    public static boolean atomicWrite(File target, String content) {
        Path path = target.toPath();
        Path dir = path.toAbsolutePath().getParent();
        Path tmp = null;
        try {
            // The temporary file goes in the target's own folder so the final move stays on one
            // file system, which an atomic move needs.
            tmp = Files.createTempFile(dir, target.getName(), ".tmp");
            Files.writeString(tmp, content, StandardCharsets.UTF_8);
            if (Files.exists(path)) {
                // Copy, not move, so the old target stays in place until the new file replaces it.
                // An older backup is overwritten.
                Files.copy(path, dir.resolve(target.getName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
            }
            try {
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                // If the file system refuses an atomic move, a plain replacing move still swaps
                // the file, but without the crash guarantee.
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            System.err.println("[MissionSystem] Could not write " + target + ": " + e);
            if (tmp != null) {
                // A failed cleanup is ignored so the caller still gets false.
                try { Files.deleteIfExists(tmp); } catch (IOException ignored) { }
            }
            return false;
        }
    }
}
