/*
 * Tests SortedFileMerger, which merges two sorted files into an output path and returns that path.
 * One test checks that order and duplicates are kept, and the other checks that a missing input is
 * reported with its path before any output file exists.
 */
package edu.valdezo.library.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SortedFileMergerTest {
	@TempDir
	Path tempDir;

	@Test
	public void mergeFilesKeepsEveryLineInOrder() throws Exception {
		Path file1 = tempDir.resolve("1.split");
		Path file2 = tempDir.resolve("2.split");
		Files.write(file1, List.of("a", "c", "d"));
		// Both inputs hold "c", and the merge must keep both copies rather than dropping one.
		Files.write(file2, List.of("b", "c", "e", "f"));

		Path merged = new SortedFileMerger(file1, file2, tempDir.resolve("merged.split")).mergeFiles();

		assertEquals(List.of("a", "b", "c", "c", "d", "e", "f"), Files.readAllLines(merged));
	}

	@Test
	public void missingInputFailsBeforeTheOutputIsMade() throws Exception {
		Path file1 = tempDir.resolve("1.split");
		Files.write(file1, List.of("a"));
		Path missing = tempDir.resolve("missing.split");
		Path output = tempDir.resolve("merged.split");

		// The constructor itself throws, so the missing input is checked before mergeFiles is
		// called.
		IOException ioe = assertThrows(IOException.class, () -> new SortedFileMerger(file1, missing, output));
		assertEquals("Merge input file not found: " + missing, ioe.getMessage());
		// No output file is left behind when construction fails.
		assertFalse(Files.exists(output));
	}
}
