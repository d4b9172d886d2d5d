/*
 * Reads and writes alias sets and the aliases stored under them. Each AliasManager method that
 * touches the database hands a DBJob to execute, which opens a fresh DBAccess, runs the job,
 * closes the connection in every case and turns SQLException into a FendavikException built by
 * error. Lookups of single objects go through the AliasTable constants, which build parameterised
 * select, delete and insert statements from their key columns. The set-level methods query t_alias
 * directly. Renaming or deleting a set also updates all six alias tables.
 */
package com.ixrotor.ngr.alias;

import com.fendavik.exception.FendavikException;
import com.ixbeto.mis2.util.DBAccess;
import com.ixrotor.common.log.GEZLoggerManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 别名管理。别名集（t_alias）有名称和语言，其中一个是系统当前默认别名集；
 * 数据源、模式、表、字段、数据集和数据集字段在各别名集下各有别名（t_alias_*）。
 * 别名集名是各方法的第一个参数，查不到别名时返回空串。
 */
public class AliasManager {

	/**
	 * Module name passed to every FendavikException built by error.
	 */
	private static final String MODULE_NAME = "aliasModule";

	private static final AliasManager instance = new AliasManager();

	/**
	 * 别名表：表名和定位一个名称的键列（不含别名集名 a_name），最后一个键列是名称所在的列
	 */
	public enum AliasTable {
		/**
		 * Key columns run from the data source down to the named object; for example, FIELD
		 * locates a field by data source, schema, table and field.
		 */
		DATASOURCE("t_alias_datasource", "datasource_name"),
		SCHEMA("t_alias_schema", "datasource_name", "schema_name"),
		TABLE("t_alias_table", "datasource_name", "schema_name", "table_name"),
		FIELD("t_alias_field", "datasource_name", "schema_name", "table_name", "field_name"),
		DATASET("t_alias_dataset", "datasource_name", "dataset_name"),
		DSFIELD("t_alias_dsfield", "datasource_name", "dataset_name", "field_name");

		private final String table;

		private final String[] keyColumns;

		AliasTable(String table, String... keyColumns) {
			this.table = table;
			this.keyColumns = keyColumns;
		}

		/**
		 * 取一个名称在别名集下的别名，keys 依次是全部键列的值；没有别名时返回空串
		 */
		public String get(DBAccess dba, String aliasName, String... keys) throws SQLException {
			// Bound parameters are the set name first, then the keys in order, which matches the
			// placeholders that where(keys.length) produces.
			ResultSet rs = dba.executeQuery("select alias from " + table + where(keys.length), params(aliasName, keys));
			// Only the first matching row is read; a missing row and a null alias both give the
			// empty string.
			String alias = rs.next() ? rs.getString(1) : null;
			rs.close();
			return alias == null ? "" : alias;
		}

		/**
		 * 列出别名集下的名称及其别名，keys 是名称列之前各键列的值，按名称排序
		 */
		public List<NameAliasPair> list(DBAccess dba, String aliasName, String... keys) throws SQLException {
			// There must be fewer keys than key columns, because the next key column is the one
			// listed; for example, TABLE.list with a data source and a schema lists table_name.
			String nameColumn = keyColumns[keys.length];
			ResultSet rs = dba.executeQuery("select " + nameColumn + ", alias from " + table + where(keys.length)
					+ " order by " + nameColumn, params(aliasName, keys));
			List<NameAliasPair> result = new ArrayList<NameAliasPair>();
			while (rs.next()) {
				result.add(new NameAliasPair(rs.getString(1), rs.getString(2)));
			}
			rs.close();
			return result;
		}

		/**
		 * 设置一个名称在别名集下的别名，替换原有的别名；keys 依次是全部键列的值
		 */
		public void set(DBAccess dba, String aliasName, String alias, String... keys) throws SQLException {
			// The same list binds the delete, then gains the alias as its last element for the
			// insert.
			List<Object> params = params(aliasName, keys);
			// Deleting first makes set a replacement, so only the new row remains for these keys
			// in this alias set.
			dba.executeUpdate("delete from " + table + where(keys.length), params);
			params.add(alias);
			// There is one placeholder for a_name, one per key column and one for alias; for FIELD
			// that is "?" plus five ", ?" for six in all, so keys must supply every key column.
			dba.executeUpdate("insert into " + table + "(a_name, " + String.join(", ", keyColumns) + ", alias) values(?"
					+ ", ?".repeat(keyColumns.length + 1) + ")", params);
		}

		private String where(int keyCount) {
			// Example: where(2) on TABLE gives " where a_name=? and datasource_name=? and
			// schema_name=?".
			StringBuilder sb = new StringBuilder(" where a_name=?");
			for (int i = 0; i < keyCount; i++) {
				sb.append(" and ").append(keyColumns[i]).append("=?");
			}
			return sb.toString();
		}

		private static List<Object> params(String aliasName, String... keys) {
			List<Object> params = new ArrayList<Object>();
			params.add(aliasName);
			params.addAll(Arrays.asList(keys));
			return params;
		}
	}

	private AliasManager() {
	}

	public static AliasManager getInstance() {
		return instance;
	}

	/**
	 * 取别名集下所有数据源的别名
	 */
	public List<NameAliasPair> getAllDataSourceAlias(String aliasName) {
		return execute("查询数据源别名", dba -> AliasTable.DATASOURCE.list(dba, aliasName));
	}

	public String getDataSourceAlias(String aliasName, String dataSourceName) {
		return execute("查询数据源别名", dba -> AliasTable.DATASOURCE.get(dba, aliasName, dataSourceName));
	}

	/**
	 * 取数据源下所有模式的别名
	 */
	public List<NameAliasPair> getAllSchemaAlias(String aliasName, String dataSourceName) {
		return execute("查询模式别名", dba -> AliasTable.SCHEMA.list(dba, aliasName, dataSourceName));
	}

	public String getSchemaAlias(String aliasName, String dataSourceName, String schemaName) {
		return execute("查询模式别名", dba -> AliasTable.SCHEMA.get(dba, aliasName, dataSourceName, schemaName));
	}

	/**
	 * 取数据源下所有数据表的别名，按模式分组，模式和表都按名称排序
	 */
	public Map<String, List<NameAliasPair>> getAllTableAlias(String aliasName, String dataSourceName) {
		// Uses its own query instead of AliasTable so that rows can be grouped by schema.
		return execute("查询数据表别名", dba -> {
			List<Object> params = new ArrayList<Object>();
			params.add(aliasName);
			params.add(dataSourceName);
			ResultSet rs = dba.executeQuery("select schema_name, table_name, alias from t_alias_table"
					+ " where a_name=? and datasource_name=? order by schema_name, table_name", params);
			// LinkedHashMap keeps the schemas in the order the sorted query returns them;
			// computeIfAbsent opens a list the first time a schema appears.
			Map<String, List<NameAliasPair>> result = new LinkedHashMap<String, List<NameAliasPair>>();
			while (rs.next()) {
				result.computeIfAbsent(rs.getString(1), schema -> new ArrayList<NameAliasPair>())
						.add(new NameAliasPair(rs.getString(2), rs.getString(3)));
			}
			rs.close();
			return result;
		});
	}

	/**
	 * 取模式下所有数据表的别名
	 */
	public List<NameAliasPair> getAllTableAlias(String aliasName, String dataSourceName, String schemaName) {
		return execute("查询数据表别名", dba -> AliasTable.TABLE.list(dba, aliasName, dataSourceName, schemaName));
	}

	public String getDBTableAlias(String aliasName, String dataSourceName, String schemaName, String tableName) {
		return execute("查询数据表别名",
				dba -> AliasTable.TABLE.get(dba, aliasName, dataSourceName, schemaName, tableName));
	}

	/**
	 * 取数据表下所有字段的别名
	 */
	public List<NameAliasPair> getAllFieldAlias(String aliasName, String dataSourceName, String schemaName,
			String tableName) {
		return execute("查询字段别名",
				dba -> AliasTable.FIELD.list(dba, aliasName, dataSourceName, schemaName, tableName));
	}

	public String getFieldAlias(String aliasName, String dataSourceName, String schemaName, String tableName,
			String fieldName) {
		return execute("查询字段别名",
				dba -> AliasTable.FIELD.get(dba, aliasName, dataSourceName, schemaName, tableName, fieldName));
	}

	/**
	 * 取数据源下所有数据集的别名
	 */
	public List<NameAliasPair> getAllDataSetAlias(String aliasName, String dataSourceName) {
		return execute("查询数据集别名", dba -> AliasTable.DATASET.list(dba, aliasName, dataSourceName));
	}

	public String getDataSetAlias(String aliasName, String dataSourceName, String dataSetName) {
		return execute("查询数据集别名", dba -> AliasTable.DATASET.get(dba, aliasName, dataSourceName, dataSetName));
	}

	/**
	 * 取数据集下所有字段的别名
	 */
	public List<NameAliasPair> getAllDSFieldAlias(String aliasName, String dataSourceName, String dataSetName) {
		return execute("查询数据集字段别名",
				dba -> AliasTable.DSFIELD.list(dba, aliasName, dataSourceName, dataSetName));
	}

	public String getDSFieldAlias(String aliasName, String dataSourceName, String dataSetName, String fieldName) {
		return execute("查询数据集字段别名",
				dba -> AliasTable.DSFIELD.get(dba, aliasName, dataSourceName, dataSetName, fieldName));
	}

	/**
	 * 取所有别名集，每个为"别名集名;语言"，按名称排序
	 */
	public List<String> getAllAlias() {
		return execute("查询别名集", dba -> {
			ResultSet rs = dba.executeQuery("select a_name, a_language from t_alias order by a_name");
			List<String> result = new ArrayList<String>();
			while (rs.next()) {
				// A null language appears as "null" after the semicolon.
				result.add(rs.getString(1) + ";" + rs.getString(2));
			}
			rs.close();
			return result;
		});
	}

	/**
	 * 取别名集，返回"别名集名;语言"，别名集不存在时返回空串
	 */
	public String getAlias(String aliasName) {
		return execute("查询别名集", dba -> {
			String language = findLanguage(dba, aliasName);
			// Gives the same "name;language" form as the entries of getAllAlias.
			return language == null ? "" : aliasName + ";" + language;
		});
	}

	/**
	 * 取系统当前默认别名集名，没有默认别名集时返回空串
	 */
	public String getDefAlias() {
		return execute("查询默认别名集", dba -> {
			// Only the first row with a_default=1 is read.
			ResultSet rs = dba.executeQuery("select a_name from t_alias where a_default=?", Arrays.asList(1));
			String name = rs.next() ? rs.getString(1) : "";
			rs.close();
			return name;
		});
	}

	/**
	 * 设置系统当前默认别名集
	 *
	 * @throws FendavikException 别名集不存在
	 */
	public void setDefAlias(String aliasName) {
		execute("设置默认别名集", dba -> {
			// The check runs inside the job, so its FendavikException is not an SQLException;
			// execute passes it through unchanged and still closes the connection.
			if (findLanguage(dba, aliasName) == null) {
				throw error("别名集不存在：" + aliasName, null);
			}
			// One statement sets the chosen set to 1 and every other row to 0.
			return dba.executeUpdate("update t_alias set a_default = case when a_name=? then 1 else 0 end",
					Arrays.asList(aliasName));
		});
	}

	/**
	 * 新增别名集
	 *
	 * @throws FendavikException 同名别名集已存在
	 */
	public void addAlias(String aliasName, String language) {
		execute("新增别名集", dba -> {
			// A new set never starts as the default, because a_default is written as 0.
			if (findLanguage(dba, aliasName) != null) {
				throw error("别名集已存在：" + aliasName, null);
			}
			return dba.executeUpdate("insert into t_alias(a_name, a_language, a_default) values(?, ?, 0)",
					Arrays.asList(aliasName, language));
		});
	}

	/**
	 * 修改别名集的名称和语言，改名时别名集下的别名随之改到新名下
	 *
	 * @throws FendavikException 原别名集不存在，或新名称已被其他别名集使用
	 */
	public void updateAlias(String oldAliasName, String aliasName, String language) {
		execute("修改别名集", dba -> {
			if (findLanguage(dba, oldAliasName) == null) {
				throw error("别名集不存在：" + oldAliasName, null);
			}
			// Keeping the same name is allowed; only a different name that is already in use is
			// refused.
			if (!oldAliasName.equals(aliasName) && findLanguage(dba, aliasName) != null) {
				throw error("别名集已存在：" + aliasName, null);
			}
			dba.executeUpdate("update t_alias set a_name=?, a_language=? where a_name=?",
					Arrays.asList(aliasName, language, oldAliasName));
			// Aliases move to the new name in every table listed by AliasTable.values().
			if (!oldAliasName.equals(aliasName)) {
				for (AliasTable t : AliasTable.values()) {
					dba.executeUpdate("update " + t.table + " set a_name=? where a_name=?",
							Arrays.asList(aliasName, oldAliasName));
				}
			}
			// DBJob must return a value, and there is nothing to return here.
			return null;
		});
	}

	/**
	 * 删除别名集及其下的所有别名
	 */
	public void deleteAlias(String aliasName) {
		execute("删除别名集", dba -> {
			// Aliases are removed from each alias table before the set's own row is deleted.
			for (AliasTable t : AliasTable.values()) {
				dba.executeUpdate("delete from " + t.table + " where a_name=?", Arrays.asList(aliasName));
			}
			return dba.executeUpdate("delete from t_alias where a_name=?", Arrays.asList(aliasName));
		});
	}

	/**
	 * 别名集的语言，别名集不存在时为null
	 */
	private static String findLanguage(DBAccess dba, String aliasName) throws SQLException {
		ResultSet rs = dba.executeQuery("select a_language from t_alias where a_name=?", Arrays.asList(aliasName));
		// String.valueOf turns a null language into the text "null", so a row with a null language
		// still counts as an existing set.
		String language = rs.next() ? String.valueOf(rs.getString(1)) : null;
		rs.close();
		return language;
	}

	/**
	 * Work run on the connection that execute opens; it may throw SQLException for execute to
	 * wrap.
	 */
	private interface DBJob<T> {
		T run(DBAccess dba) throws SQLException;
	}

	/**
	 * 在一个新的数据库连接上执行，执行完关闭连接；数据库出错时抛出 FendavikException
	 */
	private static <T> T execute(String action, DBJob<T> job) {
		// Each call opens its own connection, so separate calls share no connection.
		DBAccess dba = new DBAccess();
		try {
			return job.run(dba);
		} catch (SQLException e) {
			throw error(action + "出错", e);
		} finally {
			// Runs both on success and on any exception, including a FendavikException thrown by
			// the job.
			dba.close();
		}
	}

	/**
	 * 别名模块的异常，错误JSON为 {"message":错误信息}
	 */
	static FendavikException error(String message, Throwable cause) {
		// The JSON holds only the message; the cause is passed to the exception itself.
		JSONObject json = new JSONObject();
		json.put("message", message);
		// Package-visible so that NGRAliasManager reports errors in the same form.
		return new FendavikException(MODULE_NAME, GEZLoggerManager.LOGLEVEL_ERROR, message, cause, json.toString());
	}
}
