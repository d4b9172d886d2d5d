package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.Constants;
import com.ralnetia.services.olap.main.EssUtils;

import java.io.DataOutputStream;
import java.io.IOException;

/** 
 * EssDataOutputStream extends DataOutputStream to provide methods
 * to write (swap) Ralnetia specific data elements.  The difference between
 * the java.io.DataOutputStream is the methods in this class provide for byte 
 * swapping as required in the specific API.
 *
 */
public final class EssDataOutputStream extends DataOutputStream 
{
	/**
	 * Use this flag to see if a byte swap is required.
	 */
	private boolean m_swap = false;

	/**
	 * These defaults apply only to the private constructor; the public one always replaces both
	 * values.
	 */
	private boolean m_bNative = Constants.getIfNative(); 

	private String m_charset = Constants.getEncoding(); 

	/** 
	 * Hidden contructor.  No default implementation!
	 */
	private EssDataOutputStream(EssByteArrayOutputStream out)
	{
		super(out);
	}

	/** 
	 * Creates a data output stream writing to the specified byte array output stream.
	 *
	 * @param out The underlying output stream which buffers written bytes.
	 * @param bNative Whether native treatment is applied on strings
	 * @param charset The treatment to be applied on the java string
	 */
	public EssDataOutputStream(EssByteArrayOutputStream out, boolean bNative,  String charset)
	{
		super(out);
		m_bNative = bNative; 
		m_charset = charset; 
	}

	/**
	 * Gets the underlying byte swap flag.
	 * @return The byte swap flag
	 */
	public final boolean getSwap()
	{
		return m_swap;
	}

	/**
	 * Sets the underlying byte swap flag.  
	 * @param swap  The byte swap flag
	 */
	public final void setSwap(boolean swap)
	{
		m_swap = swap;
	}


	/** 
	 * Set native flag to indicate that we are using native as default
	 * we need to know so that we can read and write bytes accordingly 
	 * to reflect the correct native code page applied on the string value.
	 */
	public void setIfNative(boolean bNative)
	{
		m_bNative = bNative; 
	}

	/** 
	 * Check native flag below to indicate that we are using native as default
	 * we need to know so that we can read and write bytes accordingly 
	 * to reflect the correct native code page applied on the string value.
	 */
	public boolean getIfNative()
	{
		return m_bNative; 
	}
	 
	/**
	 * Set Java native charset so that Java Strings can be 
	 * treated with the proper code page during read and write 
	 * operations
	 * @param charset The encoding to be applied on the java string
	 *
	 */
	public void setNativeCharset(String charset)
	{
		m_charset = charset; 
	}

	/**
	 * Get Java native charset in effect
	 */
	public String getNativeCharset() 
	{
		return m_charset; 
	}
	

	/**
	 * Writes out a string and its size as a single byte before the string.
	 * 
	 * @param str	The String to write out.
	 * @return	The number of bytes written
	 * @exception IOException
	 *
	 */
	public final int writeEssString(String str) throws IOException
	{

		int len = 0;
		byte[] buf = null;

		if (str != null)
		{
			buf = EssUtils.getBytes(str, m_bNative, m_charset);
			len = buf.length;
		}

		// writeByte keeps only the low 8 bits, so a byte length of 300 goes out as 44. A null
		// string writes length 0 and no bytes.
		writeByte(len);
		if (str != null)
		{
			write(buf);
		}
		return len;
	}

	/**
	 * Writes out a string and its size as a single byte before the string,
	 * also adds the null terminator for the String
	 * 
	 * @param str	The String to write out.
	 * @return	The number of bytes written
	 * @exception IOException
	 */
	public final int writeEssStringWithNullTerminator(String str) throws IOException
	{
		int len = 0;
		byte[] buf = null;

		if (str != null)
		{
			buf = EssUtils.getBytes(str, m_bNative, m_charset);
			// The length counts the terminator; a null string writes length 0 and no terminator.
			len = buf.length + 1;			
		}

		writeByte(len);
		if (str != null)
		{
			write(buf);

			//append null terminator
			write(0);
		} 
		return len;
	}

	/**
	 * Writes out a string, end in \0.
	 * 
	 * @param str	The String to write out.
	 * @return	The number of bytes written
	 * @exception IOException
	 */
	public final int writeStringWithNullTerminator(String str) throws IOException
	{
		// There is no length prefix. A null string still writes one NUL byte, yet the call returns
		// 0, so callers that count bytes must add 1 for null.
		int len = 0;
		byte[] buf = null;

		if (str != null)
		{
			buf = EssUtils.getBytes(str, m_bNative, m_charset);
			len = buf.length + 1;
			write(buf);

			//append null terminator
			writeByte('\0');

		} else
		{
			writeByte('\0');
		}

		return len;
	}


	/**
	 * Writes out a string and its size as a two-bytes before the string. 
	 * Optimized writeUTF() to include swap.
	 * @param str	The String to write out.
	 * @return	The number of bytes written
	 * @exception IOException
	 */
	public final int writeEssStringEx(String str) throws IOException
	{
		int len = 0;
		byte[] buf = null;

		if (str != null)
		{
			buf = EssUtils.getBytes(str, m_bNative, m_charset);
			len = buf.length;
		}

		// The two-byte prefix follows the swap flag and keeps only the low 16 bits of the length.
		writeSwapsafeShort(len);
		if (str != null)
		{
			write(buf);
		}
		return len;
	}

	/**
	 * Writes out a string and its size as a two-bytes before the string,
	 * without byte swapping.
	 * @param str	The String to write out.
	 * @return	The number of bytes written
	 * @exception IOException
	 */
	public final int writeEssStringExWithoutSwap(String str) throws IOException
	{
		int len = 0;
		byte[] buf = null;

		if (str != null)
		{
			buf = EssUtils.getBytes(str, m_bNative, m_charset);
			len = buf.length;
		}

		// Always big-endian, whatever the swap flag.
		writeShort(len);
		if (str != null)
		{
			write(buf);
		}
		return len;
	}

	/**
	 * Writes out a string and null terminator, and its size as a two-bytes before the string. 
	 * Optimized writeUTF() to include swap and null terminator.
	 * @param str	The String to write out.
	 * @return	The number of bytes written
	 * @exception IOException
	 */
	public final int writeEssStringExWithNullTerminator(String str) throws IOException
	{
		int len = 0;
		byte[] buf = null;

		if (str != null)
		{
			buf = EssUtils.getBytes(str, m_bNative, m_charset);
			len = buf.length + 1;
		}

		writeSwapsafeShort(len);
		if (str != null)
		{
			write(buf);
			//append null terminator
			write(0);
		}
		return len;
	}

	/**
	 * Writes out a string which may have \0 ending.
	 * 
	 * @param str	The String to write out.
	 * @param bIsHasNullEnding	If need append \0 ending.
	 * @return	The number of bytes written
	 * @exception IOException
	 */
	public final int writeEssStringExWithNullTerminator(String str, boolean bIsHasNullEnding) throws IOException
	{
		int len = 0;
		// A null string with the flag set writes length 1 followed by a single NUL.
		if (bIsHasNullEnding)
		{
			len = 1;
		}

		byte[] buf = null;

		if (str != null)
		{
			buf = EssUtils.getBytes(str, m_bNative, m_charset);
			len = bIsHasNullEnding ? buf.length + 1 : buf.length;
		}

		writeSwapsafeShort(len);
		if (str != null)
		{
			write(buf);
		}

		if(bIsHasNullEnding)
		{
			//append null terminator
			write(0);
		}

		return len;
	}

	/**
	 * Writes out the bytes of a string, without a size.
	 * @param s	The String to write out.
	 * @exception IOException
	 */
	public final void eesWriteBytes(String s) throws IOException
	{

		byte[] buf = EssUtils.getBytes(s, m_bNative, m_charset);
		if (buf != null)
		{
			write(buf);
		}

	}

	/**
	 * See EssByteArrayOutputStream.mark()
	 *
	 */
	public final void mark(int offset)
	{

		((EssByteArrayOutputStream) out).mark(offset);

	}

	/**
	 * See EssByteArrayOutputStream.size()
	 * 
	 * @see EssByteArrayOutputStream.size()
	 */
	public final int count()
	{

		// The cast holds because every constructor only accepts an EssByteArrayOutputStream.
		return ((EssByteArrayOutputStream) out).size();

	}

	/**
	 * See EssByteArrayOutputStream.reset()
	 */
	public final void reset()
	{
		// This clears DataOutputStream's byte counter as well, so size() agrees with the emptied
		// buffer.
		written = 0;

		((EssByteArrayOutputStream) out).reset();

	}

	/**
	 * See EssByteArrayOutputStream.resetForOPG()
	 */
	public final void resetForOPG()
	{

		written = 0;

		((EssByteArrayOutputStream) out).resetForOPG();

	}

	/**
	 * See EssByteArrayOutputStream.write(int).
	 * @see EssByteArrayOutputStream.write(int)
	 */
	public final void write(int b) throws IOException 
	{
		super.write(b);
	}

	/**
	 * See EssByteArrayOutputStream.write(byte[], int, int).
	 * @see EssByteArrayOutputStream.write(byte[], int, int)
	 */
	public final void write(byte[] b, int off, int len) throws IOException
	{
		super.write(b, off, len);
	}

	/**
	 * Writes out a swapped short int to this output stream.
	 * 
	 * @param v  The short to write out.
	 * @exception IOException
	 */
	private final void writeSwappedShort(int v) throws IOException
	{
		// Least-significant byte first, e.g. 0x1234 is written as 0x34, 0x12.
		super.write(0xFF & (v >>> 0));
		super.write(0xFF & (v >>> 8));
	}

	/**
	 * Writes out a swapped int to this output stream.
	 * 
	 * @param v  The int to write out.
	 * @exception IOException
	 */
	private final void writeSwappedInt(int v) throws IOException
	{
		// For example, 0x12345678 is written as 0x78, 0x56, 0x34, 0x12.
		super.write(0xFF & (v >>> 0));
		super.write(0xFF & (v >>> 8));
		super.write(0xFF & (v >>> 16));
		super.write(0xFF & (v >>> 24));
	}

	/**
	 * Writes out a swapped long to this output stream.
	 * 
	 * @param v  The long to write out.
	 * @exception IOException
	 */
	private final void writeSwappedLong(long v) throws IOException
	{
		super.write((int) (0xFF & (v >>> 0)));
		super.write((int) (0xFF & (v >>> 8)));
		super.write((int) (0xFF & (v >>> 16)));
		super.write((int) (0xFF & (v >>> 24)));
		super.write((int) (0xFF & (v >>> 32)));
		super.write((int) (0xFF & (v >>> 40)));
		super.write((int) (0xFF & (v >>> 48)));
		super.write((int) (0xFF & (v >>> 56)));
	}

	/**
	 * Writes out a swapped float to this output stream.
	 * 
	 * @param v  The float to write out.
	 * @exception IOException
	 */
	private final void writeSwappedFloat(float v) throws IOException
	{
		// Writes the IEEE 754 bit pattern of the float in swapped byte order.
		writeSwappedInt(Float.floatToIntBits(v));
	}

	/**
	 * Writes out a swapped double to this output stream.
	 * 
	 * @param v  The double to write out.
	 * @exception IOException
	 */
	private final void writeSwappedDouble(double v) throws IOException
	{
		writeSwappedLong(Double.doubleToLongBits(v));
	}

	/**
	 * If a platform neutral byte swapping is requested, this will automatically
	 * swap the bytes given host machine's native byte order.  If there is no
	 * need to swap, the bytes are written out as is. 
	 */
	public final void writeSwapsafeShort(int v) throws IOException
	{
		// When m_swap is set the low byte comes first; otherwise DataOutputStream writes high byte
		// first.
		if (m_swap)
		{
			writeSwappedShort(v);
		} else
		{
			writeShort(v);
		}
	}

	/**
	 * If a platform neutral byte swapping is requested, this will automatically
	 * swap the bytes given host machine's native byte order.  If there is no
	 * need to swap, the bytes are written out as is. 
	 */
	public final void writeSwapsafeInt(int v) throws IOException
	{
		if (m_swap)
		{
			writeSwappedInt(v);
		} else
		{
			writeInt(v);
		}
	}

	/**
	 * If a platform neutral byte swapping is requested, this will automatically
	 * swap the bytes given host machine's native byte order.  If there is no
	 * need to swap, the bytes are written out as is. 
	 */
	public final void writeSwapsafeLong(long v) throws IOException
	{
		if (m_swap)
		{
			writeSwappedLong(v);
		} else
		{
			writeLong(v);
		}
	}

	/**
	 * If a platform neutral byte swapping is requested, this will automatically
	 * swap the bytes given host machine's native byte order.  If there is no
	 * need to swap, the bytes are written out as is. 
	 */
	public final void writeSwapsafeDouble(double v) throws IOException
	{
		if (m_swap)
		{
			writeSwappedDouble(v);
		} else
		{
			writeDouble(v);
		}
	}

	/**
	 * If a platform neutral byte swapping is requested, this will automatically
	 * swap the bytes given host machine's native byte order.  If there is no
	 * need to swap, the bytes are written out as is. 
	 */
	public final void writeSwapsafeFloat(float v) throws IOException
	{
		if (m_swap)
		{
			writeSwappedFloat(v);
		} else
		{
			writeFloat(v);
		}
	}


}
