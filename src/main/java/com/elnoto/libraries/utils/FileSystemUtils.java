package com.elnoto.libraries.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.input.ReversedLinesFileReader;
import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;
import org.ini4j.Wini;

/**
 * This is a collection of utilities used for dealing with file IO
 */
@Deprecated
public class FileSystemUtils {
	private static Logger log = Logger.getLogger(FileSystemUtils.class.getName());
	/**
	 * This is the number of characters counted for each separator between kept lines in the tail
	 * budget.
	 */
	private static final int NEWLINE_LENGTH = 1;
	private static final String REGEX_FOR_DRIVE_LETTER_STRIPPING = "\\w:\\\\.*";
	private static final String VERSION_STRING = "version";

	// Random Utils for manipulating the filesystem

	/**
	 * This method appends a targeted string to the end of a file
	 */
	public static void appendStringToFile(String filename, String textToAppend) {
		// If the file does not exist then just create it as a new one and write
		// this string to it
		if (!FileExists(filename)) {
			WriteTextFile(filename, textToAppend);
			return;
		}

		// Each appended text is preceded by CRLF on every platform, and nothing is written after
		// it. A new file gets the text with no leading line break.
		try {
			// And append the contents to the end of the file
			Files.write(Paths.get(filename), ("\r\n" + textToAppend).getBytes(),
					StandardOpenOption.APPEND);
		} catch (Exception e) {
			log.error("", e);
		}
	}

	/**
	 * Check if a file exists or not
	 */
	public static boolean FileExists(String fileName) {
		// A null name is reported as missing and is not thrown.
		if (fileName == null) {
			return false;
		}

		return (new File(fileName)).exists();
	}

	/**
	 * Gets the file separator for the local filesystem
	 */
	public static String getFS() {
		return System.getProperty("file.separator");
	}

	/**
	 * Gets the size of a file in bytes
	 */
	public static long getFileSize(String filename) {
		File file = new File(filename);
		return file.length();
	}

	/**
	 * This method deletes a file
	 */
	public static boolean DeleteFile(String fileName) {
		File f = new File(fileName);
		// Check if file exist
		if (!f.exists()) {
			return false;
		}

		if (!f.canWrite()) {
			return false;
		}

		if (f.isDirectory()) {

			String[] files = f.list();
			if (files.length > 0) {
				return false;
			}
		}
		boolean success = f.delete();

		if (!success) {
			return false;
		}

		return success;
	}

	/**
	 * This method deletes a directory
	 */
	public static void deleteDirectory(String dirName) {
		File dir = new File(dirName);
		try {
			FileUtils.deleteDirectory(dir);
		} catch (IOException ex) {
			log.debug("error deleting " + dir);
		}
	}

	/**
	 * this method creates all directories of the given path
	 */
	public void CreateFullPath(String path) {
		try {
			File file = new File(path);
			file.mkdirs();
		} catch (Exception ex) {
		}
		return;
	}

	/**
	 * This method writes a byte file with its content to the given path
	 */
	public static boolean writeByteFile(String fileName, byte[] content) {
		try {
			FileUtils.writeByteArrayToFile(new File(fileName), content);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * This method writes a text file with its content to a given path
	 */
	public static boolean WriteTextFile(String fileName, String text) {
		// true is returned only when the write finished. Errors are swallowed.
		boolean retVal = false;
		FileWriter writer = null;
		try {
			writer = new FileWriter(fileName);
			writer.write(text);
			retVal = true;
		} catch (Exception e) {
			// do nothing
		} finally {
			try {
				writer.close();
			} catch (Exception ex) {
				// do nothing
			}
		}
		return retVal;
	}

	/**
	 * This method reads a byte file content from a given path
	 */
	public static byte[] readByteFile(String filePath) {
		try {
			Path path = Paths.get(filePath);
			byte[] byteArray = Files.readAllBytes(path);
			return byteArray;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * This method reads through a text file and returns it as a string
	 */
	public static String ReadTextFile(String filePath) {
		try {
			return FileUtils.readFileToString(new File(filePath));
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * This method reads the lines of a text file; the last element of the
	 * list is always null
	 */
	public static List<String> ReadReverseTextFile(String filePath) {
		// Lines are returned in file order and are followed by one null entry, so an empty file
		// gives [null].
		try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
			List<String> lines = new ArrayList<String>();
			String line;
			do {
				line = br.readLine();
				lines.add(line);
			} while (line != null);
			return lines;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * This method reads the last lines of a file, limited to a maximum number
	 * of characters
	 */
	public static String tailReadTextFile(String filePath, long maxLength) {
		if (FileExists(filePath)) {
			LinkedList<String> lines = new LinkedList<String>();

			int curLen = 0;
			ReversedLinesFileReader reader = null;
			// Read the last lines of the file
			try {
				reader = new ReversedLinesFileReader(new File(filePath));

				// A line is kept only while all kept lines plus one separator per kept line still
				// fit in maxLength. For example, with maxLength 10 and "abc" kept, a 4-character
				// line passes (10-4=6 >= 3+1). A further 3-character line then fails (10-3=7 <
				// 7+2). Reading stops at the first line that does not fit, even if earlier lines
				// are shorter.
				String curLine;
				// Only cycle through few enough lines so as to make sure we are
				// under the limit
				while (((curLine = reader.readLine()) != null)
						&& (maxLength - curLine.length() >= curLen + lines.size() * NEWLINE_LENGTH)) {
					// addFirst undoes the reverse read, so the lines come out in file order.
					lines.addFirst(curLine);
					curLen += curLine.length();
				}
			} catch (IOException e) {
				log.error("", e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						// Ignore exception
					}
				}
			}

			StringBuilder builder = new StringBuilder();
			int i = 0;
			int lineCount = lines.size();
			for (String line : lines) {
				i++;
				builder.append(line);
				if (i != lineCount)
					builder.append("\n");
			}

			return builder.toString();
		} else {
			return "";
		}
	}

	/**
	 * This method identifies the age of given file
	 */
	@Deprecated
	public static long GetFileAgeSeconds(String fileName) {
		long age = -1;

		if (FileExists(fileName)) {

			File file = new File(fileName);
			Date date = new Date(file.lastModified());
			// The age is whole seconds, truncated, so 2,500 ms gives 2. A missing file gives -1.
			age = ((new Date().getTime()) - date.getTime()) / 1000;

		}

		return age;
	}

	/**
	 * This method deletes files beyond a certain date criteria
	 */
	public static void PurgeDirectoryByDate(String dirName, int days) {

		PurgeDirectoryByDate(dirName, days, null);

	}

	/**
	 * This method deletes files beyond a certain date and of a certain type
	 * from a given directory
	 */
	public static void PurgeDirectoryByDate(String dirName, int days, String fileType) {

		File dir = new File(dirName);

		if (!dir.isDirectory())
			return;
		// The multiplication is done in long so that large day counts do not overflow int; 30 days
		// is 2,592,000,000 ms, which is above Integer.MAX_VALUE (2,147,483,647).
		long ageInMillis = System.currentTimeMillis() - (days * 60L * 60L * 24L * 1000L);
		Date cutoffDate = new Date(ageInMillis);

		// Only files directly in dir are listed, because a null directory filter stops commons-io
		// from descending. Files whose age reaches the cutoff are included, since acceptOlder is
		// true. Subfolders are handled by the recursion below.
		Collection<File> files = FileUtils.listFiles(dir, FileFilterUtils.ageFileFilter(cutoffDate, true), null);

		File[] folders = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isDirectory();
			}
		});
		// Each subfolder is purged first and is then deleted only if that left it empty. Its own
		// age is never checked.
		for (File folder : folders) {
			PurgeDirectoryByDate(folder.getAbsolutePath(), days, fileType);
			if (folder.listFiles().length == 0)
				folder.delete();
		}
		for (File file : files) {
			// fileType is matched as a case-insensitive suffix of the name, so "LOG" matches
			// "a.log". A null fileType matches every file.
			if ((fileType != null) && !file.getName().toLowerCase().endsWith(fileType.toLowerCase()))
				continue;
			file.delete();
		}

	}

	/**
	 * This method finds the size of a file or the total size of a folder
	 */
	@Deprecated
	public static long getSizeOfFileOrFolder(File filePath) throws FileNotFoundException {
		if (!filePath.exists())
			throw new FileNotFoundException("File does not exist - " + filePath.getAbsolutePath());
		if (!filePath.isDirectory())
			return filePath.length();
		// The sum covers the lengths of regular files only. A missing path anywhere below throws
		// FileNotFoundException.
		long sum = 0;
		for (File fileOrFolder : filePath.listFiles()) {
			sum += getSizeOfFileOrFolder(fileOrFolder);
		}
		return sum;
	}

	/**
	 * This method moves a file to a new location
	 */
	public static boolean moveFile(String fromLoc, String toLoc) {
		try {
			File afile = new File(fromLoc);
			if (afile.renameTo(new File(toLoc))) {
				log.debug("File is moved successfully!");
			} else {
				log.debug("File failed to move from " + fromLoc + " to " + toLoc);
				return false;
			}
		} catch (Exception e) {
			log.error("", e);
			return false;
		}
		return true;
	}

	/**
	 * This method writes a new value based on section and key to a file
	 */
	public static boolean writeValToIni(String filename, String section, String key, String newValue) {
		// An empty file is created so that Wini has a file to load and to store back into.
		if (!FileExists(filename)) {
			WriteTextFile(filename, "");
		}
		try {
			Wini ini = new Wini(new File(filename));
			ini.put(section, key, newValue);
			ini.store();
		} catch (Exception e) {
			log.error("", e);
			return false;
		}
		return true;
	}

	/**
	 * This method reads based on section and key from a given file
	 */
	public static String getValFromIni(String filename, String section, String key) {
		try {
			Wini ini = new Wini(new File(filename));
			return ini.get(section, key);
		} catch (Exception e) {
			// Any failure, including a missing file, gives null.
			return null;
		}

	}

	/**
	 * This method returns a list of file objects from a directory
	 */
	public static File[] getFilesFromDir(String dirName) {
		File dir = new File(dirName);
		// dir.isDirectory checks if path points to a directory
		if (!dir.isDirectory()) {
			return null;
		}
		File[] file_list = dir.listFiles();
		return file_list;
	}

	/**
	 * This method gets all file names from a directory
	 */
	public static List<String> getFileNamesFromDir(String dirName) {

		List<String> filenames = new ArrayList<String>();

		File[] file_list = getFilesFromDir(dirName);

		// Check that file_list isn't null or empty
		if (null == file_list || file_list.length == 0) {
			return null;
		}

		for (File file : file_list) {
			try {
				String filename = file.getCanonicalPath();
				filenames.add(filename);
			} catch (Exception e) {
				log.info("Should never really happen, in getFileNamesFromDir");
			}
		}
		return filenames;
	}

	/**
	 * This method creates a directory with the given location
	 */
	public static boolean createDirectory(String dirLocation) {

		File dir = new File(dirLocation);
		if (dir.exists()) {
			return true;
		} else {
			// An existing path counts as success even if it is a regular file.
			return dir.mkdirs();
		}
	}

	/**
	 * This method collapses runs of "/" and "\" in a path into a single
	 * separator of the system (\ or /)
	 */
	// TODO: Test this implementation
	public static String cleanFilePath(String path) {
		String fsReplacement = null;
		if (File.separatorChar == '\\') {
			fsReplacement = "\\\\";
		} else {
			fsReplacement = "/";
		}

		// Set to the same value that we got in
		if (path == null) {
			return path;
		}
		// The replacement is written as "\\\\" because a backslash is an escape in replaceAll
		// replacements. On Windows "a//b\\\c" becomes "a\b\c", and on other systems "a\\b" becomes
		// "a/b". A leading double separator is collapsed too.
		return path.replaceAll("(/|\\\\)+", fsReplacement);
	}

	/**
	 * This method truncates a file path
	 */
	public static String truncateFilePath(String filepath, int numberOfFileSep) {
		if (numberOfFileSep == 0) {
			return null;
		}
		String fs = getFS();
		int location = 0;
		// The search starts one past the previous hit, so a separator at index 0 is never counted.
		// On Unix, "/a/b/c" with 2 gives "/a/b". With fewer separators the last one found is used,
		// and with none the result is "".
		for (int k = 0; (k < numberOfFileSep) && (k < filepath.length()); k++) {
			int temploc = filepath.indexOf(fs, location + 1);
			if (temploc > 0) {
				location = temploc;
			}
		}
		return filepath.substring(0, location);
	}

	/**
	 * This method removes a number of path elements from the end of a
	 * filepath
	 */
	@Deprecated
	public static String removeNumberOfFilepathEnd(String filepath, int numberToRemove) {
		filepath = cleanFilePath(filepath);
		if (numberToRemove == 0) {
			return filepath;
		}

		String fs = File.separator;

		if (filepath.charAt(filepath.length() - 1) == File.separatorChar) {
			filepath = filepath.substring(0, filepath.length() - 1);
		}

		StringBuilder truncatedPath = new StringBuilder(filepath);
		int lastLoc = 0;
		for (int k = 0; (k < numberToRemove) && (lastLoc >= 0) && (truncatedPath.length() > 1); k++) {

			lastLoc = truncatedPath.lastIndexOf(fs);
			if (lastLoc < 0) {
				// No more path seperators, meaning you removed all folders
				break;
			}
			// Delete the characters from first separator to the
			// end of the string
			truncatedPath.delete(lastLoc, truncatedPath.length() - 1);
		}
		return (lastLoc > 0) ? (truncatedPath.substring(0, lastLoc)) : (null);
	}

	/**
	 * This method strips the drive letter (e.g. "C:\") from a full file path
	 * on Windows
	 */
	public static String stripDriveLetterFromPath(String path) {
		if (!(SystemUtils.IS_OS_WINDOWS)) {
			return path;
		} else {
			// Clear out anything screwed up in the file path
			String cleanedPath = cleanFilePath(path);
			if (cleanedPath.matches(REGEX_FOR_DRIVE_LETTER_STRIPPING)) {
				// The regex requires a letter, a colon and a backslash, so substring(3) drops
				// exactly "X:\". For example, "C:\dir\f" becomes "dir\f". Cleaning first lets
				// "C:/dir" and "C:\\dir" match as well.
				return cleanedPath.substring(3);
			} else {
				throw new RuntimeException(
						String.format("Path '%s' was not properly formatted for this method", path));
			}
		}
	}

	/**
	 * This method reads the 1st line of a file
	 */
	public static String getFirstLine(File f) {
		try (Scanner scan = new Scanner(f)) {
			// An empty file throws NoSuchElementException, which is caught and gives null.
			return scan.nextLine();
		} catch (Exception e) {
			log.error("", e);
			return null;
		}
	}

	/**
	 * This method gets the version property of a file via WMIC (Windows only)
	 */
	@Deprecated
	public static String getFileVersion(String filePath) {
		return getFileProperty(filePath, VERSION_STRING);
	}

	/**
	 * This method returns the value of the given property name of a file via
	 * WMIC (Windows only)
	 */
	@Deprecated
	public static String getFileProperty(String filePath, String propertyName) {
		// Linux throws, while other non-Windows systems return null.
		if (SystemUtils.IS_OS_LINUX) {
			throw new UnsupportedOperationException();
		} else if (SystemUtils.IS_OS_WINDOWS)
		{
			try {
				File file = new File(filePath);
				if (!file.exists()) {
					throw new FileNotFoundException(filePath);
				}

				String canonicalPath = file.getCanonicalPath();
				// Refuse values that could alter the WMIC query or command line
				if (canonicalPath.indexOf('\'') >= 0
						|| (propertyName != null && !propertyName.matches("\\w+"))) {
					log.error("Unsupported characters in file path or property name");
					return null;
				}

				// Backslashes are doubled for the WQL string literal, e.g. C:\a\b.dll becomes
				// name='C:\\a\\b.dll'.
				String cmd = "wmic datafile where name='" + canonicalPath.replace("\\", "\\\\") + "' get "
						+ propertyName;
				String result = Executor.Exec(cmd);

				// Additional logging for due diligence
				log.debug("Running: " + cmd);

				// We don't care about the WMIC status message that it prints first
				// so we truncate at the newline
				int firstNewline = result.indexOf("\n");
				if (firstNewline == -1) {
					return null;
				}
				// The text after the first line is trimmed of surrounding blanks and line breaks.
				// Output with no newline gives null.
				String trimResult = result.substring(firstNewline).trim();
				return trimResult;
			} catch (Exception e) {
				log.error("", e);
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * This method finds a file among several directories
	 */
	public static Set<File> findFileOnAllDrives(String[] prefixes, String[] infixes, String[] filenames) {
		if ((prefixes == null) || (filenames == null)) {
			throw new RuntimeException("you gave a null parameter for findFileOnAllDrives for filename or");
		} else {
			// Don't need to type out a string array if you aren't testing for sublevels of file path
			if (infixes == null) {
				// A single empty infix makes the infix loop run once. The doubled separators this
				// produces are collapsed by Paths.get.
				String[] infixesTemp = { "" };
				infixes = infixesTemp;
			}
			Set<File> files = new HashSet<File>();

			String fs = getFS();

			// Every filesystem root is searched, which means every drive on Windows. The set keeps
			// one entry per distinct path.
			File[] roots = File.listRoots();
			for (File root : roots) {
				for (String prefix : prefixes) {
					for (String infix : infixes) {
						for (String filename : filenames) {
							try {
								String placeToCheck = Paths.get(root + fs + prefix + fs + infix + fs + filename)
										.toString();
								if (FileExists(placeToCheck)) {
									files.add(new File(placeToCheck));
								}
							} catch (InvalidPathException | NullPointerException e) {
								log.warn("Invalid file exception found", e);
							}
						}
					}
				}
			}

			return files;
		}
	}

	/**
	 * This method finds a file among multiple directories
	 */
	public static Set<File> findFileOnAllDrives(String[] prefixes, String[] filenames) {
		return findFileOnAllDrives(prefixes, null, filenames);
	}

	/**
	 * This method finds a file in a directory and its subfolders
	 */
	public static Set<File> findFilesInDirectory(String directory, String name) {
		if ((directory == null) || (name == null)) {
			throw new RuntimeException("you gave a null parameter for findFilesInDirectory");
		} else {
			Set<File> files = new HashSet<File>();

			File[] subFiles = getFilesFromDir(directory);
			if (subFiles != null) {
				for (File subFile : subFiles) {
					if (subFile.isDirectory()) {
						// Directories are only descended into, never matched by name. File names
						// are compared ignoring case.
						files.addAll(findFilesInDirectory(subFile.getAbsolutePath(), name));
					} else {
						if (subFile.getName().equalsIgnoreCase(name)) {
							files.add(subFile);
						}
					}
				}
			}

			return files;
		}
	}

	/**
	 * This method gets the creation date of a given file
	 */
	@Deprecated
	public static final Date getFileCreationDate(File file) {
		BasicFileAttributes attributes = null;
		try {
			attributes = Files.readAttributes(Paths.get(file.getAbsolutePath()), BasicFileAttributes.class);
		} catch (IOException exception) {
			return null;
		}
		long milliseconds = attributes.creationTime().to(TimeUnit.MILLISECONDS);
		// FileTime.to saturates to Long.MIN_VALUE or Long.MAX_VALUE when the value cannot be
		// represented, so those values are reported as null instead of a far-off date.
		if ((milliseconds > Long.MIN_VALUE) && (milliseconds < Long.MAX_VALUE)) {
			return new Date(attributes.creationTime().to(TimeUnit.MILLISECONDS));
		} else
			return null;
	}

	/**
	 * This method gets a modification date of a given file
	 */
	@Deprecated
	public static final Date getFileModDate(File file) {
		// A missing file gives null.
		if (file.exists())
			return new Date(file.lastModified());
		else
			return null;
	}

}
