package com.ibm.ftt.configurations.core;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the regular files whose name matches a file mask, where <code>*</code> stands for any
 * run of characters and a null mask matches every file.
 */
public class FileNameFilter implements FilenameFilter {

	private String mask;

	public FileNameFilter(String mask) {
		this.mask = mask;
	}

	public boolean accept(File dir, String name) {
		if (!new File(dir, name).isFile())
			return false;
		return mask == null || matches(name, 0, 0);
	}

	private boolean matches(String name, int n, int m) {
		if (m == mask.length())
			return n == name.length();
		if (mask.charAt(m) == '*') {
			for (int i = n; i <= name.length(); i++) {
				if (matches(name, i, m + 1))
					return true;
			}
			return false;
		}
		return n < name.length() && name.charAt(n) == mask.charAt(m) && matches(name, n + 1, m + 1);
	}
}
