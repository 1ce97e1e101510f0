/*
 * Exercises AppUtil's helpers: 32-character bit strings to ints and back, dotted IPv4 text to
 * bytes, NUL-terminated UTF-8 buffers, device ID classes, SQL escaping, per-channel rights masks,
 * media file names and tablet detection. Robolectric supplies the Context and the screen
 * qualifiers that initTable reads.
 */
package com.dallatia.rxcam.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.UserRightParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

	@Test
	public void bitStringsAndAddressesRoundTrip() {
		// Schedules and bitrate masks read int2Bytes as 32 ASCII bits, most significant first.
		byte[] bits = AppUtil.int2Bytes(5);
		assertEquals(32, bits.length);
		assertEquals("00000000000000000000000000000101", new String(bits));
		for (int value : new int[] { 0, 5, -1, Integer.MIN_VALUE, 0x00ABCDEF }) {
			// -1 and Integer.MIN_VALUE make sure the sign bit round-trips.
			assertEquals(value, AppUtil.bytes2Int(AppUtil.int2Bytes(value)));
		}
		// The schedule grid hands back 24 hour cells; cell 23 is the lowest bit.
		assertEquals(0x800001, AppUtil.bytes2Int("100000000000000000000001".getBytes()));

		byte[] ip = AppUtil.IPStrToByte("192.168.1.200");
		// Java bytes are signed, so 192 and 200 are stored as -64 and -56.
		assertArrayEquals(new byte[] { (byte) 192, (byte) 168, 1, (byte) 200 }, ip);
		assertEquals("192.168.1.200", AppUtil.byteToIPStr(ip));
		// Surrounding spaces are accepted on input.
		assertEquals("255.0.0.1", AppUtil.byteToIPStr(AppUtil.IPStrToByte(" 255.0.0.1 ")));
		// Device strings are C strings in fixed buffers.
		assertEquals("Kamera ü", AppUtil.byteToUTF8Str("Kamera ü\0\0junk".getBytes(java.nio.charset.Charset.forName("UTF-8"))));
	}

	@Test
	public void deviceIdRules() {
		// Expected classes: 0 for the NVR-prefixed serial, 2 for an all-digit ID, and 1 for plain
		// names, including mixed letters and digits.
		assertEquals(0, AppUtil.checkDDNSIDType("NVR20240008"));
		assertEquals(2, AppUtil.checkDDNSIDType("88001234"));
		assertEquals(1, AppUtil.checkDDNSIDType("myhome"));
		assertEquals(1, AppUtil.checkDDNSIDType("a1b2c3"));
		assertTrue(AppUtil.checkStrIsNumChar("NVR20240008"));
		assertFalse(AppUtil.checkStrIsNumChar("my.home"));
		// A quote or dashes make the check fail, and so does an empty string.
		assertFalse(AppUtil.checkStrIsNumChar("x'--"));
		assertFalse(AppUtil.checkStrIsNumChar(""));
		assertTrue(AppUtil.checkStrIsNum("0042"));
		assertFalse(AppUtil.checkStrIsNum("4-2"));
		// DeviceAddActivity stores names escaped with this, so it may only double quotes.
		assertEquals("Joe''s 50%_[x]", AppUtil.sqliteEscape("Joe's 50%_[x]"));
	}

	@Test
	public void channelRightsByTypeAndChannel() {
		UserRightParam right = new UserRightParam();
		// Bit n of each mask stands for channel n. Bit 63 is the sign bit of the long and must
		// still count as channel 63.
		right.PreviewChannel = 1L | (1L << 63);
		right.PlayBackChannel = 1L << 2;
		right.PtzControlChannel = 1L << 1;
		// Type 0 reads PreviewChannel, type 1 PlayBackChannel and type 3 PtzControlChannel. Type 2
		// denies channel 1 here, and channel 64 lies outside the mask.
		assertTrue(AppUtil.checkChannelRight(right, 0, 0));
		assertTrue(AppUtil.checkChannelRight(right, 63, 0));
		assertFalse(AppUtil.checkChannelRight(right, 1, 0));
		assertTrue(AppUtil.checkChannelRight(right, 2, 1));
		assertFalse(AppUtil.checkChannelRight(right, 0, 1));
		assertTrue(AppUtil.checkChannelRight(right, 1, 3));
		assertFalse(AppUtil.checkChannelRight(right, 1, 2));
		assertFalse(AppUtil.checkChannelRight(right, 64, 0));

		EyeHomeDevice device = new EyeHomeDevice();
		// A device whose rights were never set allows any channel. A null device denies.
		assertTrue("rights not fetched yet", AppUtil.checkChannelRight(device, 5, 1));
		device.setUsrRight(right);
		assertFalse(AppUtil.checkChannelRight(device, 5, 1));
		assertTrue(AppUtil.checkChannelRight(device, 2, 1));
		assertFalse(AppUtil.checkChannelRight((EyeHomeDevice) null, 2, 1));
	}

	@Test
	public void mediaNamesOfOneBatchDiffer() {
		Set<String> names = new HashSet<String>();
		// Twenty calls in a tight loop must give twenty distinct bare file names, each ending in
		// .jpg for IMAGE.
		for (int i = 0; i < 20; i++) {
			String name = AppUtil.getMediaFileName("IMAGE", "1");
			assertFalse(name.contains("/"));
			assertTrue(name.endsWith(".jpg"));
			names.add(name);
		}
		assertEquals(20, names.size());
		assertFalse(AppUtil.getMediaFileName("VIDEO", "").endsWith(".jpg"));
	}

	@Test
	public void tableIsDecidedByScreenSize() {
		AppUtil.initTable(RuntimeEnvironment.getApplication());
		assertFalse(AppUtil.isTable);
		// The default Robolectric screen is expected to count as a phone. isTable is a static
		// field that only changes when initTable runs again under the larger configuration.
		RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-land");
		AppUtil.initTable(RuntimeEnvironment.getApplication());
		assertTrue(AppUtil.isTable);
	}
}
