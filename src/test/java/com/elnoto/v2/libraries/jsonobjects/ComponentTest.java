/*
 * Tests Component identity and its use in ParentComponent. compareTo must return zero exactly when
 * equals is true, so sorted collections keep components without an identifier apart, while
 * same-class components with the same identifier merge into one. The tests also check that
 * SwitchSNMPItem takes its identifier from the highest-version id token it has seen, and that
 * addState drops states that have no value.
 */
package com.elnoto.v2.libraries.jsonobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnoto.v2.libraries.HostState;
import com.elnoto.v2.libraries.jsonobjects.component.system.Board;
import com.elnoto.v2.libraries.jsonobjects.component.system.Fan;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ComponentTest {

	/**
	 * Sets the identifier and returns the same object, so components can be built inline in a
	 * list.
	 */
	private static <T extends Component> T withId(T component, String identifier) {
		component.setIdentifier(identifier);
		return component;
	}

	@Test
	public void sortedSetsKeepDistinctAndCollapseSameComponents() {
		Fan noId1 = new Fan(), noId2 = new Fan();
		List<Component> all = Arrays.asList(noId1, noId2, withId(new Fan(), "a"), withId(new Board(), "a"),
				withId(new Board(), "b"), withId(new Board(), "b"));
		// Tries every ordered pair, each component with itself included, and names both components
		// in the failure message.
		for (Component x : all)
			for (Component y : all)
				assertEquals(x + " " + y, x.equals(y), x.compareTo(y) == 0);

		ParentComponent parent = new ParentComponent();
		parent.addComponents(all);
		// Six components go in, and the two Boards "b" collapse into one, which leaves 5. The Fan
		// and the Board both named "a" stay apart, and so do the two Fans without an identifier.
		assertEquals(5, parent.getComponentsSubtype(Component.class, true).size());
		// The Fans are noId1, noId2 and "a", which gives 3. The rest are the Boards "a" and "b".
		assertEquals(3, parent.getComponentsSubtype(Fan.class).size());
		assertEquals(2, parent.getComponentsNotSubtype(Fan.class).size());
		// Removing one unnamed Fan must leave the other one in place, and 5 minus 1 leaves 4.
		parent.removeComponent(noId1);
		assertTrue(parent.getComponents().contains(noId2));
		assertEquals(4, parent.getComponents().size());
	}

	@Test
	public void highestIdentificationVersionIsTheIdentifier() throws Exception {
		// SwitchSNMPItem versions: MAC 0, serial 1, IP address 2.
		SwitchSNMPItem sw = new SwitchSNMPItem();
		sw.setMacAddress("00:11:22:33:44:55");
		assertEquals("00:11:22:33:44:55", sw.getIdentifier());
		sw.setSerialNumber("SN-1");
		assertEquals("SN-1", sw.getIdentifier());
		sw.setIpAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }));
		// With a version 2 token already present, a new MAC address at version 0 replaces its own
		// token but leaves the identifier on the IP address.
		sw.setMacAddress("00:11:22:33:44:66");
		assertEquals("127.0.0.1", sw.getIdentifier());
		assertEquals(2, sw.identifierVersion);
		sw.setIpAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 2 }));
		assertEquals("127.0.0.2", sw.getIdentifier());

		// There is one token per version: the new MAC and the new IP replaced their older tokens.
		assertEquals(3, sw.idTokens.size());
		assertTrue(sw.idTokens.contains(new IdToken("00:11:22:33:44:66", 0)));
		assertTrue(sw.idTokens.contains(new IdToken("SN-1", 1)));
		assertTrue(sw.idTokens.contains(new IdToken("127.0.0.2", 2)));
	}

	@Test
	public void addStateDropsStatesWithoutValue() {
		Board board = new Board();
		// A null state, a null value and the text "null" are all ignored, and the set is never
		// created, so it stays null.
		board.addState(null);
		board.addState(new HostState("OK", HostState.BOARD, "BOARD", null, null, "Temp", null));
		board.addState(new HostState("OK", HostState.BOARD, "BOARD", "null", null, "Temp", null));
		assertNull(board.infoStates);
		HostState kept = new HostState("OK", HostState.BOARD, "BOARD", "40", null, "Temp", null);
		board.addState(kept);
		assertEquals(1, board.infoStates.size());
		assertTrue(board.infoStates.contains(kept));
	}
}
