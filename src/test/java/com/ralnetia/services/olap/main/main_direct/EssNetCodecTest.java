/*
 * Checks the wire codec byte for byte with no socket. A test writes tokens into an in-memory
 * stream as EssNetClient would, prepends the packet header, and reads everything back with the
 * decode calls. The fields bos, out and header are shared by send and packet: send appends a token
 * and adds to the header's length and token count, and packet then writes the header. JUnit makes
 * a new instance for each test, so these fields start empty every time. Each test calls
 * out.mark(16) before writing its body.
 */
package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.main.EssUtils;

import java.io.IOException;
import java.io.Serializable;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The wire codec, byte for byte. The tests make EssNetClient's calls in its order without a
 * socket: adNetSendRequest, adNetSendData per argument and protocolSend to write; readPackage and
 * adNetReceiveData to read (EssNetClientTest runs EssNetClient itself against a peer).
 */
public class EssNetCodecTest
{
	/**
	 * The 2048 capacity matches the value that getReqMax reads back in the first test.
	 */
	private final EssByteArrayOutputStream bos = new EssByteArrayOutputStream(2048);
	private final EssDataOutputStream out = new EssDataOutputStream(bos, false, null);
	private final EssNetPacketHeader header = new EssNetPacketHeader();

	/* adNetSendDataLocal for data that fits in the packet. */
	private void send(Serializable data, int type, int size) throws IOException
	{
		int len = size;
		// Size 0 with a String means the size is derived: the encoded length plus one, so a 5-byte
		// "admin" gives 6.
		if (len == 0 && data instanceof String)
			len = EssUtils.getLength((String) data, false, null) + 1;
		EssNetToken tk = new EssNetToken();
		tk.setType(type);
		tk.setSize(len);
		tk.writeTokenAndData(out, data);
		// Each token adds its data length plus 4 bytes of type and size to the packet length.
		header.m_Length += len + 4;
		header.m_nTokens++;
	}

	/* protocolSend: the header goes in front of the body written so far. */
	private EssDataInputStream packet()
	{
		// With the body already written, the header is written at the front; the first test checks
		// this against bos.size() - 16.
		out.mark(0);
		try
		{
			header.writeToDataStream(out);
		}
		catch (IOException e)
		{
			throw new AssertionError(e);
		}
		return new EssDataInputStream(new EssByteArrayInputStream(bos.toByteArray()), false, null);
	}

	@Test
	public void requestWrittenAsTheClientSendsItIsReadBackFieldForField() throws IOException
	{
		EssNetRequest req = new EssNetRequest();
		req.setReqCode(10004);
		req.setReqLoginid(77);
		out.mark(16);
		req.writeToDataStream(out);
		// A length of 12 and one token count the request record already written; each send() then
		// adds to both, so the token count ends at 1 + 5 = 6.
		header.setLength(12);
		// 5 matches the five data items sent next.
		header.setNoOfArgs(5);
		header.m_nTokens = 1;
		send("admin", 10, 0);
		send(new byte[] { 'p', 'w', 0 }, 16, 3);
		send(Boolean.TRUE, 9, 1);
		send(Integer.valueOf(0x00093100), 6, 5);	// a size larger than the value is padded
		send(Long.valueOf(0xFFFFFFFEL), 18, 4);	// unsigned

		EssDataInputStream in = packet();
		EssNetPacketHeader rh = new EssNetPacketHeader();
		rh.readFromDataStream(in);
		// The length field counts everything after the 16-byte header.
		assertEquals(bos.size() - 16, rh.getLength());
		assertEquals(6, rh.getTokens());
		assertEquals(5, rh.getNoOfArgs());
		assertEquals(0, rh.getCont());

		EssNetToken tk = new EssNetToken();
		EssNetRequest r = (EssNetRequest) tk.readTokenAndData(in);
		// The request record reads back as a token of type 100.
		assertEquals(100, tk.getType());
		assertEquals(10004, r.getReqCode());
		assertEquals(77, r.getReqLoginid());
		// getReqMax was never set here, yet it reads back 2048.
		assertEquals(2048, r.getReqMax());
		assertEquals("admin", tk.readTokenAndData(in));
		// The byte-array token keeps its trailing zero; getString turns it back into "pw".
		assertEquals("pw", EssUtils.getString((byte[]) tk.readTokenAndData(in), false, null));
		assertEquals(Boolean.TRUE, tk.readTokenAndData(in));
		assertEquals(Integer.valueOf(0x00093100), tk.readTokenAndData(in));
		assertEquals(Long.valueOf(0xFFFFFFFEL), tk.readTokenAndData(in));
		// Nothing is left unread, so each reader consumed exactly its token's size, the padded
		// Integer included.
		assertEquals(0, in.available());
	}

	@Test
	public void replyTokensComeBackAsTheLoginPathCastsThem() throws IOException
	{
		out.mark(16);
		send(new EssMessage(1051001, 4, new Object[] { "admin", null }), 200, 0);
		// Type 4 covers a short array, a short and an int; the size (6, 2 or 4) decides which one
		// comes back.
		send(new short[] { 9, 3, 1 }, 4, 6);
		send(Short.valueOf((short) 2), 4, 2);
		send(Integer.valueOf(40000), 4, 4);
		send("Sample", 10, 0);

		EssDataInputStream in = packet();
		new EssNetPacketHeader().readFromDataStream(in);
		EssNetToken tk = new EssNetToken();
		EssMessage msg = (EssMessage) tk.readTokenAndData(in);
		assertEquals(1051001, msg.getErrorNo());
		assertEquals(4, msg.getMsgLevel());
		// The null message argument survives the round trip.
		assertArrayEquals(new Object[] { "admin", null }, msg.getArgs());
		assertArrayEquals(new short[] { 9, 3, 1 }, (short[]) tk.readTokenAndData(in));
		assertEquals(Short.valueOf((short) 2), tk.readTokenAndData(in));
		assertEquals(Integer.valueOf(40000), tk.readTokenAndData(in));
		// Only the token header is read here; the type is then changed so that readData returns
		// the string's raw UTF-8 bytes.
		tk.readFromDataStream(in);
		tk.setType(101);	// adNetReceiveStringAsByteArray
		assertArrayEquals("Sample".getBytes("UTF-8"), (byte[]) tk.readData(in));
	}

	static class Pair implements Serializable
	{
		String name;
		int value;
	}

	@Test
	public void structIsReadBackAsAdNetReceiveStructReadsIt() throws IOException
	{
		// registerStruct binds type 88 to this layout, and writeStruct and readStruct look the
		// layout up by that number.
		EssNetToken.registerStruct(88, new EssNetToken.StructLayout()
		{
			public Serializable read(EssDataInputStream in, Object conn) throws IOException
			{
				Pair p = new Pair();
				// read must mirror write: a length short with the string, then the int.
				p.name = in.readEssString(in.readSwapsafeShort());
				p.value = in.readSwapsafeInt();
				return p;
			}

			public void write(EssDataOutputStream out, Serializable struct) throws IOException
			{
				out.writeEssStringEx(((Pair) struct).name);
				out.writeSwapsafeInt(((Pair) struct).value);
			}
		});
		Pair p = new Pair();
		p.name = "Qtr1";
		p.value = 12;
		byte[] data = EssNetToken.writeStruct(88, p, false, null);
		out.mark(16);
		// All the struct bytes go in one type-50 token sized to the whole array.
		send(data, 50, data.length);

		EssDataInputStream in = packet();
		new EssNetPacketHeader().readFromDataStream(in);
		EssNetToken tk = new EssNetToken();
		assertNotNull(tk.readTokenAndData(in));
		short type = in.readSwapsafeShort();
		assertEquals(85, type);		// 88 goes on the wire as 85; adNetReceiveStruct swaps it back
		// The length field counts what follows it, 6 bytes less than the whole: 2 for the type and
		// 4 for the length.
		assertEquals(data.length - 6, in.readSwapsafeInt());
		// readStruct gets the original type 88 to choose the layout.
		Pair q = (Pair) EssNetToken.readStruct(in, (short) 88, null);
		assertEquals("Qtr1", q.name);
		assertEquals(12, q.value);
		try
		{
			// Type 4711 has no registered layout, so writeStruct throws IOException.
			EssNetToken.writeStruct(4711, p, false, null);
			fail("a struct type without layout must be refused");
		}
		catch (IOException expected)
		{
		}
	}
}
