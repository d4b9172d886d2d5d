package com.ralnetia.services.olap.main.main_direct;

import java.io.IOException;

/**
 * The 16-byte header in front of every packet exchanged with the OLAP server:
 * <pre>
 *   short  marker     0xff
 *   short  length     bytes of the body after the header (at most 2032 for a packet we send)
 *   int    status     0, or the error status of a reply
 *   short  noOfArgs   number of arguments of the request
 *   short  cont       1 when more packets of the same message follow
 *   short  reserved   0
 *   short  tokens     number of tokens in the body (the request record counts as one)
 * </pre>
 * Numbers follow the stream's swap flag (big-endian unless it is set).
 */
public class EssNetPacketHeader
{
	public static final int SIZE = 16;

	private short m_marker = 0xff;
	public int m_Length;
	private int m_status;
	private int m_noOfArgs;
	private int m_cont;
	private short m_reserved;
	public int m_nTokens;

	public EssNetPacketHeader()
	{
	}

	public EssNetPacketHeader(short marker, short length, int status, short noOfArgs, short cont,
							  short reserved, short tokens)
	{
		m_marker = marker;
		m_Length = length;
		m_status = status;
		m_noOfArgs = noOfArgs;
		m_cont = cont;
		m_reserved = reserved;
		m_nTokens = tokens;
	}

	/**
	 * Clears length, status, arguments, continuation flag and tokens for the next packet.
	 */
	public void reset()
	{
		m_Length = 0;
		m_status = 0;
		m_noOfArgs = 0;
		m_cont = 0;
		m_nTokens = 0;
	}

	public void writeToDataStream(EssDataOutputStream out) throws IOException
	{
		out.writeSwapsafeShort(m_marker);
		out.writeSwapsafeShort(m_Length);
		out.writeSwapsafeInt(m_status);
		out.writeSwapsafeShort(m_noOfArgs);
		out.writeSwapsafeShort(m_cont);
		out.writeSwapsafeShort(m_reserved);
		out.writeSwapsafeShort(m_nTokens);
	}

	public void readFromDataStream(EssDataInputStream in) throws IOException
	{
		m_marker = in.readSwapsafeShort();
		m_Length = in.readSwapsafeShort();
		m_status = in.readSwapsafeInt();
		m_noOfArgs = in.readSwapsafeShort();
		m_cont = in.readSwapsafeShort();
		m_reserved = in.readSwapsafeShort();
		m_nTokens = in.readSwapsafeShort();
	}

	public short getLength()
	{
		return (short) m_Length;
	}

	public void setLength(int length)
	{
		m_Length = length;
	}

	public int getStatus()
	{
		return m_status;
	}

	public void setStatus(int status)
	{
		m_status = status;
	}

	public int getNoOfArgs()
	{
		return m_noOfArgs;
	}

	public void setNoOfArgs(int noOfArgs)
	{
		m_noOfArgs = noOfArgs;
	}

	public int getCont()
	{
		return m_cont;
	}

	public void setCont(int cont)
	{
		m_cont = cont;
	}

	public int getTokens()
	{
		return m_nTokens;
	}

	public void setTokens(int tokens)
	{
		m_nTokens = tokens;
	}

	/**
	 * Counts off one token that has been read.
	 */
	public void decrementTokens()
	{
		m_nTokens--;
	}

	/**
	 * @return  True while tokens of this packet are left to read.
	 */
	public boolean hasTokens()
	{
		return m_nTokens > 0;
	}
}
