package com.ralnetia.services.olap.main.main_direct;

import java.io.IOException;
import java.io.Serializable;

/**
 * The request record that opens the body of a request packet. It is a token of type 100 and
 * size 8, 12 bytes in all:
 * <pre>
 *   short type 100, short size 8, short request code, int login id, short max packet size
 * </pre>
 */
public class EssNetRequest implements Serializable
{
	private short m_type = 100;
	private short m_size = 8;
	private short m_reqCode;
	private int m_loginId;
	private short m_max = 2048;

	public EssNetRequest()
	{
	}

	public EssNetRequest(short type, short size, short reqCode, int loginId, short max)
	{
		m_type = type;
		m_size = size;
		m_reqCode = reqCode;
		m_loginId = loginId;
		m_max = max;
	}

	/**
	 * Clears request code and login id for the next request.
	 */
	public void reset()
	{
		m_reqCode = 0;
		m_loginId = 0;
	}

	public void writeToDataStream(EssDataOutputStream out) throws IOException
	{
		out.writeSwapsafeShort(m_type);
		out.writeSwapsafeShort(m_size);
		writeDataToStream(out);
	}

	/**
	 * Writes the 8 bytes after the token header.
	 */
	void writeDataToStream(EssDataOutputStream out) throws IOException
	{
		out.writeSwapsafeShort(m_reqCode);
		out.writeSwapsafeInt(m_loginId);
		out.writeSwapsafeShort(m_max);
	}

	/**
	 * Reads the 8 bytes after the token header, as the OLAP server side gets a request.
	 */
	void readDataFromStream(EssDataInputStream in) throws IOException
	{
		m_reqCode = in.readSwapsafeShort();
		m_loginId = in.readSwapsafeInt();
		m_max = in.readSwapsafeShort();
	}

	/**
	 * Reads a whole record written by writeToDataStream.
	 */
	public void readFromDataStream(EssDataInputStream in) throws IOException
	{
		m_type = in.readSwapsafeShort();
		m_size = in.readSwapsafeShort();
		readDataFromStream(in);
	}

	/**
	 * @return  The request code (0 to 65535).
	 */
	public int getReqCode()
	{
		return m_reqCode & 0xFFFF;
	}

	public void setReqCode(int reqCode)
	{
		m_reqCode = (short) reqCode;
	}

	public int getReqLoginid()
	{
		return m_loginId;
	}

	public void setReqLoginid(int loginId)
	{
		m_loginId = loginId;
	}

	public int getReqMax()
	{
		return m_max & 0xFFFF;
	}

	public void setReqMax(int max)
	{
		m_max = (short) max;
	}
}
