package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.main.EssMessageEx;

import java.io.IOException;

/**
 * This class contains the Data Transfer specific methods for EssNetClient.
 * 
 */
class EssDTNetClient extends EssNetClient
{
	protected static final int BUFFER_LEN = 1024; // Work buffer size
	/**
	 * Bytes of unpadded fixed-size string fields seen since the last padded one; shared by
	 * readString and writeString, and reset to 0 whenever a padded field closes the group.
	 */
	protected short totallen = 0;

	/**
	 * Class constructor
	 * 
	 * @exception java.io.IOException
	 */
	public EssDTNetClient() throws java.io.IOException
	{
		// No Op.
	}
	
	//===================
	//
	// Data Transfer specific Send and Receive Data APIs
	//
	//===================
	

	/**
	 * 
	 * Reads a DTAPIHEADER structure from the DTAPI server
	 * 
	 * @return EssDTAPIHEADER
	 * 
	 * @exception EssMAPIException
	 *                Throws EssMAPIException in the case of the server returns
	 *                non-null message objects.
	 * @exception IOException
	 */
	public com.ralnetia.services.olap.main.EssDTAPIHEADER adNetReceiveHeaderStruct() throws EssMAPIException, IOException
	{
	    byte[] data = null;
	    com.ralnetia.services.olap.main.EssDTAPIHEADER header = null;
	    EssByteArrayInputStream bais = null;
	    EssDataInputStream dis = null;

		data = adNetReceiveDTStruct();
	
	    // A null payload means the stream ended before any data token arrived; the method then
	    // returns null and reads nothing.
	    if (data != null)
	    {
	        header = new com.ralnetia.services.olap.main.EssDTAPIHEADER();

			bais = new EssByteArrayInputStream(data);
			dis = new EssDataInputStream(bais, true, getNativeCharset());
			// Ints come in least-significant byte first, matching the order adNetSendHeaderStruct
			// uses.
			dis.setSwap(true);

			header.setReportId(dis.readSwapsafeInt());
			// The 81-byte name is padded to a 4-byte boundary: with totallen at 0, (0 + 81) % 4 =
			// 1, so 3 filler bytes are skipped and the field takes 84 bytes.
			header.setName(readString(dis,(short) (81)));
			header.setCustomize(dis.readSwapsafeInt());
			header.setRowGoverner(dis.readSwapsafeInt());
			header.setTimeGoverner(dis.readSwapsafeInt());
	        
			dis.close();
			bais.close();
	        
	    }

		return header;
	}

	/**
	 * 
	 * Reads a DTAPIATTR structure from the DTAPI server
	 * 
	 * @return EssDTAPIATTR
	 * 
	 * @exception EssMAPIException
	 *                Throws EssMAPIException in the case of the server returns
	 *                non-null message objects.
	 * @exception IOException
	 */
	public com.ralnetia.services.olap.main.EssDTAPIATTR adNetReceiveAttributeStruct() throws EssMAPIException, IOException
	{
	    byte[] data = null;
	    com.ralnetia.services.olap.main.EssDTAPIATTR Attr = null;
	    EssByteArrayInputStream bais = null;
	    EssDataInputStream dis = null;

		data = adNetReceiveDTStruct();
	
	    if (data != null)
	    {
			Attr = new com.ralnetia.services.olap.main.EssDTAPIATTR();
	
			bais = new EssByteArrayInputStream(data);
			dis = new EssDataInputStream(bais, true, getNativeCharset());
			dis.setSwap(true);

			Attr.setReportId(dis.readSwapsafeInt());
			Attr.setViewId(dis.readSwapsafeInt());
			Attr.setAttrId(dis.readSwapsafeInt());
			// The two name fields are not padded on their own; after them totallen holds 162 more
			// bytes, which are counted into the padding of the data type field.
			Attr.setViewName(readString(dis, (short) (81), false));
			Attr.setAttrName(readString(dis, (short) (81), false));
			// With totallen at 162 before this call, (162 + 10) % 4 = 0, so no filler is skipped
			// and readString resets totallen to 0.
			Attr.setDataType(readString(dis, (short) (10)));
			// count the data type field towards the padding of the filter string
			totallen += 10;
			Attr.setDispOrder(dis.readSwapsafeInt());
			Attr.setSortOrder(dis.readSwapsafeInt());
			Attr.setSortSequence(dis.readSwapsafeInt());
			Attr.setFilterOnly(dis.readSwapsafeInt());
			// With totallen at 10 from the data type, (10 + 8193) % 4 = 3, so one filler byte is
			// skipped after the filter.
			Attr.setFilter(readString(dis, (short)(8193)));

			dis.close();
			bais.close();
	        
	    }
		return Attr;
	}

	/**
	 * Reads tokens until it gets a byte token (type 50) or a chunk stream (type 13) and returns
	 * its bytes. Message tokens 200 and 201 are stored in m_lastMesg. Severity 4 or more
	 * disconnects and throws IOException. Any other type throws EssMAPIException 1040004. If the
	 * last continuation response ends first, null is returned.
	 */
	protected byte[] adNetReceiveDTStruct() throws EssMAPIException, IOException
	{
		byte[] data = null;
		byte[] dataChunk = null;
		ESS_CHUNK_T chunk = null;
		int ichunkoffset = 0;
		boolean bMoreToRead = true;

		while (bMoreToRead)
		{
			// Once the current response has no tokens left, a further response is fetched only
			// while the header's continuation flag is nonzero.
			if (!m_receiveHeader.hasTokens())
			{
				if (m_receiveHeader.getCont() == 0)
				{
					break; // reach end of streaming so exit loop
				} else
				{
					// Keep geting data until all data has been read in
					if (receiveResponse2() != 0)
					{
						throw new EssMAPIException(m_receiveHeader.getStatus());
					}
					if (m_receiveHeader.getStatus() != 0)
					{
						throw new EssMAPIException(m_receiveHeader.getStatus());
					}
				}
			}

			m_lastToken.readFromDataStream(m_instream);

			m_receiveHeader.decrementTokens();

			if (m_lastToken.getType() == 200)
			{
				// A message from the server
				m_lastMesg = (EssMessage) m_lastToken.readData(m_instream);

				// if this is a fatal error, close the connection and throw an exception
				if (m_lastMesg.getMsgLevel() >= 4)
				{
					sendDisconnectRequest();
					throw new IOException(m_lastMesg.getMessage());
				}
			} else if (m_lastToken.getType() == 201)
			{
				// An extended message from the server
				EssMessageEx m = (EssMessageEx) m_lastToken.readData(m_instream);
				// ensure to copy all information from EssMessageEx to EssMessage
				m_lastMesg.setErrorNo(m.getMessageNo());
				m_lastMesg.setMsgLevel(m.getSeverityLevel());
				m_lastMesg.setArgs(m.getParameterValue());

				// if this is a fatal error, close the connection and throw an exception
				if (m_lastMesg.getMsgLevel() >= 4)
				{
					sendDisconnectRequest();
					throw new IOException(m_lastMesg.getMessage());
				}
			} else if (m_lastToken.getType() == 13)
			{  // multiple chunk stream
				// The chunk header gives the element type and the total data size; -1 means the
				// total is not known in advance.
				chunk = new ESS_CHUNK_T(m_lastToken.getType(), m_lastToken.getSize());
				chunk.readDataFromStream(m_instream);
				// chunked data must be of the bytes type
				if (50 != chunk.m_datatype)
				{
					m_lastMesg = new EssMessage(1040004, 4);
					throw new EssMAPIException(m_lastMesg);
				}

				int maxSize = 0;
				if (chunk.m_datasize != -1)
				{
					// This rounds up and leaves over 2048 spare bytes past the data, which the
					// trailing-token copy below writes into; e.g. datasize 5000 gives (2 + 2) *
					// 2048 = 8192.
					maxSize = (chunk.m_datasize / 2048 + 2) * 2048;
					dataChunk = new byte[maxSize];
				}
				
				// Get first chunk and throw away chunk header
				m_lastToken.readFromDataStream(m_instream);
				ichunkoffset = 0;
				
				while (m_lastToken.getType() == 13)
				{
					// keep reading all chunks been sent to client, and combine into one large byte array
					if (chunk.m_datasize == -1)
					{
						// With no known total, the buffer is regrown to exactly fit each chunk,
						// and the bytes read so far are copied in.
						byte[] tempbytearray = dataChunk;
						dataChunk = new byte[ichunkoffset + m_lastToken.getSize()];  // Copy array
						if (tempbytearray != null)
						{
							System.arraycopy(tempbytearray, 0, dataChunk, 0, tempbytearray.length);
						}
					}
					m_instream.read(dataChunk, ichunkoffset, m_lastToken.getSize());
					ichunkoffset += m_lastToken.getSize();
					m_receiveHeader.decrementTokens();

					if (m_receiveHeader.getTokens() > 0)
					{
						break;  // bypass last extra message token
					}
					
					if (m_receiveHeader.getCont() == 0)
					{
						break; // this is the last extra message token
					} else
					{
						if (chunk.m_datasize != -1 && ichunkoffset >= chunk.m_datasize)
						{
							break; // only need process one set of data in DTAPI
									// client
						} else
						{

							// Keep geting data until all data has been read in
							if (receiveResponse2() != 0)
							{
								throw new EssMAPIException(m_receiveHeader.getStatus());
							}
							if (m_receiveHeader.getStatus() != 0)
							{
								throw new EssMAPIException(m_receiveHeader.getStatus());
							}
						}
					}
					
					m_lastToken.readFromDataStream(m_instream);
				}
				
				int tokensLeft = 0;
				// Unread tokens left in the current buffer are kept by appending them after the
				// assembled data; 16 is the token header length, per the comment below.
				if (m_receiveHeader.hasTokens() && ichunkoffset == chunk.m_datasize)
				{
					// There are still remaining Tokens from server in the current buffer
					tokensLeft = m_receiveHeader.getLength() - m_bis.getPos() + 16; // size of token header
					System.arraycopy(m_buf, m_bis.getPos(), dataChunk, ichunkoffset, tokensLeft);
				}
				
				// The assembled bytes become the receive buffer, so later reads through m_bis see
				// the data first and then any appended tokens.
				m_buf = dataChunk;
				m_bis.setBuffer(m_buf);
				m_bis.setPos(0); // setting position to the start of the stream
									// buffer.
				m_bis.setCount(ichunkoffset + tokensLeft);
				// readData method only reads in based on the size specified in the Token header
				// so reset the size here to the actual size
				m_lastToken.setType(0);
				m_lastToken.setSize(ichunkoffset);
				data = (byte[]) m_lastToken.readData(m_instream);
				break;
			} else if (50 == m_lastToken.getType())
			{
				m_lastToken.setType(0);
				data = (byte[]) m_lastToken.readData(m_instream);
				break;
			} else
			{
				m_lastMesg = new EssMessage(1040004, 4);
				throw new EssMAPIException(m_lastMesg);
			}

		}

		return data;
	} //adNetReceiveDTStruct

	// this method reads in fixed size data
	protected String readString(EssDataInputStream dis, short size) throws java.io.IOException
	{
		return readString(dis, size, true);
	}

	// this method reads in fixed size data, if the boolean param is set to true read to 4 bytes pad
	protected String readString(EssDataInputStream dis, short size, boolean isPad) throws java.io.IOException
	{
        int indx;
		int cntr;
		String strMsg = null;

        // Always consumes exactly size bytes, cuts the text at the first NUL, and returns null
        // when the first byte is NUL.
        strMsg = dis.readEssString(size);

		indx = strMsg.indexOf('\0');

		if(indx >=0)
		{
			if(indx == 0)
			{
				strMsg = null;
			} else
			{
			   strMsg = strMsg.substring(0, indx);
			}
		} 
		
		// A padded field also pads the bytes of any unpadded fields before it, e.g. totallen 0 and
		// size 81 skips 4 - 1 = 3 bytes.
		if (isPad)
		{
			if (((totallen + size) % 4) > 0)
			{
				for (cntr=0; cntr<(4-((totallen + size)%4)); cntr++)
				{
					dis.read();
				}
			}
			totallen = 0;
		} else
		{
			totallen += size;
		}
        
        return strMsg;
    }
	
	// this method writes fixed size data
	protected void writeString(EssDataOutputStream dos, String strMsg, short size) throws java.io.IOException
	{
		writeString(dos, strMsg, size, true);
	}
	
	// this method writes fixed size data, if the boolean param is set to true write to 4 bytes pad
	protected void writeString(EssDataOutputStream dos, String strMsg, short size, boolean isPad) throws java.io.IOException
	{
		int cntr, i;
		byte zerobuf[] = new byte[BUFFER_LEN];

		// The string and its NUL terminator are written in full, so the encoded length plus 1 must
		// not exceed size, or the field will be longer than readString expects.
		i = dos.writeStringWithNullTerminator(strMsg);
		
		// A null string still writes one NUL byte, but the call returns 0, so the byte is counted
		// here.
		if (strMsg == null)
		{
			i++;
		}
		if (i < size)
		{
			//  write zero bytes so readString can read the full size of bytes sent
			if ((size - i) > BUFFER_LEN)
			{
				// The zero fill is written in pieces of at most BUFFER_LEN; e.g. 8192 bytes of
				// fill go out as seven writes in the loop and a final write of 1024.
				cntr = (size-i);
				while(cntr > BUFFER_LEN)
				{
					dos.write(zerobuf, 0, BUFFER_LEN);
					cntr = cntr - BUFFER_LEN;
				}
			}
			else
			{
				cntr = size - i;
			}
			dos.write(zerobuf, 0, cntr);
		}

		// Same padding rule as readString, so a field written here and read there takes the same
		// number of bytes.
		if (isPad)
		{
			if (((totallen + size) % 4) > 0)
			{
				for (i=0; i<(4-((totallen + size)%4)); i++)
				{
					dos.write(0);
				}
			}
			totallen = 0;
		} else
		{
			totallen += size;
		}
		
	}

	/**
	 * Sends a DTAPIHEADER structure to the DTAPI server
	 * 
	 * @exception EssMAPIException
	 *                Throws EssMAPIException in the case of the server returns
	 *                non-null message objects.
	 * @exception IOException
	 */
	public void adNetSendHeaderStruct(com.ralnetia.services.olap.main.EssDTAPIHEADER Header) throws java.io.IOException,
		EssMAPIException
	{
		EssByteArrayOutputStream baos = new EssByteArrayOutputStream();
		byte[] send_data = null;
		EssDataOutputStream dos = new EssDataOutputStream(baos, true, getNativeCharset());

		dos.setSwap(true);

		dos.writeSwapsafeInt(Header.getReportId());
		// With totallen at 0, the body is 4 + 84 + 12 = 100 bytes.
		writeString(dos, Header.getName(), (short)(81));
		dos.writeSwapsafeInt(Header.getCustomize());
		dos.writeSwapsafeInt(Header.getRowGoverner());
		dos.writeSwapsafeInt(Header.getTimeGoverner());		

		dos.close();
		send_data = baos.toByteArray();

		baos.close();

		// 50 is the bytes token type
		adNetSendData(send_data, 50, send_data.length);

	} // NetSendHeaderStruct


	/**
	 * Sends a DTAPIATTR structure to the DTAPI server
	 * 
	 * @exception EssMAPIException
	 *                Throws EssMAPIException in the case of the server returns
	 *                non-null message objects.
	 * @exception IOException
	 */
	public void adNetSendAttributeStruct(final com.ralnetia.services.olap.main.EssDTAPIATTR Attr) throws java.io.IOException,
		EssMAPIException
	{
		EssByteArrayOutputStream baos = new EssByteArrayOutputStream();
		byte[] send_data = null;
		EssDataOutputStream dos = new EssDataOutputStream(baos, true, getNativeCharset());

		dos.setSwap(true);

		dos.writeSwapsafeInt(Attr.getReportId());
		dos.writeSwapsafeInt(Attr.getViewId());
		dos.writeSwapsafeInt(Attr.getAttrId());
		
		// Layout mirrors adNetReceiveAttributeStruct: 162 name bytes plus 10 data type bytes make
		// 172, a multiple of 4, so no filler is written before the ints.
		writeString(dos, Attr.getViewName(), (short) (81), false);
		// do not move to 4 bytes boundary
		writeString(dos, Attr.getAttrName(), (short) (81), false);
		// do not move to 4 bytes boundary
		writeString(dos, Attr.getDataType(), (short) (10));
		dos.writeSwapsafeInt(Attr.getDispOrder());
		dos.writeSwapsafeInt(Attr.getSortOrder());
		dos.writeSwapsafeInt(Attr.getSortSequence());
		dos.writeSwapsafeInt(Attr.getFilterOnly());
		// With totallen reset to 0 by the data type field, (0 + 8193) % 4 = 1, so 3 filler bytes
		// follow the filter.
		writeString(dos, Attr.getFilter(), (short) (8193));
		
		dos.close();
		send_data = baos.toByteArray();

		baos.close();

		// 50 is the bytes token type
		adNetSendData(send_data, 50, send_data.length);

	} //NetSendAttributeStruct

}
