/*
 * Small text-file helpers. createFile makes any missing parent directories and an empty file.
 * writeFile goes through createFile and replaces the file's contents. readFile returns the lines
 * joined together, or null on an I/O error.
 */
package com.prilaren.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {
	public static File createFile(String filePath) throws IOException {
		File f = new File(filePath);
		// A path with no parent, such as a bare file name, skips directory creation.
		if (f.getParent() != null) {
			if (!new File(f.getParent()).exists()) {
				new File(f.getParent()).mkdirs();
			}
		}

		if (!f.exists()) {
			// An existing file is returned unchanged.
			f.createNewFile();
		}
		return f;
	}

	public static boolean writeFile(String content, String filePath) {
		BufferedWriter buffReader = null;
		boolean writeSuccess = false;
		try {
			// FileWriter opened without append truncates the file, so the content replaces what
			// was there.
			buffReader = new BufferedWriter(new FileWriter(FileUtil.createFile(filePath)));
			buffReader.write(content);
			writeSuccess = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (buffReader != null) {
				try {
					buffReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// True only when the write call itself returned; an error while closing is only logged.
		return writeSuccess;
	}

	public static String readFile(String filePath) {
		File file = new File(filePath);
		StringBuilder builder = new StringBuilder();
		BufferedReader buffReader = null;
		String value = null;
		try {
			buffReader = new BufferedReader(new FileReader(file));
			String line = null;
			while ((line = buffReader.readLine()) != null) {
				// readLine strips line terminators, so "a\nb" is returned as "ab".
				builder.append(line);
			}
			value = builder.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (buffReader != null) {
				try {
					buffReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null when the file is missing or unreadable; an empty file gives "".
		return value;
	}
}
