/*
 * Checks that PartitionSorter merges every split in one directory into a single file holding all
 * their lines in order.
 */
package edu.valdezo.library.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PartitionSorterTest {
	@TempDir
	Path tempDir;

	@Test
	public void runMergesTheSplitsDownToOneFile() throws Exception {
		Files.write(tempDir.resolve("x.1.split"), List.of("ab", "ae"));
		Files.write(tempDir.resolve("x.2.split"), List.of("aa", "ad"));
		Files.write(tempDir.resolve("x.3.split"), List.of("ac", "af"));

		new PartitionSorter(tempDir).run();

		// The three splits interleave, so aa to af only come out in order if all of them are
		// merged. The surviving file's name is not checked, only that one file remains.
		List<Path> splits = Files.list(tempDir).collect(Collectors.toList());
		assertEquals(1, splits.size());
		assertEquals(List.of("aa", "ab", "ac", "ad", "ae", "af"), Files.readAllLines(splits.get(0)));
	}
}
