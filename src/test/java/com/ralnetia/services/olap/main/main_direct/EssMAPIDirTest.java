/*
 * Runs the main API's static entry points in EssMAPIDir against a peer thread started by the
 * constructor. The peer accepts sockets in a loop and answers each request from the replies map by
 * code, or with an empty reply when no entry matches. Every request except 10040 is recorded in
 * order, so tests find one by code with request(). Tests add replies before logging in. JUnit
 * makes a new instance per test, so each test has its own server, closed by stopPeer.
 */
package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.main.EssPROCSTATE;
import com.ralnetia.services.olap.main.EssUtils;
import com.ralnetia.services.olap.outline.EssAppDB;

import com.ralnetia.standin.StandInWire;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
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
 * The main API's jobs through EssMAPIDir, against a loopback peer that reads the requests and
 * writes its replies with the project's own codec (EssNetClientTest.readPacket/writeReply). The
 * peer serves as agent and as application server, as SetActive names its own port.
 */
public class EssMAPIDirTest
{
    /** Replies by request code (token type and value pairs); requests as read, in order. */
    private final Map<Integer, Function<List<Object>, Object[]>> replies = new HashMap<>();
    /**
     * Synchronized because the peer thread adds while the test thread reads; request() also holds
     * its lock while iterating.
     */
    private final List<List<Object>> requests = Collections.synchronizedList(new ArrayList<List<Object>>());
    private final ServerSocket server;

    public EssMAPIDirTest() throws IOException
    {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread peer = new Thread(() -> {
            // Closing the server makes a blocked accept throw an IOException, which is caught; the
            // loop test then ends the thread.
            while (!server.isClosed())
            {
                try (Socket s = server.accept())
                {
                    serve(new DataInputStream(s.getInputStream()), s.getOutputStream());
                }
                catch (IOException e)
                {
                    // the client dropped the socket; the next one is accepted
                }
            }
        });
        // Daemon, so a peer blocked in accept cannot keep the JVM alive.
        peer.setDaemon(true);
        peer.start();
        // Default replies for login and SetActive: the 10004 reply gives login id 77, and 10094
        // yields server version 603000.
        replies.put(10075, p -> new Object[] { 9, Boolean.FALSE });
        replies.put(10094, p -> new Object[] { 16, "0 603000 English_UnitedStates.UTF-8@Default" });
        replies.put(10004, p -> new Object[] { 11, 77, 4, new short[] { 9, 3, 1 }, 4, (short) 0 });
        // This reply hands back the peer's own port, so the session opened after SetActive
        // connects here again.
        replies.put(10011, p -> new Object[] { 4, (short) 3, 4, (short) 0, 16, "English_UnitedStates.UTF-8@Default",
                                               4, Integer.valueOf(server.getLocalPort()) });
    }

    /**
     * Serves one socket until the client closes it (EOF) or sends 10040, which gets an empty
     * reply, is not recorded, and ends the session.
     */
    private void serve(DataInputStream in, OutputStream out) throws IOException
    {
        while (true)
        {
            List<Object> packet;
            try
            {
                packet = StandInWire.readRequest(in);
            }
            catch (EOFException e)
            {
                return;
            }
            int code = ((EssNetRequest) packet.get(0)).getReqCode();
            if (code == 10040)
            {
                StandInWire.writeReply(out);
                return;
            }
            requests.add(packet);
            Function<List<Object>, Object[]> reply = replies.get(code);
            StandInWire.writeReply(out, (reply == null) ? new Object[0] : reply.apply(packet));
        }
    }

    /**
     * Returns the earliest recorded request with the code; fails the test if none was sent.
     */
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

    private Connection login() throws EssMAPIException
    {
        return EssMAPIDir.Login("127.0.0.1:" + server.getLocalPort(), "admin", "password", null, null);
    }

    @After
    public void stopPeer() throws IOException
    {
        server.close();
    }

    @Test
    public void loginSendsThePasswordAndLogoutEndsTheLogin() throws Exception
    {
        Connection conn = login();
        assertEquals(77, conn.getLoginID());
        assertEquals(603000, conn.getServerVersion());
        List<Object> req = request(10004);
        assertEquals("admin", req.get(4));
        // The user name is a plain string at index 4, while the password arrives as bytes and is
        // decoded as UTF-8.
        assertEquals("password", EssUtils.getString((byte[]) req.get(5), true, "UTF-8"));

        EssMAPIDir.Logout(conn);
        // Logout sends 10001 carrying the login id from the login reply, and leaves the connection
        // disconnected.
        assertEquals(77, ((EssNetRequest) request(10001).get(0)).getReqLoginid());
        assertFalse(conn.isConnected());
    }

    @Test
    public void applicationsAndDatabasesAreListed() throws Exception
    {
        replies.put(12002, p -> new Object[] { 4, (short) 2, 10, "Sample", 10, "Demo" });
        // The reply depends on the requested name: Sample gets one packed EssAppDB, and any other
        // name gets an EssMessage with 1051030, which ListDatabases throws as EssMAPIException.
        replies.put(12003, p -> "Sample".equals(p.get(1))
            ? new Object[] { 4, (short) 1, 50, struct(63, new EssAppDB("Sample", "Basic")) }
            : new Object[] { 200, new EssMessage(1051030, 4, new Object[] { p.get(1) }) });
        Connection conn = login();

        assertArrayEquals(new String[] { "Sample", "Demo" }, EssMAPIDir.ListApplications(conn));
        EssAppDB[] dbs = EssMAPIDir.ListDatabases(conn, "Sample");
        assertEquals(1, dbs.length);
        assertEquals("Basic", dbs[0].getDbName());
        try
        {
            EssMAPIDir.ListDatabases(conn, "Demo");
            fail();
        }
        catch (EssMAPIException e)
        {
            assertEquals(1051030, e.getErrorNo());
        }
        // A refused call leaves the login usable.
        assertEquals(2, EssMAPIDir.ListApplications(conn).length);
    }

    @Test
    public void reportAndCalcFilesRunOnTheActiveDatabase() throws Exception
    {
        // Two string tokens; ReportFileComplete joins them in order.
        replies.put(10100, p -> new Object[] { 10, "Sales\t100\n", 10, "Cost\t60\n" });
        EssPROCSTATE done = new EssPROCSTATE();
        done.setState((short) 0);
        replies.put(10500, p -> new Object[] { 50, struct(59, done) });
        Connection conn = login();
        try
        {
            // Without SetActive the report is refused with AD_MSGLD_NOACTIVEDB.
            EssMAPIDir.ReportFile(conn, conn, "Sample", "Basic", "top", true, false);
            fail("a report needs an active database");
        }
        catch (EssMAPIException e)
        {
            assertEquals(EssMessage.AD_MSGLD_NOACTIVEDB, e.getErrorNo());
        }

        assertEquals(3, EssMAPIDir.SetActive(conn, "Sample", "Basic"));
        assertEquals("Sales\t100\nCost\t60\n",
                     EssMAPIDir.ReportFileComplete(conn, conn, "Sample", "Basic", "top", true, false));
        // Items 1 to 6 of the report request: a short 1, the two booleans as passed, application,
        // database and the script name.
        assertEquals(List.of(Short.valueOf((short) 1), Boolean.TRUE, Boolean.FALSE, "Sample", "Basic", "top"),
                     request(10100).subList(1, 7));

        // A calc that runs on: the socket stays open (state 3) until the server reports it done.
        EssMAPIDir.CalcFile(conn, conn, "Sample", "Basic", "calcall", true);
        assertEquals(3, conn.getState());
        assertEquals("calcall", request(10301).get(4));
        // GetProcessState gets state 0 from the 10500 reply, and the connection's state is back to
        // 0 after it.
        assertEquals(0, EssMAPIDir.GetProcessState(conn).getState());
        assertEquals(0, conn.getState());
    }

    @Test
    public void dataLoadSendsItsRecordsBetweenBeginAndEnd() throws Exception
    {
        replies.put(11064, p -> new Object[] { 4, (short) 0 });
        Connection conn = login();
        EssMAPIDir.SetActive(conn, "Sample", "Basic");

        // Begin leaves the connection in state 1; the two records appear as the last items of the
        // recorded 11064 request, and End returns no errors and resets the state to 0.
        EssMAPIDir.BeginDataload(conn, false, false, false, null, 0);
        assertEquals(1, conn.getState());
        EssMAPIDir.SendString(conn, "Sales Jan 100");
        EssMAPIDir.SendString(conn, "Sales Feb 120");
        assertEquals(0, EssMAPIDir.EndDataload(conn).length);
        assertEquals(0, conn.getState());
        List<Object> req = request(11064);
        assertEquals(List.of("Sales Jan 100", "Sales Feb 120"), req.subList(req.size() - 2, req.size()));
    }

    @Test
    public void localReportFileIsStreamedWhole() throws Exception
    {
        StringBuilder text = new StringBuilder();
        // Builds text just past 1500 characters, so it spans two 1000-byte blocks.
        for (int i = 0; text.length() < 1500; i++)
            text.append("Mbr").append(i).append(" ");            // the 1000-byte blocks end mid-word
        File f = File.createTempFile("long", ".rep");
        f.deleteOnExit();
        Files.write(f.toPath(), text.toString().getBytes("US-ASCII"));
        Connection conn = login();
        EssMAPIDir.SetActive(conn, "Sample", "Basic");
        // A registered local connection as the source makes ReportMdxFile read the file named by
        // the path; it is unregistered right after.
        Connection local = new Connection(10L, 10L, 10L);
        Connection.registerConnection(local);
        local.setLocal(true);

        EssMAPIDir.ReportMdxFile(conn, local, "", "", f.getPath(), false, false, 0, 0);
        Connection.unregisterConnection(local);
        StringBuilder sent = new StringBuilder();
        // The string items of the 10111 request, joined, must equal the file, so no text was lost
        // or added at the block boundary.
        for (Object item : request(10111))
            if (item instanceof String)
                sent.append(item);
        assertEquals(text.toString(), sent.toString());
    }

    @Test
    public void aDatabasePathIsCheckedUnderTheClientFolderOfThePath() throws Exception
    {
        File root = Files.createTempDirectory("root").toFile();
        new File(root, "client" + File.separator + "Sample" + File.separator + "Basic").mkdirs();
        // ARBORPATH is static, so it is saved here and restored in finally after SetPath changes
        // the root.
        String path = com.ralnetia.services.olap.main.Constants.ARBORPATH;
        EssMAPIDir.SetPath(root.getPath());
        try
        {
            // True only where root/client/Sample/Basic exists; there is no folder for Other.
            assertTrue(EssUtilsDir.adCheckDbPath(null, "Sample", "Basic"));
            assertFalse(EssUtilsDir.adCheckDbPath(null, "Sample", "Other"));
        }
        finally
        {
            com.ralnetia.services.olap.main.Constants.ARBORPATH = path;
            EssUtilsDir.eSSDeleteDirectory(null, root.getPath());
        }
    }

    @Test
    public void reportAsDllHandsThePackedRequestToTheEngine() throws Exception
    {
        try
        {
            // The test passes only when the call reaches the native method CallSSReport, which the
            // JVM cannot link here.
            EssMAPIDir.ReportASAD(new Connection(10L, 10L, 10L), true, false, "<ROW Year !");
            fail();
        }
        catch (UnsatisfiedLinkError e)
        {
            // the engine library is outside code that is not here
            assertTrue(e.getMessage().contains("CallSSReport"));
        }
    }

    /**
     * Packs a structure as the byte token the replies carry, turning the checked IOException into
     * an AssertionError so it can be used inside reply lambdas.
     */
    private static byte[] struct(int type, Serializable data)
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
}
