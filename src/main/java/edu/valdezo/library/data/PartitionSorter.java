/*
 * Merges every ".split" file in one directory, two at a time, until one file is left. Each merge
 * result is named "merged-file.N.split", so FileSorter's final search still finds it.
 */
package edu.valdezo.library.data;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class PartitionSorter {
	
	private Path partitionDirectory;
	private List<Path> mergableFiles;
	private int mergedFileCount;
	
	public PartitionSorter(Path partitionDirectory) throws IOException {
		this.partitionDirectory = partitionDirectory;
		this.mergableFiles = new ArrayList<>();
		this.mergedFileCount = 0;
	}
	
	public void run() throws IOException {
		try (DirectoryStream<Path> splitFiles = Files.newDirectoryStream(partitionDirectory, "*.split")) {
			splitFiles.forEach(file -> {
				mergableFiles.add(file);
			});
		}
		
		// With files a, b and c, a and b become merged-file.1, and then c and merged-file.1 become
		// merged-file.2. A lone file is left as it is, and inputs are deleted after each merge.
		while (mergableFiles.size() > 1) {
			mergedFileCount++;
			Path file1 = mergableFiles.remove(0);
			Path file2 = mergableFiles.remove(0);
			Path mergedFile = Paths.get(partitionDirectory.toString(), "merged-file." + mergedFileCount + ".split");
			new SortedFileMerger(file1, file2, mergedFile).mergeFiles();
			Files.delete(file1);
			Files.delete(file2);
			mergableFiles.add(mergedFile);
		}
	}
}
