/*
 * Unit tests that drive DLT645Package through its 1997 and 2007 subclasses, checking built frames
 * byte for byte, frame search in noisy input, rejection of bad frames, checksum, address padding
 * and empty data.
 */
package com.ralvoro.lib.dlt;

import static org.junit.Assert.*;

import org.junit.Test;

public class DLT645PackageTest {

	static byte[] bytes(int... v)
	{
		byte[] b = new byte[v.length];
		for(int i=0; i<v.length; i++) b[i] = (byte)v[i];
		return b;
	}

	// 2007 reply to read-address from meter 12 34 56 78 90 12, data = address low byte first
	static final byte[] REPLY = bytes(0x68, 0x12, 0x90, 0x78, 0x56, 0x34, 0x12, 0x68, 0x93, 0x06,
			0x45, 0xC3, 0xAB, 0x89, 0x67, 0x45, 0x07, 0x16);

	@Test
	public void buildsComposedFrame()
	{
		DLT645Package p = new DLT645_2007();
		p.setLeaderNum(2);
		p.setAddress(bytes(0x12, 0x34, 0x56));
		p.setCmd(p.CMD_WRITE);
		p.setData(bytes(0x01, 0x02));
		p.appendData(bytes(0x03));
		p.appendDataReverse(bytes(0x04, 0x05));
		// Expected: two FE leaders, 68, address padded to six bytes and sent low byte first, 68,
		// command 14, length 5, data each plus 0x33 with the reversed append as 38 37, checksum
		// 0x93 (68 through the last data byte sum to 659, and 659 mod 256 is 147), end 16.
		assertArrayEquals(bytes(0xFE, 0xFE, 0x68, 0x56, 0x34, 0x12, 0x00, 0x00, 0x00, 0x68, 0x14, 0x05,
				0x34, 0x35, 0x36, 0x38, 0x37, 0x93, 0x16), p.build());
	}

	@Test
	public void buildsReadAddressRequests()
	{
		assertArrayEquals(bytes(0xFE, 0xFE, 0xFE, 0xFE, 0x68, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0x68,
				0x01, 0x02, 0x65, 0xF3, 0x27, 0x16), new DLT645_1997().buildReadAddress());
		assertArrayEquals(bytes(0xFE, 0xFE, 0xFE, 0xFE, 0x68, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0x68,
				0x13, 0x00, 0xDF, 0x16), new DLT645_2007().buildReadAddress());
	}

	@Test
	public void parsesFrameAfterNoiseAndLeaders()
	{
		byte[] buf = new byte[REPLY.length + 6];
		// The noise holds a lone 68 followed by 33, which must not be taken as a frame start.
		System.arraycopy(bytes(0x00, 0x68, 0x33, 0xFE, 0xFE, 0xFE), 0, buf, 0, 6);
		System.arraycopy(REPLY, 0, buf, 6, REPLY.length);
		DLT645Package p = new DLT645_2007();
		assertTrue(p.prase(buf));
		assertArrayEquals(bytes(0x12, 0x34, 0x56, 0x78, 0x90, 0x12), p.getAddress());
		assertEquals((byte)0x93, p.getCmd());
		// Data comes back with 0x33 taken off each byte, so 45 C3 AB becomes 12 90 78.
		assertArrayEquals(bytes(0x12, 0x90, 0x78, 0x56, 0x34, 0x12), p.getData());
		// a range that starts inside the frame holds no frame
		assertFalse(p.prase(buf, 7, REPLY.length-1));
	}

	@Test
	public void refusesBadInputAndKeepsPreviousAddress()
	{
		DLT645Package p = new DLT645_2007();
		p.setAddress(bytes(1, 2, 3, 4, 5, 6));
		byte[] badCs = REPLY.clone();
		// Index 16 is the checksum byte.
		badCs[16]++;
		assertFalse(p.prase(badCs));
		assertFalse(p.prase(REPLY, 0, REPLY.length-3));
		assertFalse(p.prase(null));
		assertFalse(p.prase(null, 0, 0));
		assertArrayEquals(bytes(1, 2, 3, 4, 5, 6), p.getAddress());
	}

	@Test
	public void calculatesChecksumModulo256()
	{
		DLT645Package p = new DLT645_1997();
		// 0x68 + 0xFF + 0x01 = 0x168, and only the low byte 0x68 is kept.
		assertEquals((byte)0x68, p.calcCS(bytes(0x00, 0x68, 0xFF, 0x01, 0x00), 1, 3));
		assertEquals(0, p.calcCS(null, 0, 1));
		assertEquals(0, p.calcCS(REPLY, -1, 1));
	}

	@Test
	public void alignsAddressToTheRight()
	{
		DLT645Package p = new DLT645_1997();
		p.setAddress(bytes(0x12, 0x34));
		// Short addresses are zero-padded on the left, longer ones keep their last six bytes, and
		// null gives six zeros.
		assertArrayEquals(bytes(0, 0, 0, 0, 0x12, 0x34), p.getAddress());
		p.setAddress(bytes(1, 2, 3, 4, 5, 6, 7, 8));
		assertArrayEquals(bytes(3, 4, 5, 6, 7, 8), p.getAddress());
		p.setAddress(null);
		assertArrayEquals(new byte[6], p.getAddress());
	}

	@Test
	public void emptyDataIsNull()
	{
		DLT645Package p = new DLT645_2007();
		p.setData(bytes(1));
		p.resetData();
		assertNull(p.getData());
	}
}
