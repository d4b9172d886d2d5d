package com.valtavan.cellset.series;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valtavan.cellset.datamodel.CalcCellSet;
import com.valtavan.common.DBConfig;
import com.valtavan.common.DBSession;
import com.valtavan.common.Types;
import com.valtavan.dm.Context;
import com.valtavan.dm.Description;
import com.valtavan.dm.Dictionary;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Session;
import com.valtavan.dm.Space;
import com.valtavan.dm.SpaceManager;
import com.valtavan.dm.Table;
import com.valtavan.util.CellSetUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SeriesFactoryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// A grid series runs the grid file in a child of the caller's context and takes the value of
	// its expression there.
	@Test
	public void fetchesFromGridFile() throws Exception {
		CalcCellSet cs = new CalcCellSet(1, 1);
		cs.getCell(1, 1).setExpString("=T");
		File file = tmp.newFile("s.gex");
		CellSetUtil.writeCellSet(file.getPath(), cs, CellSetUtil.Mode_Normal);
		Table t = new Table(new String[] {"name"});
		t.newLast(new Object[] {"a"});
		Context ctx = new Context();
		ctx.setParamValue("T", t);

		CellSetSeriesConfig csc = new CellSetSeriesConfig();
		csc.setFileName(file.getPath());
		csc.setExp("A1");
		assertSame(t, csc.calc(ctx, true));
	}

	// The SQL's parameters come from expressions; a sequence value stands for a list of values,
	// and the begin row drops the rows before it.
	@Test
	public void fetchesWithParameters() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:h2:mem:sqlseries");
		Statement st = con.createStatement();
		st.execute("create table T(ID int primary key, NAME varchar(10))");
		st.execute("insert into T values (1, 'a'), (2, 'b'), (3, 'c'), (4, 'd')");
		Context ctx = new Context();
		ctx.setDBSession("h2", new DBSession(con, new DBConfig()));
		Sequence ids = new Sequence();
		ids.add(1);
		ids.add(2);
		ids.add(3);
		ctx.setParamValue("ids", ids);
		ctx.setParamValue("skip", "b");

		SQLSeriesConfig sc = new SQLSeriesConfig();
		sc.setDataSourceName("h2");
		sc.setSQL("select NAME from T where ID in (?) and NAME <> ? order by ID");
		sc.addParam("ids", Types.DT_INT);
		sc.addParam("skip", Types.DT_STRING);
		Table t = (Table) sc.calc(ctx, true);
		assertEquals(2, t.length());
		assertEquals("a", t.getRecord(1).getFieldValue("NAME"));
		assertEquals("c", t.getRecord(2).getFieldValue("NAME"));

		sc.setBeginRow("2");
		t = (Table) sc.calc(ctx, true);
		assertEquals(1, t.length());
		assertEquals("c", t.getRecord(1).getFieldValue("NAME"));
		con.close();
	}

	// A session that auto-connect opens for one query is closed once the rows are read.
	@Test
	public void closesAutoConnectedSession() throws Exception {
		Connection[] opened = new Connection[1];
		Context ctx = new Context();
		ctx.setDBSessionFactory("h2", () -> new DBSession(
				opened[0] = DriverManager.getConnection("jdbc:h2:mem:"), new DBConfig()));
		SQLSeriesConfig sc = new SQLSeriesConfig();
		sc.setDataSourceName("h2");
		sc.setAutoConnected(true);
		sc.setSQL("select 1 X");
		assertEquals(1, ((Table) sc.calc(ctx, true)).length());
		assertTrue(opened[0].isClosed());
	}

	// A session whose dictionary maps the descriptions id and name to the columns of table T.
	private static Session dictSession() {
		Dictionary dict = new Dictionary();
		String[][] cols = {{"id", "ID"}, {"name", "NAME"}};
		for (String[] c : cols) {
			Description d = new Description();
			d.setName(c[0]);
			d.setTableCols(new String[] {"T", c[1]});
			dict.add(d);
		}
		Space space = new Space();
		space.setDictionary(dict);
		Session session = new Session();
		session.setSpaceManager(new SpaceManager());
		session.getSpaceManager().add(space);
		return session;
	}

	// Dictionary fields become table columns, and the first where condition and sort key are kept.
	@Test
	public void dictionarySqlKeepsFirstConditionAndKey() {
		Session session = dictSession();
		DictSeriesConfig.Select name = new DictSeriesConfig.Select();
		name.descName = "name";
		DictSeriesConfig.Orderby byId = new DictSeriesConfig.Orderby();
		byId.alias = "id";
		byId.asc = true;
		DictSeriesConfig dc = new DictSeriesConfig();
		dc.setSelect(new DictSeriesConfig.Select[] {name});
		dc.setWhere("id>2");
		dc.setOrderby(new DictSeriesConfig.Orderby[] {byId});
		assertEquals("select T.NAME from T where T.ID>2 order by T.ID", dc.toSQL(new DBConfig(), session));
	}

	// A left table that no join description starts from is still read.
	@Test
	public void dictionarySqlReadsLeftTableAlone() {
		Session session = dictSession();
		DictSeriesConfig.Select name = new DictSeriesConfig.Select();
		name.descName = "name";
		DictSeriesConfig dc = new DictSeriesConfig();
		dc.setSelect(new DictSeriesConfig.Select[] {name});
		dc.setLeft("T");
		assertEquals("select T.NAME from T", dc.toSQL(new DBConfig(), session));
	}

	// The left table is saved and read back with the rest of the config.
	@Test
	public void dictionaryConfigKeepsLeftTable() throws Exception {
		DictSeriesConfig dc = new DictSeriesConfig();
		dc.setLeft("T");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(dc);
		out.close();
		Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("T", ((DictSeriesConfig) back).getLeft());
	}

	// Two fields of one table read that table once, under one alias in every clause, also when the
	// SQL is made again, and join no other table.
	@Test
	public void dictionarySqlGivesSharedTableOneAlias() {
		Session session = dictSession();
		Description join = new Description();
		join.setName("tu");
		join.setTableCols(new String[] {"T", "ID", "U", "TID"});
		session.getSpaceManager().get(0).getDictionary().add(join);
		DictSeriesConfig.Select id = new DictSeriesConfig.Select();
		id.descName = "id";
		DictSeriesConfig.Select name = new DictSeriesConfig.Select();
		name.descName = "name";
		DictSeriesConfig dc = new DictSeriesConfig();
		dc.setSelect(new DictSeriesConfig.Select[] {id, name});
		dc.setWhere("id>2");
		dc.setGroupby(new String[] {"id", "name"});
		String sql = "select T1.ID, T1.NAME from T T1 where T1.ID>2 group by T1.ID,T1.NAME";
		assertEquals(sql, dc.toSQL(new DBConfig(), session));
		assertEquals(sql, dc.toSQL(new DBConfig(), session));
	}
}
