/*
 * Sets its command codes; the read-address request uses command 0x13 and no data, giving a 16-byte
 * frame with four leaders.
 */
package com.ralvoro.lib.dlt;

public class DLT645_2007 extends DLT645Package {

	public DLT645_2007() {
		super();
		CMD_READ = 0x11; 
		CMD_WRITE= 0x14;
		nDI 	 = 4;
	}

	@Override
	public byte[] buildReadAddress() {
		this.setAddress(SUPPER_ADDR);
		this.setCmd((byte)0x13);
		this.resetData();
		
		return this.build();
	}
}
