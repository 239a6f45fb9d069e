/*
 * Runs App.main end to end, once in this JVM on an absolute path and once in a child JVM started
 * in the file's directory with only the bare file name. Both runs expect the file rewritten in
 * sorted order.
 */
package edu.valdezo.library.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class AppTest {
	@TempDir
	Path tempDir;

	@Test
	public void mainSortsTheFileInPlace() throws Exception {
		Path input = tempDir.resolve("words.txt");
		Files.write(input, List.of("pear", "banana", "apple", "cherry", "banana", "apricot"));

		App.main(new String[] { input.toString() });

		assertEquals(List.of("apple", "apricot", "banana", "banana", "cherry", "pear"), Files.readAllLines(input));
		// The sort-location scratch directory is made beside the input, so its absence shows the
		// run removed it.
		assertFalse(Files.exists(tempDir.resolve("sort-location")));
	}

	@Test
	public void mainSortsAFileNamedWithoutItsDirectory() throws Exception {
		Path input = tempDir.resolve("words.txt");
		Files.write(input, List.of("pear", "apple"));

		// Started in the file's own directory, as one runs a command on a file there.
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), App.class.getName(), "words.txt")
				.directory(tempDir.toFile()).inheritIO().start();

		// waitFor returns the child's exit status, and 0 means the child JVM ended without error.
		assertEquals(0, process.waitFor());
		assertEquals(List.of("apple", "pear"), Files.readAllLines(input));
	}
}
