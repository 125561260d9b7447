/*
 * Exercises the DAO beans against the real SQLite ra.db in a temporary home, through one RaWeld
 * container that all tests share. The tests cover config keys, OID rows, the alert queue, firmware
 * job order and MAC-to-manufacturer lookup. The queue's compressed column is also read straight
 * from the file through JDBC. Tests share one database, so the queue-order test clears the queue
 * table first.
 */
package com.elnoto.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elnoto.RaWeld;
import com.elnoto.db.config.ConfigDao;
import com.elnoto.db.firmware.FirmwareUpgradeDto;
import com.elnoto.db.firmware.FwUpgradeJobDao;
import com.elnoto.db.manufacturers.Manufacturer;
import com.elnoto.db.oid.OidDao;
import com.elnoto.db.oid.OidDto;
import com.elnoto.db.queue.QueueDao;
import com.elnoto.db.queue.QueueDto;
import com.elnoto.libraries.utils.ZipUtils;
import com.elnoto.utils.MacAddressUtils;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.jboss.weld.environment.se.WeldContainer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 12: the agent's data store, through the DAO beans over the ra.db that the Flyway migration
 * makes in the work dir, and manufacturers.db from the class path.
 */
public class AgentDataStoreTest {

	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();
	/**
	 * Shared by all tests; started once in start and shut down once in stop.
	 */
	private static WeldContainer weld;

	@BeforeClass
	public static void start() throws Exception {
		weld = RaWeld.start(home.getRoot());
	}

	@AfterClass
	public static void stop() {
		weld.shutdown();
	}

	@Test
	public void settingsOidsQueueFirmwareJobsAndManufacturersAreRead() throws Exception {
		ConfigDao config = weld.select(ConfigDao.class).get();
		// Upsert, then read back as the same text.
		config.addOrUpdateKeyValue("REMOTE_ACCESS", "true");
		assertEquals("true", config.getValueByKey("REMOTE_ACCESS"));

		OidDao oids = weld.select(OidDao.class).get();
		// Two cisco rows and one axis row that shares the uptime OID, so OIDs are counted per
		// manufacturer.
		oids.insertOid(new OidDto(1, "cisco", "1.3.6.1.2.1.1.3.0", "sysUpTime", "TimeTicks", OidDto.FieldType.ATTRIBUTE, null));
		oids.insertOid(new OidDto(2, "cisco", "1.3.6.1.2.1.2.2.1.10", "ifInOctets", "Counter32", OidDto.FieldType.PERFORMANCE, "bytes"));
		oids.insertOid(new OidDto(3, "axis", "1.3.6.1.2.1.1.3.0", "sysUpTime", "TimeTicks", OidDto.FieldType.ATTRIBUTE, null));
		assertEquals(2, oids.getOidCollection("cisco").size());
		// The probe has only manufacturer and OID set, yet it matches, while the same manufacturer
		// with another OID does not.
		assertTrue(oids.alreadyExists(new OidDto("axis", "1.3.6.1.2.1.1.3.0", null, null, null, null)));
		assertFalse(oids.alreadyExists(new OidDto("axis", "1.3.6.1.2.1.2.2.1.10", null, null, null, null)));
		// contains on a HashSet depends on OidDto's equals and hashCode agreeing with the full
		// stored row.
		assertTrue(new HashSet<>(oids.getOidCollection("axis")).contains(new OidDto("axis", "1.3.6.1.2.1.1.3.0", "sysUpTime", "TimeTicks", OidDto.FieldType.ATTRIBUTE, null)));

		QueueDao queue = weld.select(QueueDao.class).get();
		queue.addToQueue(1, 20, TimeUnit.MINUTES, QueueDto.AlertType.FAST_CAMERA, Collections.singletonMap("camera", "lobby"));
		QueueDto item = queue.getHighestPriorityItem();
		// The map is stored as JSON text, and the single entry gives {"camera":"lobby"}.
		assertEquals("{\"camera\":\"lobby\"}", item.getJson());
		assertEquals(QueueDto.AlertType.FAST_CAMERA, item.getType());
		// The raw column holds the ISO-8859-1 bytes of ZipUtils' output, so decoding them the same
		// way and decompressing must give back the JSON the DAO returned.
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(home.getRoot(), "ra.db"));
				ResultSet stored = db.createStatement().executeQuery("SELECT compressedJson FROM queue")) {
			assertEquals(item.getJson(), ZipUtils.zipDecompress(new String(stored.getBytes(1), StandardCharsets.ISO_8859_1)));
		}

		FwUpgradeJobDao jobs = weld.select(FwUpgradeJobDao.class).get();
		// Job 7 is dated 2000 ms and job 8 is dated 1000 ms, so by date 8 comes first and 7 is at
		// index 1.
		jobs.create(job(7L, 2000));
		jobs.create(job(8L, 1000));
		assertEquals(8L, (long) jobs.getFirstJobByDate().getId());
		assertEquals(7L, (long) jobs.getJobsByDate().get(1).getId());

		// The test expects the 00:40:8C prefix to resolve, through manufacturers.db, to this name
		// and type.
		Manufacturer axis = MacAddressUtils.getManufacturer(MacAddressUtils.forString("00:40:8C:12:34:56"));
		assertEquals("AXIS COMMUNICATIONS AB", axis.name);
		assertEquals(Manufacturer.DeviceType.CAMERA, axis.type);
	}

	@Test
	public void longestOuiPrefixWins() {
		// 70B3D5 is the registry's own block; 70B3D51AB is one of its 36-bit assignments
		assertEquals("Access Control Systems JSC", MacAddressUtils.getManufacturer(MacAddressUtils.forString("70:B3:D5:1A:B1:23")).name);
		// 1AC differs from the 36-bit 1AB assignment in its ninth hex digit, so only the 24-bit
		// 70B3D5 block matches.
		assertEquals("IEEE Registration Authority", MacAddressUtils.getManufacturer(MacAddressUtils.forString("70:B3:D5:1A:C1:23")).name);
		// A prefix with no row gives the shared UNKNOWN instance itself, hence assertSame.
		assertSame(Manufacturer.UNKNOWN, MacAddressUtils.getManufacturer(MacAddressUtils.forString("00:00:0D:12:34:56")));
		// First byte 0x02 has the locally administered bit set, which gives LOCAL whatever the
		// rest of the address is.
		assertSame(Manufacturer.LOCAL, MacAddressUtils.getManufacturer(MacAddressUtils.forString("02:00:00:12:34:56")));
	}

	@Test
	public void queueServesLowestPriorityThenOldestAndDropsExpired() throws Exception {
		QueueDao queue = weld.select(QueueDao.class).get();
		// Removes any items the other tests left, so the counts and order below are this test's
		// alone.
		TableUtils.clearTable(queue.getConnectionSource(), QueueDto.class);
		long now = System.currentTimeMillis();
		// Items: (priority 2, queued -3 s), (1, -1 s), (1, -2 s), and (0, -4 s) that expired 1 ms
		// ago.
		queue.addToQueue(item(2, now - 3000, now + 60000));
		queue.addToQueue(item(1, now - 1000, now + 60000));
		queue.addToQueue(item(1, now - 2000, now + 60000));
		queue.addToQueue(item(0, now - 4000, now - 1));
		// Before clearing, the expired item is still served, since 0 is the lowest priority
		// number.
		assertEquals(0, queue.getHighestPriorityItem().getPriority());

		// Drops only the expired priority-0 item, leaving 3.
		queue.clearExpiredFromQueue();
		assertEquals(3, queue.getCount());
		// Priority comes before age: the two priority-1 items oldest first (-2 s, then -1 s), then
		// priority 2 even though it is the oldest.
		long[] expected = {now - 2000, now - 1000, now - 3000};
		for (long queued : expected) {
			QueueDto next = queue.getHighestPriorityItem();
			assertEquals(queued, next.getQueueDate().getTime());
			// Each item is removed so the next call serves the following one.
			queue.removeById(next);
		}
		assertTrue(queue.isEmpty());
	}

	private static FirmwareUpgradeDto job(long id, long date) {
		FirmwareUpgradeDto job = new FirmwareUpgradeDto();
		job.setId(id);
		job.setJobDate(new Date(date));
		return job;
	}

	/**
	 * Explicit dates make the order independent of how fast the inserts run.
	 */
	private static QueueDto item(int priority, long queued, long expires) {
		QueueDto item = new QueueDto();
		item.setPriority(priority);
		item.setJsonViaString("{}");
		item.setType(QueueDto.AlertType.FAST_TRAP);
		item.setQueueDate(new Date(queued));
		item.setExpireDate(new Date(expires));
		return item;
	}
}
