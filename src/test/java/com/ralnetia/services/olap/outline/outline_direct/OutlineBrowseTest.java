/*
 * Browses an outline end to end over a LoopbackPeer, which answers login and set-active by
 * default. The constructor adds replies for the outline request codes, most of them keyed on the
 * member handle or name in item 2 of the request. The test opens the outline, browses and queries
 * members through EssAPIInterfaceImplDir and EssLocalQuery, and checks a dynamic time series
 * member. It then closes the outline and checks that its handle is refused. peer.request returns
 * what the client actually sent, so the test can check which outline handle went out.
 */
package com.ralnetia.services.olap.outline.outline_direct;

import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.main_direct.EssMAPIDir;
import com.ralnetia.services.olap.main.main_direct.LoopbackPeer;
import com.ralnetia.services.olap.outline.EssLocalQuery;
import com.ralnetia.services.olap.outline.EssObjectDef;
import com.ralnetia.services.olap.outline.EssOtlMemberCounts;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlOutlineInfo;
import com.ralnetia.services.olap.outline.EssOtlPredicate;
import com.ralnetia.services.olap.server.qry.EssAPIInterfaceImplDir;

import java.io.IOException;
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
    /**
     * The outline handle the peer returns on open; the later requests must carry this value, not
     * the client's handle.
     */
    private static final long SERVER_OTL = 555;
    private static final long YEAR = 101, QTR1 = 102, QTR2 = 103, MEASURES = 104;

    /**
     * A new peer for each test instance; stopPeer closes its listening socket after each test.
     */
    private final LoopbackPeer peer = new LoopbackPeer();

    public OutlineBrowseTest() throws IOException
    {
        Map<Integer, Function<List<Object>, Object[]>> replies = peer.replies;
        // The reply to open carries a short, then SERVER_OTL as a type-18 long.
        replies.put(11650, p -> new Object[] { 4, (short) 8, 18, SERVER_OTL });
        replies.put(11651, p -> {
            EssOtlOutlineInfo info = new EssOtlOutlineInfo();
            info.setNumAliasTables((short) 1);
            info.setPAliasTables(new String[] { "Default" });
            // The outline info goes back as a struct of type 301 inside a type-50 token.
            return new Object[] { 50, LoopbackPeer.struct(301, info) };
        });
        // Looks a member up by name; an unknown name, such as Nothing below, gets handle 0.
        replies.put(11671, p -> new Object[] { 18, Map.of("Year", YEAR, "Qtr1", QTR1, "Qtr2", QTR2).getOrDefault(p.get(2), 0L) });
        replies.put(11672, p -> new Object[] { 18, 0L });
        replies.put(11678, p -> new Object[] { 18, YEAR });
        // Only Year has a first child, Qtr1; 0 means there is none.
        replies.put(11679, p -> new Object[] { 18, Long.valueOf(p.get(2).equals(YEAR) ? QTR1 : 0) });
        // Next sibling: Qtr1 gives Qtr2 and Year gives Measures; any other handle gives 0.
        replies.put(11682, p -> new Object[] { 18, Long.valueOf(p.get(2).equals(QTR1) ? QTR2 : p.get(2).equals(YEAR) ? MEASURES : 0) });
        // Parent: both quarters sit under Year.
        replies.put(11680, p -> new Object[] { 18, Long.valueOf(p.get(2).equals(QTR1) || p.get(2).equals(QTR2) ? YEAR : 0) });
        replies.put(11675, p -> {
            long h = (Long) p.get(2);
            EssOtlMemberInfo info = new EssOtlMemberInfo();
            info.setMember(h == YEAR ? "Year" : h == QTR1 ? "Qtr1" : h == QTR2 ? "Qtr2" : "Measures");
            // The quarters are generation 2, and only Year gets category 2; the OtlGetTimeTag
            // assert below expects "Year".
            info.setGen((short) (h == QTR1 || h == QTR2 ? 2 : 1));
            info.setCategory((short) (h == YEAR ? 2 : 0));
            // Member numbers are the handle minus 100, so Year is 1 and Measures is 4.
            info.setMemNumber(h - 100);
            return new Object[] { 50, LoopbackPeer.struct(83, info) };
        });
        // One dynamic time series entry named "Q-T-D", which OtlGetMemberInfo(hOtl, 1) reads
        // below.
        replies.put(11742, p -> new Object[] { 4, (short) 1, 4, (short) 2, 10, "Q-T-D" });
    }

    private List<Object> request(int code)
    {
        return peer.request(code);
    }

    @After
    public void stopPeer() throws IOException
    {
        peer.close();
    }

    @Test
    public void membersAreBrowsedAndSelectedThroughTheOpenOutline() throws Exception
    {
        Connection conn = EssMAPIDir.Login(peer.serverName(), "admin", "password", null, null);
        EssMAPIDir.SetActive(conn, "Sample", "Basic");
        long hOtl = EssOtlAPIDir.essOtlOpenOutline(conn, new EssObjectDef(0L, "Sample", "Basic", "Basic", 1L), false, false);
        // Items 1 to 6 of the open request: 1, the application, the database and three false
        // flags.
        assertEquals(List.of(Integer.valueOf(1), "Sample", "Basic", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE),
                     request(11650).subList(1, 7));

        // Browsing as the member selection does, on the server's outline handle.
        EssAPIInterfaceImplDir api = new EssAPIInterfaceImplDir(conn);
        assertEquals(YEAR, api.OtlGetFirstMember(hOtl));
        // The client passed hOtl, but the peer received SERVER_OTL, so the client maps its handle
        // before sending.
        assertEquals(SERVER_OTL, request(11678).get(1));
        assertEquals(MEASURES, api.OtlGetNextSibling(hOtl, YEAR));
        assertEquals("Year", api.OtlGetTimeTag(hOtl));
        assertEquals(YEAR, api.OtlGetParent(hOtl, QTR2));
        assertEquals(2, api.qryMbrGeneration(hOtl, QTR1));

        EssOtlPredicate children = new EssOtlPredicate();
        children.setQuery(1);
        EssLocalQuery query = new EssLocalQuery(conn, hOtl, null);
        // Query 1 on Year returns the quarters in outline order.
        assertArrayEquals(new long[] { QTR1, QTR2 },
                          query.localAdReqOutlineQueryMembers("Year", children, new EssOtlMemberCounts()));
        // OR keeps both operands; an unknown name is reported, not dropped silently.
        assertArrayEquals(new long[] { QTR1, QTR2 }, query.adQueryMembersEx("Qtr1 OR Qtr2", 10).getMembers());
        assertEquals("Nothing", query.adQueryMembersEx("Qtr1, Nothing", 10).getErrors()[0].getMbrName());

        // A dynamic time series position is a member of the time dimension, numbered after it.
        EssOtlMemberInfo qtd = api.OtlGetMemberInfo(hOtl, 1);
        assertEquals("Q-T-D", qtd.getMember());
        assertEquals("Year", qtd.getDimName());
        // Year's member number is 101 - 100 = 1, so Q-T-D is numbered 2.
        assertEquals(2, qtd.getMemNumber());

        EssOtlAPIDir.essOtlCloseOutline(conn, hOtl);
        // Close also sends the server's handle, not the client's.
        assertEquals(SERVER_OTL, request(11652).get(1));
        try
        {
            api.OtlGetFirstMember(hOtl);
            fail("a closed outline's handle is no longer valid");
        }
        catch (EssMAPIException e)
        {
            // A call on the closed handle throws 1060001.
            assertEquals(1060001, e.getErrorNo());
        }
    }
}
