package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.Constants;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.main.EssMessageEx;
import com.ralnetia.services.olap.main.EssUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A token of a packet body: a 4-byte header (short type, short size) and size bytes of data.
 * The data of each type:
 * <pre>
 *   0, 12, 13     raw bytes (13: a piece of a huge transfer, see ESS_CHUNK_T)
 *   1, 2          one byte (Byte; a longer token is raw bytes)
 *   3, 4          short (Short); longer: short[] (e.g. a version {7, 1, 2}); a 4-byte type 4 is
 *                 an Integer (a port number above 32767)
 *   5, 6, 11, 14  int (Integer)
 *   7             float (Float)
 *   8             double (Double)
 *   9             boolean, one byte (Boolean)
 *   10            string in the stream's charset, NUL-terminated (String, read up to the NUL)
 *   16            string in Constants.getEncoding(), NUL-terminated (read as the raw byte[])
 *   18            unsigned long long of 4 or 8 bytes, after the token size (Long)
 *   50            struct: short struct type, int size, fields (see writeStruct/readStruct)
 *   100           request record (EssNetRequest)
 *   101           type 10 read as the bytes before the NUL (byte[])
 *   200           message: int number, short level, short count, count strings (EssMessage)
 *   201           extended message: int number, short level, short count, count typed
 *                 values (EssMessageEx)
 * </pre>
 * A string inside a message is a short length (-1 for null) and its bytes; a typed value is a
 * short type, a short length and the data as above. A value shorter than the token size is
 * padded with zero bytes, a longer one is cut, so a token always takes 4 + size bytes.
 */
public class EssNetToken
{
	/**
	 * Layout of a struct type: how its fields are read and written after the struct header.
	 */
	public interface StructLayout
	{
		Serializable read(EssDataInputStream in, Object conn) throws IOException;

		void write(EssDataOutputStream out, Serializable struct) throws IOException;
	}

	private static final Map<Integer, StructLayout> s_structs = new HashMap<Integer, StructLayout>();

	static
	{
		EssStructLayout.registerAll();
	}

	private short m_type;
	private int m_size;

	public EssNetToken()
	{
	}

	public void reset()
	{
		m_type = 0;
		m_size = 0;
	}

	public short getType()
	{
		return m_type;
	}

	public void setType(int type)
	{
		m_type = (short) type;
	}

	/**
	 * @return  Size of the data; after a huge transfer is put together it may pass 32767.
	 */
	public int getSize()
	{
		return m_size;
	}

	public void setSize(int size)
	{
		m_size = size;
	}

	public void writeToDataStream(EssDataOutputStream out) throws IOException
	{
		out.writeSwapsafeShort(m_type);
		out.writeSwapsafeShort(m_size);
	}

	public void readFromDataStream(EssDataInputStream in) throws IOException
	{
		m_type = in.readSwapsafeShort();
		m_size = in.readSwapsafeShort() & 0xFFFF;
	}

	/**
	 * Writes the header and the data. A size of 0 takes the length of the encoded data.
	 *
	 * @return  Number of data bytes written (the size).
	 */
	public int writeTokenAndData(EssDataOutputStream out, Serializable data) throws IOException
	{
		byte[] value = encode(m_type, m_size, data, out);
		if (m_size == 0)
			m_size = value.length;
		writeToDataStream(out);
		out.write(value, 0, Math.min(value.length, m_size));
		for (int i = value.length; i < m_size; i++)
			out.write(0);
		return m_size;
	}

	/**
	 * Reads a header and its data.
	 */
	public Serializable readTokenAndData(EssDataInputStream in) throws IOException
	{
		readFromDataStream(in);
		return readData(in);
	}

	/**
	 * Reads the data of this token (size bytes) and returns it as its type says. A struct
	 * (type 50) is left in the stream for readStruct; its size comes back as a Short.
	 */
	public Serializable readData(EssDataInputStream in) throws IOException
	{
		if (m_type == 50)
			return Short.valueOf((short) m_size);
		byte[] b = new byte[m_size];
		in.readFully(b);
		return decode(m_type, b, in);
	}

	/* Encodes a value for a token of the given type; size matters only for type 18 and 4. */
	private static byte[] encode(int type, int size, Serializable data, EssDataOutputStream like)
		throws IOException
	{
		EssByteArrayOutputStream bos = new EssByteArrayOutputStream(64);
		EssDataOutputStream out = new EssDataOutputStream(bos, like.getIfNative(), like.getNativeCharset());
		out.setSwap(like.getSwap());
		if (data == null)
		{
			if (type == 10 || type == 16)
				out.write(0);
		}
		else if (data instanceof byte[])
			out.write((byte[]) data);
		else if (data instanceof String)
		{
			if (type == 16)
				out.write(EssUtils.getBytes((String) data, true, Constants.getEncoding()));
			else
				out.write(EssUtils.getBytes((String) data, out.getIfNative(), out.getNativeCharset()));
			out.write(0);
		}
		else if (data instanceof Boolean)
			out.write(((Boolean) data).booleanValue() ? 1 : 0);
		else if (data instanceof Character)
			out.write(((Character) data).charValue());
		else if (data instanceof short[])
		{
			for (short s : (short[]) data)
				out.writeSwapsafeShort(s);
		}
		else if (data instanceof Byte || type == 1 || type == 2 || type == 9)
			out.write(((Number) data).intValue());
		else if (data instanceof Short || (type == 3 || type == 4) && size == 2)
			out.writeSwapsafeShort(((Number) data).intValue());
		else if (data instanceof Integer)
			out.writeSwapsafeInt(((Integer) data).intValue());
		else if (data instanceof Long)
		{
			if (size == 4)
				out.writeSwapsafeInt((int) ((Long) data).longValue());
			else
				out.writeSwapsafeLong(((Long) data).longValue());
		}
		else if (data instanceof Float)
			out.writeSwapsafeFloat(((Float) data).floatValue());
		else if (data instanceof Double)
			out.writeSwapsafeDouble(((Double) data).doubleValue());
		else if (data instanceof EssNetRequest)
			((EssNetRequest) data).writeDataToStream(out);
		else if (data instanceof EssMessage)
		{
			EssMessage msg = (EssMessage) data;
			Object[] args = msg.getArgs();
			out.writeSwapsafeInt(msg.getErrorNo());
			out.writeSwapsafeShort(msg.getMsgLevel());
			out.writeSwapsafeShort((args == null) ? 0 : args.length);
			for (int i = 0; args != null && i < args.length; i++)
				writeString(out, (args[i] == null) ? null : args[i].toString());
		}
		else if (data instanceof EssMessageEx)
		{
			EssMessageEx msg = (EssMessageEx) data;
			out.writeSwapsafeInt(msg.getMessageNo());
			out.writeSwapsafeShort(msg.getSeverityLevel());
			out.writeSwapsafeShort(msg.getParameterCount());
			for (int i = 0; i < msg.getParameterCount(); i++)
			{
				short ptype = msg.getParameterType()[i];
				Object value = msg.getParameterValue()[i];
				byte[] b = encode(ptype, 0, (Serializable) value, out);
				out.writeSwapsafeShort(ptype);
				out.writeSwapsafeShort(b.length);
				out.write(b);
			}
		}
		else
			throw new IOException("A " + data.getClass().getName() + " cannot be sent as a token of type " + type);
		out.flush();
		return bos.toByteArray();
	}

	/* Decodes the data bytes of a token of the given type. */
	private static Serializable decode(int type, byte[] b, EssDataInputStream like) throws IOException
	{
		EssDataInputStream in = new EssDataInputStream(new EssByteArrayInputStream(b),
													   like.getIfNative(), like.getNativeCharset());
		in.setSwap(like.getSwap());
		switch (type)
		{
			case 1:
			case 2:
				return (b.length == 1) ? Byte.valueOf(b[0]) : b;
			case 9:
				return Boolean.valueOf(b.length > 0 && b[0] != 0);
			case 3:
			case 4:
				if (b.length == 2)
					return Short.valueOf(in.readSwapsafeShort());
				if (type == 4 && b.length == 4)
					return Integer.valueOf(in.readSwapsafeInt());
				short[] values = new short[b.length / 2];
				for (int i = 0; i < values.length; i++)
					values[i] = in.readSwapsafeShort();
				return values;
			case 5:
			case 6:
			case 11:
			case 14:
				return Integer.valueOf(in.readSwapsafeInt());
			case 7:
				return Float.valueOf(in.readSwapsafeFloat());
			case 8:
				return Double.valueOf(in.readSwapsafeDouble());
			case 18:
				return Long.valueOf((b.length == 4) ? (in.readSwapsafeInt() & 0xFFFFFFFFL) : in.readSwapsafeLong());
			case 10:
				return EssUtils.getString(b, in.getIfNative(), in.getNativeCharset());
			case 101:
			{
				int len = 0;
				while (len < b.length && b[len] != 0)
					len++;
				byte[] text = new byte[len];
				System.arraycopy(b, 0, text, 0, len);
				return text;
			}
			case 100:
			{
				EssNetRequest req = new EssNetRequest();
				req.readDataFromStream(in);
				return req;
			}
			case 200:
			{
				int errNo = in.readSwapsafeInt();
				int level = in.readSwapsafeShort();
				int count = in.readSwapsafeShort();
				Object[] args = (count > 0) ? new Object[count] : null;
				for (int i = 0; i < count; i++)
					args[i] = readString(in);
				return new EssMessage(errNo, level, args);
			}
			case 201:
			{
				EssMessageEx msg = new EssMessageEx();
				msg.setMessageNo(in.readSwapsafeInt());
				msg.setSeverityLevel(in.readSwapsafeShort());
				int count = in.readSwapsafeShort();
				for (int i = 0; i < count; i++)
				{
					short ptype = in.readSwapsafeShort();
					byte[] value = new byte[in.readSwapsafeShort() & 0xFFFF];
					in.readFully(value);
					msg.addParameterType(ptype);
					msg.addParameterValue(decode(ptype, value, in));
					msg.incrementParameterCount();
				}
				return msg;
			}
			default:
				// 0, 12, 13, 16 and any other type: the bytes themselves
				return b;
		}
	}

	private static void writeString(EssDataOutputStream out, String s) throws IOException
	{
		if (s == null)
			out.writeSwapsafeShort(-1);
		else
			out.writeEssStringEx(s);
	}

	private static String readString(EssDataInputStream in) throws IOException
	{
		short len = in.readSwapsafeShort();
		return (len < 0) ? null : in.readEssString(len);
	}

	/**
	 * Registers the layout of a struct type. Each struct class sent as a type-50 token has one.
	 */
	public static void registerStruct(int type, StructLayout layout)
	{
		synchronized (s_structs)
		{
			s_structs.put(Integer.valueOf(type), layout);
		}
	}

	private static StructLayout getLayout(int type) throws IOException
	{
		StructLayout layout;
		synchronized (s_structs)
		{
			layout = s_structs.get(Integer.valueOf(type));
		}
		if (layout == null)
			throw new IOException("No layout is known for struct type " + type);
		return layout;
	}

	/**
	 * The struct types 85 and 88, and 86 and 89, go on the wire under each other's number;
	 * EssNetClient.adNetReceiveStruct exchanges them back.
	 */
	private static int wireStructType(int type)
	{
		switch (type)
		{
			case 85: return 88;
			case 88: return 85;
			case 86: return 89;
			case 89: return 86;
			default: return type;
		}
	}

	/**
	 * Encodes a struct as the data of a type-50 token: short struct type, its size (an int, or a
	 * short before API version 7.0) and the fields as its layout writes them.
	 */
	public static byte[] writeStruct(int type, Serializable data, boolean bNative, String charset)
		throws IOException
	{
		EssByteArrayOutputStream fields = new EssByteArrayOutputStream(256);
		EssDataOutputStream out = new EssDataOutputStream(fields, bNative, charset);
		getLayout(type).write(out, data);
		out.flush();

		EssByteArrayOutputStream bos = new EssByteArrayOutputStream(fields.size() + 6);
		EssDataOutputStream struct = new EssDataOutputStream(bos, bNative, charset);
		struct.writeSwapsafeShort(wireStructType(type));
		if (Constants.ESS_API_VERSION < Constants.ESS_API_VERSION_700)
			struct.writeSwapsafeShort(fields.size());
		else
			struct.writeSwapsafeInt(fields.size());
		fields.writeTo(struct);
		struct.flush();
		return bos.toByteArray();
	}

	/**
	 * Reads the fields of a struct whose type and size have been read.
	 *
	 * @param conn  Connection the struct comes over (may be null); layouts that depend on the
	 *              server read it.
	 */
	public static Object readStruct(EssDataInputStream in, short type, Object conn) throws IOException
	{
		return getLayout(type).read(in, conn);
	}
}
