/*
 * Checks FileSplitter with two lines per split and a one-character prefix. Each line goes to a
 * directory named by its prefix, and each split is sorted and numbered from 1 after the input's
 * base name.
 */
package edu.valdezo.library.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FileSplitterTest {
	@TempDir
	Path tempDir;

	@Test
	public void splitFileWritesSortedNumberedSplitsPerPrefix() throws Exception {
		Path input = tempDir.resolve("words.txt");
		Files.write(input, List.of("avocado", "banana", "apple", "apricot"));
		Path out = tempDir.resolve("out");

		new FileSplitter(input, out, 2, 1).splitFile();

		// The a-lines arrive as avocado, apple, apricot. The first two fill split 1 and are sorted
		// there, and apricot overflows to split 2.
		assertEquals(List.of("apple", "avocado"), Files.readAllLines(out.resolve("a/words.1.split")));
		assertEquals(List.of("apricot"), Files.readAllLines(out.resolve("a/words.2.split")));
		assertEquals(List.of("banana"), Files.readAllLines(out.resolve("b/words.1.split")));
	}
}
