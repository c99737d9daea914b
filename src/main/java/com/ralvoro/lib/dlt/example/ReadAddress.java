/*
 * Prints the read-address request frame for the chosen protocol version as hex, then, when reply
 * bytes follow, turns them into a byte array, looks for a frame in it and prints its address,
 * command and decoded data.
 */
package com.ralvoro.lib.dlt.example;

import com.ralvoro.lib.dlt.DLT645Package;
import com.ralvoro.lib.dlt.DLT645_1997;
import com.ralvoro.lib.dlt.DLT645_2007;

/**
 * Prints the read-address request of a protocol version and decodes a meter's reply.
 * Arguments: 1997 or 2007, then optionally the reply as hex bytes.
 */
public class ReadAddress {

	static String hex(byte[] data)
	{
		if(data == null) return "(none)";
		StringBuilder sb = new StringBuilder();
		for(byte b : data) sb.append(String.format("%02X ", b));
		return sb.toString().trim();
	}

	public static void main(String[] args)
	{
		if(args.length < 1 || !(args[0].equals("1997") || args[0].equals("2007")))
		{
			System.err.println("usage: ReadAddress 1997|2007 [reply hex bytes]");
			System.exit(2);
		}
		DLT645Package pkg = args[0].equals("1997") ? new DLT645_1997() : new DLT645_2007();
		System.out.println("request: " + hex(pkg.buildReadAddress()));
		if(args.length < 2) return;

		// Joining all arguments and dropping the first four characters strips the version, so the
		// reply may be split across arguments: 2007, 68 12 gives 6812.
		String text = String.join("", args).substring(4).replaceAll("\\s", "");
		// An odd trailing hex digit is dropped by the halving.
		byte[] reply = new byte[text.length()/2];
		for(int i=0; i<reply.length; i++)
		{
			reply[i] = (byte)Integer.parseInt(text.substring(i*2, i*2+2), 16);
		}
		if(!pkg.prase(reply))
		{
			System.out.println("no valid frame found in the reply");
			return;
		}
		System.out.println("address: " + hex(pkg.getAddress()));
		System.out.println("command: " + hex(new byte[]{pkg.getCmd()}));
		System.out.println("data:    " + hex(pkg.getData()));
	}
}
