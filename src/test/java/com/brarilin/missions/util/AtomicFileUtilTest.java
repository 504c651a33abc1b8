/*
 * Tests AtomicFileUtil.atomicWrite in a JUnit temporary folder: a second write must leave the new
 * text in the target, the first text in a .bak sibling and no other file, and a target under a
 * regular file must yield false.
 */
package com.brarilin.missions.util;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class AtomicFileUtilTest {

    @Test
    void secondWriteKeepsThePreviousFileAsBak(@TempDir Path dir) throws Exception {
        File target = dir.resolve("data.json").toFile();
        assertTrue(AtomicFileUtil.atomicWrite(target, "one"));
        assertTrue(AtomicFileUtil.atomicWrite(target, "two"));
        assertEquals("two", Files.readString(target.toPath()));
        assertEquals("one", Files.readString(dir.resolve("data.json.bak")));
        try (var files = Files.list(dir)) {
            assertEquals(2, files.count(), "no temporary file is left behind");
        }
    }

    @Test
    void aFolderThatCannotBeWrittenGivesFalse(@TempDir Path dir) throws Exception {
        // A regular file is used as the parent path, so no folder can hold the target.
        Path notAFolder = Files.writeString(dir.resolve("plain-file"), "x");
        assertFalse(AtomicFileUtil.atomicWrite(notAFolder.resolve("data.json").toFile(), "text"));
    }
}
