/*
 * These tests zip a folder with ZipOutputFile and unzip it elsewhere, comparing bytes and checking
 * that the empty folder is kept. They open and close a zip given a bare name, expect a
 * ZipException when the same file is added twice, and feed a hand-built archive whose entry climbs
 * out of the destination, which unzipping must skip.
 */
package com.ibm.ftt.configurations.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.Path;
import org.junit.Test;

import com.ibm.ftt.configurations.core.ZipOutputFile;
import com.ibm.ftt.configurations.tests.harness.TestFiles;

/**
 * Zips the files of a folder and unzip them under a destination.
 */
public class ZipOutputFileTest {

	@Test
	public void zipsAFolderAndUnzipsTheSameBytesElsewhere() throws Exception {
		File source = TestFiles.newFolder("zip-source");
		TestFiles.write(source, "top.txt", "top line", "UTF-8");
		// Written in ISO-8859-1, so the byte comparison proves the non-ASCII content passes
		// unchanged.
		File nested = TestFiles.write(source, "sub/nested.bin", "\u00e9t\u00e9", "ISO-8859-1");
		new File(source, "empty").mkdirs();
		// The name has no .zip extension; the assertion after close shows that ZipOutputFile
		// appends it.
		ZipOutputFile zip = new ZipOutputFile(new File(TestFiles.newFolder("zip-out"), "host").getPath());
		zip.open();
		zip.addFiles(source.getPath(), source.listFiles());
		zip.close();
		assertTrue(zip.getFileName().endsWith("host.zip"));

		File destination = TestFiles.newFolder("zip-dest");
		// A second ZipOutputFile on the finished file name does the unzipping.
		new ZipOutputFile(zip.getFileName()).unzipTheFile(new Path(destination.getPath()));
		assertArrayEquals(Files.readAllBytes(new File(source, "top.txt").toPath()),
				Files.readAllBytes(new File(destination, "top.txt").toPath()));
		assertArrayEquals(Files.readAllBytes(nested.toPath()),
				Files.readAllBytes(new File(destination, "sub/nested.bin").toPath()));
		assertTrue(new File(destination, "empty").isDirectory());
	}

	@Test
	public void aNameWithoutAFolderOpensInTheWorkingFolderAndAFailedEntryIsThrown() throws Exception {
		ZipOutputFile bare = new ZipOutputFile("zip-no-folder");
		try {
			bare.open();
			bare.close();
			assertTrue(bare.exists());
		} finally {
			// getFileName gives the full name with its extension, which is needed to remove the
			// file from the working folder.
			new File(bare.getFileName()).delete();
		}
		File source = TestFiles.newFolder("zip-twice");
		File top = TestFiles.write(source, "top.txt", "top line", "UTF-8");
		ZipOutputFile zip = new ZipOutputFile(new File(source, "out").getPath());
		zip.open();
		try {
			// The same file twice gives two entries with one name, which ZipOutputStream rejects
			// with a ZipException.
			zip.addFiles(source.getPath(), new File[] { top, top });
			fail();
		} catch (ZipException expected) {
		}
	}

	@Test
	public void anEntryOutsideTheDestinationIsSkipped() throws Exception {
		File folder = TestFiles.newFolder("zip-slip");
		File zipFile = new File(folder, "evil.zip");
		// Built directly with ZipOutputStream to get an entry named "../outside.txt".
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			out.putNextEntry(new ZipEntry("../outside.txt"));
			out.write("x".getBytes());
			out.putNextEntry(new ZipEntry("inside.txt"));
			out.write("y".getBytes());
		}
		File destination = new File(folder, "dest");
		new ZipOutputFile(zipFile.getPath()).unzipTheFile(new Path(destination.getPath()));
		// Following the "../" would have put the file in folder, the parent of dest.
		assertFalse(new File(folder, "outside.txt").exists());
		assertTrue(new File(destination, "inside.txt").exists());
	}
}
