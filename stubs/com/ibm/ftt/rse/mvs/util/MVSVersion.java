/*
 * Stand-in for the host product's version utility: compares dotted versions ("8.5.1") part by part as
 * numbers, missing parts counting as 0; a null version is older than every version.
 */
package com.ibm.ftt.rse.mvs.util;

public class MVSVersion {

	private final int[] parts;

	public MVSVersion(String version) {
		parts = parse(version);
	}

	/**
	 * True when this version is equal to or newer than the given one.
	 */
	public boolean isSince(String version) {
		return compare(parts, parse(version)) >= 0;
	}

	private static int[] parse(String version) {
		if (version == null)
			return null;
		String[] segments = version.trim().split("\\."); //$NON-NLS-1$
		int[] result = new int[segments.length];
		for (int i = 0; i < segments.length; i++) {
			int end = 0;
			while (end < segments[i].length() && Character.isDigit(segments[i].charAt(end)))
				end++;
			result[i] = end == 0 ? 0 : Integer.parseInt(segments[i].substring(0, end));
		}
		return result;
	}

	private static int compare(int[] a, int[] b) {
		if (a == null || b == null)
			return a == b ? 0 : (a == null ? -1 : 1);
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? a[i] : 0;
			int y = i < b.length ? b[i] : 0;
			if (x != y)
				return x < y ? -1 : 1;
		}
		return 0;
	}
}
