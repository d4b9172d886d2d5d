/*
 * Connection handler thread that reads serialized calls from an accepted socket, runs each through
 * the shared framework's invokeMethod and writes each result back. run chooses between two modes
 * with a static flag. run_tcpip speaks plain Java object streams, handling either one call per
 * connection or a loop kept open while calls set a session flag. run_http_and_tcpip also accepts
 * an HTTP POST whose body holds the serialized call, and answers with a short HTTP 200 header
 * followed by the serialized result. Both modes end in done, which closes the streams and the
 * socket; set lets a pooled handler take a new socket and resets the per-request HTTP flag.
 */
package com.ralnetia.server.plugins.tcpip;

import com.ralnetia.api.base.EssException;
import com.ralnetia.server.framework.EssServerFramework;
import com.brinera.dsf.server.framework.DsfLoggingService;
import com.brinera.dsf.server.framework.DsfResourceBundle;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.SequenceInputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//******************************************************************************************************
//			EssClientServerThread Class
//******************************************************************************************************
public class EssClientServerThread extends Thread 
{
	private Socket m_sock;
	private InputStream m_remoteIn;
	private OutputStream m_remoteOut;
	/**
	 * Passed unchanged to invokeMethod with each call.
	 */
	private boolean m_ssl;
	/**
	 * Becomes true once the buffered request starts with POST; it then decides where the call's
	 * bytes come from and whether the reply gets an HTTP header.
	 */
	private boolean m_httpMessage = false;

	/**
	 * Leaves the socket null, so set must be called before the thread runs for any work to happen.
	 */
	public EssClientServerThread()
	{
	}

	public EssClientServerThread(Socket s, boolean ssl)
	{
		m_sock = s;
		m_ssl = ssl;
	}

	public void set(Socket s, boolean ssl)
	{
		m_sock = s;
		m_ssl = ssl;
		// a pooled handler takes a new request: raw until it reads a POST
		m_httpMessage = false;
	}

	public void run()
	{
		// The mode is read once for each run.
		if(!RalnetiaEnterprise.s_httpListener)
			run_tcpip();
		else
			run_http_and_tcpip();
	}

	/**
	 * Collects the bytes that have already arrived by looping on available(), and returns {servlet
	 * path or null, bytes}. For a POST, the whole request is read first, the path is cut out, and
	 * the header is dropped, so the bytes are the body. If nothing is available the bytes are
	 * null.
	 */
	private Object[] getAllBytesFromInputStream(InputStream inStrm, boolean getServletName) throws EssException
	{
		int len;
		int noOfBytesRead = 0;

		Object[] retStruct = new Object[2];			// get Object array
		byte[] byteArr = null;
		try
		{
			while((len = inStrm.available()) > 0)
			{
				if(noOfBytesRead == 0)
				{
					byteArr = new byte[len];
					noOfBytesRead = inStrm.read(byteArr);
					if(byteArr[0] == (byte)'P' && byteArr[1] == (byte)'O' && byteArr[2] == (byte)'S' && byteArr[3] == (byte)'T')
					{
						m_httpMessage = true;
						// the header and the body may arrive apart: read on to the body's Content-Length
						byteArr = readHttpRequest(inStrm, byteArr, noOfBytesRead);
						noOfBytesRead = byteArr.length;

						// The path runs from the first non-space byte after "POST" to the next
						// space: for "POST /RalnetiaEnterprise HTTP/1.1", first is 5 and last is
						// 24, which gives the 19-character path.
						int first = 4;
						while(byteArr[first] == (byte)' ')
							first++;

						int last = first;
						while(byteArr[last] != (byte)' ')
							last++;

						String servlet = new String(byteArr, first, last-first);
						retStruct[0] = servlet;
						
						// The body starts four bytes after the first blank line: with 100 bytes
						// and "\r\n\r\n" at i = 60, bytes 64 to 99 are kept, so newLength is 36.
						for(int i = 0 ; i < noOfBytesRead ; i++)
						{
							if(byteArr[i] == '\r' && byteArr[i+1] == '\n' && byteArr[i+2] == '\r' && byteArr[i+3] == '\n')
							{
								int newLength = noOfBytesRead-(i+4);

								// drop the HTTP header
								byte[] newArr = new byte[newLength];
								System.arraycopy(byteArr, i+4, newArr, 0, newLength);
								
								byteArr = newArr;
								noOfBytesRead = newLength;
								break;
							}
						}
					}
				}
				else
				{
					// create new array and copy already read bytes
					byte[] newByteArr = new byte[len + noOfBytesRead];
					// Later passes grow the array by the newly available count and append to the
					// bytes already read.
					System.arraycopy(byteArr, 0, newByteArr, 0, noOfBytesRead);

					byteArr = newByteArr;
					
					// read the remaining bytes
					noOfBytesRead += inStrm.read(byteArr, noOfBytesRead, len);
				}
			}

			retStruct[1] = byteArr;
		}
		catch(Throwable e)
		{
			System.out.println("Error: " + e.getMessage());
			// Any failure, including a runtime one, reaches the caller as an EssException that
			// carries only the message.
			throw new EssException(e.getMessage());
		}

		return retStruct;
	}
		
	/**
	 * The HTTP request whose first bytes are got: read until the end of its header and then the
	 * number of body bytes that its Content-Length names
	 */
	private static byte[] readHttpRequest(InputStream in, byte[] got, int n) throws IOException
	{
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		all.write(got, 0, n);
		String text;
		int end;
		// ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets. Bytes are
		// read one at a time until the blank line appears; on end of stream, whatever has arrived
		// is returned.
		while ((end = (text = all.toString("ISO-8859-1")).indexOf("\r\n\r\n")) < 0)
		{
			int b = in.read();
			if (b < 0)
				return all.toByteArray();
			all.write(b);
		}
		// Only the header part is searched, case-insensitively; the preceding "\r\n" means the
		// match must start a header line.
		Matcher m = Pattern.compile("(?i)\r\ncontent-length:\\s*(\\d+)").matcher(text.substring(0, end));
		// The total wanted is the header end plus the four blank-line bytes plus the body length:
		// end 60 and Content-Length 36 give 100. Without the header the total is 0, so no more is
		// read.
		int want = m.find() ? end + 4 + Integer.parseInt(m.group(1)) : 0;
		byte[] buf = new byte[4096];
		int r;
		// Each read asks for no more than is still missing, so the loop stops at the body's end or
		// at end of stream.
		while (all.size() < want && (r = in.read(buf, 0, Math.min(buf.length, want - all.size()))) > 0)
			all.write(buf, 0, r);
		return all.toByteArray();
	}

	/**
	 * A stream that reads a client's call: only the classes that calls carry are read
	 */
	private static ObjectInputStream callStream(InputStream in) throws IOException
	{
		ObjectInputStream objInStrm = new ObjectInputStream(in);
		// Every object stream this class reads from is built here, so the filter is in place
		// before any readObject.
		objInStrm.setObjectInputFilter(EssServerFramework.CALL_CLASSES);
		return objInStrm;
	}

	private Object[] getInputParams(InputStream inStrm) throws Exception
	{
		boolean doLoop = false;
		
		if(!doLoop)
		{
			Object[] retStruct = getAllBytesFromInputStream(inStrm, true);
			// A null path means the request was not a POST and the bytes are a raw object stream.
			// Only raw requests and posts to "/RalnetiaEnterprise" are deserialized; for other
			// paths the body bytes are returned as they are.
			if(retStruct[0] == null || ((String)retStruct[0]).equals("/RalnetiaEnterprise"))
			{
				byte[] byteArr = (byte[])retStruct[1];
				InputStream objSrc = new ByteArrayInputStream(byteArr);
				// a raw request may still be arriving: go on reading from the socket after the buffered bytes
				if(!m_httpMessage)
					objSrc = new SequenceInputStream(objSrc, inStrm);
				ObjectInputStream objInStrm = callStream(objSrc);
				// For a raw request this may block on the socket until the rest of the object
				// arrives.
				retStruct[1] = (Serializable[])objInStrm.readObject();
			}
			return retStruct;
		}
		else
		{
			System.out.println(DsfResourceBundle.sm_getString("Use_works"));

			int available = inStrm.available();
			System.out.println(DsfResourceBundle.sm_getString("Available") + ": " + available);
			if(available == 0)
				return null;

			byte[] buff = new byte[available];
			int noOfBytesRead = inStrm.read(buff);
			System.out.println(DsfResourceBundle.sm_getString("Read") + ": " + noOfBytesRead);

			if(noOfBytesRead > 0)
			{
				// divide it into header and content
				// check if first four bytes in the stream spell "POST" which stands for HTTP "POST" request.
				if(buff[0] != (byte)'P' || buff[1] != (byte)'O' || buff[2] != (byte)'S' || buff[3] != (byte)'T')
					return (Serializable[])callStream(new ByteArrayInputStream(buff)).readObject();

				for(int i = 0 ; i < noOfBytesRead ; i++)
				{
					if(buff[i] == '\r' && buff[i+1] == '\n' && buff[i+2] == '\r' && buff[i+3] == '\n')
						return (Serializable[])callStream(new ByteArrayInputStream(buff, i+4, noOfBytesRead-(i+4))).readObject();
				}
			}

			return null;
		}
	}

	public void run_http_and_tcpip()
    {
        try
        {
	        m_remoteOut = m_sock.getOutputStream();
	        // the request may not have arrived yet: wait for its first byte before reading what is there
	        PushbackInputStream request = new PushbackInputStream(m_sock.getInputStream());
	        // read blocks until the first byte arrives; pushing it back leaves the request whole
	        // while making available() non-zero for the byte collection that follows.
	        int first = request.read();
	        if (first >= 0)
	        	request.unread(first);
	        m_remoteIn = request;

			Object[] obArr = getInputParams(m_remoteIn);
			String servletName = (String)obArr[0];
			System.out.println(DsfResourceBundle.sm_getString("Servlet_Name") + ": " + servletName + ":");
			// Bodies sent to these two paths are only printed, and the connection is closed
			// without a reply.
			if(servletName != null)
			{
				if(servletName.equalsIgnoreCase("/RalnetiaXmlForAnalysis"))
				{
					System.out.println(DsfResourceBundle.sm_getString("XMLAOut") + ":" + new String((byte[])obArr[1]) +"::");
					return;
				}
				else if(servletName.equalsIgnoreCase("/RalnetiaWebService"))
				{
					System.out.println(DsfResourceBundle.sm_getString("ESSOut") + " : " + new String((byte[])obArr[1]) + "::");
					return;
				}
			}

			Serializable[] in = (Serializable[])obArr[1];
			if(in == null)
				return;

			Object out = null;
			try
			{
				// The peer's host name is resolved and passed with the SSL and HTTP flags.
				String remoteHost = m_sock.getInetAddress().getHostName();
				int tag = ((Integer)in[0]).intValue();
				out = RalnetiaEnterprise.s_frameWork.invokeMethod(tag, in, m_ssl, remoteHost, m_httpMessage);
			}
			catch(Throwable e)
			{
				DsfLoggingService.sm_logError(e.getMessage());
				// Any Throwable, not only an EssException, is sent back to the client as the
				// result.
				out = e;
			}

			// A raw client gets the object straight on the socket. An HTTP client gets a header
			// with no Content-Length, so "Connection: Close" and the socket closing in done mark
			// where the body ends.
			if(!m_httpMessage)
			{
				// send the object back
				m_remoteOut = new ObjectOutputStream(m_remoteOut);
				((ObjectOutputStream)m_remoteOut).writeObject(out);
			}
			else
			{
				// send the outgoing message format
				StringBuffer buff = new StringBuffer();
				buff.append("HTTP/1.1 200 OK\r\n");
				buff.append("Server: Ralnetia Enterprise\r\n");
				buff.append("Connection: Close\r\n");
				buff.append("\r\n");
				byte[] byteArr = buff.toString().getBytes();
				m_remoteOut.write(byteArr);
				m_remoteOut.flush();
				
				// convert object to byte stream
				ByteArrayOutputStream bOutStrm = new ByteArrayOutputStream();
				ObjectOutputStream objOutStrm = new ObjectOutputStream(bOutStrm);
				objOutStrm.writeObject(out);
				objOutStrm.flush();
				objOutStrm.close();
				// get the byte stream
				byte[] barr = bOutStrm.toByteArray();
				
				// write it out
				m_remoteOut.write(barr, 0, barr.length);
				m_remoteOut.flush();
			}
        }
        catch(Throwable e)
        {
			// This exception arises when the incoming bytes do not start an object stream, so the
			// message names the peer and the local port.
			if(e instanceof StreamCorruptedException)
			{
				InetAddress ia = m_sock.getInetAddress();
				String hostName = ia.getHostName();
				String hostAddress = ia.getHostAddress();
				int localPort = m_sock.getLocalPort();

				String extraMsg = "One possibility is that the client ("
									+ "Name: " + hostName
									+ " Address: " + hostAddress
									+ ") is using different ORB type, than what is supported by this server, for the same port number ("
									+ localPort + ").";

				System.out.println("Error: " + e.getMessage() + "\n" + extraMsg);
			}
			else
				System.out.println("Error: " + e.getMessage());
        }
		finally
		{
			// Streams and socket are released on every path, including the early returns.
			done();
		}
    }
					
	public void run_tcpip()
    {
        try
        {
			if(RalnetiaEnterprise.s_bufferedSocketIO)
			{
				// The output stream is built first, and its constructor writes the object-stream
				// header at once.
				m_remoteOut = new ObjectOutputStream(new BufferedOutputStream(m_sock.getOutputStream()));
				m_remoteIn = callStream(new BufferedInputStream(m_sock.getInputStream()));
			}
			else
			{
				m_remoteOut = new ObjectOutputStream(m_sock.getOutputStream());
				m_remoteIn = callStream(m_sock.getInputStream());
			}


			if(!RalnetiaEnterprise.s_allowThreadPerSession)
			{
				// by pass thread-per-session way, use one thread per operation.
				Serializable[] in = (Serializable[])((ObjectInputStream)m_remoteIn).readObject();
				Object out = null;
				try
				{
					String nullHost = null;
					int tag = ((Integer)in[0]).intValue();
					out = RalnetiaEnterprise.s_frameWork.invokeMethod(tag, in, m_ssl, nullHost, false);
				}
				catch(Throwable e)
				{
					DsfLoggingService.sm_logError(e.getMessage());
					out = e;
				}

				// send the object back
				((ObjectOutputStream)m_remoteOut).writeObject(out);
				return;
			}

			// The flag survives across iterations: only tag 1 (flag at index 7) and tag 65537
			// (flag at index 4) change it, and only when the array is long enough. A tag 1 call
			// with true keeps the connection open through later calls of other tags, until a call
			// sets the flag to false, and that call's reply is the last one.
			boolean isCSSession = false;
			while(true)
			{
				Serializable[] in = null;
				try
				{
					in = (Serializable[])((ObjectInputStream)m_remoteIn).readObject();
				}
				catch(EOFException e)
				{
					// End of stream means the client closed the connection, so the loop ends
					// without an error.
					break;
				}

				Object out = null;
				try
				{
					String hostName = null;
					int tag = ((Integer)in[0]).intValue();

					// some commands carry a flag that keeps the session open for further requests
					if(tag == 1)
					{
						if(in.length > 7)
							isCSSession = ((Boolean)in[7]).booleanValue();
					}
					else if(tag == 65537)
					{
						if(in.length > 4)
							isCSSession = ((Boolean)in[4]).booleanValue();
					}

					out = RalnetiaEnterprise.s_frameWork.invokeMethod(tag, in, m_ssl, hostName, false);
				}
				catch(Throwable e)
				{
					DsfLoggingService.sm_logError(e);
					out = e;
				}

				// send the object back
				((ObjectOutputStream)m_remoteOut).writeObject(out);
				// Each reply is flushed because the client waits for it before sending its next
				// call.
				m_remoteOut.flush();
				if(!isCSSession)
					break;
			}
        }
        catch(Throwable e)
        {
			if(e instanceof StreamCorruptedException)
			{
				InetAddress ia = m_sock.getInetAddress();
				String hostName = ia.getHostName();
				String hostAddress = ia.getHostAddress();
				int localPort = m_sock.getLocalPort();

				String extraMsg = "One possibility is that the client ("
									+ "Name: " + hostName
									+ " Address: " + hostAddress
									+ ") is using different ORB type, than what is supported by this server, for the same port number ("
									+ localPort + ").";

				System.out.println("Error: " + e.getMessage() + "\n" + extraMsg);
			}
			else
				System.out.println("Error: " + e.getMessage());
        }
		finally
		{
			done();
		}
    }

	/**
	 * Closes output, then input, then the socket, printing each failure without stopping. The
	 * fields are nulled, so a second call, such as the one from finalize, does nothing.
	 */
	private void done()
	{
		try 
		{
	        // close the connection
			if(m_remoteOut != null)
			{
				try
				{
					m_remoteOut.close();
				}
				catch(Throwable e)
				{
					System.out.println("Error: " + e.getMessage());
				}	
				m_remoteOut = null;
			}
			if(m_remoteIn != null)
			{
				try
				{
					m_remoteIn.close();
				}
				catch(Throwable e)
				{
					System.out.println("Error: " + e.getMessage());
				}
				m_remoteIn = null;
			}
		}
		catch(Throwable e)
		{
			System.out.println("Error: " + e.getMessage());
		}
		finally
		{
			try
			{
				if(m_sock != null)
				{
					m_sock.close();
					m_sock = null;
				}
			}
			catch(Throwable e)
			{
				System.out.println("Error: " + e.getMessage());
			}
		}
	}

	protected void finalize() throws Throwable
	{
		super.finalize();
		done();
	}
}
