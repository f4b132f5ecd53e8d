package com.ibm.ftt.configurations.core;

import com.ibm.ftt.common.logging.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/**
 * Writes a zip through open, then addFiles, then close. unzipTheFile separately reads the same
 * file name back and extracts it.
 */
public class ZipOutputFile {
	public static final String  COPY_RIGHT = "  Licensed Materials - Property of IBM, 5724-T07, "
				+ "Copyright IBM Corp. 2015 All rights reserved.  "
				+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by "
				+ "GSA ADP Schedule Contract with IBM Corp.";//$NON-NLS-1$

	private final String EXTENSION_ZIP = ".zip"; //$NON-NLS-1$
	private ZipOutputStream zos = null;
	private String zipOutputFileName;

	private static final int BUFSIZE = 512;

	/**
	 * Constructor
	 * 
	 * @param	zipOutputFileName
	 */
	public ZipOutputFile(String zipOutputFileName) {
		// A null name throws here. The extension check ignores case, so "a.ZIP" is kept as is and
		// "a" becomes "a.zip".
		zipOutputFileName = zipOutputFileName.trim();
		if (!zipOutputFileName.toLowerCase().endsWith(EXTENSION_ZIP)) {
			zipOutputFileName += EXTENSION_ZIP;
		}
		this.zipOutputFileName = zipOutputFileName;
	}

	/**
	 * Retrieves the zipped output file name.
	 * 
	 * @return	zipped output file name
	 */
	public String getFileName() {
		return zipOutputFileName;
	}

	/**
	 * Whether the zipped output file exits or not.
	 * 
	 * @return	true, zipped output file exits. false, otherwise.
	 */
	public boolean exists() {
		File f = new File(zipOutputFileName);
		return f.exists();
	}
	
	/**
	 * Opens the zipped output file to be zipped.
	 * 
	 * Usually it should be called before calling {@link #addFiles(String, File[])} method.
	 * Need to be closed afterwards by calling {@link #close()} method.
	 * 
	 * @throws IOException
	 */
	public void open() throws IOException {
		// Calling open again while a stream is open does nothing, and the file is not truncated a
		// second time.
		if (zos == null) {
			File f = new File(zipOutputFileName);
			File p = f.getParentFile();
			// A name without a folder part has no parent: the file goes to the working folder.
			if (p != null && !p.exists()) {
				p.mkdirs();
			}
			zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
		}
	}

	/**
	 * Closes the zipped output file for further manipulation.
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {
		try {
	        if (zos != null) {
	            zos.close();
	        }
		} finally {
			// This runs even when close throws, so a later open always starts a new stream.
			zos = null;
		}
	}

	/**
	 * Zips up all the input files including subfolder/subfiles within the given folder.
	 * 
	 * @param sourcePath	The folder which needs to be zipped up.
	 * @param sourceFiles	Input files that need to be zipped.
	 * @throws IOException
	 */
	public void addFiles(String sourcePath, File[] sourceFiles) throws IOException {
		// The trailing separator keeps "/a/bc" from matching the prefix "/a/b". With sourcePath
		// "/tmp/x", the file "/tmp/x/d/f.txt" gets the entry "d/f.txt". Files outside sourcePath
		// keep their full canonical path. open must have been called first.
		String sourceAbsPath = new File(sourcePath).getCanonicalPath() + File.separatorChar;
		try {
			for (File sourceFile : sourceFiles) {
		        putFile(zos, sourceAbsPath, sourceFile);
			}
		} catch (IOException e) {
			// On failure the archive is closed before rethrowing, so open has to be called again
			// before more files are added.
			close();
			throw e;
		}
	}

	private void putFile(ZipOutputStream zos, String sourceAbsPath, File inputFile) throws IOException {
		if (inputFile.isDirectory()) {
			File[] files = inputFile.listFiles();
	        // Only an empty directory gets an entry of its own, with a trailing "/", so that it is
	        // recreated on unzip. Non-empty directories appear only through their contents.
	        if (files.length > 0) {
		        for (File f : files) {
					putFile(zos, sourceAbsPath, f);
		        }
		        return;
	        } else {
		        String entryName = inputFile.getCanonicalPath();
		        if (entryName.startsWith(sourceAbsPath)) {
			        entryName = entryName.substring(sourceAbsPath.length());
		        }
		        entryName += "/"; //$NON-NLS-1$
		        zos.putNextEntry(new ZipEntry(entryName));
	        }
		} else {
			InputStream is = null;
			String entryName = ""; //$NON-NLS-1$
			boolean writing = false;
			try {
		        byte[] buf = new byte[BUFSIZE+1];
		        entryName = inputFile.getCanonicalPath();
		        if (entryName.startsWith(sourceAbsPath)) {
			        entryName = entryName.substring(sourceAbsPath.length());
		        }
		        // putNextEntry writes to the archive, so its failure propagates too.
		        writing = true;
		        zos.putNextEntry(new ZipEntry(entryName));
		        writing = false;
				is = new BufferedInputStream(new FileInputStream(inputFile));
		        for (;;) {
		        	int cnt = is.read(buf);
		        	if (cnt < 0) {
		        		break;
		        	}
		        	// The flag separates write failures, which propagate, from read failures,
		        	// which are logged. On a read failure the entry stays in the archive with
		        	// whatever bytes were already copied.
		        	writing = true;
		        	zos.write(buf, 0, cnt);
		        	writing = false;
		        }
			} catch (IOException ioe) {
				if (writing) {
					throw ioe;
				} else {
					LogUtil.log(IStatus.ERROR,
							"ZipOutputFile#putFile() - Caught exception: " + ioe.toString() + " when reading the file, " + entryName, "com.ibm.ftt.configurations.core", null );
				}
			} finally {
				if (is != null) {
					is.close();
				}
			}
		}
	}

	/**
	 * Unzips the zip file to be under the given destPath
	 * 
	 * @param destPath			local file path
	 * @throws ZipException		if an error occurs while unzipping the file
	 * @throws IOException
	 */
	public void unzipTheFile(IPath destPath) throws ZipException, IOException {		
		// The ZipFile is closed in the finally block whether extraction succeeds or throws.
		ZipFile zipFile = new ZipFile(new File(zipOutputFileName));
		try {
			importFilesFromZip(zipFile, destPath);
		} finally {
			zipFile.close();
		}
	}
	
	/*
	 * unzip the file
	 */
	private void importFilesFromZip(ZipFile zipFile, IPath destPath) throws IOException {
		Enumeration<? extends ZipEntry> zipenum =  zipFile.entries();
		String fs = System.getProperty("file.separator");
		// The canonical root plus a separator is what the containment check below compares
		// against.
		String destRoot = new File(destPath.addTrailingSeparator().toOSString()).getCanonicalPath() + File.separator;

		while (zipenum.hasMoreElements()) {
			ZipEntry entry = zipenum.nextElement();
			InputStream is = zipFile.getInputStream(entry);
			String fn = entry.getName();
			// Drops everything up to two characters past the first colon. For example, "C:/dir/f"
			// (colon at 1) becomes "dir/f".
			int pos = fn.indexOf(':');

			if (pos > -1) {
				fn = fn.substring(pos + 2);
			}
			// Entry names are converted to the separator of the running system.
			if (fs.indexOf("\\") != -1) { //$NON-NLS-1$
				fn = fn.replace('/', '\\');
			} else {
				fn = fn.replace('\\', '/');
			}
			String newFile = destPath.addTrailingSeparator().toOSString() + fn;
			File outFile = new File(newFile);

			// skip entries that would be written outside the destination folder
			if (!outFile.getCanonicalPath().startsWith(destRoot)) {
				// A skipped entry's stream is closed here because the copy below never reaches it.
				if (is != null) {
					is.close();
				}
				continue;
			}

			if (entry.isDirectory()) {
				// A parent folder may have no entry of its own, so every missing level is made.
				outFile.mkdirs();
			} else {
				if (!outFile.getParentFile().exists()) {
					outFile.getParentFile().mkdirs();
				}
				if (!outFile.exists()) {
					outFile.createNewFile();
				}
				// FileOutputStream truncates an existing file, so extracted entries overwrite
				// files already at the destination.
				OutputStream os = new FileOutputStream(outFile);
				try {
					byte[] array = new byte[BUFSIZE];
					int length;

					while ((length = is.read(array)) != -1) {
						os.write(array, 0, length);
					}
				} finally {
					is.close();
					os.close();
				}
			}
		}
	}
}
