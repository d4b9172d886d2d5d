/*
 * Runs regression checks on the alias lookups and alias-set maintenance calls of AliasManager.
 * Each test reads its input rows through JunitParamUtil, keyed by a method name and a column
 * count. Lookups that return one string are compared directly with the row's expected value.
 * Lookups that return a list or map work as snapshots: when paramFileExist reports a result file
 * for the row, the result is turned into JSON text and compared with the stored text; otherwise
 * the result is saved and the row passes unchecked. Before any test runs, PathUtils.getAppPhyPath
 * is faked so that paths resolve under a WebRoot folder in the working directory.
 */
package test.com.ixrotor.ngr.alias;

import com.fendavik.exception.FendavikException;
import com.ixrotor.common.junit.JunitParam;
import com.ixrotor.common.junit.JunitParamUtil;
import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.ngr.alias.AliasManager;
import com.ixrotor.ngr.alias.NameAliasPair;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import mockit.Mock;
import mockit.MockUp;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every test has the same shape. It builds JunitParamUtil(this, key, columns), walks
 * getParamList() with index i, reads string cells by position, calls the manager and then asserts
 * or saves. The column count given to the constructor is passed again to paramFileExist and
 * saveParamFile. In the lookup tests the last column holds the expected value. For example,
 * getAllSchemaAlias uses 3 columns: cells 0 and 1 are inputs and cell 2 is the expected JSON. The
 * add, update, delete and set-default tests change whatever getInstance returns, so if that is one
 * shared object, their changes stay visible to tests that run later.
 */
public class AliasManagerTest {

    /**
     * Installs the fake once for the whole class. A Throwable from it is only printed, so the
     * tests still run, but then against the unfaked getAppPhyPath.
     */
    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
        System.out.println("AliasManagerTest--------------->>>@BeforeClass");
        try {
            AliasManagerTest.mockPathUtils();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        System.out.println("AliasManagerTest--------------->>>@BeforeClass end");
    }

    @AfterClass
    public static void tearDownAfterClass() throws Exception {
    }

    /**
     * Cell 0 is the alias-set name and cell 1 is the expected JSON of the returned NameAliasPair
     * list. Rows are passed on as 1-based numbers: the first row, with i = 0, is asked about as
     * row 1.
     */
    @Test
    public void testGetAllDataSourceAlias() throws Exception {
        try {
            JunitParamUtil junitUtil = new JunitParamUtil(this, "getAllDataSourceAlias", 2);
            List paramList = junitUtil.getParamList();

            AliasManager aliasManager = AliasManager.getInstance();
            for (int i = 0; i < paramList.size(); i++) {
                JunitParam param = (JunitParam) paramList.get(i);
                String a_name = param.getString(0);
                List<NameAliasPair> dataSourceAliasList = aliasManager.getAllDataSourceAlias(a_name);
                // On a row's first run there is no result file, so the current output is recorded
                // instead of checked. Only later runs compare, which means whatever the first run
                // returns becomes the expected value.
                if (junitUtil.paramFileExist(i + 1, 2)) {
                    // 把返回值和结果文件进行对比，相等的话，则单元测试通过，否则就不能始终
                    String expectedJsonStr = param.getString(1);
                    StringBuffer actualJsonStr = new StringBuffer();
                    // The check compares JSON text, so any difference in element order or
                    // formatting from obj2JsonStrBuf fails the row, even when the content is the
                    // same.
                    JunitParamUtil.obj2JsonStrBuf(dataSourceAliasList, actualJsonStr);
                    Assert.assertEquals("数据源名", expectedJsonStr, actualJsonStr.toString());
                } else {
                    // 保存返回值到结果文件
                    junitUtil.saveParamFile(i + 1, 2, dataSourceAliasList);
                }
            }
        } catch (Throwable e) {
            // Anything thrown in the try body, assertion failures included, is printed here and
            // then handed on to JUnit, so the test fails.
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Cells 0 and 1 name the alias set and the data source, and cell 2 holds the expected JSON of
     * the schema list.
     */
    @Test
    public void testGetAllSchemaAlias() throws Exception {
        try {
            JunitParamUtil junitUtil = new JunitParamUtil(this, "getAllSchemaAlias", 3);
            List paramList = junitUtil.getParamList();

            AliasManager aliasManager = AliasManager.getInstance();
            for (int i = 0; i < paramList.size(); i++) {
                JunitParam param = (JunitParam) paramList.get(i);
                String a_name = param.getString(0);
                String datasource_name = param.getString(1);
                List<NameAliasPair> allSchemaAlias = aliasManager.getAllSchemaAlias(a_name, datasource_name);
                if (junitUtil.paramFileExist(i + 1, 3)) {
                    // 把返回值和结果文件进行对比，相等的话，则单元测试通过，否则就不能始终
                    String expectedJsonStr = param.getString(2);
                    StringBuffer actualJsonStr = new StringBuffer();
                    JunitParamUtil.obj2JsonStrBuf(allSchemaAlias, actualJsonStr);
                    Assert.assertEquals("数据源名", expectedJsonStr, actualJsonStr.toString());
                } else {
                    // 保存返回值到结果文件
                    junitUtil.saveParamFile(i + 1, 3, allSchemaAlias);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * No result file is used here: each row must carry its expected alias in cell 2, and every row
     * is checked directly against what getDataSourceAlias returns.
     */
    @Test
    public void testGetDataSourceAlias() throws Exception {
        try {
            JunitParamUtil junitUtil = new JunitParamUtil(this, "getDataSourceAlias", 3);
            List paramList = junitUtil.getParamList();

            AliasManager aliasManager = AliasManager.getInstance();
            for (int i = 0; i < paramList.size(); i++) {
                JunitParam param = (JunitParam) paramList.get(i);
                String a_name = param.getString(0);
                String datasource_name = param.getString(1);
                String alias = param.getString(2);
                String dataSourceAlias = aliasManager.getDataSourceAlias(a_name, datasource_name);
                // 把返回值和结果文件进行对比，相等的话，则单元测试通过，否则就不能始终
                Assert.assertEquals("数据源别名", alias, dataSourceAlias);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * The "getAllTableAliasSS" rows drive the two-argument getAllTableAlias, which returns a map
     * of NameAliasPair lists. The whole map is serialized and compared as one JSON string.
     */
    @Test
    public void testGetAllTableAliasSS() throws Exception {
        try {
            JunitParamUtil junitUtil = new JunitParamUtil(this, "getAllTableAliasSS", 3);
            List paramList = junitUtil.getParamList();

            AliasManager aliasManager = AliasManager.getInstance();
            for (int i = 0; i < paramList.size(); i++) {
                JunitParam param = (JunitParam) paramList.get(i);
                String a_name = param.getString(0);
                String datasource_name = param.getString(1);
                Map<String, List<NameAliasPair>> allTableAliasList = aliasManager.getAllTableAlias(a_name, datasource_name);
                if (junitUtil.paramFileExist(i + 1, 3)) {
                    // 把返回值和结果文件进行对比，相等的话，则单元测试通过，否则就不能始终
                    String expectedJsonStr = param.getString(2);
                    StringBuffer actualJsonStr = new StringBuffer();
                    JunitParamUtil.obj2JsonStrBuf(allTableAliasList, actualJsonStr);
                    Assert.assertEquals("获取指定数据源下所有数据表的别名", expectedJsonStr, actualJsonStr.toString());
                } else {
                    // 保存返回值到结果文件
                    junitUtil.saveParamFile(i + 1, 3, allTableAliasList);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * The "getAllTableAliasSSS" rows drive the three-argument getAllTableAlias, with cell 2 as the
     * mode. The result is a flat list, and its expected JSON sits in cell 3.
     */
    @Test
    public void testGetAllTableAliasSSS() throws Exception {
        try {
            JunitParamUtil junitUtil = new JunitParamUtil(this, "getAllTableAliasSSS", 4);
            List paramList = junitUtil.getParamList();

            AliasManager aliasManager = AliasManager.getInstance();
            for (int i = 0; i < paramList.size(); i++) {
                JunitParam param = (JunitParam) paramList.get(i);
                String a_name = param.getString(0);
                String datasource_name = param.getString(1);
                String mode = param.getString(2);
                List<NameAliasPair> allTableAliasList = aliasManager.getAllTableAlias(a_name, datasource_name, mode);
                if (junitUtil.paramFileExist(i + 1, 4)) {
                    // 把返回值和结果文件进行对比，相等的话，则单元测试通过，否则就不能始终
                    String expectedJsonStr = param.getString(3);
                    StringBuffer actualJsonStr = new StringBuffer();
                    JunitParamUtil.obj2JsonStrBuf(allTableAliasList, actualJsonStr);
                    Assert.assertEquals("获取指定数据源下所有数据表的别名", expectedJsonStr, actualJsonStr.toString());
                } else {
                    // 保存返回值到结果文件
                    junitUtil.saveParamFile(i + 1, 4, allTableAliasList);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Five cells per row: alias set, data source, mode, table, and the expected table alias in
     * cell 4. Each row is asserted directly.
     */
    @Test
    public void testGetDBTableAlias() throws Exception {
        try {
            JunitParamUtil junitUtil = new JunitParamUtil(this, "getDBTableAlias", 5);
            List paramList = junitUtil.getParamList();

            AliasManager aliasManager = AliasManager.getInstance();
            for (int i = 0; i < paramList.size(); i++) {
                JunitParam param = (JunitParam) paramList.get(i);
                String a_name = param.getString(0);
                String datasource_name = param.getString(1);
                String mode_name = param.getString(2);
                String table_name = param.getString(3);
                String alias = param.getString(4);
                String dbtablealias = aliasManager.getDBTableAlias(a_name, datasource_name, mode_name, table_name);
                // 把返回值和结果文件进行对比，相等的话，则单元测试通过，否则就不能始终
                Assert.assertEquals("获取指定数据表的别名", alias, dbtablealias);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Four input cells identify a table, and cell 4 holds the expected JSON of its field list, or
     * a new result file is saved for the row.
     */
    @Test
    public void testGetAllFieldAlias() throws Exception {
        try {
            JunitParamUtil junitUtil = new JunitParamUtil(this, "getAllFieldAlias", 5);
            List paramList = junitUtil.getParamList();

            AliasManager aliasManager = AliasManager.getInstance();
            for (int i = 0; i < paramList.size(); i++) {
                JunitParam param = (JunitParam) paramList.get(i);
                String a_name = param.getString(0);
                String datasource_name = param.getString(1);
                String mode_name = param.getString(2);
                String table_name = param.getString(3);
                List<NameAliasPair> allfieldalias = aliasManager.getAllFieldAlias(a_name, datasource_name, mode_name, table_name);
                if (junitUtil.paramFileExist(i + 1, 5)) {
                    // 把返回值和结果文件进行对比，相等的话，则单元测试通过，否则就不能始终
                    String expectedJsonStr = param.getString(4);
                    StringBuffer actualJsonStr = new StringBuffer();
                    JunitParamUtil.obj2JsonStrBuf(allfieldalias, actualJsonStr);
                    Assert.assertEquals("获取指定数据源的数据表下，所有数据字段的别名", expectedJsonStr, actualJsonStr.toString());
                } else {
                    // 保存返回值到结果文件
                    junitUtil.saveParamFile(i + 1, 5, allfieldalias);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * This test has no try/catch, so an exception reaches JUnit without the extra stack print that
     * the wrapped tests make. Cells 0 to 4 are inputs and cell 5 is the expected field alias.
     */
    @Test
    public void testGetFieldAlias() throws Exception {
        JunitParamUtil junitUtil = new JunitParamUtil(this, "getFieldAlias", 6);
        List paramList = junitUtil.getParamList();

        AliasManager aliasManager = AliasManager.getInstance();
        for (int i = 0; i < paramList.size(); i++) {
            JunitParam param = (JunitParam) paramList.get(i);
            String a_name = param.getString(0);
            String datasource_name = param.getString(1);
            String mode_name = param.getString(2);
            String table_name = param.getString(3);
            String field_name = param.getString(4);
            String alias = param.getString(5);
            String fieldalias = aliasManager.getFieldAlias(a_name, datasource_name, mode_name, table_name, field_name);
            // 把返回值和结果文件进行对比，相等的话，则单元测试通过，否则就不能始终
            Assert.assertEquals("获取指定数据字段的别名", alias, fieldalias);
        }
    }

    /**
     * Cells 0 and 1 select the data source, and cell 2 holds the expected JSON of its data-set
     * aliases.
     */
    @Test
    public void testGetAllDataSetAlias() throws Exception {
        try {
            JunitParamUtil junitUtil = new JunitParamUtil(this, "getAllDataSetAlias", 3);
            List paramList = junitUtil.getParamList();

            AliasManager aliasManager = AliasManager.getInstance();
            for (int i = 0; i < paramList.size(); i++) {
                JunitParam param = (JunitParam) paramList.get(i);
                String a_name = param.getString(0);
                String datasource_name = param.getString(1);
                List<NameAliasPair> alldatasetalias = aliasManager.getAllDataSetAlias(a_name, datasource_name);
                if (junitUtil.paramFileExist(i + 1, 3)) {
                    // 把返回值和结果文件进行对比，相等的话，则单元测试通过，否则就不能始终
                    String expectedJsonStr = param.getString(2);
                    StringBuffer actualJsonStr = new StringBuffer();
                    JunitParamUtil.obj2JsonStrBuf(alldatasetalias, actualJsonStr);
                    Assert.assertEquals("获取指定数据源下，所有数据集的别名", expectedJsonStr, actualJsonStr.toString());
                } else {
                    // 保存返回值到结果文件
                    junitUtil.saveParamFile(i + 1, 3, alldatasetalias);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Cells 0 to 2 name the alias set, the data source and the data set; cell 3 is the alias that
     * getDataSetAlias must return.
     */
    @Test
    public void testGetDataSetAlias() throws Exception {
        JunitParamUtil junitUtil = new JunitParamUtil(this, "getDataSetAlias", 4);
        List paramList = junitUtil.getParamList();

        AliasManager aliasManager = AliasManager.getInstance();
        for (int i = 0; i < paramList.size(); i++) {
            JunitParam param = (JunitParam) paramList.get(i);
            String a_name = param.getString(0);
            String datasource_name = param.getString(1);
            String dataset_name = param.getString(2);
            String alias = param.getString(3);
            String dataSetAlias = aliasManager.getDataSetAlias(a_name, datasource_name, dataset_name);
            // 把返回值和结果文件进行对比，相等的话，则单元测试通过，否则就不能始终
            Assert.assertEquals("获取指定数据集的别名", alias, dataSetAlias);
        }
    }

    /**
     * This snapshot test is not wrapped in try/catch. Cells 0 to 2 are inputs and cell 3 is the
     * expected JSON of the data-set field list.
     */
    @Test
    public void testGetAllDSFieldAlias() throws Exception {
        JunitParamUtil junitUtil = new JunitParamUtil(this, "getAllDSFieldAlias", 4);
        List paramList = junitUtil.getParamList();

        AliasManager aliasManager = AliasManager.getInstance();
        for (int i = 0; i < paramList.size(); i++) {
            JunitParam param = (JunitParam) paramList.get(i);
            String a_name = param.getString(0);
            String datasource_name = param.getString(1);
            String dataset_name = param.getString(2);
            List<NameAliasPair> allDSFieldAlias = aliasManager.getAllDSFieldAlias(a_name, datasource_name, dataset_name);
            if (junitUtil.paramFileExist(i + 1, 4)) {
                // 把返回值和结果文件进行对比，相等的话，则单元测试通过，否则就不能始终
                String expectedJsonStr = param.getString(3);
                StringBuffer actualJsonStr = new StringBuffer();
                JunitParamUtil.obj2JsonStrBuf(allDSFieldAlias, actualJsonStr);
                Assert.assertEquals("获取指定数据集下，所有数据集字段的别名", expectedJsonStr, actualJsonStr.toString());
            } else {
                // 保存返回值到结果文件
                junitUtil.saveParamFile(i + 1, 4, allDSFieldAlias);
            }
        }
    }

    /**
     * Cells 0 to 3 locate one data-set field, and cell 4 is its expected alias.
     */
    @Test
    public void testGetDSFieldAlias() throws Exception {
        JunitParamUtil junitUtil = new JunitParamUtil(this, "getDSFieldAlias", 5);
        List paramList = junitUtil.getParamList();

        AliasManager aliasManager = AliasManager.getInstance();
        for (int i = 0; i < paramList.size(); i++) {
            JunitParam param = (JunitParam) paramList.get(i);
            String a_name = param.getString(0);
            String datasource_name = param.getString(1);
            String dataset_name = param.getString(2);
            String field_name = param.getString(3);
            String alias = param.getString(4);
            String DSFieldAlias = aliasManager.getDSFieldAlias(a_name, datasource_name, dataset_name, field_name);
            // 把返回值和结果文件进行对比，相等的话，则单元测试通过，否则就不能始终
            Assert.assertEquals("获取指定数据集字段的别名", alias, DSFieldAlias);
        }
    }

    /**
     * Cells 0 to 2 are the alias set, the data source and the mode; cell 3 is the expected schema
     * alias.
     */
    @Test
    public void testGetSchemaAlias() throws Exception {
        JunitParamUtil junitUtil = new JunitParamUtil(this, "getSchemaAlias", 4);
        List paramList = junitUtil.getParamList();

        AliasManager aliasManager = AliasManager.getInstance();
        for (int i = 0; i < paramList.size(); i++) {
            JunitParam param = (JunitParam) paramList.get(i);
            String a_name = param.getString(0);
            String datasource_name = param.getString(1);
            String mode_name = param.getString(2);
            String alias = param.getString(3);
            String schemaAlias = aliasManager.getSchemaAlias(a_name, datasource_name, mode_name);
            // 把返回值和结果文件进行对比，相等的话，则单元测试通过，否则就不能始终
            Assert.assertEquals("获取指定模式的别名", alias, schemaAlias);
        }
    }

    /**
     * getAllAlias takes no arguments, so every row makes the same call and cell 0 is never read.
     * Only cell 1 is used, as each row's own expected JSON. With three rows, the same list is
     * checked or saved three times.
     */
    @Test
    public void testGetAllAlias() throws Exception {
        JunitParamUtil junitUtil = new JunitParamUtil(this, "getAllAlias", 2);
        List paramList = junitUtil.getParamList();

        AliasManager aliasManager = AliasManager.getInstance();
        for (int i = 0; i < paramList.size(); i++) {
            JunitParam param = (JunitParam) paramList.get(i);
            List<String> allAlias = aliasManager.getAllAlias();
            if (junitUtil.paramFileExist(i + 1, 2)) {
                // 把返回值和结果文件进行对比，相等的话，则单元测试通过，否则就不能始终
                String expectedJsonStr = param.getString(1);
                StringBuffer actualJsonStr = new StringBuffer();
                JunitParamUtil.obj2JsonStrBuf(allAlias, actualJsonStr);
                Assert.assertEquals("获取指定模式的别名", expectedJsonStr, actualJsonStr.toString());
            } else {// 保存返回值到结果文件
                junitUtil.saveParamFile(i + 1, 2, allAlias);
            }
        }
    }

    /**
     * Reads the rows stored under the "getSchemaAlias" key with a count of 1, and takes cell 0 as
     * the expected default alias. If the manager is shared, testSetDefAlias changes this default,
     * so the outcome can depend on which of the two tests runs first.
     */
    @Test
    public void testGetDefAlias() throws Exception {
        JunitParamUtil junitUtil = new JunitParamUtil(this, "getSchemaAlias", 1);
        List paramList = junitUtil.getParamList();

        AliasManager aliasManager = AliasManager.getInstance();
        for (int i = 0; i < paramList.size(); i++) {
            JunitParam param = (JunitParam) paramList.get(i);
            String aliasName = param.getString(0);
            String defAlias = aliasManager.getDefAlias();
            // 把返回值和结果文件进行对比，相等的话，则单元测试通过，否则就不能始终
            Assert.assertEquals("获取指定模式的别名", aliasName, defAlias);
        }
    }

    /**
     * Each row sets a default and reads it back at once, so every check covers only its own row.
     * After the loop, the default is the value from the last row.
     */
    @Test
    public void testSetDefAlias() throws Exception {
        JunitParamUtil junitUtil = new JunitParamUtil(this, "setDefAlias", 1);
        List paramList = junitUtil.getParamList();

        AliasManager aliasManager = AliasManager.getInstance();
        for (int i = 0; i < paramList.size(); i++) {
            JunitParam param = (JunitParam) paramList.get(i);
            String aliasName = param.getString(0);
            aliasManager.setDefAlias(aliasName);
            String defAlias = aliasManager.getDefAlias();
            // 把返回值和结果文件进行对比，相等的话，则单元测试通过，否则就不能始终
            Assert.assertEquals("设置系统当前默认别名集", defAlias, aliasName);
        }
    }

    @Test
    public void testGetAlias() throws Exception {
        // 很简单 ，直接看addAlias()
    }

    /**
     * Both cells are inputs. After an add, getAlias must return the name and language joined by a
     * semicolon: adding "sales" with "en" must read back as "sales;en".
     */
    @Test
    public void testAddAlias() throws Exception {
        JunitParamUtil junitUtil = new JunitParamUtil(this, "addAlias", 2);
        List paramList = junitUtil.getParamList();

        AliasManager aliasManager = AliasManager.getInstance();
        for (int i = 0; i < paramList.size(); i++) {
            JunitParam param = (JunitParam) paramList.get(i);
            String a_name = param.getString(0);
            String language = param.getString(1);
            aliasManager.addAlias(a_name, language);
            String a_name_language = aliasManager.getAlias(a_name);
            Assert.assertEquals("新增别名集", a_name + ";" + language, a_name_language);
        }
    }

    /**
     * Each row holds the old name, the new name and a language. After the update, the alias is
     * looked up by the new name.
     */
    @Test
    public void testUpdateAlias() throws Exception {
        JunitParamUtil junitUtil = new JunitParamUtil(this, "updateAlias", 3);
        List paramList = junitUtil.getParamList();

        AliasManager aliasManager = AliasManager.getInstance();
        for (int i = 0; i < paramList.size(); i++) {
            JunitParam param = (JunitParam) paramList.get(i);
            String old_a_name = param.getString(0);
            String a_name = param.getString(1);
            String language = param.getString(2);
            try {
                // A FendavikException from the update is reported below and the loop still reaches
                // the assertion for this row. Any other exception ends the test.
                aliasManager.updateAlias(old_a_name, a_name, language);
            } catch (FendavikException e) {
                // 异常实现了 getErrorMessageJson()
                FendavikException ge;
                if (e instanceof FendavikException) {
                    ge = (FendavikException) e;
                } else {
                    ge = new FendavikException("aliasModule",
                            GEZLoggerManager.LOGLEVEL_ERROR,
                            "其他错误", e,
                            "{}");
                }
                try {
                    // The exception's error-message JSON is parsed into a JSONObject and printed.
                    // If parsing fails, the JSONException is printed and dropped, so the loop goes
                    // on to the assertion.
                    JSONObject obj = new JSONObject(ge.getErrorMessageJson());
                    System.out.println(obj.toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            String a_name_language = aliasManager.getAlias(a_name);
            // Only the third row (i = 2) expects an empty read-back. Every other row expects the
            // joined form; for example, new name "b" with language "zh" must read back as "b;zh".
            if (i == 2) {
                Assert.assertEquals("更新别名集", "", a_name_language);
            } else {
                Assert.assertEquals("更新别名集", a_name + ";" + language, a_name_language);
            }
        }
    }

    /**
     * After deleteAlias, getAlias for the same name must return an empty string. By this test's
     * rule, an absent alias set reads as "" and not as null.
     */
    @Test
    public void testDeleteAlias() throws Exception {
        JunitParamUtil junitUtil = new JunitParamUtil(this, "deleteAlias", 1);
        List paramList = junitUtil.getParamList();

        AliasManager aliasManager = AliasManager.getInstance();
        for (int i = 0; i < paramList.size(); i++) {
            JunitParam param = (JunitParam) paramList.get(i);
            String a_name = param.getString(0);
            aliasManager.deleteAlias(a_name);
            String a_name_language = aliasManager.getAlias(a_name);
            Assert.assertEquals("删除别名集", "", a_name_language);
        }
    }

    /**
     * 模拟 PathUtils.getAppPhyPath()
     */
    public static void mockPathUtils() {
        // JMockit's MockUp replaces getAppPhyPath on PathUtils for this class's tests, and every
        // call builds the path again from the current user.dir.
        new MockUp<PathUtils>() {
            // 这个方法替换父类的方法
            @Mock
            public String getAppPhyPath() {
                // 此处应该返回 本地的 项目根路径，然后相对 根路径写所有测试环境的 相对路径
                String rlt = "";
                try {
                    // With working directory /work/app and "/" as the separator, the result is
                    // /work/app/WebRoot. If getProperty throws, the exception is printed and "" is
                    // returned, so callers get an empty base path instead of an error.
                    rlt = System.getProperty("user.dir") + File.separator + "WebRoot";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return rlt;
            }
        };

    }

}
