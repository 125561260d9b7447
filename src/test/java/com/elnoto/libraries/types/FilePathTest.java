/*
 * Tests FilePath's common path, subpath and getPath. One case adds a mount point to MountUtils'
 * list, so forgetMounts refreshes MountUtils after every test to keep that mount from reaching
 * other tests.
 */
package com.elnoto.libraries.types;

import static org.junit.Assert.assertEquals;

import com.elnoto.libraries.utils.MountUtils;

import org.junit.After;
import org.junit.Test;

public class FilePathTest {

	@After
	public void forgetMounts() {
		MountUtils.refresh();
	}

	@Test
	public void commonPathOfTwoFoldersOnOneDriveStartsWithTheDrive() {
		assertEquals("C:\\data", new FilePath("C:\\data\\a").commonPath("C:\\data\\b").toString(false));
	}

	@Test
	public void subpathCountsNamesFromAMountPointBelowTheRoot() {
		// With /mnt/share registered as a mount, subpath(-1) drops the last name b, and subpath(2)
		// counting from the mount point gives b.
		MountUtils.getLocalMountPoints().add("/mnt/share");
		FilePath path = new FilePath("/mnt/share/a/b");
		assertEquals("/mnt/share/a", path.subpath(-1).toString(false));
		assertEquals("b", path.subpath(2).toString(false));
	}

	@Test
	public void getPathOfARelativePathOutsideEveryMountIsThePath() {
		assertEquals("a/b", new FilePath("a/b").getPath().toString(false));
	}
}
