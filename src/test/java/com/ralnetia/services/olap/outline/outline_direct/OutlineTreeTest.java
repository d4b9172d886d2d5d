/*
 * Exercises EssOtlOutline's in-memory member tree: adding, moving, renaming and deleting members.
 * It checks that generations, levels, sibling links, lookups by handle and name, shared copies,
 * attribute links and the dimension table stay consistent. Outlines are built either by direct
 * adShrOtlAdd calls or by writing a small outline XML into a TemporaryFolder and loading it with
 * XMLOtlReader through a bare Connection. Several tests check that a refused change leaves the
 * outline as it was, and one turns on kept transactions and reads the records each change leaves.
 */
package com.ralnetia.services.olap.outline.outline_direct;

import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlOutError;
import com.ralnetia.services.olap.outline.EssOtlOutlineInfo;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The member tree of an in-memory outline as EssOtlOutline changes it: the tree model's listener
 * keeps generations, levels and sibling links, the maps find members by handle and name, and a
 * kept transaction records each change.
 */
public class OutlineTreeTest
{
    /**
     * JUnit deletes these files after each test; read() and the save test write their files here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Only the name is set; every other field keeps its default.
     */
    private static EssOtlMemberInfo info(String name)
    {
        EssOtlMemberInfo info = new EssOtlMemberInfo();
        info.setMember(name);
        return info;
    }

    @Test
    public void membersAreLinkedNumberedAndFoundAsTheOutlineChanges() throws Exception
    {
        EssOtlOutline otl = EssOtlOutline.adShrOtlNewOutline(new EssOtlOutlineInfo());
        EssOtlMbrItem year = otl.adShrOtlAddDimension(info("Year"), null, null);
        // With year as the previous sibling, Measures goes in right after it at dimension level.
        EssOtlMbrItem measures = otl.adShrOtlAddDimension(info("Measures"), year, null);
        // A parent with no previous sibling makes Qtr1 the first child; Qtr2 gives only a previous
        // sibling and goes in after Qtr1 under the same parent.
        EssOtlMbrItem qtr1 = otl.adShrOtlAddMember(info("Qtr1"), year, null, 0);
        EssOtlMbrItem qtr2 = otl.adShrOtlAddMember(info("Qtr2"), null, qtr1, 0);
        EssOtlMbrItem jan = otl.adShrOtlAddMember(info("Jan"), qtr1, null, 0);

        // The dimension counts as generation 1, so Year to Qtr1 to Jan gives 3.
        assertEquals(3, jan.getMbrInfo().getGen());
        assertEquals(2, qtr2.getMbrInfo().getGen());
        // Levels count up from the leaves, so a parent's level is higher than its child's.
        assertTrue(year.getMbrInfo().getLevel() > qtr1.getMbrInfo().getLevel());
        assertSame(measures, year.getNextSibling());
        assertSame(qtr2, qtr1.getNextSibling());
        assertSame(qtr1, qtr2.getPreviousSibling());
        assertSame(qtr1, otl.otlGetMember(qtr1.hashKey()));
        // "QTR2" found Qtr2, so name lookup ignores case in a default outline.
        assertSame(qtr2, otl.findMember("QTR2"));
        // Jan's dimension name comes from its top ancestor, Year.
        assertEquals("Year", jan.getDimensionName());

        List<String> postorder = new ArrayList<String>();
        // The enumeration covers Year's subtree only, children before parent, so Measures is
        // absent and Year comes last.
        for (EssOtlMbrItemEnumeration e = year.postorderEnumeration(); e.hasMoreElements();)
            postorder.add(e.nextElement().getMbrInfo().getMember());
        assertEquals(List.of("Jan", "Qtr1", "Qtr2", "Year"), postorder);

        // A member cannot move below itself; a move relinks both places and renumbers it.
        try
        {
            // Jan is Qtr1's child, so moving Qtr1 under Jan is refused with 1060013.
            otl.adShrOtlMoveMember(qtr1, jan, null);
            fail();
        }
        catch (EssMAPIException e)
        {
            assertEquals(1060013, e.getErrorNo());
        }
        // Recording starts here, so the adds and the refused move leave no records; the list below
        // holds only the move, the rename and the delete.
        otl.setKeepTrans(true);
        otl.adShrOtlMoveMember(jan, measures, null);
        assertSame(measures, jan.getParent());
        // Under Measures, Jan's generation drops from 3 to 2 and its dimension name follows the
        // new parent.
        assertEquals(2, jan.getMbrInfo().getGen());
        assertEquals("Measures", jan.getDimensionName());
        assertEquals(0, qtr1.getChildCount());
        // Qtr1 became a leaf, so its level is 0, and Year's level falls to 1 because its deepest
        // branch is now one step shorter.
        assertEquals(0, qtr1.getMbrInfo().getLevel());
        assertEquals(1, year.getMbrInfo().getLevel());

        otl.adShrOtlRenameMember(qtr2, "Q2", 0);
        // Deleting Qtr1 makes Qtr2 Year's first child and clears its previous-sibling link.
        otl.adShrOtlDeleteMember(qtr1, 1);
        assertNull(otl.findMember("Qtr1"));
        assertSame(qtr2, year.getFirstChild());
        assertNull(qtr2.getPreviousSibling());

        List<?> trans = otl.getTransList().getTransList();
        // Three records, in call order: move, rename, delete.
        assertEquals(3, trans.size());
        EssOtlTransactRec move = (EssOtlTransactRec) trans.get(0);
        // The move is type 3 and keeps Jan's generation from before the move, 3.
        assertEquals(3, move.getTransactType());
        assertEquals(3, move.getOldGen());
        // The array starts with the moved member Jan and its old parent Qtr1; Measures, the new
        // place, appears twice.
        assertArrayEquals(new String[] { "Jan", "Qtr1", null, "Measures", null, "Measures" }, move.getMemberArray());
        // The rename records the old name and then the new one.
        assertArrayEquals(new String[] { "Qtr2", "Q2" }, ((EssOtlTransactRec) trans.get(1)).getMemberArray());
        // The delete is recorded as type 2.
        assertEquals(2, ((EssOtlTransactRec) trans.get(2)).getTransactType());
    }

    /** Reads an outline XML file whose MembersTree holds members. */
    private EssOtlOutline read(String members) throws Exception
    {
        // A new temporary file for each call, so several read() calls in one test never share a
        // file.
        File xml = tmp.newFile();
        Files.writeString(xml.toPath(), "<Outline><MembersTree>" + members + "</MembersTree></Outline>");
        EssOtlOutlineInfo info = new EssOtlOutlineInfo();
        info.setNumAliasTables((short) 1);
        // One alias table named Default, the table the AliasCombination in the XML names.
        info.setPAliasTables(new String[] { "Default" });
        EssOtlOutline otl = EssOtlOutline.adShrOtlNewOutline(info);
        Connection conn = new Connection(0, 0, 0);
        // The reader fills otl in place, so read() returns the object it created.
        new XMLOtlReader(conn, conn.addOutline(otl)).readOutline(xml.getPath());
        return otl;
    }

    @Test
    public void anXmlOutlineIsReadAndSavedOverALongerFile() throws Exception
    {
        EssOtlOutline otl = read("<Dimension><MemberName>Year</MemberName>"
            + "<Member><MemberName>Qtr1</MemberName><AliasCombination Table=\"Default\" Alias=\"Q1\">Year</AliasCombination></Member>"
            + "<Member><MemberName>Qtr2</MemberName></Member></Dimension>"
            + "<Dimension><MemberName>Measures</MemberName></Dimension>");
        EssOtlMbrItem qtr1 = otl.findMember("Qtr1");
        // The XML nesting sets the parent links.
        assertEquals("Year", qtr1.getParent().getMbrInfo().getMember());

        // Fills the outline's first eight dynamic time series slots with empty items before
        // saving.
        for (int i = 0; i < 8; i++)
            otl.getDTSMbrs()[i] = new DTSMbrItem();
        File saved = tmp.newFile("otl.otl");
        // The target is first filled with 10000 zero bytes, so a save that left old content behind
        // would leave the file that long.
        Files.write(saved.toPath(), new byte[10000]);
        otl.adShrOtlWriteOutline(saved.getPath(), true, false, null, 1L, null);
        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(saved.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Qtr2's block starts where the offsets, counting Qtr1's aliases, put it; nothing old is left.
        EssOtlMbrItem qtr2 = qtr1.getNextSibling();
        // The int at Qtr2's offset must equal the distance from Qtr2 to Measures, the next block;
        // offsets of 300 and 420 would require 120.
        assertEquals(qtr1.getParent().getNextSibling().m_fp - qtr2.m_fp, file.getInt(qtr2.m_fp));
        // Under 1000 bytes shows that the old 10000-byte content is gone.
        assertTrue(file.limit() < 1000);
    }

    @Test
    public void equalValuesInABooleanAttributeDimensionAreReported() throws Exception
    {
        EssOtlOutline otl = read("<AttributeDimension AttributeType=\"ESS_ATTRMBRDT_BOOL\"><MemberName>Caffeinated</MemberName>"
            + "<Member AttributeType=\"ESS_ATTRMBRDT_BOOL\"><MemberName>True</MemberName></Member>"
            + "<Member AttributeType=\"ESS_ATTRMBRDT_BOOL\"><MemberName>False</MemberName></Member></AttributeDimension>");
        // Setting False's value to true makes both members of the boolean dimension equal.
        otl.findMember("False").getMbrInfo().getAttribute().setBoolData(true);
        List<String> flagged = new ArrayList<String>();
        // Only errors with bit 0x2 set are collected, by member name.
        for (EssOtlOutError error : EssOutlineVerify.adShrOtlVerifyOutline(otl))
            if ((error.getErrors() & 0x2) != 0)
                flagged.add(otl.otlGetMember(error.getHMember()).getMbrInfo().getMember());
        // Both members are flagged, in outline order, not just the second.
        assertEquals(List.of("True", "False"), flagged);
    }

    @Test
    public void anAttributeDimensionMovedIntoAnotherLeavesItsBaseDimension() throws Exception
    {
        EssOtlOutline otl = read("<Dimension><MemberName>Product</MemberName><Storage>ESS_DIMTYPE_SPARSE</Storage>"
            + "<Member><MemberName>Cola</MemberName></Member></Dimension>"
            + "<AttributeDimension AttributeType=\"ESS_ATTRMBRDT_STRING\"><MemberName>Pkg</MemberName>"
            + "<AssociatedBaseName>Product</AssociatedBaseName></AttributeDimension>"
            + "<AttributeDimension AttributeType=\"ESS_ATTRMBRDT_STRING\"><MemberName>Size</MemberName>"
            + "<Member AttributeType=\"ESS_ATTRMBRDT_STRING\"><MemberName>Small</MemberName></Member></AttributeDimension>");
        EssOtlMbrItem product = otl.findMember("Product");
        EssOtlMbrItem pkg = otl.findMember("Pkg");
        // The AssociatedBaseName link puts Pkg in the first attribute slot of Product's
        // base-dimension map.
        assertSame(pkg, product.getOTLMbrAttrMap().m_basedim.m_pAttrs[0].m_pDimPtr);

        // Moving Pkg under Size makes it a generation-2 member of Size.
        otl.adShrOtlMoveMember(pkg, otl.findMember("Size"), null);
        assertEquals("Size", pkg.getDimensionName());
        assertEquals(2, pkg.getMbrInfo().getGen());
        _basedim basedim = product.getOTLMbrAttrMap().m_basedim;
        // After the move, no slot in Product's map may still point at Pkg.
        for (int i = 0; i < basedim.m_usAttrDims; i++)
            assertNotSame(pkg, basedim.m_pAttrs[i].m_pDimPtr);
    }

    @Test
    public void aNumericAttributeNamedWithATrailingMinusIsNegative() throws Exception
    {
        EssOtlOutline otl = read("<AttributeDimension AttributeType=\"ESS_ATTRMBRDT_DOUBLE\"><MemberName>Ounces</MemberName>"
            + "<Member AttributeType=\"ESS_ATTRMBRDT_DOUBLE\"><MemberName>12</MemberName></Member></AttributeDimension>");
        EssOtlMbrItem twelve = otl.findMember("12");
        // A leading minus moves to the end and trailing zeros go, so "-12.50" is stored as "12.5-"
        // with value -12.5.
        otl.adShrOtlRenameMember(twelve, "-12.50", 0);
        assertEquals("12.5-", twelve.getMbrInfo().getMember());
        assertEquals(-12.5, twelve.getMbrInfo().getAttribute().getDblData(), 0);
        // A name already in trailing-minus form stays as written and still parses as negative.
        otl.adShrOtlRenameMember(twelve, "20.25-", 0);
        assertEquals("20.25-", twelve.getMbrInfo().getMember());
        assertEquals(-20.25, twelve.getMbrInfo().getAttribute().getDblData(), 0);
    }

    private static EssOtlMemberInfo shared(String name)
    {
        EssOtlMemberInfo info = info(name);
        // The copies built with this helper carry share value 3.
        info.setShare((short) 3);
        return info;
    }

    /** Product (East, West, Cola), East and West each holding a shared copy of Cola. */
    private static EssOtlOutline colaSharedTwice() throws Exception
    {
        EssOtlOutline otl = EssOtlOutline.adShrOtlNewOutline(new EssOtlOutlineInfo());
        EssOtlMbrItem product = otl.adShrOtlAddDimension(info("Product"), null, null);
        // With no previous sibling, each new child goes first, so Product ends up with East, West,
        // Cola; West and East each get a copy of Cola.
        otl.adShrOtlAddMember(info("Cola"), product, null, 0);
        otl.adShrOtlAddMember(shared("Cola"), otl.adShrOtlAddMember(info("West"), product, null, 0), null, 0);
        otl.adShrOtlAddMember(shared("Cola"), otl.adShrOtlAddMember(info("East"), product, null, 0), null, 0);
        return otl;
    }

    private static int count(EssOtlOutline otl, String name)
    {
        // Counts matching names over the whole outline, copies included; the match is
        // case-sensitive because it uses String.equals.
        int n = 0;
        for (EssOtlMbrItemEnumeration e = otl.getHeadItem().postorderEnumeration(); e.hasMoreElements();)
            if (name.equals(e.nextElement().getMbrInfo().getMember()))
                n++;
        return n;
    }

    @Test
    public void deletingAMemberDeletesEachOfItsSharedCopies() throws Exception
    {
        EssOtlOutline otl = colaSharedTwice();
        // Deleting the stored Cola also removes both copies, leaving none.
        otl.adShrOtlDeleteMember(otl.findMember("Cola"), 0);
        assertEquals(0, count(otl, "Cola"));
    }

    @Test
    public void renamingAMemberRenamesEachOfItsSharedCopies() throws Exception
    {
        EssOtlOutline otl = colaSharedTwice();
        otl.adShrOtlRenameMember(otl.findMember("Cola"), "Cola2", 0);
        // The second rename checks that the copies also follow a member that was already renamed:
        // 3 is the original plus two copies.
        otl.adShrOtlRenameMember(otl.findMember("Cola2"), "Cola3", 0);
        assertEquals(3, count(otl, "Cola3"));
    }

    /**
     * A 5-second limit makes a rename that never returns fail the test.
     */
    @Test(timeout = 5000)
    public void renamingAMemberOnlyInCaseRenamesItsSharedCopies() throws Exception
    {
        EssOtlOutline otl = colaSharedTwice();
        // "COLA" differs from "Cola" only in case; the count of 3 shows the copies were still
        // renamed.
        otl.adShrOtlRenameMember(otl.findMember("Cola"), "COLA", 0);
        assertEquals(3, count(otl, "COLA"));
    }

    @Test
    public void aRefusedDeleteOfASharedCopyKeepsTransactionsRecorded() throws Exception
    {
        EssOtlOutline otl = EssOtlOutline.adShrOtlNewOutline(new EssOtlOutlineInfo());
        EssOtlMbrItem product = otl.adShrOtlAddDimension(info("Product"), null, null);
        EssOtlMbrItem cola = otl.adShrOtlAddMember(info("Cola"), product, null, 0);
        EssOtlMbrItem drinks = otl.adShrOtlAddMember(info("Drinks"), product, null, 0);
        otl.adShrOtlAddMember(shared("Cola"), drinks, null, 0);
        EssOtlMemberInfo label = drinks.getMbrInfo().copy();
        label.setShare((short) 2);
        // Drinks is given share value 2 while a shared Cola sits below it.
        otl.adShrOtlSetMemberInfo(drinks, label, 0);
        otl.setKeepTrans(true);
        try
        {
            // Deleting Cola would also remove the copy under Drinks, and in this setup the delete
            // is refused with 1060028.
            otl.adShrOtlDeleteMember(cola, 0);
            fail();
        }
        catch (EssMAPIException e)
        {
            assertEquals(1060028, e.getErrorNo());
        }
        // Kept-transaction mode is still on after the refused delete.
        assertTrue(otl.getKeepTrans());
    }

    @Test
    public void theSecondSharedMemberSearchReturnsTheCopyItFinds() throws Exception
    {
        EssOtlOutline otl = colaSharedTwice();
        EssOtlMbrItem east = otl.findMember("East");
        // Searching from the head item returns East's copy, since East comes before West.
        assertSame(east.getFirstChild(), otl.otlGetNextSharedMember2(otl.getHeadItem(), otl.findMember("Cola"), true, false));
    }

    @Test
    public void aSharedMemberIsFoundByNameInACaseInsensitiveOutline() throws Exception
    {
        EssOtlOutline otl = colaSharedTwice();
        EssOtlMbrItem copy = otl.findMember("East").getFirstChild();
        // The copy is added to the shared-member map, then found by the upper-case name because
        // the default outline ignores case.
        otl.otlAddSharedMbr(copy);
        assertSame(copy, otl.otlFindSharedMember("COLA"));
    }

    /** Product (Cola) with the attribute dimension Pkg (Can) linked to it. */
    private EssOtlOutline colaInCans() throws Exception
    {
        return read("<Dimension><MemberName>Product</MemberName><Storage>ESS_DIMTYPE_SPARSE</Storage>"
            + "<Member><MemberName>Cola</MemberName></Member></Dimension>"
            + "<AttributeDimension AttributeType=\"ESS_ATTRMBRDT_STRING\"><MemberName>Pkg</MemberName>"
            + "<AssociatedBaseName>Product</AssociatedBaseName>"
            + "<Member AttributeType=\"ESS_ATTRMBRDT_STRING\"><MemberName>Can</MemberName></Member></AttributeDimension>");
    }

    @Test
    public void aMemberStrippedOfItsOnlyAttributeIsNoLongerAttributed() throws Exception
    {
        EssOtlOutline otl = colaInCans();
        EssOtlMbrItem cola = otl.findMember("Cola");
        // The only attribute is associated and then removed; afterwards Cola must have no
        // attributed flag and attribute code 0.
        otl.adShrOtlAssociateAttributeMember(cola, otl.findMember("Can"), false);
        otl.adShrOtlDisassociateAttributeMember(cola, otl.findMember("Can"));
        assertFalse(cola.getMbrInfo().getIfAttributed());
        assertEquals(0, cola.getAttrCode());
    }

    @Test
    public void disassociatingAnAttributeThatWasNeverAssociatedIsRefused() throws Exception
    {
        EssOtlOutline otl = colaInCans();
        try
        {
            // Cola was never associated with Can, so the call is refused with 1060088.
            otl.adShrOtlDisassociateAttributeMember(otl.findMember("Cola"), otl.findMember("Can"));
            fail();
        }
        catch (EssMAPIException e)
        {
            assertEquals(1060088, e.getErrorNo());
        }
    }

    @Test
    public void aRefusedSwitchOfTheOutlineTypeChangesNothing() throws Exception
    {
        EssOtlOutlineInfo before = new EssOtlOutlineInfo();
        before.setIfCaseSensitive(true);
        EssOtlOutline otl = EssOtlOutline.adShrOtlNewOutline(before);
        EssOtlMemberInfo tagged = info("Currency");
        tagged.setCategory((short) 5);
        // The starting outline is case-sensitive and holds a dimension of category 5.
        otl.adShrOtlAddDimension(tagged, null, null);
        EssOtlOutlineInfo after = new EssOtlOutlineInfo();
        after.setOutlineType((short) 1);
        try
        {
            // Switching to outline type 1 with that dimension present is refused; the asserts
            // below check that neither the new type nor the new info's case setting was applied.
            otl.adShrOtlSetOutlineInfo(after, false);
            fail();
        }
        catch (EssMAPIException e)
        {
            assertEquals(1060021, e.getErrorNo());
        }
        assertEquals(0, otl.getOutlineType());
        assertTrue(otl.getCaseSensitive());
    }

    @Test
    public void aDimensionAddedAfterAMiddleOneIsDeletedKeepsTheLastOne() throws Exception
    {
        EssOtlOutline otl = EssOtlOutline.adShrOtlNewOutline(new EssOtlOutlineInfo());
        EssOtlMbrItem year = otl.adShrOtlAddDimension(info("Year"), null, null);
        EssOtlMbrItem product = otl.adShrOtlAddDimension(info("Product"), year, null);
        EssOtlMbrItem market = otl.adShrOtlAddDimension(info("Market"), product, null);
        // Removing the middle dimension leaves Year and Market, and Scenario is then added after
        // Market.
        otl.adShrOtlDeleteDimension(product, "Product");
        EssOtlMbrItem scenario = otl.adShrOtlAddDimension(info("Scenario"), market, null);
        // Dimension numbers start at 1: each dimension sits at its number minus one in the table,
        // for Market and the new Scenario alike.
        assertSame(market, otl.getDimTable()[market.getDimNo() - 1]);
        assertSame(scenario, otl.getDimTable()[scenario.getDimNo() - 1]);
    }
}
