/*
 * Tests ArrayUtils: an int above 127 converted to char keeps its full value, and padding an object
 * array fills the new slots with null on the chosen side.
 */
package com.elnoto.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ArrayUtilsTest {

	@Test
	public void intAbove127ToChar() {
		assertArrayEquals(new char[] { (char) 200 }, ArrayUtils.convert(new int[] { 200 }, new char[0]));
	}

	@Test
	public void padObjectArrayWithDefaultPad() {
		assertArrayEquals(new String[] { null, "a" }, ArrayUtils.leftPad(new String[] { "a" }, 2));
		assertArrayEquals(new String[] { "a", null }, ArrayUtils.rightPad(new String[] { "a" }, 2));
	}
}
