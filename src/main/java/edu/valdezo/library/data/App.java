/*
 * Times one sort of the file named by the first argument, in place, using 10000 lines per split
 * file and two prefix characters per directory.
 */
package edu.valdezo.library.data;

import java.io.IOException;
import java.util.Date;

public class App {

	public static void main( String[] args ) throws IOException {
		Date start = new Date();
		System.out.println("Started: " + start);

		FileSorter fileSorter = new FileSorter(args[0], 10000, 2);
		fileSorter.run();

		Date finish = new Date();
		System.out.println("Started:   " + start);
		System.out.println("Completed: " + finish);
	}
}
