package com.elnoto.libraries.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests FileSystemUtils' tail read, a move of a missing file, and whether the reverse read and the
 * first-line read release their file. Files are made in a per-test temporary folder. isOpen scans
 * this process's descriptors under /proc/self/fd, so the closing checks need Linux.
 */
public class FileSystemUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A new temporary file holding text as UTF-8.
	 */
	private File file(String text) throws IOException {
		File file = folder.newFile();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** Whether this process still holds a descriptor on the file (Linux). */
	private static boolean isOpen(File file) throws IOException {
		// Each entry is a symbolic link to whatever that descriptor has open; a link equal to the
		// file's path means the file is still open.
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					if (Files.readSymbolicLink(fd).equals(file.toPath())) return true;
				} catch (IOException e) {
					// the directory stream's own descriptor, closed by now
				}
			}
		}
		return false;
	}

	@Test
	public void tailReadTextFileJoinsTheKeptLinesWithLineBreaks() throws IOException {
		// The trailing line break adds no empty last line, and the kept lines are joined with \n,
		// so one\ntwo\n reads back as one\ntwo; 100 is enough to keep both lines.
		assertEquals("one\ntwo", FileSystemUtils.tailReadTextFile(file("one\ntwo\n").getPath(), 100));
	}

	@Test
	public void moveFileOfAMissingFileFails() {
		assertFalse(FileSystemUtils.moveFile(new File(folder.getRoot(), "missing").getPath(), new File(folder.getRoot(), "moved").getPath()));
	}

	@Test
	public void readReverseTextFileClosesTheFile() throws IOException {
		File file = file("one\n");
		// The result is not used; only the descriptor check matters.
		FileSystemUtils.ReadReverseTextFile(file.getPath());
		assertFalse(isOpen(file));
	}

	@Test
	public void getFirstLineClosesTheFile() throws IOException {
		File file = file("one\n");
		assertEquals("one", FileSystemUtils.getFirstLine(file));
		assertFalse(isOpen(file));
	}
}
