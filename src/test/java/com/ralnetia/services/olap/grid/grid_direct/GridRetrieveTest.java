/*
 * Drives the direct grid API end to end against a peer thread on a loopback ServerSocket. The
 * client logs a grid connection onto the peer's port, begins an operation, sends a grid, performs
 * it, reads the results and ends it. Meanwhile the peer decodes the request with EssGSSTable's
 * readers and encodes its answer with the same class. Each peer records what it saw in a shared
 * list that the test thread checks after joining, and any Throwable it catches goes into that list
 * too. The tests cover a retrieve, a report in one large chunk, and a refused linked-object create
 * followed by a delete.
 */
package com.ralnetia.services.olap.grid.grid_direct;

import com.ralnetia.services.olap.grid.EssDatatype;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGLRODesc;
import com.ralnetia.services.olap.grid.EssGLROInfo;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.main.EssCELLADDR;
import com.ralnetia.services.olap.main.EssLROHANDLE;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.main_direct.EssByteArrayInputStream;
import com.ralnetia.services.olap.main.main_direct.EssDataInputStream;
import com.ralnetia.services.olap.main.main_direct.EssNetClient;
import com.ralnetia.services.olap.main.main_direct.EssNetRequest;

import com.ralnetia.standin.StandInWire;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * A grid retrieve as the cube view service runs it (EssGAPIDir over Operation and EssNetClient)
 * against a peer on a loopback port that reads the grid table and answers it with the project's
 * own codec classes.
 */
public class GridRetrieveTest
{
    /**
     * Builds a grid connection whose network session and owner point at each other, with login id
     * 77, the loopback address and the given port. It then registers the connection; each test
     * unregisters it at the end.
     */
    private static EssGConnection login(int port) throws Exception
    {
        // as Operation.login and setActive leave the grid connection
        EssGConnection conn = new EssGConnection(10L, 10L, 10L, 10L);
        EssNetClient net = new EssNetClient();
        conn.setSession(net);
        net.setOwnerConnection(conn);
        conn.setLoginID(77);
        conn.setServerName(InetAddress.getLoopbackAddress().getHostAddress());
        conn.setAppName("Sample");
        conn.setDbName("Basic");
        conn.setServerPort(port);
        EssGConnection.registerConnection(conn);
        return conn;
    }

    private static EssGValue member(String name)
    {
        return new EssGValue(name, EssDatatype.MEMBER);
    }

    @Test
    public void retrieveSendsTheGridAndReadsTheAnswerIntoRows() throws Exception
    {
        // Port 0 lets the system choose a free port; this peer accepts a single socket and serves
        // both requests on it.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Written only by the peer and read after join: the request header, action, options,
        // format, then the second request's header, or a Throwable.
        final List<Object> seen = new ArrayList<Object>();
        Thread peer = new Thread()
        {
            public void run()
            {
                try (Socket s = server.accept())
                {
                    DataInputStream sin = new DataInputStream(s.getInputStream());
                    // The request comes back as the header at index 0 and the packed grid table
                    // bytes at index 1.
                    List<Object> request = StandInWire.readRequest(sin);
                    seen.add(request.get(0));
                    // The body is read in the order the client writes it: range, action, an
                    // ignored short, options, selected range count, format, alias and latest
                    // member markers, then the cells.
                    EssDataInputStream in = new EssDataInputStream(new EssByteArrayInputStream((byte[]) request.get(1)), false, null);
                    EssGDataRange range = EssGSSTable.readCDTRange(in);
                    seen.add(Integer.valueOf(in.readShort()));      // action
                    in.readShort();
                    seen.add(Integer.valueOf(in.readShort()));      // options
                    assertEquals(0, in.readInt());                  // no selected range
                    seen.add(Integer.valueOf(in.readInt()));        // format
                    assertEquals(-1, in.readShort());               // no alias table
                    assertEquals(-1, in.readShort());               // no latest member
                    // Return type 0 rebuilds typed cells over the sent range, so row 0 holds the
                    // quarter headers and column 0 the market names.
                    EssGValue[][] grid = EssGSSTable.readGridData(0, range, in, null);

                    // the data cells from a tiny cube of sales by quarter
                    for (int r = 1; r < grid.length; r++)
                        for (int c = 1; c < grid[r].length; c++)
                        {
                            // Each data cell becomes 100 times the quarter digit plus the length
                            // of the row's name: Qtr1 with East gives 100*1+4 = 104, and Qtr2 with
                            // West gives 204.
                            String qtr = (String) grid[0][c].getValue();
                            grid[r][c] = new EssGValue(Double.valueOf(100.0 * Integer.parseInt(qtr.substring(3))
                                                                      + ((String) grid[r][0].getValue()).length()),
                                                       EssDatatype.DOUBLE);
                        }
                    // The reply is built on a throwaway connection and written as header, action
                    // 17, then the filled grid; the client reads these parts in that order.
                    EssGSSTable reply = new EssGSSTable(range, new EssGConnection(0L, 0L, 0L, 0L));
                    reply.writeTableHeader();
                    reply.writeAction((short) 17, (short) 0);
                    reply.setGridData(grid);
                    reply.writeGridData();
                    StandInWire.writeReply(s.getOutputStream(), 12, reply.getAsByteArray2());
                    // The next request the client sends after reading the reply is recorded so its
                    // code can be checked, then answered empty.
                    seen.add(StandInWire.readRequest(sin).get(0));
                    StandInWire.writeReply(s.getOutputStream());
                }
                catch (Throwable e)
                {
                    // Any failure, including a failed assertion in this thread, is recorded, since
                    // JUnit only reports assertions thrown on the test thread.
                    seen.add(e);
                }
            }
        };
        peer.start();

        EssGConnection conn = login(server.getLocalPort());
        // Option 6 is set before beginRetrieve, so it travels in the request's options field,
        // which the peer records as 1.
        EssGAPIDir.setGridOption(conn, (short) 6, true);       // suppress missing rows
        EssGAPIDir.beginRetrieve(conn, 0L);
        EssGAPIDir.sendData(conn, new EssGValue[][] {
            { EssGValue.BLANK, member("Qtr1"), member("Qtr2") },
            { member("East"), EssGValue.MISSING, EssGValue.MISSING },
            { member("West"), EssGValue.MISSING, EssGValue.MISSING } });
        // No messages come back from the operation; the first element of getResultsEx is the range
        // of the reply grid.
        assertEquals(0, EssGAPIDir.performOperation(conn).length);
        EssGDataRange range = (EssGDataRange) EssGAPIDir.getResultsEx(conn)[0];
        // Takes the data block without the header row and column: from row 1, column 1, with
        // returned rows minus 1 (here 2) rows and 2 columns, so rows[0][0] is East by Qtr1.
        EssGValue[][] rows = EssGAPIDir.getRows(conn, new EssGDataRange(1, 1, range.getNumRows() - 1, 2));
        EssGAPIDir.endOperation(conn);
        // The join is bounded at five seconds so a stuck peer cannot hang the run.
        peer.join(5000);
        server.close();
        EssGConnection.unregisterConnection(conn);

        // The last entry is checked first so a peer failure is reported with the whole list as the
        // message.
        assertFalse(seen.toString(), seen.get(seen.size() - 1) instanceof Throwable);
        EssNetRequest req = (EssNetRequest) seen.get(0);
        assertEquals(10105, req.getReqCode());
        assertEquals(77, req.getReqLoginid());
        assertEquals(16, seen.get(1));                            // plain retrieve, no lock
        assertEquals(0x4cc, seen.get(2));
        assertEquals(1, seen.get(3));                             // suppress missing
        assertEquals(10040, ((EssNetRequest) seen.get(4)).getReqCode());
        assertEquals(3, range.getNumRows());
        // 104 and 204 are the values the peer computed for East/Qtr1 and West/Qtr2, so each cell
        // came back at its grid position as the DOUBLE type itself.
        assertEquals(Double.valueOf(104.0), rows[0][0].getValue());
        assertEquals(Double.valueOf(204.0), rows[1][1].getValue());
        assertSame(EssDatatype.DOUBLE, rows[1][0].getCellType());
    }

    @Test
    public void reportChunkOverTwiceTheBufferIsReadWhole() throws Exception
    {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // One header line plus 6000 lines of seven characters; the 6001 rows checked at the end
        // are one per newline.
        StringBuilder report = new StringBuilder("\tQtr1\n");
        for (int i = 0; i < 6000; i++)
            report.append("East\t1\n");                      // 42006 bytes in one chunk
        final String text = report.toString();
        final List<Object> seen = new ArrayList<Object>();
        Thread peer = new Thread(() -> {
            try (Socket s = server.accept())
            {
                DataInputStream sin = new DataInputStream(s.getInputStream());
                seen.add(StandInWire.readRequest(sin).get(0));
                // The whole report goes back as a single string token of type 10; the following
                // request is answered empty.
                StandInWire.writeReply(s.getOutputStream(), 10, text);
                StandInWire.readRequest(sin);
                StandInWire.writeReply(s.getOutputStream());
            }
            catch (Throwable e)
            {
                seen.add(e);
            }
        });
        peer.start();

        EssGConnection conn = login(server.getLocalPort());
        EssGAPIDir.beginReport(conn, "<ROW (Market) East !", 0L);
        EssGAPIDir.performOperation(conn);
        EssGDataRange range = (EssGDataRange) EssGAPIDir.getResultsEx(conn)[0];
        EssGAPIDir.endOperation(conn);
        peer.join(5000);
        server.close();
        EssGConnection.unregisterConnection(conn);

        assertEquals(seen.toString(), 10100, ((EssNetRequest) seen.get(0)).getReqCode());
        // 6001 rows shows every line of the chunk was read, none dropped.
        assertEquals(6001, range.getNumRows());
    }

    /** The reply of a create (178) or delete (180) of linked objects: response, handle, update. */
    private static byte[] lroReply(int action, int response) throws Exception
    {
        // Built on an empty range: header, action 17, the create or delete action, the response
        // number, and a link handle of 57, with a long appended after the table bytes.
        EssGSSTable reply = new EssGSSTable(new EssGDataRange(0, 0, 0, 0), new EssGConnection(0L, 0L, 0L, 0L));
        reply.writeTableHeader();
        reply.writeAction((short) 17, (short) 0);
        reply.writeAction((short) action, (short) 0);
        reply.writeLRONumObjs(response);
        reply.writeLinkID(new EssLROHANDLE(new EssCELLADDR(), 57L));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(reply.getAsByteArray2());
        new DataOutputStream(bytes).writeLong(1700000000L);
        return bytes.toByteArray();
    }

    @Test
    public void deletingLinksAfterAnApplicationLinkUploadsNothing() throws Exception
    {
        // The peer accepts sessions in a loop and serves each until the client closes it; only
        // closing the server ends the loop.
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        final List<Object> seen = new ArrayList<Object>();
        Thread peer = new Thread(() -> {
            while (!server.isClosed())
            {
                try (Socket s = server.accept())
                {
                    DataInputStream sin = new DataInputStream(s.getInputStream());
                    while (true)
                    {
                        int code = ((EssNetRequest) StandInWire.readRequest(sin).get(0)).getReqCode();
                        seen.add(code);
                        // seen.size() is 1 only for the first request, so the first 10105 is
                        // answered as a create (178) with response 1, and the next one as a delete
                        // (180) with response 0.
                        if (code == 10105)      // the create is refused, the delete done
                            StandInWire.writeReply(s.getOutputStream(), 12, lroReply(seen.size() == 1 ? 178 : 180,
                                                                                     seen.size() == 1 ? 1 : 0));
                        else
                            StandInWire.writeReply(s.getOutputStream());
                    }
                }
                catch (EOFException e)
                {
                    // the client closed this session
                }
                catch (Throwable e)
                {
                    if (!server.isClosed())     // not the accept that the closing test ends
                        seen.add(e);
                }
            }
        });
        // Daemon, so the accept loop, which never returns on its own, cannot keep the JVM alive.
        peer.setDaemon(true);
        peer.start();
        // The linked object names an existing temporary file, removed when the JVM exits.
        File doc = File.createTempFile("plan", ".txt");
        doc.deleteOnExit();
        EssGLROInfo info = new EssGLROInfo();
        info.setObjName(doc.getPath());
        info.setDesc("plan");
        EssGLRODesc app = new EssGLRODesc();
        app.setUsLinkObjType((short) 3);
        app.setLroInfo(info);
        EssGValue[][] grid = { { EssGValue.BLANK, member("Qtr1") },
                               { member("East"), new EssGValue(Double.valueOf(1), EssDatatype.DOUBLE) } };
        // The single data cell of the grid, at row 1, column 1.
        EssGDataRange[] cell = { new EssGDataRange(1, 1, 1, 1) };

        EssGConnection conn = login(server.getLocalPort());
        EssGAPIDir.beginCreateLRO(conn, cell, app, 0L);
        EssGAPIDir.sendData(conn, grid);
        try
        {
            // The create's response 1 surfaces as an EssMAPIException with error number 1.
            EssGAPIDir.performOperation(conn);
            fail();
        }
        catch (EssMAPIException e)
        {
            assertEquals(1, e.getErrorNo());
        }
        // The operation is still ended after the refusal, so the delete can begin on the same
        // connection.
        EssGAPIDir.endOperation(conn);
        // The delete uses the same cell and grid; its response is 0, so performOperation returns
        // without throwing.
        EssGAPIDir.beginDeleteLROs(conn, cell);
        EssGAPIDir.sendData(conn, grid);
        try
        {
            EssGAPIDir.performOperation(conn);
        }
        finally
        {
            EssGAPIDir.endOperation(conn);
            server.close();
            EssGConnection.unregisterConnection(conn);
        }
        // Exactly one request and one closing request per operation, in order; any other request
        // in between, such as an upload, would break this equality.
        assertEquals(List.of(10105, 10040, 10105, 10040), seen);
    }
}
