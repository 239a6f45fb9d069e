/*
 * Merges two sorted line files into one sorted output. Only one pending line from each file is
 * held at a time. The constructor checks that both inputs and the output's directory exist before
 * any output is written.
 */
package edu.valdezo.library.data;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class SortedFileMerger {
	private Path inputFile1;
	private Path inputFile2;
	private Path outputFile;

	public SortedFileMerger(Path inputFile1, Path inputFile2, Path outputFile) throws IOException {
		this.inputFile1 = inputFile1;
		this.inputFile2 = inputFile2;
		this.outputFile = outputFile;
		validateFiles();
	}

	public Path mergeFiles() throws IOException {
		try (BufferedWriter writer = Files.newBufferedWriter(outputFile);
			BufferedReader reader1 = Files.newBufferedReader(inputFile1);
			BufferedReader reader2 = Files.newBufferedReader(inputFile2);) {

			StreamEntry entry1 = next(reader1);
			StreamEntry entry2 = next(reader2);

			// Order follows StreamEntry.compareTo, the same key comparison that needs both inputs
			// to be already sorted.
			while (entry1 != null && entry2 != null) {
				int comparison = entry1.compareTo(entry2);
				if (comparison < 0) {
					// Every line ends with "\n" whatever the platform separator is.
					writer.write(entry1.toString() + "\n");
					entry1 = next(reader1);
				} else if (comparison == 0) {
					writer.write(entry1.toString() + "\n");
					entry1 = next(reader1);

					writer.write(entry2.toString() + "\n");
					entry2 = next(reader2);
				} else {
					writer.write(entry2.toString() + "\n");
					entry2 = next(reader2);
				}
			}

			// Once one reader runs out, the rest of the other is copied unchanged. At most one of
			// these two loops writes anything.
			while (entry1 != null) {
				writer.write(entry1.toString() + "\n");
				entry1 = next(reader1);
			}
			
			while (entry2 != null) {
				writer.write(entry2.toString() + "\n");
				entry2 = next(reader2);
			}
			
		} catch (IOException ioe) {
			System.err.println(ioe.getMessage());
			throw ioe;
		}

		return this.outputFile;
	}

	/**
	 * Null marks the end of the file and ends the loops above.
	 */
	private static StreamEntry next(BufferedReader reader) throws IOException {
		String line = reader.readLine();
		return line == null ? null : new StreamEntry(line);
	}

	/**
	 * These checks throw IOException early, so a missing input fails before the output file is
	 * created.
	 */
	private void validateFiles() throws IOException {
		if (!Files.exists(inputFile1)) {
			throw new IOException("Merge input file not found: " + inputFile1);
		}

		if (!Files.exists(inputFile2)) {
			throw new IOException("Merge input file not found: " + inputFile2);
		}

		if (!Files.exists(outputFile.getParent())) {
			throw new IOException("Merge output directory not found: " + outputFile.getParent());
		}
	}
}
