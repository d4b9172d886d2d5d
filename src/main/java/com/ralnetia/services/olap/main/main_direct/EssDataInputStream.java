package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.EssUtils;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads what EssDataOutputStream writes. The readSwapsafe methods take the low byte first when
 * the swap flag is set, and the high byte first otherwise, as DataInputStream does.
 */
public final class EssDataInputStream extends DataInputStream
{
	private boolean m_swap = false;

	private boolean m_bNative;

	private String m_charset;

	/**
	 * Creates a data input stream reading from the specified byte array input stream.
	 *
	 * @param in The underlying input stream.
	 * @param bNative Whether strings are in the native charset (otherwise UTF-8)
	 * @param charset The native charset of the strings
	 */
	public EssDataInputStream(EssByteArrayInputStream in, boolean bNative, String charset)
	{
		super(in);
		m_bNative = bNative;
		m_charset = charset;
	}

	public final boolean getSwap()
	{
		return m_swap;
	}

	public final void setSwap(boolean swap)
	{
		m_swap = swap;
	}

	public boolean getIfNative()
	{
		return m_bNative;
	}

	public String getNativeCharset()
	{
		return m_charset;
	}

	/**
	 * Reads a string held in exactly size bytes; NULs in them are kept.
	 */
	public final String readEssString(short size) throws IOException
	{
		byte[] buf = new byte[size];
		readFully(buf);
		return EssUtils.getString(buf, 0, size, m_bNative, m_charset);
	}

	public final short readSwapsafeShort() throws IOException
	{
		if (!m_swap)
			return readShort();
		int lo = readUnsignedByte();
		int hi = readUnsignedByte();
		return (short) ((hi << 8) | lo);
	}

	public final int readSwapsafeInt() throws IOException
	{
		if (!m_swap)
			return readInt();
		int v = 0;
		for (int i = 0; i < 4; i++)
			v |= readUnsignedByte() << (8 * i);
		return v;
	}

	public final long readSwapsafeLong() throws IOException
	{
		if (!m_swap)
			return readLong();
		long v = 0;
		for (int i = 0; i < 8; i++)
			v |= ((long) readUnsignedByte()) << (8 * i);
		return v;
	}

	public final float readSwapsafeFloat() throws IOException
	{
		return Float.intBitsToFloat(readSwapsafeInt());
	}

	public final double readSwapsafeDouble() throws IOException
	{
		return Double.longBitsToDouble(readSwapsafeLong());
	}
}
