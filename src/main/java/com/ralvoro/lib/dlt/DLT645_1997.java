/*
 * Sets its command codes and a read-address request that carries two fixed bytes, stored last byte
 * first.
 */
package com.ralvoro.lib.dlt;

public class DLT645_1997 extends DLT645Package {

	public DLT645_1997() {
		super();
		CMD_READ = 0x01; 
		CMD_WRITE= 0x04;
		nDI 	 = 2;
	}

	@Override
	public byte[] buildReadAddress() {
		this.setAddress(SUPPER_ADDR);
		this.setCmd(CMD_READ);
		this.resetData();
		appendDataReverse(new byte[]{(byte)0xC0, (byte)0x32});
		
		return this.build();
	}
}
