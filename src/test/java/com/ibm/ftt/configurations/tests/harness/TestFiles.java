package com.ibm.ftt.configurations.tests.harness;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * File helpers of the tests: a fresh folder, a file with text in a charset, recursive delete.
 */
public final class TestFiles {

	public static File newFolder(String name) throws IOException {
		return Files.createTempDirectory(name).toFile();
	}

	public static File write(File folder, String path, String text, String charset) throws IOException {
		File file = new File(folder, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(Charset.forName(charset)));
		return file;
	}

	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
