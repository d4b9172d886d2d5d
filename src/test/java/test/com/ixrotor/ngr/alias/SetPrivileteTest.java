/*
 * Round-trip tests for alias writes. Each test stores an alias through SetPrivilete for a data
 * source, schema, dataset, dataset field, table or table field, then reads it back through the
 * AliasManager singleton and asserts that both values match. Rows come from JunitParamUtil. Each
 * test opens its own DBAccess handle, hands it to SetPrivilete and closes it in a finally block.
 * PathUtils.getAppPhyPath is mocked before any test so that path lookups point at WebRoot under
 * the working directory.
 */
package test.com.ixrotor.ngr.alias;

import com.ixbeto.mis2.util.DBAccess;
import com.ixrotor.common.junit.JunitParam;
import com.ixrotor.common.junit.JunitParamUtil;
import com.ixrotor.ngr.alias.AliasManager;
import com.ixrotor.ngr.data.util.SetPrivilete;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mockit.Mock;
import mockit.MockUp;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class SetPrivileteTest {

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		mockPathUtils();
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	@Test
	public void testSetDataSourceAlias() throws Exception {
		// Three columns per row: a_name, data source name, alias to store and expect back.
		JunitParamUtil junitUtil = new JunitParamUtil(this, "setDataSourceAlias", 3);
		List paramList = junitUtil.getParamList();

		AliasManager aliasManager = AliasManager.getInstance();

		JunitParam param;
		String actualAlias;
		SetPrivilete setPrivilete = new SetPrivilete();
		// The handle is set on SetPrivilete's public dba field before any setter runs; the test
		// owns this handle and releases it in the finally block.
		setPrivilete.dba = new DBAccess();
		try {

			for (int i = 0; i < paramList.size(); i++) {
				param = (JunitParam) paramList.get(i);

				String a_name = param.getString(0);
				String sourceName = param.getString(1);
				String expectedAlias = param.getString(2);

				// The setter takes the source name first and a_name second. The reader on the next
				// line takes them in the opposite order.
				setPrivilete.setDataSourceAlias(sourceName, a_name, expectedAlias);

				// The read follows the write in the same iteration, so the assertion checks that
				// AliasManager returns the value just stored.
				actualAlias = aliasManager.getDataSourceAlias(a_name, sourceName);

				Assert.assertEquals(  "更新别名集", expectedAlias, actualAlias);
			}

		} catch (Exception e) {
			// The exception is printed and then rethrown, so JUnit still reports the test as
			// failed while finally closes the handle.
			e.printStackTrace();
			throw e;
		} finally {
			// A null check guards the close, so a null dba field never adds a second exception to
			// a failing test.
			if (setPrivilete.dba != null) {
				setPrivilete.dba.close();
			}
		}
	}
	
	@Test
	public void testSetSchemaAlias() throws Exception {
		JunitParamUtil junitUtil = new JunitParamUtil(this, "setSchemaAlias", 4);
		List paramList = junitUtil.getParamList();

		AliasManager aliasManager = AliasManager.getInstance();

		JunitParam param;
		String actualAlias;
		SetPrivilete setPrivilete = new SetPrivilete();
		setPrivilete.dba = new DBAccess();
		try {

			for (int i = 0; i < paramList.size(); i++) {
				param = (JunitParam) paramList.get(i);

				String a_name = param.getString(0);
				String sourceName = param.getString(1);
				String schema = param.getString(2);
				String expectedAlias = param.getString(3);

				// The parameter order here is schema, a_name, alias, then source name.
				setPrivilete.setSchemaAlias(schema, a_name, expectedAlias, sourceName);

				actualAlias = aliasManager.getSchemaAlias(a_name, sourceName, schema);

				Assert.assertEquals(  "更新别名集", expectedAlias, actualAlias);
				
				// The list order must match the placeholders in the delete statement:
				// datasource_name, schema_name, a_name.
				List params = new ArrayList();
				params.add(sourceName);
				params.add(schema);
				params.add(a_name);
				String deleteSql = "delete from t_alias_schema where datasource_name=? and schema_name=? and a_name=?";
				// Removes the schema alias row this iteration just wrote, so the next run does not
				// start with it already stored.
				setPrivilete.dba.executeUpdate(deleteSql, params);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (setPrivilete.dba != null) {
				setPrivilete.dba.close();
			}
		}
	}

	@Test
	public void testSetDatasetAlias() throws Exception {
		JunitParamUtil junitUtil = new JunitParamUtil(this, "setDatasetAlias", 4);
		List paramList = junitUtil.getParamList();

		AliasManager aliasManager = AliasManager.getInstance();

		JunitParam param;
		String actualAlias;
		SetPrivilete setPrivilete = new SetPrivilete();
		setPrivilete.dba = new DBAccess();
		try {

			for (int i = 0; i < paramList.size(); i++) {
				param = (JunitParam) paramList.get(i);

				String a_name = param.getString(0);
				String sourceName = param.getString(1);
				String dataSetName = param.getString(2);
				String expectedAlias = param.getString(3);

				// The dataset is addressed by one comma-joined key; for example, source "ds1" and
				// dataset "sales" give "ds1,sales".
				setPrivilete.setDatasetAlias(sourceName + "," + dataSetName, a_name, expectedAlias);

				actualAlias = aliasManager.getDataSetAlias(a_name, sourceName, dataSetName);

				Assert.assertEquals(  "更新别名集", expectedAlias, actualAlias);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (setPrivilete.dba != null) {
				setPrivilete.dba.close();
			}
		}
	}

	@Test
	public void testSetDatasetFieldAlias() throws Exception {
		JunitParamUtil junitUtil = new JunitParamUtil(this, "setDatasetFieldAlias", 5);
		List paramList = junitUtil.getParamList();

		SetPrivilete setPrivilete = new SetPrivilete();
		AliasManager aliasManager = AliasManager.getInstance();
		JunitParam param;
		String actualAlias;
		setPrivilete.dba = new DBAccess();
		try {

			for (int i = 0; i < paramList.size(); i++) {
				param = (JunitParam) paramList.get(i);

				String a_name = param.getString(0);
				String sourceName = param.getString(1);
				String dataSetName = param.getString(2);
				String fieldName = param.getString(3);
				String expectedAlias = param.getString(4);

				// A three-part key: source, dataset, field, for example "ds1,sales,amount".
				setPrivilete.setDatasetFieldAlias(sourceName + "," + dataSetName + "," + fieldName, a_name, expectedAlias);

				actualAlias = aliasManager.getDSFieldAlias(a_name, sourceName, dataSetName, fieldName);

				Assert.assertEquals(  "更新别名集", expectedAlias, actualAlias);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (setPrivilete.dba != null) {
				setPrivilete.dba.close();
			}
		}
	}

	@Test
	public void testSetTableAlias() throws Exception {
		JunitParamUtil junitUtil = new JunitParamUtil(this, "setTableAlias", 5);
		List paramList = junitUtil.getParamList();

		AliasManager aliasManager = AliasManager.getInstance();

		JunitParam param;
		String actualAlias;
		SetPrivilete setPrivilete = new SetPrivilete();
		setPrivilete.dba = new DBAccess();
		try {

			for (int i = 0; i < paramList.size(); i++) {
				param = (JunitParam) paramList.get(i);

				String a_name = param.getString(0);
				String sourceName = param.getString(1);
				String modeName = param.getString(2);
				String tableName = param.getString(3);
				String expectedAlias = param.getString(4);

				// A three-part key: source, mode, table, for example "ds1,dbo,orders". The getter
				// takes the same parts as separate arguments after a_name.
				setPrivilete.setTableAlias(sourceName + "," + modeName + "," + tableName, a_name, expectedAlias);

				actualAlias = aliasManager.getDBTableAlias(a_name, sourceName, modeName, tableName);

				Assert.assertEquals(  "更新别名集", expectedAlias, actualAlias);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (setPrivilete.dba != null) {
				setPrivilete.dba.close();
			}
		}
	}

	@Test
	public void testSetTableFieldAlias() throws Exception {
		JunitParamUtil junitUtil = new JunitParamUtil(this, "setTableFieldAlias", 6);
		List paramList = junitUtil.getParamList();

		AliasManager aliasManager = AliasManager.getInstance();

		JunitParam param;
		String actualAlias;
		SetPrivilete setPrivilete = new SetPrivilete();
		setPrivilete.dba = new DBAccess();
		try {

			for (int i = 0; i < paramList.size(); i++) {
				param = (JunitParam) paramList.get(i);

				String a_name = param.getString(0);
				String sourceName = param.getString(1);
				String modeName = param.getString(2);
				String tableName = param.getString(3);
				String fieldName = param.getString(4);
				String expectedAlias = param.getString(5);

				// A four-part key: the table key followed by the field name.
				setPrivilete.setTableFieldAlias(sourceName + "," + modeName + "," + tableName + "," + fieldName, a_name, expectedAlias);

				// The reader is getFieldAlias. Its arguments follow the key's part order, with
				// a_name first.
				actualAlias = aliasManager.getFieldAlias(a_name, sourceName, modeName, tableName, fieldName);

				Assert.assertEquals(  "更新别名集", expectedAlias, actualAlias);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (setPrivilete.dba != null) {
				setPrivilete.dba.close();
			}
		}
	}

	public static void mockPathUtils() {
		// The same replacement as in NGRAliasManagerTest: getAppPhyPath returns the working
		// directory plus WebRoot, or an empty string if reading the property throws.
		new MockUp<PathUtils>() {
			@Mock
			public String getAppPhyPath() {
				String rlt = "";
				try {
					rlt = System.getProperty("user.dir") + File.separator + "WebRoot";
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				return rlt;
			}
		};
	}

}
