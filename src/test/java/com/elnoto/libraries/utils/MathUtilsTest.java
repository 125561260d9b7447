/*
 * Checks that averageOfAttributes divides each attribute by the number of maps that contain it: a
 * is in both maps, so (2+4)/2 = 3, while b is only in the first, so 4/1 = 4, not 4/2 = 2.
 */
package com.elnoto.libraries.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class MathUtilsTest {

	@Test
	public void attributeInSomeItemsIsAveragedOverThoseItems() {
		HashMap<String, Double> both = new HashMap<>(), onlyA = new HashMap<>();
		both.put("a", 2.0);
		both.put("b", 4.0);
		onlyA.put("a", 4.0);
		HashMap<String, Double> average = MathUtils.averageOfAttributes(Arrays.asList(both, onlyA));
		assertEquals(3.0, average.get("a"), 0);
		assertEquals(4.0, average.get("b"), 0);
	}
}
