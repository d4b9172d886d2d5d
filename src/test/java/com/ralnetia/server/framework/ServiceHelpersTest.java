/*
 * Checks four report helpers on their own: EssXMLToGrid turns grid XML into a two-dimensional
 * EssGValue array, XmlToHtml applies an XSL style sheet, HTMLTableBuilder renders a string table
 * into a page, and EssMessengerService holds messages per user. The messenger test depends on call
 * order: a send and a receive, then a blocked receive that a second thread ends by stopping
 * EssEventService, then a send after the stop.
 */
package com.ralnetia.server.framework;

import com.ralnetia.services.html.HTMLTableBuilder;
import com.ralnetia.services.olap.grid.EssDatatype;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.xml.EssXMLToGrid;
import com.ralnetia.services.xml.XmlToHtml;

import java.io.Serializable;

import org.junit.Test;
import org.xml.sax.SAXParseException;

import static org.junit.Assert.*;

/**
 * The report outputs of the plugin (grid from XML, XML to HTML, HTML table) and the messenger.
 */
public class ServiceHelpersTest
{
    @Test
    public void gridXmlBecomesGridValues() throws Exception
    {
        // The size element sets 2 rows by 3 columns, but only four of the six positions get a
        // cell; [0][0], given none, comes back as a BLANK cell, #Missing becomes MISSING, and the
        // data text 100.5 becomes a Double.
        EssGValue[][] grid = EssXMLToGrid.getGrid("<grid><size r=\"2\" c=\"3\"/>"
            + "<cell r=\"0\" c=\"1\" type=\"mb\">Sales</cell><cell r=\"1\" c=\"0\" type=\"mb\">Jan</cell>"
            + "<cell r=\"1\" c=\"1\" type=\"data\">100.5</cell><cell r=\"1\" c=\"2\" type=\"data\">#Missing</cell></grid>");
        assertEquals(EssDatatype.MEMBER, grid[0][1].getCellType());
        assertEquals("Jan", grid[1][0].getValue());
        assertEquals(100.5, (Double) grid[1][1].getValue(), 0);
        assertEquals(EssDatatype.MISSING, grid[1][2].getCellType());
        assertEquals(EssDatatype.BLANK, grid[0][0].getCellType());
    }

    @Test(expected = SAXParseException.class)
    public void gridXmlWithADoctypeIsRefused() throws Exception
    {
        // A DOCTYPE is refused with SAXParseException even though the grid itself is well formed.
        EssXMLToGrid.getGrid("<!DOCTYPE grid SYSTEM \"grid.dtd\"><grid><size r=\"1\" c=\"1\"/></grid>");
    }

    @Test
    public void htmlIsMadeByStyleSheetAndByTable() throws Exception
    {
        String xsl = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:output method=\"html\"/><xsl:template match=\"/grid\"><p><xsl:value-of select=\"cell\"/></p>"
            + "</xsl:template></xsl:stylesheet>";
        assertEquals("<p>Sales</p>", XmlToHtml.convert("<grid><cell>Sales</cell></grid>", xsl).trim());

        // The ampersand is escaped to &amp; and the null cell becomes an empty td.
        String page = HTMLTableBuilder.buildHTMLTable("HTML View", new String[][] { { "", "Sales" }, { "R&D", null } }, 0, 1, 0);
        assertTrue(page.contains("<title>HTML View</title>"));
        assertTrue(page.contains("<table border=\"1\" cellspacing=\"0\">"));
        assertTrue(page.contains("<tr><td>R&amp;D</td><td></td></tr>"));
    }

    @Test
    public void messagesWaitForTheirUserUntilTheServiceStops() throws Exception
    {
        // The send names the user with a capital letter and the receive uses lower case, and the
        // message still arrives, so user names match without regard to case.
        EssMessengerService.invokeMethod(new Serializable[] { "send", "Bob", "calc done" });
        assertArrayEquals(new Serializable[] { "calc done" },
                          (Serializable[]) EssMessengerService.invokeMethod(new Serializable[] { "receive", "bob" }));

        // Stops EssEventService after 200 ms, while the main thread is blocked in a receive with a
        // 60000 ms wait.
        Thread stopper = new Thread(() -> {
            try { Thread.sleep(200); } catch (InterruptedException e) { }
            EssEventService.stopService();
        });
        stopper.start();
        long start = System.currentTimeMillis();
        Serializable[] none = (Serializable[]) EssMessengerService.invokeMethod(new Serializable[] { "receive", "bob", 60000 });
        assertEquals(0, none.length);
        // Under 30 s shows that the receive ended through the stop, not by running out its 60 s
        // wait.
        assertTrue(System.currentTimeMillis() - start < 30000);

        // a message sent after the stop is not held
        EssMessengerService.invokeMethod(new Serializable[] { "send", "Bob", "late" });
        // Once the service is stopped, nothing is received even with a long wait.
        assertEquals(0, ((Serializable[]) EssMessengerService.invokeMethod(new Serializable[] { "receive", "bob", 60000 })).length);
    }
}
