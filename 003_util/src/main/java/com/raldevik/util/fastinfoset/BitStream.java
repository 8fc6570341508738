package com.raldevik.util.fastinfoset;

/**
 * A base interface for BitInputStream and BitOutputStream. They both allow you to do
 * odd bit units, and know their own structures.
 */
public interface BitStream
	{
	/**
	 * Get the number of the bit which is the next to be output. Bits are numbered starting
	 * from 1. 
	 */
	public int getCurrentBit();

	/**
	 * In this stream, get the byte which the next bit will be drawn from. Byte offsets start
	 * at 0.
	 */
	public int getCurrentByteOffset();
	}
