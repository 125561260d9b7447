/*
 * Checks that ParentComponent.getDeepCopyWithOnlyIdentifier returns a Stream carrying only the
 * original's identifier. Other fields, such as the name, are left null, and the class's static
 * constants keep their values.
 */
package com.elnoto.v2.libraries.jsonobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnoto.v2.libraries.jsonobjects.ipdevice.cameras.Stream;

import org.junit.Test;

public class ParentComponentTest {

	/** The copy keeps the identifier and drops the other fields; the class's static fields stay. */
	@Test
	public void deepCopyWithOnlyIdentifierLeavesStaticFields() {
		Stream stream = new Stream("cam1");
		stream.setName("Lobby");

		Stream copy = ParentComponent.getDeepCopyWithOnlyIdentifier(stream);

		assertEquals(stream.getIdentifier(), copy.getIdentifier());
		assertNull(copy.getName());
		// The copy must skip static fields, so this constant is unchanged after copying.
		assertEquals("NICE_SNMP", Stream.NICE_SNMP);
	}
}
