package com.ralnetia.services.olap.outline.outline_direct;

import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.main_direct.EssMAPIDir;
import com.ralnetia.services.olap.main.main_direct.EssNetClientTest;
import com.ralnetia.services.olap.main.main_direct.EssNetRequest;
import com.ralnetia.services.olap.main.main_direct.EssNetToken;
import com.ralnetia.services.olap.outline.EssLocalQuery;
import com.ralnetia.services.olap.outline.EssObjectDef;
import com.ralnetia.services.olap.outline.EssOtlMemberCounts;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlOutlineInfo;
import com.ralnetia.services.olap.outline.EssOtlPredicate;
import com.ralnetia.services.olap.server.qry.EssAPIInterfaceImplDir;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Outline browsing over EssNetClient and the connection: a loopback peer, reading and writing
 * with the project's codec, holds an outline Year (Qtr1, Qtr2) and Measures and answers the
 * outline requests by member handle.
 */
public class OutlineBrowseTest
{
    private static final long SERVER_OTL = 555;
    private static final long YEAR = 101, QTR1 = 102, QTR2 = 103, MEASURES = 104;

    private final Map<Integer, Function<List<Object>, Object[]>> replies = new HashMap<>();
    private final List<List<Object>> requests = Collections.synchronizedList(new ArrayList<List<Object>>());
    private final ServerSocket server;

    public OutlineBrowseTest() throws IOException
    {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread peer = new Thread(() -> {
            while (!server.isClosed())
            {
                try (Socket s = server.accept())
                {
                    serve(new DataInputStream(s.getInputStream()), s.getOutputStream());
                }
                catch (IOException e)
                {
                    // the client dropped the socket
                }
            }
        });
        peer.setDaemon(true);
        peer.start();
        replies.put(10075, p -> new Object[] { 9, Boolean.FALSE });
        replies.put(10094, p -> new Object[] { 16, "0 603000 English_UnitedStates.UTF-8@Default" });
        replies.put(10004, p -> new Object[] { 11, 77, 4, new short[] { 9, 3, 1 }, 4, (short) 0 });
        replies.put(10011, p -> new Object[] { 4, (short) 3, 4, (short) 0, 16, "English_UnitedStates.UTF-8@Default",
                                               4, Integer.valueOf(server.getLocalPort()) });
        replies.put(11650, p -> new Object[] { 4, (short) 8, 18, SERVER_OTL });
        replies.put(11652, p -> new Object[0]);
        replies.put(11651, p -> {
            EssOtlOutlineInfo info = new EssOtlOutlineInfo();
            info.setNumAliasTables((short) 1);
            info.setPAliasTables(new String[] { "Default" });
            return new Object[] { 50, struct(301, info) };
        });
        replies.put(11671, p -> new Object[] { 18, Long.valueOf("Year".equals(p.get(2)) ? YEAR : 0) });
        replies.put(11678, p -> new Object[] { 18, YEAR });
        replies.put(11679, p -> new Object[] { 18, Long.valueOf(p.get(2).equals(YEAR) ? QTR1 : 0) });
        replies.put(11682, p -> new Object[] { 18, Long.valueOf(p.get(2).equals(QTR1) ? QTR2 : p.get(2).equals(YEAR) ? MEASURES : 0) });
        replies.put(11680, p -> new Object[] { 18, Long.valueOf(p.get(2).equals(QTR1) || p.get(2).equals(QTR2) ? YEAR : 0) });
        replies.put(11675, p -> {
            long h = (Long) p.get(2);
            EssOtlMemberInfo info = new EssOtlMemberInfo();
            info.setMember(h == YEAR ? "Year" : h == QTR1 ? "Qtr1" : h == QTR2 ? "Qtr2" : "Measures");
            info.setGen((short) (h == QTR1 || h == QTR2 ? 2 : 1));
            info.setCategory((short) (h == YEAR ? 2 : 0));
            info.setMemNumber(h - 100);
            return new Object[] { 50, struct(83, info) };
        });
        replies.put(11742, p -> new Object[] { 4, (short) 1, 4, (short) 2, 10, "Q-T-D" });
    }

    private void serve(DataInputStream in, OutputStream out) throws IOException
    {
        while (true)
        {
            List<Object> packet;
            try
            {
                packet = EssNetClientTest.readPacket(in);
            }
            catch (EOFException e)
            {
                return;
            }
            int code = ((EssNetRequest) packet.get(0)).getReqCode();
            if (code == 10040)
            {
                EssNetClientTest.writeReply(out);
                return;
            }
            requests.add(packet);
            EssNetClientTest.writeReply(out, replies.get(code).apply(packet));
        }
    }

    private static byte[] struct(int type, java.io.Serializable data)
    {
        try
        {
            return EssNetToken.writeStruct(type, data, false, null);
        }
        catch (IOException e)
        {
            throw new AssertionError(e);
        }
    }

    private List<Object> request(int code)
    {
        synchronized (requests)
        {
            for (List<Object> packet : requests)
                if (((EssNetRequest) packet.get(0)).getReqCode() == code)
                    return packet;
        }
        throw new AssertionError("no request " + code);
    }

    @After
    public void stopPeer() throws IOException
    {
        server.close();
    }

    @Test
    public void membersAreBrowsedAndSelectedThroughTheOpenOutline() throws Exception
    {
        Connection conn = EssMAPIDir.Login("127.0.0.1:" + server.getLocalPort(), "admin", "password", null, null);
        EssMAPIDir.SetActive(conn, "Sample", "Basic");
        long hOtl = EssOtlAPIDir.essOtlOpenOutline(conn, new EssObjectDef(0L, "Sample", "Basic", "Basic", 1L), false, false);
        assertEquals(List.of(Integer.valueOf(1), "Sample", "Basic", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE),
                     request(11650).subList(1, 7));

        // Browsing as the member selection does, on the server's outline handle.
        EssAPIInterfaceImplDir api = new EssAPIInterfaceImplDir(conn);
        assertEquals(YEAR, api.OtlGetFirstMember(hOtl));
        assertEquals(SERVER_OTL, request(11678).get(1));
        assertEquals(MEASURES, api.OtlGetNextSibling(hOtl, YEAR));
        assertEquals("Year", api.OtlGetTimeTag(hOtl));
        assertEquals(YEAR, api.OtlGetParent(hOtl, QTR2));
        assertEquals(2, api.qryMbrGeneration(hOtl, QTR1));

        EssOtlPredicate children = new EssOtlPredicate();
        children.setQuery(1);
        EssLocalQuery query = new EssLocalQuery(conn, hOtl, null);
        assertArrayEquals(new long[] { QTR1, QTR2 },
                          query.localAdReqOutlineQueryMembers("Year", children, new EssOtlMemberCounts()));

        // A dynamic time series position is a member of the time dimension, numbered after it.
        EssOtlMemberInfo qtd = api.OtlGetMemberInfo(hOtl, 1);
        assertEquals("Q-T-D", qtd.getMember());
        assertEquals("Year", qtd.getDimName());
        assertEquals(2, qtd.getMemNumber());

        EssOtlAPIDir.essOtlCloseOutline(conn, hOtl);
        assertEquals(SERVER_OTL, request(11652).get(1));
        try
        {
            api.OtlGetFirstMember(hOtl);
            fail("a closed outline's handle is no longer valid");
        }
        catch (EssMAPIException e)
        {
            assertEquals(1060001, e.getErrorNo());
        }
    }
}
