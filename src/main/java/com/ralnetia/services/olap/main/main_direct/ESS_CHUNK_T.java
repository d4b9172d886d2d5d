package com.ralnetia.services.olap.main.main_direct;

import java.io.IOException;

/**
 * Opens a huge transfer: a token of type 13 and size 6 whose data tell the type and the total
 * size of the data that follow in type-13 pieces, over as many packets as needed:
 * <pre>
 *   short type 13, short size 6, short data type, int data size (-1 when not known)
 * </pre>
 */
public class ESS_CHUNK_T
{
	private short m_type;
	private short m_size;
	public short m_datatype;
	public int m_datasize;

	/**
	 * @param type  Token type (13).
	 * @param size  Token size (6).
	 */
	public ESS_CHUNK_T(int type, int size)
	{
		m_type = (short) type;
		m_size = (short) size;
	}

	public void writeToDataStream(EssDataOutputStream out) throws IOException
	{
		out.writeSwapsafeShort(m_type);
		out.writeSwapsafeShort(m_size);
		out.writeSwapsafeShort(m_datatype);
		out.writeSwapsafeInt(m_datasize);
	}

	/**
	 * Reads the data type and size; the token header has been read before.
	 */
	public void readDataFromStream(EssDataInputStream in) throws IOException
	{
		m_datatype = in.readSwapsafeShort();
		m_datasize = in.readSwapsafeInt();
	}
}
