/*
 * Runs EssNetClient end to end against a peer thread that listens on a loopback ServerSocket. The
 * peer decodes each request with StandInWire and writes replies, while the test thread drives the
 * client through the steps of a call on the active database. The peer's results come back through
 * lists it fills, and the test thread reads them only after peer.join returns. A second test
 * checks Connection's refusal rules without a socket. A third feeds a huge-data value split over
 * two packets and checks that it is joined again.
 */
package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.EssCELLADDR;
import com.ralnetia.services.olap.main.EssLRODESC;
import com.ralnetia.services.olap.main.EssLROHANDLE;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;

import com.ralnetia.standin.StandInWire;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * EssNetClient talks through a Connection to a peer on a loopback port that reads and writes its
 * packets, structs included, with the project's own codec classes.
 */
public class EssNetClientTest
{
    @Test
    public void requestGoesToTheActiveApplicationPortAndTheReplyIsRead() throws Exception
    {
        // Port 0 lets the system pick a free port, and a backlog of 1 is enough because only one
        // client connects.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Each list holds the decoded request: the request record at index 0, then its data items
        // in the order they were sent.
        final List<Object> request = new ArrayList<Object>();
        final List<Object> disconnect = new ArrayList<Object>();
        Thread peer = new Thread()
        {
            public void run()
            {
                try (Socket s = server.accept())
                {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    request.addAll(StandInWire.readRequest(in));
                    EssLRODESC desc = new EssLRODESC();
                    // The peer sends back the handle that arrived as item 1, so the 4711 seen
                    // later can only come from the round trip.
                    desc.setHObject((EssLROHANDLE) request.get(1));
                    desc.setUserName("admin");
                    desc.setMemComb(new String[] { "Qtr1", "Sales" });
                    // Struct type 88 is the type the client passes to adNetReceiveStruct; writer
                    // and reader must agree on it.
                    byte[] struct = EssNetToken.writeStruct(88, desc, false, null);
                    StandInWire.writeReply(s.getOutputStream(), 50, struct);
                    // The peer waits for the next request, the disconnect, before writing its
                    // empty reply, so reqDisconnect has an answer to read.
                    disconnect.addAll(StandInWire.readRequest(in));
                    StandInWire.writeReply(s.getOutputStream());
                }
                catch (Exception e)
                {
                    // An exception on the peer thread is stored rather than lost, so the asserts
                    // on the main thread fail.
                    request.add(e);
                }
            }
        };
        peer.start();

        // As a login and SetActive leave the connection.
        Connection conn = new Connection(10L, 10L, 10L);
        EssNetClient net = new EssNetClient();
        conn.setSession(net);
        conn.setLoginID(77);
        conn.setServerName(InetAddress.getLoopbackAddress().getHostAddress());
        net.setOwnerConnection(conn);
        // Registration is what lets isConnected accept this connection; the second test shows an
        // unregistered login reports not connected.
        Connection.registerConnection(conn);
        conn.setAppName("Sample");
        conn.setDbName("Basic");
        conn.setServerPort(server.getLocalPort());

        // The steps of a call on the active database (EssAPIRept.LROGetObject).
        assertTrue(conn.isConnected(0, false, "EssLROGetObject", false));
        conn.checkServerValidity("EssLROGetObject");
        net = conn.getSession();
        // Opens the socket to the server name and port held by the connection, which are the
        // peer's.
        net.connect(conn.getServerName(), conn.getServerPort(), conn.getIfAppNative(), conn.getNativeCharset());
        // The second argument, 3, matches the three data items sent after the request record, and
        // 77 is the login id the peer reads back.
        net.adNetSendRequest(15404, 3, conn.getLoginID());
        // The handle is sent as a struct of type 89 and arrives at the peer as the EssLROHANDLE
        // object at index 1.
        net.adNetSendStruct(new EssLROHANDLE(new EssCELLADDR(), 4711L), 89);
        // Type 10 with size 0 lets the size come from the string itself: its encoded length plus
        // one, as send() in the codec test computes it.
        net.adNetSendData("note.txt", 10, 0);
        // Type 4 with size 2 sends a short, which the peer reads back as a Short.
        net.adNetSendData(Short.valueOf((short) 2), 4, 2);
        net.adNetReceiveResponse();
        // The type here must match the type the peer wrote with writeStruct.
        EssLRODESC desc = (EssLRODESC) net.adNetReceiveStruct((short) 88);
        net.reqDisconnect();
        net.close();
        // The wait is bounded, so a stuck peer cannot hang the test.
        peer.join(5000);
        server.close();

        // The string and the short sit at indexes 2 and 3 because the struct took index 1.
        EssNetRequest req = (EssNetRequest) request.get(0);
        assertEquals(15404, req.getReqCode());
        assertEquals(77, req.getReqLoginid());
        assertEquals("note.txt", request.get(2));
        assertEquals(Short.valueOf((short) 2), request.get(3));
        // 4711 went from client to peer inside the handle and came back inside the description, so
        // both struct directions are covered.
        assertEquals(4711L, desc.getHObject().getHObject());
        assertEquals("admin", desc.getUserName());
        // A field the peer never set comes back as null.
        assertNull(desc.getNote());
        // The request read after reqDisconnect carries code 10040.
        assertEquals(10040, ((EssNetRequest) disconnect.get(0)).getReqCode());
        // Removes the connection from Connection's registry so that later tests do not see it.
        Connection.unregisterConnection(conn);
    }

    /**
     * Checks Connection's own refusals with no socket: by active database, by state, by
     * registration, by the local flag and after the session is freed.
     */
    @Test
    public void connectionRefusesCallsItCannotServe() throws Exception
    {
        Connection login = new Connection(10L, 10L, 10L);
        login.setServerName("olap1");
        Connection.registerConnection(login);
        try
        {
            // Before SetActive no database is active.
            login.checkServerValidity("EssCalc");
            fail();
        }
        catch (EssMAPIException e)
        {
            assertEquals(EssMessage.AD_MSGLD_NOACTIVEDB, e.getErrorNo());
        }
        // A request whose output waits (state 2) lets no new request start.
        login.setState((short) 2);
        // In state 2 a call that gives 2 as its state is still accepted; one that gives 0 is
        // refused below.
        assertTrue(login.isConnected(2, false, "EssGetString"));
        try
        {
            login.isConnected(0, false, "EssCalc", false);
            fail();
        }
        catch (EssMAPIException e)
        {
            assertEquals(1030002, e.getErrorNo());
        }
        // The state is reset to 0 so that the later checks are not refused because output is
        // waiting.
        login.setState((short) 0);

        // A grid connection that takes a login's place keeps its handle (Operation.login);
        // another login gets a handle of its own.
        Connection grid = new Connection(login.getAPIHandle(), login.getContextHandle(), login.getInstanceHandle());
        Connection.unregisterConnection(login);
        Connection.registerConnection(grid);
        // The grid connection kept the login's context handle when it was registered.
        assertEquals(login.getContextHandle(), grid.getContextHandle());
        assertFalse(login.isConnected());
        // other is built with a context handle already in use, and the assert below shows that
        // registering it gave it a new one.
        Connection other = new Connection(10L, grid.getContextHandle(), 10L);
        Connection.registerConnection(other);
        assertNotEquals(grid.getContextHandle(), other.getContextHandle());
        assertTrue(grid.isConnected() && other.isConnected());

        // A local context serves object and agent calls only.
        other.setLocal(true);
        // The last argument separates calls a local context may serve: EssLockObject passes with
        // true, EssCalc fails with false.
        assertTrue(other.isConnected(0, false, "EssLockObject", true));
        assertFalse(other.isConnected(0, false, "EssCalc", false));

        // The server dropped the login.
        grid.adFreeSession(1051021);
        assertFalse(grid.isConnected(0, false, "EssCalc", false));
        Connection.unregisterConnection(other);
    }

    /* One packet of type-13 tokens (the pieces of huge data), as the server frames it. */
    private static void packet(OutputStream os, int cont, byte[]... pieces) throws IOException
    {
        EssByteArrayOutputStream bos = new EssByteArrayOutputStream(2064);
        EssDataOutputStream out = new EssDataOutputStream(bos, false, null);
        // The body length adds 4 bytes per token (two shorts, type and size) to the bytes of each
        // piece; pieces of 6 and 2000 bytes give 8 + 2006 = 2014.
        int len = 4 * pieces.length;
        for (byte[] p : pieces)
            len += p.length;
        // cont is 1 on a packet that more packets follow and 0 on the last one; the token count is
        // the number of pieces.
        new EssNetPacketHeader((short) 0xff, (short) len, 0, (short) 0, (short) cont, (short) 0, (short) pieces.length).writeToDataStream(out);
        for (byte[] p : pieces)
        {
            // Each piece is framed as a type-13 token: a type short, a length short, then the
            // bytes.
            out.writeSwapsafeShort(13);
            out.writeSwapsafeShort(p.length);
            out.write(p);
        }
        out.flush();
        // The packet is built in memory and written in one piece, so the header comes before its
        // tokens on the socket.
        bos.writeTo(os);
        os.flush();
    }

    @Test
    public void hugeDataOfUnknownSizeIsReadOverAllItsPackets() throws Exception
    {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Each byte holds its index mod 256, so any byte lost or moved between packets fails
        // assertArrayEquals.
        final byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        Thread peer = new Thread(() -> {
            try (Socket s = server.accept())
            {
                StandInWire.readRequest(new DataInputStream(s.getInputStream()));
                EssByteArrayOutputStream chunk = new EssByteArrayOutputStream(6);
                EssDataOutputStream out = new EssDataOutputStream(chunk, false, null);
                // Data type 12 heads the first piece; it is also the type the client passes to
                // adNetReceiveData.
                out.writeSwapsafeShort(12);
                out.writeSwapsafeInt(-1);                          // total size not known
                out.flush();
                // The first packet holds the 6-byte prefix and bytes 0 to 1999 with cont 1; the
                // second holds the last 1000 bytes with cont 0.
                packet(s.getOutputStream(), 1, chunk.toByteArray(), Arrays.copyOfRange(data, 0, 2000));
                packet(s.getOutputStream(), 0, Arrays.copyOfRange(data, 2000, 3000));
                // This blocks until the client closes its side, so the peer's socket stays open
                // while the client reads.
                s.getInputStream().read();
            }
            catch (IOException e)
            {
            }
        });
        peer.start();

        EssNetClient net = new EssNetClient();
        // The client connects directly to the peer, without a Connection.
        net.connect(InetAddress.getLoopbackAddress().getHostAddress(), server.getLocalPort(), false, null);
        net.adNetSendRequest(10100, 0, 77);
        assertEquals(0, net.adNetReceiveResponse());
        // The reader must join 2000 + 1000 bytes from two packets into the 3000 that were sent.
        assertArrayEquals(data, (byte[]) net.adNetReceiveData((short) 12));
        net.close();
        peer.join(5000);
        server.close();
    }
}
