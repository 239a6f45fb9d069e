/*
 * Drives FileSorter.run on files in a temporary directory, checking that the input is rewritten in
 * String order in edge cases of prefix partitioning. It also checks that stray split files are
 * ignored and that an existing scratch directory stops the run.
 */
package edu.valdezo.library.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FileSorterTest {
	@TempDir
	Path tempDir;

	@Test
	public void runSortsEveryLineWhenOnePrefixHoldsSeveralSplits() throws Exception {
		Path input = tempDir.resolve("lines.txt");
		List<String> lines = new ArrayList<>();
		// The forty lines run from a40 down to a1 and all share the prefix a, so that one prefix
		// holds several splits that must be merged.
		for (int i = 40; i > 0; i--) {
			lines.add("a" + i);
		}
		lines.addAll(List.of("c2", "b1", "c1"));
		Files.write(input, lines);

		new FileSorter(input.toString(), 3, 1).run();

		// The expected order is lexicographic, so "a10" comes before "a2".
		Collections.sort(lines);
		assertEquals(lines, Files.readAllLines(input));
	}

	@Test
	public void runSortsLinesShorterThanThePartitionDepth() throws Exception {
		Path input = tempDir.resolve("lines.txt");
		// The lines "" and "b" are shorter than a depth of 2, so they have no full prefix.
		Files.write(input, List.of("ba", "b", "", "ab", "a"));

		new FileSorter(input.toString(), 3, 2).run();

		assertEquals(List.of("", "a", "ab", "b", "ba"), Files.readAllLines(input));
	}

	@Test
	public void runSortsLinesWithDotsAndSlashesInTheirPrefix() throws Exception {
		Path input = tempDir.resolve("lines.txt");
		Files.write(input, List.of("10", "5.", "1/2", "12", ".5", "1.5"));

		new FileSorter(input.toString(), 3, 2).run();

		// The order follows character codes, where '.' (46) < '/' (47) < '0' (48), so "1.5"
		// precedes "1/2", which precedes "10".
		assertEquals(List.of(".5", "1.5", "1/2", "10", "12", "5."), Files.readAllLines(input));
	}

	@Test
	public void runLeavesOutSplitFilesBesideTheInput() throws Exception {
		Path input = tempDir.resolve("lines.txt");
		Files.write(input, List.of("b", "a"));
		// A .split file already beside the input must not be merged into the result.
		Files.write(tempDir.resolve("notes.split"), List.of("note"));

		new FileSorter(input.toString(), 3, 1).run();

		assertEquals(List.of("a", "b"), Files.readAllLines(input));
	}

	@Test
	public void runFailsWhenTheSortLocationAlreadyExists() throws Exception {
		Path input = tempDir.resolve("lines.txt");
		Files.write(input, List.of("b", "a"));
		// A leftover sort-location makes run throw rather than reuse or overwrite that directory.
		Files.createDirectory(tempDir.resolve("sort-location"));

		assertThrows(FileAlreadyExistsException.class, () -> new FileSorter(input.toString(), 3, 1).run());
	}
}
