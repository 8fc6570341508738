/*
 * Base for code that walks a bit stream: it holds the shared BitStream and the format's magic
 * number and version constants. The assertAtBit helpers compare the stream's current bit position,
 * numbered from 1 to 8, with one or two expected values. On a mismatch they report the context,
 * the expected bit, the actual bit and the byte offset.
 */
package com.raldevik.util.fastinfoset;

import java.text.MessageFormat;

public abstract class FastInfoSetBase
	{
	public static int MAGIC = 0xe000;
	public static int VERSION_1 = 1;

	protected BitStream bitstrm;

	public FastInfoSetBase(BitStream bitstrm)
		{
		this.bitstrm = bitstrm;
		}

	/**
	 * The message is built only when the check fails, and the check runs only when Java assertions
	 * are enabled.
	 */
	protected void assertAtBit(String context, int expectedBitnum1, int expectedBitnum2)
		{
		assert expectedBitnum1 == this.bitstrm.getCurrentBit() || expectedBitnum2 == this.bitstrm.getCurrentBit() :
			MessageFormat.format("Error parsing Fastinfoset document: {0}. Expected to be at bit {1} or {2}, was at {3} in byte {4}",
				new Object[] {context,
							Integer.toString(expectedBitnum1), Integer.toString(expectedBitnum2),
							Integer.toString(this.bitstrm.getCurrentBit()),
							Integer.toString(this.bitstrm.getCurrentByteOffset())
							});
		}

	protected void assertAtBit(String context, int expectedBitnum)
		{
		assert expectedBitnum == this.bitstrm.getCurrentBit() :
			MessageFormat.format("Error parsing Fastinfoset document: {0}. Expected to be at bit {1}, was at {2} in byte {3}",
				new Object[] {context,
							Integer.toString(expectedBitnum),
							Integer.toString(this.bitstrm.getCurrentBit()),
							Integer.toString(this.bitstrm.getCurrentByteOffset())
							});
		}
	}
