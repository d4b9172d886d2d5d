package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.standin.StandInWire;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * An OLAP server peer on a loopback port for tests of the services above the wire: it reads
 * requests and writes replies with the project's codec (EssNetClientTest.readPacket/writeReply),
 * serves as agent and application server (SetActive names its own port) and answers login and
 * set-active; a test puts the replies of the other requests in replies (type and value pairs; an
 * unknown request gets an empty OK).
 */
public class LoopbackPeer
{
    public final Map<Integer, Function<List<Object>, Object[]>> replies = new HashMap<>();
    private final List<List<Object>> requests = Collections.synchronizedList(new ArrayList<List<Object>>());
    private final ServerSocket server;

    public LoopbackPeer() throws IOException
    {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread peer = new Thread(() -> {
            while (!server.isClosed())
            {
                try (Socket s = server.accept())
                {
                    serve(new DataInputStream(s.getInputStream()), s);
                }
                catch (IOException e)
                {
                    // the client dropped the socket; the next one is accepted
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
    }

    private void serve(DataInputStream in, Socket s) throws IOException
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
                StandInWire.writeReply(s.getOutputStream());
                return;
            }
            requests.add(packet);
            Function<List<Object>, Object[]> reply = replies.get(code);
            StandInWire.writeReply(s.getOutputStream(), (reply == null) ? new Object[0] : reply.apply(packet));
        }
    }

    /** The server name a login takes to reach the peer. */
    public String serverName()
    {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /** The first request with the code, as read (the request record, then the data items). */
    public List<Object> request(int code)
    {
        synchronized (requests)
        {
            for (List<Object> packet : requests)
                if (((EssNetRequest) packet.get(0)).getReqCode() == code)
                    return packet;
        }
        throw new AssertionError("no request " + code);
    }

    public static byte[] struct(int type, Serializable data)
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

    public void close() throws IOException
    {
        server.close();
    }
}
