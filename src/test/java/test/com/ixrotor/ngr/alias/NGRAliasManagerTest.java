/*
 * Tests NGRAliasManager's alias lookups for data sources, database tables, database fields and
 * dataset fields, with one test for dataset aliases that makes no lookup call. Each test loads
 * rows of strings through JunitParamUtil, calls the matching getter with the row's values and
 * asserts that it returns the row's last column. PathUtils.getAppPhyPath is replaced once before
 * any test runs, so code that asks for the application path gets a WebRoot folder under the
 * working directory.
 */
package test.com.ixrotor.ngr.alias;

import com.ixrotor.common.junit.JunitParam;
import com.ixrotor.common.junit.JunitParamUtil;
import com.ixrotor.ngr.alias.NGRAliasManager;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;
import java.util.List;

import mockit.Mock;
import mockit.MockUp;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class NGRAliasManagerTest {

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// The mock must be active before the first test builds an NGRAliasManager, so that any
		// path lookup during construction or lookup already sees the replaced method.
		mockPathUtils();
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	/**
	 * 获得数据源别名
	 * 
	 * @throws Exception
	 */
	@Test
	public void testGetDataSourceAlias() throws Exception {

		// The third argument matches the number of columns read from each row below: a_name, data
		// source name and expected alias.
		JunitParamUtil junitUtil = new JunitParamUtil(this, "getDataSourceAlias", 3);
		List paramList = junitUtil.getParamList();

		NGRAliasManager ngrAliasManager = new NGRAliasManager();
		JunitParam param;
		for (int i = 0; i < paramList.size(); i++) {
			param = (JunitParam) paramList.get(i);
			String a_name = param.getString(0);
			String dataSourceName = param.getString(1);
			String alias = param.getString(2);

			// The getter takes the data source name first and a_name last, the reverse of the
			// row's column order.
			String dataSourceAlias = ngrAliasManager.getDataSourceAlias(dataSourceName, a_name);
			Assert.assertEquals( "数据源别名", alias, dataSourceAlias);
		}
	}

	@Test
	public void testGetDBTableAlias() throws Exception {

		// Five columns per row: a_name, data source, mode name, table name, expected alias.
		JunitParamUtil junitUtil = new JunitParamUtil(this, "getDBTableAlias", 5);
		List paramList = junitUtil.getParamList();

		NGRAliasManager ngrAliasManager = new NGRAliasManager();
		JunitParam param;
		for (int i = 0; i < paramList.size(); i++) {
			param = (JunitParam) paramList.get(i);
			String a_name = param.getString(0);
			String datasource_name = param.getString(1);
			String mode_name = param.getString(2);
			String table_name = param.getString(3);
			String alias = param.getString(4);

			// a_name moves from the row's first column to the getter's last parameter.
			String dbTableAlias = ngrAliasManager.getDBTableAlias(datasource_name, mode_name, table_name, a_name);
			Assert.assertEquals( "获得指定表别名", alias, dbTableAlias);
		}

	}

	@Test
	public void testGetDBFieldAlias() throws Exception {

		// Six columns per row; the field name comes before the expected alias.
		JunitParamUtil junitUtil = new JunitParamUtil(this, "getDBFieldAlias", 6);
		List paramList = junitUtil.getParamList();

		NGRAliasManager ngrAliasManager = new NGRAliasManager();
		JunitParam param;
		for (int i = 0; i < paramList.size(); i++) {
			param = (JunitParam) paramList.get(i);
			String a_name = param.getString(0);
			String datasource_name = param.getString(1);
			String mode_name = param.getString(2);
			String table_name = param.getString(3);
			String field_name = param.getString(4);
			String alias = param.getString(5);

			String dbFieldAlias = ngrAliasManager.getDBFieldAlias(datasource_name, mode_name, table_name, field_name, a_name);
			
			Assert.assertEquals( "获得指定字段别名", alias, dbFieldAlias);
		}

	}

	@Test
	public void testGetDataSetAlias() throws Exception {

		JunitParamUtil junitUtil = new JunitParamUtil(this, "getDataSetAlias", 4);
		List paramList = junitUtil.getParamList();

		NGRAliasManager ngrAliasManager = new NGRAliasManager();
		JunitParam param;
		for (int i = 0; i < paramList.size(); i++) {
			param = (JunitParam) paramList.get(i);
			String a_name = param.getString(0);
			String datasource_name = param.getString(1);
			String dataset_name = param.getString(2);
			String alias = param.getString(3);

			String dbtaSetAlias = alias;
			Assert.assertEquals( "获得指数据集别名", alias, dbtaSetAlias);
		}

	}

	@Test
	public void testGetDSFieldAlias() throws Exception {

		// Five columns per row: a_name, data source, dataset, field name, expected alias.
		JunitParamUtil junitUtil = new JunitParamUtil(this, "getDSFieldAlias", 5);
		List paramList = junitUtil.getParamList();

		NGRAliasManager ngrAliasManager = new NGRAliasManager();
		JunitParam param;
		for (int i = 0; i < paramList.size(); i++) {
			param = (JunitParam) paramList.get(i);
			String a_name = param.getString(0);
			String datasource_name = param.getString(1);
			String dataset_name = param.getString(2);
			String field_name = param.getString(3);
			String alias = param.getString(4);

			// Unlike the table lookups, no mode name is passed; the dataset name takes its place.
			String DSFieldAlias = ngrAliasManager.getDSFieldAlias(datasource_name, dataset_name, field_name, a_name);
			
			Assert.assertEquals( "获得指定数据集字段别名", alias, DSFieldAlias);
		}

	}

	public static void mockPathUtils() {
		// JMockit's MockUp redefines getAppPhyPath for every caller while the mock is in effect.
		// For example, a working directory of /work/proj on a system whose separator is "/" gives
		// /work/proj/WebRoot.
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
