package com.brisanix.mnq.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * File helpers for the code generator and the flow files.
 */
public class FileUtil {

	/**
	 * Creates the file, and its missing parent folders when mkParents is true. An existing file is
	 * left as it is.
	 */
	public static boolean createFile(File file, boolean mkParents) throws IOException {
		// A bare file name has no parent, so no folders are made.
		if (mkParents && file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// False when the file already exists.
		return file.createNewFile();
	}

	/**
	 * Replaces the file's content with content in the given encoding.
	 */
	public static void writeFile(String content, String path, String encoding) throws IOException {
		// Opening the stream empties an existing file before anything is written.
		Writer writer = new OutputStreamWriter(new FileOutputStream(path), encoding);
		try {
			writer.write(content);
		} finally {
			writer.close();
		}
	}

	/**
	 * Copies from to to; an existing to is replaced only when overwrite is true. Returns false when
	 * nothing was copied.
	 */
	public static boolean copyFile(String from, String to, boolean overwrite) throws IOException {
		File toFile = new File(to);
		// From is not even opened when nothing is to be copied.
		if (toFile.exists() && !overwrite) {
			return false;
		}
		FileInputStream in = new FileInputStream(from);
		FileOutputStream out = new FileOutputStream(toFile);
		try {
			byte[] buf = new byte[4096];
			int len;
			// Read returns -1 at the end; with a non-empty buffer it never returns 0 before that.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
		return true;
	}

	/**
	 * The path without the extension of its file name, e.g. "dir/flow.opf" gives "dir/flow".
	 */
	public static String getFileWithoutPosix(String path) {
		int dot = path.lastIndexOf('.');
		// Only a dot in the file name counts, so "dir.v1/flow" stays as it is; ".opf" gives "".
		if (dot > path.lastIndexOf(File.separator)) {
			return path.substring(0, dot);
		}
		return path;
	}

	/**
	 * Creates the folder and its parents; true when the folder exists afterwards.
	 */
	public static boolean newFolder(String path) {
		File folder = new File(path);
		folder.mkdirs();
		// Mkdirs returns false for a folder that already exists, so the result is checked with
		// isDirectory.
		return folder.isDirectory();
	}

	/**
	 * The file name without its folder, e.g. "dir/op.xml" gives "op.xml".
	 */
	public static String getNameOfFile(String path) {
		// With no separator, -1 + 1 gives 0 and the whole path is returned.
		return path.substring(path.lastIndexOf(File.separator) + 1);
	}

	/**
	 * The folder of the file without a trailing separator, e.g. "dir/op.xml" gives "dir"; "" when
	 * there is none.
	 */
	public static String getDirOfFile(String path) {
		int sep = path.lastIndexOf(File.separator);
		if (sep < 0) {
			return "";
		}
		return path.substring(0, sep);
	}
}
