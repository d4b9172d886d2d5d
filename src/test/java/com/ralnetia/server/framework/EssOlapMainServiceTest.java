package com.ralnetia.server.framework;

import com.ralnetia.services.olap.main.EssINIT;
import com.ralnetia.services.olap.main.EssLOGIN;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.main_direct.EssNetClientTest;
import com.ralnetia.services.olap.main.main_direct.EssNetRequest;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The main service on handles, against a loopback peer that answers as the OLAP server with the
 * project's own codec (EssNetClientTest.readPacket/writeReply).
 */
public class EssOlapMainServiceTest
{
    private final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
    private final ServerSocket server;

    public EssOlapMainServiceTest() throws IOException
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
                    // the client dropped the socket; the next one is accepted
                }
            }
        });
        peer.setDaemon(true);
        peer.start();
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
            codes.add(code);
            switch (code)
            {
                case 10040: EssNetClientTest.writeReply(out); return;
                case 10075: EssNetClientTest.writeReply(out, 9, Boolean.FALSE); break;
                case 10094: EssNetClientTest.writeReply(out, 16, "0 603000 English_UnitedStates.UTF-8@Default"); break;
                case 10004: EssNetClientTest.writeReply(out, 11, 77, 4, new short[] { 9, 3, 1 }, 4, (short) 0); break;
                case 12002: EssNetClientTest.writeReply(out, 4, (short) 2, 10, "Sample", 10, "Demo"); break;
                case 10011: EssNetClientTest.writeReply(out, 4, (short) 3, 4, (short) 0, 16, "English_UnitedStates.UTF-8@Default",
                                                        4, Integer.valueOf(server.getLocalPort())); break;
                default: EssNetClientTest.writeReply(out);
            }
        }
    }

    @After
    public void stopPeer() throws IOException
    {
        server.close();
    }

    @Test
    public void loginListsApplicationsAndSetsActiveUntilTheInstanceEnds() throws Exception
    {
        long hInst = EssOlapMainService.Init(new EssINIT());
        EssLOGIN login = EssOlapMainService.Login(hInst, "127.0.0.1:" + server.getLocalPort(), "admin", "password");
        long hCtx = login.getHCtx();

        assertArrayEquals(new String[] { "Sample", "Demo" }, EssOlapMainService.ListApplications(hCtx));
        assertEquals(3, EssOlapMainService.SetActive(hCtx, "Sample", "Basic"));

        // Term logs out what is still logged in under the instance; the handles then name nothing.
        EssOlapMainService.Term(hInst);
        assertTrue(codes.contains(10001));
        assertInvalid(() -> EssOlapMainService.ListApplications(hCtx));
        assertInvalid(() -> EssOlapMainService.Login(hInst, "127.0.0.1:" + server.getLocalPort(), "admin", "password"));
    }

    private interface Call
    {
        void run() throws EssMAPIException;
    }

    private static void assertInvalid(Call call)
    {
        try
        {
            call.run();
            fail();
        }
        catch (EssMAPIException e)
        {
            assertEquals(1100036, e.getErrorNo());
        }
    }
}
