package edu.valdezo.library.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.commons.compress.utils.FileNameUtils;

/**
 * Sends each line to a directory named by its first partitionDepth characters. Every linesPerSplit
 * lines of one partition are written as a sorted split file.
 */
public class FileSplitter {
	private Path inputFile;
	private Path outputLocation;
	private int linesPerSplit;
	private int partitionDepth;
	private List<Path> partitionDirectories;
	private Map<String, List<StreamEntry>> partitions;
	private Map<String,Integer> partitionSplitCounters;
	
	/**
	 * With depth 0, no prefix characters are used for the key.
	 */
	public FileSplitter(Path inputFile, Path outputLocation, int linesPerSplit) {
		this.inputFile = inputFile;
		this.outputLocation = outputLocation;
		this.linesPerSplit = linesPerSplit;
		this.partitionDepth = 0;
		setup();
	}
	
	public FileSplitter(Path inputFile, Path outputLocation, int linesPerSplit, int partitionDepth) {
		this.inputFile = inputFile;
		this.outputLocation = outputLocation;
		this.linesPerSplit = linesPerSplit;
		this.partitionDepth = partitionDepth;
		setup();
	}
	
	private void setup() {
		this.partitionSplitCounters = new HashMap<>();
		this.partitionDirectories = new ArrayList<>();
		this.partitions = new HashMap<>();
	}
	
	public void splitFile() throws IOException {
		try (BufferedReader reader = Files.newBufferedReader(inputFile)) {
			String line;
			while ((line = reader.readLine()) != null) {
				partition(line);
			}
			
			// Flushes partial batches. A partition whose batch was just flushed holds an empty
			// list here and still yields an empty split file.
			for (String partitionKey : partitions.keySet()) {
				writeEntries(partitions.get(partitionKey), Paths.get(partitionKey));
			}
		} catch (IOException ioe) {
			System.err.println(ioe.getMessage());
			throw ioe;
		}
	}
	
	private void partition(String line) throws IOException {
		String partitionKey = getPartitionKey(line);
		List<StreamEntry> partition = partitions.get(partitionKey);
		
		if (partition == null) {
			partition = new ArrayList<>();
			partitions.put(partitionKey, partition);
		} 
		
		partition.add(new StreamEntry(line));
		// Flushing at linesPerSplit keeps at most that many lines in memory per partition.
		if (partition.size() == linesPerSplit) {
			writeEntries(partition, Paths.get(partitionKey));
			partitions.put(partitionKey, new ArrayList<>());
		}
	}
	
	// Each of the first partitionDepth characters of the line becomes one nested directory level.
	private String getPartitionKey(String line) {
		// With depth 2, "apple" gives ["a","p"], which maps to outputLocation/a/p. Shorter lines
		// are padded with \u0001, which sorts before every other character, so "a" maps to
		// outputLocation/a/\u0001 and comes before "ab".
		String[] subdirs = (line + "\u0001".repeat(partitionDepth)).substring(0, partitionDepth).split("");
		for (int i = 0; i < subdirs.length; i++) {
			// "." and "/" name no directory of their own. These names stand in for them and sort
			// between "-" and "0", as the characters do.
			subdirs[i] = subdirs[i].equals(".") ? ".dot" : subdirs[i].equals("/") ? ".slash" : subdirs[i];
		}
		return Paths.get(outputLocation.toString(), subdirs).toString();
	}
	
	private void writeEntries(List<StreamEntry> entries, Path partitionPath) throws IOException {
		Files.createDirectories(partitionPath);
		Stream<CharSequence> sortedLines = entries.stream()
			.sorted(Comparator.comparing(StreamEntry::getKey))
			.map(StreamEntry::toString);
		Path nextOutputFile = nextOutputFilePath(partitionPath);
		// Added once per written file, so directories repeat in this list.
		partitionDirectories.add(partitionPath);
		// The stream can be consumed only once, and Files.write iterates the Iterable once.
		Files.write(nextOutputFile, () -> sortedLines.iterator(), Charset.defaultCharset());
	}
	private Path nextOutputFilePath(Path partitionPath) {
		int nextPatitionSplitFileNumber = nextPartitionSplitCounter(partitionPath);
		return Paths.get(partitionPath.toString(), splitFileName(inputFile, nextPatitionSplitFileNumber));
	}
	
	/**
	 * Counters are kept per directory and start at 1, so the first file in each directory gets
	 * number 1.
	 */
	private int nextPartitionSplitCounter(Path partitionPath) {
		int nextSplitCount = partitionSplitCounters.getOrDefault(partitionPath.toString(),0);
		nextSplitCount++;
		partitionSplitCounters.put(partitionPath.toString(), nextSplitCount);
		return nextSplitCount;
	}
	
	public static String splitFileName(Path inputFile, int splitNumber) {
		String baseName = FileNameUtils.getBaseName(inputFile.getFileName().toString());
		// The ".split" suffix is what PartitionSorter's glob and the final merge search match on.
		return baseName + "." + splitNumber + ".split";
	}
	
	public List<Path> getPartitionDirectories() {
		return this.partitionDirectories;
	}
}
