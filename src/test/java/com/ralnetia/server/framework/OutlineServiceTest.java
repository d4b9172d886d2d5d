/*
 * Drives the outline calls of EssOlapPluginOutlineApi over a LoopbackPeer whose canned replies
 * describe a four-member outline, then checks both the values those calls return and the requests
 * the peer recorded. The constructor registers one reply function per request id. Each function
 * reads the request's arguments and answers from the fixed handles, so the navigation results
 * asserted later (first member, parent, next and previous names, children) all come from these
 * mappings. The test opens a connection and an outline, browses and selects members, then closes
 * both, and the peer is closed after the test.
 */
package com.ralnetia.server.framework;

import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.services.olap.main.main_direct.LoopbackPeer;
import com.ralnetia.services.olap.outline.EssObjectDef;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlOutlineInfo;

import java.util.List;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Outline browsing of the server's outline service over the direct route, against a loopback
 * OLAP server that holds the outline Year (Qtr1, Qtr2) and Measures.
 */
public class OutlineServiceTest
{
    /**
     * Fixed member handles. They are distinct and nonzero because the replies below answer 0L when
     * a request names no matching member.
     */
    private static final long YEAR = 101, QTR1 = 102, QTR2 = 103, MEASURES = 104;

    /**
     * JUnit builds a new instance for each test, so every test gets a fresh peer with no recorded
     * requests; stopPeer closes it.
     */
    private final LoopbackPeer peer;

    public OutlineServiceTest() throws Exception
    {
        peer = new LoopbackPeer();
        peer.replies.put(11650, p -> new Object[] { 4, (short) 8, 18, 555L });
        // Reports two alias tables, so a lookup by name can give 0 or 1, or -1 for any other name,
        // as asserted later.
        peer.replies.put(11651, p -> {
            EssOtlOutlineInfo info = new EssOtlOutlineInfo();
            info.setNumAliasTables((short) 2);
            info.setPAliasTables(new String[] { "Default", "Long Names" });
            return new Object[] { 50, LoopbackPeer.struct(301, info) };
        });
        peer.replies.put(11671, p -> new Object[] { 18, "Year".equals(p.get(2)) ? YEAR : 0L });
        peer.replies.put(11678, p -> new Object[] { 18, YEAR });
        // From here on, the replies compare argument 2 of the request with the Long handles and
        // answer 0L for any handle they have no mapping for; QTR1, for instance, has none under
        // 11683, which matches the null PrevMbrName asserted for Qtr1.
        peer.replies.put(11679, p -> new Object[] { 18, p.get(2).equals(YEAR) ? QTR1 : 0L });
        // QTR1 maps to QTR2, which the test later reads back as Qtr1's next name and as the second
        // child of Year.
        peer.replies.put(11682, p -> new Object[] { 18, p.get(2).equals(QTR1) ? QTR2 : p.get(2).equals(YEAR) ? MEASURES : 0L });
        peer.replies.put(11683, p -> new Object[] { 18, p.get(2).equals(QTR2) ? QTR1 : p.get(2).equals(MEASURES) ? YEAR : 0L });
        peer.replies.put(11680, p -> new Object[] { 18, p.get(2).equals(QTR1) || p.get(2).equals(QTR2) ? YEAR : 0L });
        // Builds member info by handle: any handle other than the three named ones is labelled
        // Measures, the quarters are generation 2 and the rest generation 1, and only MEASURES is
        // flagged as having a formula.
        peer.replies.put(11675, p -> {
            long h = (Long) p.get(2);
            EssOtlMemberInfo info = new EssOtlMemberInfo();
            info.setMember(h == YEAR ? "Year" : h == QTR1 ? "Qtr1" : h == QTR2 ? "Qtr2" : "Measures");
            info.setGen((short) (h == QTR1 || h == QTR2 ? 2 : 1));
            info.setIfHasFormula(h == MEASURES);
            return new Object[] { 50, LoopbackPeer.struct(83, info) };
        });
        // The formula text asserted for Measures; Qtr1, which is not flagged, gets a null formula.
        peer.replies.put(11687, p -> new Object[] { 10, "Sales - Cost;" });
    }

    @After
    public void stopPeer() throws Exception
    {
        peer.close();
    }

    @Test
    public void membersAreBrowsedAndSelected() throws Exception
    {
        // Signs on to the loopback peer by its server name; useJNI returning false confirms the
        // calls go over the direct route rather than through JNI.
        Object ctx = EssOlapPluginOutlineApi.openConnection(0, "admin", "password", false, peer.serverName(),
                                                            "Sample", "Basic", false, false);
        assertFalse(EssOlapPluginOutlineApi.useJNI(ctx));
        long hOtl = EssOlapPluginOutlineApi.essOtlOpenOutline(ctx, new EssObjectDef(0L, "Sample", "Basic", "Basic", 1L),
                                                              false, true, true, false, false);
        // read-only: no lock, no transactions kept
        assertEquals(List.of(Boolean.FALSE, Boolean.FALSE, Boolean.FALSE), peer.request(11650).subList(4, 7));

        assertEquals(YEAR, EssOlapPluginOutlineApi.essOtlGetFirstMember(ctx, hOtl));
        // Parent, next and previous names are not part of the member info reply; they match the
        // handle mappings registered above.
        EssMemberProperties qtr1 = EssOlapPluginOutlineApi.essOtlGetMemberInfo(ctx, hOtl, QTR1, true);
        assertEquals("Qtr1", qtr1.szMember);
        assertEquals(2, qtr1.usGen);
        assertEquals("Year", qtr1.ParentMbrName);
        assertEquals("Qtr2", qtr1.NextMbrName);
        assertNull(qtr1.PrevMbrName);
        assertNull(qtr1.formula);
        assertEquals("Sales - Cost;", EssOlapPluginOutlineApi.essOtlGetMemberInfo(ctx, hOtl, MEASURES).formula);
        // Alias table lookup ignores case: "long names" finds "Long Names" at index 1, while a
        // name not among the two tables gives -1.
        assertEquals(1, EssOlapPluginOutlineApi.essOtlGetAliasTableIndex(ctx, hOtl, "long names"));
        assertEquals(-1, EssOlapPluginOutlineApi.essOtlGetAliasTableIndex(ctx, hOtl, "French"));
        assertArrayEquals(new int[] { 2, 2 }, EssOlapPluginOutlineApi.essOtlQueryGenerationInfo(ctx, hOtl, "Year", 2));

        // Selection goes by application, database and a member expression rather than by the open
        // outline handle; two children come back and the second is Qtr2.
        EssMemberProperties[] children = EssOlapPluginOutlineApi.performMemberSelection(ctx, "Sample", "Basic", "@CHILDREN(Year)");
        assertEquals(2, children.length);
        assertEquals("Qtr2", children[1].szMember);

        EssOlapPluginOutlineApi.essOtlCloseOutline(ctx, hOtl);
        EssOlapPluginOutlineApi.closeConnection(ctx);
        // Checked only after closeConnection, when the request under 10001 has been recorded; its
        // first argument is an EssNetRequest.
        assertEquals(77, ((com.ralnetia.services.olap.main.main_direct.EssNetRequest) peer.request(10001).get(0)).getReqLoginid());
    }
}
