/*
 * Serializes and parses frames made of leader bytes, a start byte, a reversed six-byte address, a
 * second start byte, a command, a length, offset data, a checksum and an end byte. Setters fill
 * the shared address, command and data fields before build, and prase scans for the first valid
 * frame and overwrites those same fields.
 */
package com.ralvoro.lib.dlt;

import org.apache.http.util.ByteArrayBuffer;

public abstract class DLT645Package {
	public static final byte[] SUPPER_ADDR = {(byte)0xAA, (byte)0xAA, (byte)0xAA, (byte)0xAA, (byte)0xAA, (byte)0xAA};
	public static final byte[] BROADCASE_ADDR = {(byte)0x99, (byte)0x99, (byte)0x99, (byte)0x99, (byte)0x99, (byte)0x99};
	public static final byte LEADER = (byte)0xFE;
	public static final byte SOH = (byte)0x68;
	public static final byte EOF = (byte)0x16;
	
	public byte CMD_READ;
	public byte CMD_WRITE;
	public static byte CMD_RETURN = (byte)0x80;
	public static byte CMD_ERROR  = (byte)0x40;	
	
	public byte nDI;
	
	int nLeader;
	byte[] Address;
	byte Cmd;
	ByteArrayBuffer dataBuffer;
	
	public int getLeaderNum()
	{
		return nLeader;
	}
	public void setLeaderNum(int nLeader)
	{
		this.nLeader = nLeader;
	}
	
	public byte[] getAddress() {
		return Address;
	}
	/**
	 * Zeroes the address, then copies the input's last bytes right-aligned: 8 input bytes keep
	 * their last 6, while 2 input bytes land in positions 4 and 5.
	 */
	public void setAddress(byte[] address) {
		for(int i=0; i<Address.length; i++) Address[i] = 0;
		if(address != null)
		{
			int len = address.length > Address.length ? Address.length : address.length;
			int offs = address.length-len;
			int offd = Address.length-len;
			System.arraycopy(address, offs, Address, offd, len);
		}
	}
	public byte getCmd() {
		return Cmd;
	}
	public void setCmd(byte cmd) {
		Cmd = cmd;
	}	
	public byte[] getData()
	{
		// Returns null, not an empty array, when no data is held.
		if(dataBuffer.length() <= 0) return null;
		byte[] data = new byte[dataBuffer.length()];
		System.arraycopy(dataBuffer.buffer(), 0, data, 0, data.length);
		return data;
	}
	public void resetData()
	{
		dataBuffer.clear();
	}
	public void appendData(byte[] data, int off, int len)
	{
		dataBuffer.append(data, off, len);
	}
	public void appendData(byte[] data)
	{
		appendData(data, 0, data.length);
	}
	public void appendDataReverse(byte[] data, int off, int len)
	{
		for(int i=off+len-1; i>=off; i--)
		{
			dataBuffer.append(data[i]);
		}
	}
	public void appendDataReverse(byte[] data)
	{
		appendDataReverse(data, 0, data.length);
	}	
	public void setData(byte[] data, int off, int len)
	{
		dataBuffer.clear();
		dataBuffer.append(data, off, len);
	}
	public void setData(byte[] data)
	{
		setData(data, 0, data.length);
	}	
	public int getDataLen()
	{
		return dataBuffer.length();
	}
	/**
	 * Sums the bytes as signed values and keeps the low 8 bits, so 0x68 plus 0xAA gives 0x12; bad
	 * arguments give 0.
	 */
	public byte calcCS(byte[] data, int off, int len)
	{
		if(data==null || off<0 || len<0) return 0;
		int cs = 0;
		for(int i=0; i<len; i++)
		{
			cs = cs+data[off+i];
		}
		return (byte)(cs & 0xff);
	}	
	
	public byte[] build()
	{
		// The size is the leaders plus 12 fixed bytes plus the data, so 4 leaders and 2 data bytes
		// give 18.
		int pkgLen = dataBuffer.length() + 12 + nLeader;		
		byte[] pkg = new byte[pkgLen];
		
		int off = 0;
		for(int i=0; i<nLeader; i++) pkg[off++] = LEADER;
		pkg[off++] = SOH;
		for(int i=Address.length-1; i>=0; i--)
			pkg[off++] = Address[i];
		pkg[off++] = SOH;
		pkg[off++] = Cmd;
		pkg[off++] = (byte)(dataBuffer.length() & 0xff);
		for(int i=0; i<dataBuffer.length(); i++)
			pkg[off++] = (byte)(dataBuffer.byteAt(i) + 0x33);
		// The checksum covers everything from the first start byte through the data, excluding the
		// leaders.
		pkg[off++] = calcCS(pkg, nLeader, off-nLeader);
		pkg[off++] = EOF;
		
		return pkg;
	}
	
	public DLT645Package()
	{
		nLeader = 4;
		Address = new byte[6];
		Cmd = 0;
		dataBuffer = new ByteArrayBuffer(1024);
	}
	
	public abstract byte[] buildReadAddress();
	
	public boolean prase(byte[] data, int off, int len, int pkgInd)
	{
		if(data==null || off<0 || len<0) return false;
		
		// a frame without data is 12 bytes long
		for(int i=off; i<=off+len-12; i++)
		{
			// Stopping 12 bytes before the end keeps the reads at i+7 and i+9 in range.
			if(data[i]!=SOH || data[i+7]!=SOH)
			{
				continue;
			}
			
			// The length byte is read unsigned, so a frame spans up to 267 bytes without leaders;
			// a frame that would run past the range is skipped.
			int pkglen = (data[i+9]&0xFF) + 12;
			if(pkglen+i>off+len)
				continue;
			
			byte cs = calcCS(data, i, pkglen-2);
			if(cs != data[i+pkglen-2] )
				continue;
			
			//Address
			for(int si=0,di=Address.length-1; si<Address.length; si++, di--)
			{
				// Reverses the wire order back, matching how build writes the address.
				Address[si] = data[i+1+di];
			}
			
			//Cmd
			Cmd = data[i+8];
			
			//Data
			dataBuffer.clear();
			for(int dlen=0; dlen<pkglen-12; dlen++)
			{
				// Undoes the 0x33 offset added by build.
				dataBuffer.append(data[i+10+dlen]-0x33);
			}
			return true;
		}
		return false;
	}
	
	public boolean prase(byte[] data, int pkgInd)
	{
		if(data == null) return false;
		return prase(data, 0, data.length, pkgInd);
	}
	
	public boolean prase(byte[] data, int off, int len)
	{
		return prase(data, off, len, 0);
	}
	
	public boolean prase(byte[] data)
	{
		return prase(data, 0);
	}	
}
