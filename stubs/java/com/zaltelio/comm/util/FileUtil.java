// Stand-in for the maker's file helper library (no registry serves it): checks a path names a readable file.
package com.zaltelio.comm.util;

import java.io.File;

public class FileUtil {

	/**
	 * true when path names an existing, readable regular file.
	 */
	public static boolean isValidFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		return file.isFile() && file.canRead();
	}
}
