/*
 * Wraps a file line so that sorting and merging order lines by plain String comparison.
 */
package edu.valdezo.library.data;

/**
 * One line of a file. The whole line is its sort key, and toString gives the line unchanged.
 */
public class StreamEntry implements Comparable<StreamEntry> {
	private String line;
	
	public StreamEntry(String line) {
		this.line = line;
	}
	
	public String getKey() {
		return this.line;
	}
	
	@Override
	public int compareTo(StreamEntry other) {
		// String.compareTo compares UTF-16 code units, so "B" sorts before "a".
		return getKey().compareTo(other.getKey());
	}
	
	@Override
	public String toString() {
		return this.line;
	}
}
