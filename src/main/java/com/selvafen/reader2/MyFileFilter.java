/*
 * Accepts file names that end with a given suffix, for use with directory listings.
 */
package com.selvafen.reader2;

import java.io.File;
import java.io.FilenameFilter;

public class MyFileFilter implements FilenameFilter
{
	private String suffix;
	
	public MyFileFilter(String suffix) {
		this.suffix = suffix;
	}
	
	public boolean accept(File dir, String filename) {
		if (filename != null) {
			// Only the file name is lowercased, so a suffix with capitals never matches.
			if (filename.toLowerCase().endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}
}
