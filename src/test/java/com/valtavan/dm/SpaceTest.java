package com.valtavan.dm;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import com.valtavan.expression.Expression;
import com.valtavan.util.SpaceUtil;

public class SpaceTest {
	// A space file written by the role manager (SpaceUtil.serializeSe) is read back by the IDE and
	// DMServlet (SpaceUtil.readSpace) and searched through a SpaceManager.
	@Test
	public void spaceFileKeepsParamsRefsAndDictionary() throws Exception {
		ParamList pl = new ParamList();
		pl.add(new Param("area", Param.ARG, "north"));
		pl.add(new Param("total", Param.EXP, "sum(x)"));
		EditRefList refs = new EditRefList();
		SQLListRef sqlRef = new SQLListRef();
		sqlRef.setName("emp");
		sqlRef.setSQL("select id,name from emp where dept=?");
		refs.add(sqlRef);
		Dictionary dict = new Dictionary();
		Description desc = new Description();
		desc.setName("DEPT");
		desc.setEditStyle(new DropDownObject());
		dict.add(desc);

		File f = File.createTempFile("space", ".dsm");
		f.deleteOnExit();
		SpaceUtil.serializeSe(new Space(pl, refs, dict), f.getPath());
		Space space = SpaceUtil.readSpace(f.getPath());

		SpaceManager sm = new SpaceManager();
		sm.add(new Space(new ParamList(), null, null));
		sm.add(space);
		assertEquals("north", sm.getParam("area").getValue());
		// SQLListRef does not write its own name; the list keeps it.
		assertEquals("select id,name from emp where dept=?", ((SQLListRef)sm.getEditRef("emp")).getSQL());
		assertEquals(7, space.getDictionary().get("dept").getEditStyle().getEditStyleType());

		ParamList exps = new ParamList();
		space.getAllExpParams(exps);
		space.getAllExpParams(exps);
		assertEquals(1, exps.count());
		assertEquals("total", exps.get(0).getName());
	}

	// Expressions read the workbook's parameters and those of its spaces through the context the
	// workbook gives its grids; the workbook's own parameter comes first.
	@Test
	public void workbookAndSpaceParamsThroughContext() {
		ParamList pl = new ParamList();
		pl.add(new Param("area", Param.VAR, "north"));
		pl.add(new Param("rate", Param.VAR, 2));
		SpaceManager sm = new SpaceManager();
		sm.add(new Space(pl, null, null));
		Session session = new Session();
		session.setSpaceManager(sm);
		session.setParamValue("rate", 3);
		Context ctx = new Context(session);
		assertEquals("north3", new Expression(ctx, "area+rate").calculate(ctx));
	}

	@Test
	public void paramListReplacesByNameAndClonesDefinitions() {
		ParamList pl = new ParamList();
		Param a = new Param("a", Param.VAR, 1);
		pl.add(a);
		pl.add(new Param("a", Param.VAR, 2));
		assertEquals(1, pl.count());
		assertEquals(2, pl.get("a").getValue());

		ParamList copy = (ParamList)pl.deepClone();
		copy.get("a").setValue(3);
		assertEquals(2, pl.get("a").getValue());
		assertSame(pl.get(0), pl.remove("a"));
		assertNull(pl.get("a"));
	}
}
