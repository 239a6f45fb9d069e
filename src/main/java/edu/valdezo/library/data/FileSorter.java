/*
 * Sorts a text file in place. FileSplitter writes sorted split files into prefix directories under
 * a "sort-location" directory beside the input. PartitionSorter then merges each directory's
 * splits into one file, with up to three directories handled at a time. Those files are joined in
 * path order into a "-sorted" file that replaces the input. The directory queue is shared by the
 * worker tasks, and they take from it only through the synchronized nextSortablePartition.
 */
package edu.valdezo.library.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import org.apache.commons.compress.utils.FileNameUtils;

public class FileSorter {
	  private List<Path> mergableParitions;
	  private Path inputFile;
	  private Path sortDirectory;
	  private int partitionDepth;
	  private int linesPerSplit;
	  
	  public FileSorter(String inputFileName, int linesPerSplit, int partitionDepth) {
		  this.inputFile = Paths.get(inputFileName).toAbsolutePath();
		  this.sortDirectory = Paths.get(inputFile.getParent().toString(), "sort-location");
		  this.linesPerSplit = linesPerSplit;
		  this.partitionDepth = partitionDepth;
		  this.mergableParitions = new ArrayList<>();
	  } 
	  
	  /**
	   * Synchronized because up to three async tasks poll the queue at once. Null means the queue
	   * is empty, and the task that gets it finishes with no sorter.
	   */
	  private synchronized Path nextSortablePartition() {
		  if (mergableParitions.size() == 0) {
			  return null;
		  }
		  
		  return mergableParitions.remove(0);
	  }
	  
	  public void run() throws IOException {
		  // createDirectory fails if "sort-location" already exists, for example one left by an
		  // earlier run that stopped before deleteSortDirectory.
		  Files.createDirectory(sortDirectory);
		  FileSplitter splitter = new FileSplitter(inputFile, sortDirectory, this.linesPerSplit, partitionDepth);
		  splitter.splitFile();
		  // The splitter lists a directory once per split file it wrote, so repeats are dropped and
		  // each directory is queued, and merged, once.
		  mergableParitions.addAll(splitter.getPartitionDirectories().stream().distinct().toList());
		  
		  sortPartitions();
		  mergePartitions();
		  
		  Path sortedFilePath = Paths.get(inputFile.getParent().toString(), getFinalSortedFileName());
		  // The input is overwritten only after every merge has finished without an exception.
		  Files.move(sortedFilePath, this.inputFile, StandardCopyOption.REPLACE_EXISTING);
		  deleteSortDirectory();
	  }
	  
	  private void deleteSortDirectory() throws IOException {
		  try (Stream<Path> paths = Files.walk(sortDirectory)) {
			  // Reverse path order lists children before their parents, for example a/p/x.split,
			  // then a/p, then a. Each directory is therefore empty when it is deleted.
			  paths
			  .sorted(Comparator.reverseOrder())
			  .map(Path::toFile)
			  .forEach(File::delete);
		  }
	  }
	  
	  private void mergePartitions() throws IOException {
		  Path rootDirectory = inputFile.getParent();
		  Path sortedFile = Paths.get(rootDirectory.toString(), getFinalSortedFileName());
		  // The output is opened in append mode, so it grows from whatever file of that name
		  // already exists.
		  try (OutputStream out = new FileOutputStream(sortedFile.toFile(), true);
				  Stream<Path> splitFiles = Files.find(sortDirectory, 100, (path, basicFileAttributes) -> path.toFile().getName().endsWith("split"))) {
			  // Ordering by path string puts the prefix directories in prefix order. Each holds
			  // one merged file after sortPartitions. Only the sort directory is searched, so
			  // other files beside the input are left out.
			  splitFiles
		      .sorted(Comparator.comparing(path -> path.toString()))
		      .forEach(path -> {
		    	  System.out.println(path);
		    	  try {
					Files.copy(path, out);
				} catch (IOException ioe) {
					throw new RuntimeException(ioe);
				}
		    	  });
		  }
	  }
	  
	  private String getFinalSortedFileName() {
		  return FileNameUtils.getBaseName(inputFile.toString()) +
				  "-sorted." +
				  FileNameUtils.getExtension(inputFile.toString());
	  }
	  
	  private void sortPartitions() throws IOException {
		  // Each round starts three tasks and waits for them all. With 7 directories, the rounds
		  // take 3, 3 and 1, and in the last round two tasks find the queue empty.
		  while (mergableParitions.size() > 0) {
			  CompletableFuture<PartitionSorter> future1 = getMergedPartitionFuture();
			  CompletableFuture<PartitionSorter> future2 = getMergedPartitionFuture();
			  CompletableFuture<PartitionSorter> future3 = getMergedPartitionFuture();
			  
			  List<CompletableFuture<PartitionSorter>> futures = new ArrayList<>();
			  
			  // getMergedPartitionFuture always returns a future, so these checks always add it. A
			  // task that found no directory completes with null instead.
			  if (future1 != null) {
				  futures.add(future1);
			  }
			  
			  if (future2 != null) {
				  futures.add(future2);
			  }
			  
			  if (future3 != null) {
				  futures.add(future3);
			  }
			  
			  // join rethrows any task's failure as a CompletionException, which ends run before
			  // the move.
			  CompletableFuture.allOf(futures.toArray(new CompletableFuture[futures.size()])).join();
		  }
	  }
	  
	  
	  private CompletableFuture<PartitionSorter> getMergedPartitionFuture() {
		  // Runs in the common ForkJoinPool, since no executor is given.
		  return CompletableFuture.supplyAsync(() -> {
			  Path partitionDirectory = nextSortablePartition();
			  if (partitionDirectory == null) {
				  return null;
			  }
			  
			  PartitionSorter partitionSorter = null;
			  try {
				  partitionSorter = new PartitionSorter(partitionDirectory);
				  partitionSorter.run();
				  
			  } catch (IOException ioe) {
				  // Rethrown, so the future fails, join throws and the input is not overwritten
				  // with unmerged splits.
				  System.err.println(ioe.getMessage());
				  throw new UncheckedIOException(ioe);
			  }
			  return partitionSorter;
		  });
	  }
}
