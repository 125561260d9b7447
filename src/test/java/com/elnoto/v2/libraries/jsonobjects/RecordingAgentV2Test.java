/*
 * Builds a RecordingAgentV2 with one state and four components of different kinds, writes it with
 * the Vnn-format Gson, and reads it back. The written JSON must label components with classType.
 * After reading, each component is found again by its subtype and its fields are compared, which
 * works only if those labels rebuild the right classes.
 */
package com.elnoto.v2.libraries.jsonobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.elnoto.v2.libraries.HostState;
import com.elnoto.v2.libraries.jsonobjects.component.network.NIC;
import com.elnoto.v2.libraries.jsonobjects.component.network.Port;
import com.elnoto.v2.libraries.jsonobjects.component.system.Board;
import com.elnoto.v2.libraries.jsonobjects.component.system.memory.Memory;
import com.elnoto.v2.libraries.utils.GsonUtils;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Job 13: RA data JSON in the Vnn format, components labelled by classType.
 */
public class RecordingAgentV2Test {

	@Test
	public void vnnJsonKeepsComponentTypes() throws Exception {
		RecordingAgentV2 ra = new RecordingAgentV2();
		ra.setIdentifier("RA-1");
		ra.addState(new HostState("OK", HostState.RA, "RA", "1", HostState.COUNT, "Started", null));
		Board board = new Board();
		board.setIdentifier("board-1");
		ra.setBoard(board);
		ra.addMemories(Collections.singletonList(new Memory(2L, 8L)));
		NIC nic = new NIC();
		nic.setIdentifier("nic-1");
		Port port = new Port();
		port.setMacAddr("00:11:22:33:44:55");
		nic.addPort(port);
		ra.addNetworkCards(Collections.singletonList(nic));
		SwitchSNMPItem sw = new SwitchSNMPItem(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }));
		ra.addSwitches(Arrays.asList(sw));

		Gson gson = GsonUtils.getVnnformatGson();
		String json = gson.toJson(ra);
		// The JSON is passed as the failure message, so a missing label shows the whole output.
		assertTrue(json, json.contains("\"classType\":\"Board\"") && json.contains("\"classType\":\"SwitchSNMPItem\""));
		RecordingAgentV2 back = gson.fromJson(json, RecordingAgentV2.class);

		assertEquals("RA-1", back.getIdentifier());
		assertEquals(1, back.getStates().size());
		// The Board, Memory, NIC and switch make four. The Port sits inside the NIC, not directly
		// on the agent.
		assertEquals(4, back.getComponents().size());
		assertEquals("board-1", back.getBoard().getIdentifier());
		Memory memory = back.getComponentSubtype(Memory.class);
		assertEquals(Long.valueOf(8), memory.getTotalBytes());
		// The Memory's info states survive the round trip, and four of them come back.
		assertEquals(4, memory.infoStates.size());
		Port portBack = back.getComponentSubtype(NIC.class).getComponentSubtype(Port.class);
		assertEquals(port.getMacAddr(), portBack.getMacAddr());
		// The Port's identifier was never set directly, yet it must come out the same after
		// reading.
		assertEquals(port.getIdentifier(), portBack.getIdentifier());
		assertEquals(sw.getIpAddress(), back.getComponentSubtype(SwitchSNMPItem.class).getIpAddress());
	}
}
