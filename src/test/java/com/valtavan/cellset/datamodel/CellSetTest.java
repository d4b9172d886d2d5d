package com.valtavan.cellset.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valtavan.common.ByteMap;
import com.valtavan.common.IRecord;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Session;
import com.valtavan.expression.Row;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.CellSetUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CellSetTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static CalcCellSet grid(Context ctx) {
		CalcCellSet cs = new CalcCellSet(2, 2);
		cs.setContext(ctx);
		cs.getCell(1, 1).setExpString("1");
		cs.getCell(2, 1).setExpString("=A1*2");
		cs.getCell(2, 2).setExpString("=A2+p");
		return cs;
	}

	private static int value(CellSet cs, int r, int c) {
		return ((Number)cs.getCell(r, c).getValue()).intValue();
	}

	// A cell reads another cell and a parameter of the context; a changed constant is seen by rerun.
	@Test
	public void calculatesCellsAndParams() {
		Context ctx = new Context();
		ctx.setParamValue("p", new Integer(10));
		CalcCellSet cs = grid(ctx);
		cs.run();
		assertEquals(12, value(cs, 2, 2));
		cs.getCell(1, 1).setExpString("5");
		cs.rerun();
		assertEquals(20, value(cs, 2, 2));
	}

	// Inserting rows moves the references below; a deleted row turns references to it into #REF!,
	// and undo gives every expression back.
	@Test
	public void rowChangesRegulateReferences() {
		CalcCellSet cs = grid(new Context());
		cs.insertRow(2, 1);
		assertEquals("=A3+p", cs.getCell(3, 2).getExpString());
		cs.removeRow(2, 1, null);
		Object state = cs.removeRows(new int[] {1});
		assertEquals("#REF!=A1*2", cs.getCell(1, 1).getExpString());
		assertEquals("=A1+p", cs.getCell(1, 2).getExpString());
		cs.undoRemoveRows(state);
		assertEquals("1", cs.getCell(1, 1).getExpString());
		assertEquals("=A1*2", cs.getCell(2, 1).getExpString());
		assertEquals("=A2+p", cs.getCell(2, 2).getExpString());
	}

	// A grid saved by CellSetUtil is loaded by the workbook and calculated there; encrypted
	// formats need a licence, which is refused here.
	@Test
	public void savedAndLoadedByWorkbook() throws Exception {
		Context ctx = new Context();
		ctx.setParamValue("p", new Integer(1));
		CalcCellSet cs = grid(ctx);
		File file = tmp.newFile("a.gex");
		CellSetUtil.writeCellSet(file.getPath(), cs, CellSetUtil.Mode_Normal);

		Session session = new Session();
		session.setParamValue("p", new Integer(7));
		CellSet loaded = (CellSet)session.loadCellSet(file.getPath());
		assertEquals(session, loaded.getContext().getSession());
		session.recalculate();
		assertEquals(9, value(loaded, 2, 2));

		MessageManager mm = EngineMessage.get();
		String refused = mm.getMessage("license.noPrivilege", mm.getMessage("license.encrypt"));
		try {
			CellSetUtil.writeCellSet(new ByteArrayOutputStream(), cs, "pw");
			fail();
		} catch (RQException e) {
			assertEquals(refused, e.getMessage());
		}
		try {
			CellSetUtil.writeCellSet(new ByteArrayOutputStream(), cs, CellSetUtil.Mode_Execute);
			fail();
		} catch (RQException e) {
			assertEquals(refused, e.getMessage());
		}
		// a password-encrypted grid (type 12) is refused before it is decrypted
		byte[] encrypted = {'R', 'Q', 'Q', 'R', 12, 0, 0, 0, 0};
		try {
			CellSetUtil.readCellSet(new BufferedInputStream(new ByteArrayInputStream(encrypted)), "pw");
			fail();
		} catch (RQException e) {
			assertEquals(refused, e.getMessage());
		}
	}

	// A cell reads a cell and a row of another grid of the workbook by its name; renaming that grid
	// rewrites the references, which still read it.
	@Test
	public void referencesToAnotherGridByName() {
		Context ctx = new Context();
		ctx.setParamValue("p", new Integer(1));
		CalcCellSet g = grid(ctx);
		CalcCellSet h = new CalcCellSet(1, 2);
		h.setContext(new Context());
		h.getCell(1, 1).setExpString("=A2@g+1");
		h.getCell(1, 2).setExpString("=~2@g");
		Session session = new Session();
		session.addCellSet("g", g);
		session.addCellSet("h", h);
		session.recalculate();
		assertEquals(3, value(h, 1, 1));
		assertSame(g, ((Row)h.getCell(1, 2).getValue()).getCellSet());
		session.changeCellSetName("g", "k");
		assertEquals("=A2@k+1", h.getCell(1, 1).getExpString());
		h.rerun();
		assertEquals(3, value(h, 1, 1));
	}

	// A program grid loops, keeps results, runs a subroutine, and survives a save.
	@Test
	public void programGridRuns() throws Exception {
		PgmCellSet pcs = new PgmCellSet(5, 2);
		pcs.getCell(1, 1).setExpString("=0");
		pcs.getCell(2, 1).setExpString("for 4");
		pcs.getCell(2, 2).setExpString("=A1=A1+A2");
		pcs.getCell(3, 1).setExpString("result A1");
		pcs.getCell(4, 1).setExpString("func");
		pcs.getCell(5, 2).setExpString("return B4*2");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CellSetUtil.writeCellSet(out, pcs, CellSetUtil.Mode_Normal);
		PgmCellSet loaded = (PgmCellSet)CellSetUtil.readCellSet(new BufferedInputStream(new ByteArrayInputStream(out.toByteArray())));
		loaded.calculateResult();
		assertEquals(10, ((Number)loaded.nextResult()).intValue());
		assertTrue(!loaded.hasNextResult());
		assertEquals(4, loaded.getForCellRepeatSeq(2, 1));
		assertEquals(42, ((Number)loaded.runSubFunction(4, 1, new Object[] {new Integer(21)})).intValue());
	}

	// An error that comes while the cell's expression is read names the cell, as one in its calculation does.
	@Test
	public void programCellErrorNamesItsCell() {
		PgmCellSet pcs = new PgmCellSet(1, 1);
		pcs.getCell(1, 1).setExpString("=sqrt(\"x\")");
		pcs.setContext(new Context());
		try {
			pcs.run();
			fail();
		} catch (RQException e) {
			MessageManager mm = EngineMessage.get();
			assertEquals(mm.getMessage("error.cell", "A1") + ":sqrt" + mm.getMessage("function.paramTypeError"), e.getMessage());
		}
	}

	// An edit style that this program cannot make: it has no constructor without arguments.
	static class OtherStyle implements IRecord {
		OtherStyle(int v) {}
		public byte[] serialize() { return new byte[] {1, 2, 3, 4, 5, 6, 7, 8}; }
		public void fillRecord(byte[] buf) {}
	}

	// A cell property whose edit style cannot be made still reads the expressions stored after it.
	@Test
	public void propertyReadsPastAnEditStyleItCannotMake() throws Exception {
		CellProperty cp = new CellProperty();
		cp.setTypeObject(new OtherStyle(1));
		ByteMap exps = new ByteMap();
		exps.put((byte)1, "=A1+1");
		cp.setExpMap(exps);
		CellProperty back = new CellProperty();
		back.fillRecord(cp.serialize());
		assertEquals(null, back.getTypeObject());
		assertEquals("=A1+1", back.getExpMap().get((byte)1));
	}
}
