/*
 * Reads and writes rows of the t_res resource table as maps keyed by the ResInfo keys, using
 * COLUMNS to translate between map keys and column names in both directions. The read paths
 * (getResMap, getResMapByResName and getResInfo) all turn the first result row into a map through
 * readRow. The two map lookups open and close their own DBAccess. The other methods use the
 * caller's DBAccess and leave it open. createResource and updateResource build their SQL only from
 * the map entries that are not null, then read the row back through getResInfo so that the caller
 * sees what was stored.
 */
package com.ixrotor.fendavik.res;

import com.fendavik.exception.FendavikException;
import com.ixbeto.mis2.sysmanage.resmanage.domain.ResInfo;
import com.ixbeto.mis2.util.DBAccess;
import com.ixrotor.common.log.GEZLoggerManager;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 资源表（t_res）的读写。资源信息按 ResInfo 的键存放，如 resID、resName、resFatherID、serverResPath。
 */
public class ResourceDAO {

	/** 资源树的根 */
	public static final int ROOT_ID = 10000;

	/** 资源信息的键和 t_res 的列 */
	private static final String[][] COLUMNS = { { "resID", "res_id" }, { "resName", "res_name" },
			{ "resFatherID", "res_fatherid" }, { "resType", "res_type" }, { "resGradePath", "res_gradepath" },
			{ "resOrder", "res_order" }, { "resDes", "res_des" }, { "resPath", "res_path" },
			{ "serverResPath", "res_serverpath" }, { "resJson", "res_json" }, { "resCreator", "res_creator" },
			{ "resCreateDate", "res_createdate" }, { "resModifyDate", "res_modifydate" },
			{ "resModifyUser", "res_modifyuser" }, { "resIsInherit", "res_isinherit" },
			{ "resIsEncodePath", "res_isencodepath" }, { "resOpenWith", "res_openwith" },
			{ "resHasPostil", "res_haspostil" }, { "resIsAbsolute", "res_isabsolute" }, { "resIsLeaf", "res_isleaf" },
			{ "resIsMenu", "res_ismenu" }, { "resAppointResID", "res_appointresid" }, { "resHasArg", "res_hasarg" },
			{ "resShowLeaf", "res_showleaf" }, { "resUrlTarget", "res_urltarget" }, { "resAlias", "res_alias" },
			{ "resDomainID", "res_domainid" } };

	/**
	 * 取资源信息，资源不存在时为空Map
	 */
	public static Map getResMap(String resId) {
		// The id is trimmed and parsed as an int, so a value that is not numeric throws
		// NumberFormatException before any query runs.
		return queryResMap("select * from t_res where res_id=?", Integer.parseInt(resId.trim()));
	}

	/**
	 * 按名称取资源信息，同名的资源有多个时取id最小的，没有时为空Map
	 */
	public static Map getResMapByResName(String resName) {
		// Ordering by res_id means that, when several rows share the name, the first row read is
		// the one with the smallest id.
		return queryResMap("select * from t_res where res_name=? order by res_id", resName);
	}

	/**
	 * 取资源信息，资源不存在时返回null
	 */
	public static ResInfo getResInfo(DBAccess dba, int resId) throws SQLException {
		ResultSet rs = dba.executeQuery("select * from t_res where res_id=?", Arrays.asList(resId));
		// Only the first row is used, and the ResInfo is built from the full key map that readRow
		// returns.
		ResInfo result = rs.next() ? new ResInfo(readRow(rs)) : null;
		rs.close();
		return result;
	}

	/**
	 * 新建资源：resInfoMap 中给出的各项写入对应的列，资源id取现有最大id加1；
	 * resGradePath 为空时按父资源生成（父资源的 resGradePath 加父资源id）。返回新建的资源
	 */
	public static ResInfo createResource(DBAccess dba, Map resInfoMap) throws SQLException {
		// The values are copied into a new map, so setting resID and resGradePath here does not
		// change the caller's map.
		Map<String, Object> values = new HashMap<String, Object>(resInfoMap);
		ResultSet rs = dba.executeQuery("select max(res_id) from t_res");
		// An empty table gives a SQL NULL maximum, which getInt reads as 0. That makes the new id
		// max(0, 10000) + 1 = 10001, and ids never fall at or below ROOT_ID.
		int id = Math.max(rs.next() ? rs.getInt(1) : 0, ROOT_ID) + 1;
		rs.close();
		values.put("resID", id);
		// A grade path counts as missing when it is null or only blanks. It is derived only when a
		// father id is also given.
		if (isEmpty(values.get("resGradePath")) && !isEmpty(values.get("resFatherID"))) {
			// The father id may arrive as a number or as text, so it goes through toString and
			// trim before parsing. Text that is not numeric throws NumberFormatException.
			int fatherId = Integer.parseInt(values.get("resFatherID").toString().trim());
			ResInfo father = getResInfo(dba, fatherId);
			String fatherPath = father == null ? null : father.getResGradePath();
			// For father 10003 with grade path "10000,10001", the result is "10000,10001,10003".
			// If the father is missing or its path is empty, the result is just "10003".
			values.put("resGradePath",
					fatherPath == null || "".equals(fatherPath) ? "" + fatherId : fatherPath + "," + fatherId);
		}
		List<String> columns = new ArrayList<String>();
		List<Object> params = new ArrayList<Object>();
		// Only keys listed in COLUMNS with non-null values are written, and other keys in the map
		// are ignored. Columns and parameters are added in the same pass, so the positions of the
		// placeholders line up.
		for (String[] c : COLUMNS) {
			if (values.get(c[0]) != null) {
				columns.add(c[1]);
				params.add(values.get(c[0]));
			}
		}
		// resID is always set above, so the list of columns has at least one entry and repeat
		// never gets a negative count. With 3 columns, the placeholders are "?, ?, ?".
		dba.executeUpdate("insert into t_res(" + String.join(", ", columns) + ") values(?"
				+ ", ?".repeat(columns.size() - 1) + ")", params);
		return getResInfo(dba, id);
	}

	/**
	 * 修改资源：resInfoMap 中给出的各项（资源id除外）写入对应的列。返回修改后的资源，资源不存在时返回null
	 */
	public static ResInfo updateResource(DBAccess dba, int resId, Map resInfoMap) throws SQLException {
		// The resource id is never part of the SET clause, so the id of a row cannot be changed
		// through this method.
		StringBuilder sets = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		for (String[] c : COLUMNS) {
			if (!"resID".equals(c[0]) && resInfoMap.get(c[0]) != null) {
				sets.append(sets.length() == 0 ? "" : ", ").append(c[1]).append("=?");
				params.add(resInfoMap.get(c[0]));
			}
		}
		// If no column has a value, no statement runs, but the current row is still read and
		// returned.
		if (sets.length() > 0) {
			// The id is added after all SET values because the WHERE placeholder comes last in the
			// statement.
			params.add(resId);
			dba.executeUpdate("update t_res set " + sets + " where res_id=?", params);
		}
		return getResInfo(dba, resId);
	}

	/**
	 * 删除资源及其权限设置，返回删除的资源数
	 */
	public static int removeResource(DBAccess dba, int resId) throws SQLException {
		// Permission rows for the id are deleted before the resource row. The returned count comes
		// only from the t_res delete, so it is 0 when the resource did not exist.
		dba.executeUpdate("delete from t_res_priv where res_id=?", Arrays.asList(resId));
		return dba.executeUpdate("delete from t_res where res_id=?", Arrays.asList(resId));
	}

	private static boolean isEmpty(Object value) {
		// Text made only of whitespace counts as empty, just like null.
		return value == null || "".equals(value.toString().trim());
	}

	private static Map queryResMap(String sql, Object param) {
		// This DBAccess belongs to the method and is closed in finally, whether the query succeeds
		// or fails.
		DBAccess dba = new DBAccess();
		try {
			ResultSet rs = dba.executeQuery(sql, Arrays.asList(param));
			// When no row matches, the result is a new empty map rather than null.
			Map result = rs.next() ? readRow(rs) : new HashMap();
			rs.close();
			return result;
		} catch (SQLException e) {
			// A SQLException is wrapped in an unchecked FendavikException that carries a JSON
			// message. Callers of the two map getters therefore see no checked exception.
			JSONObject json = new JSONObject();
			json.put("message", "读取资源出错");
			throw new FendavikException("resource_module_entry", GEZLoggerManager.LOGLEVEL_ERROR, "读取资源出错", e,
					json.toString());
		} finally {
			dba.close();
		}
	}

	private static Map<String, Object> readRow(ResultSet rs) throws SQLException {
		Map<String, Object> values = new HashMap<String, Object>();
		// Every key in COLUMNS goes into the map, so a column that is NULL shows up as a key with
		// a null value, not as a missing key.
		for (String[] c : COLUMNS) {
			Object v = rs.getObject(c[1]);
			// Clob columns are read back as strings, so the map holds plain text for large columns
			// such as res_json.
			values.put(c[0], v instanceof Clob ? rs.getString(c[1]) : v);
		}
		return values;
	}
}
