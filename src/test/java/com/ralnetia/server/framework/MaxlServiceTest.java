/*
 * Runs a MaxL statement on a MaxL context's login against a LoopbackPeer. The peer answers request
 * 10130 with the column names and request 10131 with rows, at most the number asked for, taken
 * from a cursor that advances between calls. The test checks the columns and the statement's
 * recorded arguments. It then reads rows in pieces down to an empty piece and expects the handle
 * to be refused after Term.
 */
package com.ralnetia.server.framework;

import com.ralnetia.services.olap.main.EssINIT;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.main_direct.LoopbackPeer;

import java.util.List;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * MaxL statements on the login of a MaxL context, against a loopback OLAP server whose agent runs
 * them: the result set's columns come with the statement, its rows in pieces after it.
 */
public class MaxlServiceTest
{
    /**
     * Initialised before the constructor body runs, so the replies can be registered on it there.
     */
    private final LoopbackPeer peer = new LoopbackPeer();

    public MaxlServiceTest() throws Exception
    {
        peer.replies.put(10130, p -> new Object[] { 4, (short) 2, 10, "application", 10, "status" });
        String[][] rows = { { "Sample", "loaded" }, { "Demo", "unloaded" } };
        // A one-element array so the reply lambda can advance the cursor across calls.
        int[] next = { 0 };
        peer.replies.put(10131, p -> {
            // Element 1 of the request is the number of rows asked for. Asking for 1 with two left
            // gives 1, asking for 5 with one left gives 1, and any later call gives 0.
            int n = Math.min((Integer) p.get(1), rows.length - next[0]);
            // Four header slots, then four slots per row: each of the two cells takes a marker and
            // its string.
            Object[] reply = new Object[4 + 4 * n];
            reply[0] = 4; reply[1] = (short) n; reply[2] = 4; reply[3] = (short) 2;
            for (int r = 0; r < n; r++, next[0]++)
                for (int c = 0; c < 2; c++) {
                    // Row r, column c starts at 4 + 4r + 2c; for r = 1 and c = 1 that is slots 10
                    // and 11, the last two of a 12-slot reply.
                    reply[4 + 4 * r + 2 * c] = 10;
                    reply[5 + 4 * r + 2 * c] = rows[next[0]][c];
                }
            return reply;
        });
    }

    @After
    public void stopPeer() throws Exception
    {
        peer.close();
    }

    @Test
    public void statementResultsAreReadInPieces() throws Exception
    {
        long hInst = EssOlapMainService.Init(new EssINIT());
        long hCtx = EssOlapMainService.Login(hInst, peer.serverName(), "admin", "password").getHCtx();

        assertArrayEquals(new String[] { "application", "status" },
                          (String[]) EssOlapMaxlService.executeMaxlStatement(hCtx, "display application all", 0, 0));
        // Elements 1 to 3 of the recorded request are the statement and the two zeros passed with
        // it.
        assertEquals(List.of("display application all", 0, 0), peer.request(10130).subList(1, 4));
        assertArrayEquals(new String[][] { { "Sample", "loaded" } }, (String[][]) EssOlapMaxlService.resultsetNext(hCtx, 1));
        assertArrayEquals(new String[][] { { "Demo", "unloaded" } }, (String[][]) EssOlapMaxlService.resultsetNext(hCtx, 5));
        // Once the rows are used up, an empty array is returned rather than null.
        assertEquals(0, ((String[][]) EssOlapMaxlService.resultsetNext(hCtx, 5)).length);

        EssOlapMainService.Term(hInst);
        try
        {
            EssOlapMaxlService.resultsetNext(hCtx, 5);
            fail("the login ended with its instance");
        }
        catch (EssMAPIException e)
        {
            assertEquals(1100036, e.getErrorNo());
        }
    }
}
