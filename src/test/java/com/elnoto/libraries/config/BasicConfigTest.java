/*
 * Checks that the directory BasicConfig gives for CA web apps is named webapps, whatever its
 * parent path.
 */
package com.elnoto.libraries.config;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class BasicConfigTest {

	@Test
	public void caWebappsFolderIsTomcatsWebapps() {
		assertEquals("webapps", new File(BasicConfig.caWebappLocalDirName()).getName());
	}
}
