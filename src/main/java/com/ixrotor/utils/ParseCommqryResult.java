/*
 * Applies filter conditions sent as JSON to a report's SQL data sets, and builds a parameter table
 * from the same JSON. setSqlParam reads the "sql" array and finds each data set by name. It passes
 * that set's SQL and the filter text to addParamToSql, which rewrites the filter through
 * convertAndClauses, convertOrClauses and convertEqualsToLike before splicing it into the WHERE
 * clause. getParamsTable parses the semicolon list in "args" and merges the "macros" array on top
 * of it. Exceptions are swallowed, so bad input yields unchanged SQL or a partial table rather
 * than an error.
 */
package com.ixrotor.utils;

import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.ixbeto.report4.usermodel.DataSetMetaData;
import com.ixbeto.report4.usermodel.SQLDataSetConfig;
import com.ixrotor.showReport.cacheDataSet.CacheDataSetConfig;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析webQu传来的参数
 */
public class ParseCommqryResult {

	public void setSqlParam(ReportDefine rd, JSONObject jsonObj) {
		try {
			DataSetMetaData dsmd = rd.getDataSetMetaData();
			JSONArray jsonArr = jsonObj.getJSONArray("sql");
			for (int i = 0; i < jsonArr.length(); i++) {
				// Each entry has its own try, so an entry missing dsName or value, or a matching
				// config that is not an SQL config, is skipped without stopping later entries; the
				// outer catch covers a missing "sql" array or metadata failure.
				try {
				JSONObject jsonObjMcro = (JSONObject) jsonArr.get(i);
				String key = jsonObjMcro.getString("dsName");
				String value = jsonObjMcro.getString("value");
				for (int p = 0; p < dsmd.getDataSetConfigCount(); p++) {
					DataSetConfig dsc = dsmd.getDataSetConfig(p);
					String dsName = dsmd.getDataSetConfig(p).getName();
					if (dsName.equals(key)) {
						// For a cache config the new SQL is built from the clone's SQL and written
						// into the config from getDsc; this method never writes the clone, so
						// calling it again does not stack filters there, while the plain branch
						// rewrites its own SQL and each call adds onto the previous result.
						if ((Object) dsc instanceof CacheDataSetConfig) {
							SQLDataSetConfig sdsc = (SQLDataSetConfig) ((CacheDataSetConfig) (Object) dsc).getDsc();
							SQLDataSetConfig sdscClone = (SQLDataSetConfig) ((CacheDataSetConfig) (Object) dsc).getDscClone();
							String newSql = addParamToSql(sdscClone.getSQL(), value);
							sdsc.setSQL(newSql);
						} else {
							SQLDataSetConfig sdsc = (SQLDataSetConfig) dsc;
							String newSql = addParamToSql(sdsc.getSQL(), value);
							sdsc.setSQL(newSql);
						}
					}
				}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	public String addParamToSql(String sql, String param) {
		// An empty filter returns the SQL untouched; any other text is first rewritten by
		// convertAndClauses.
		if ("".equals(param)) {
			return sql;
		} else {
			param = convertAndClauses(param);
			String result = "";
			String lowerSql = sql.toLowerCase();
			// Indexes found on the lowered copy are used to cut the original SQL. Example: "select
			// * from t where a=1" with filter "b='x%'" becomes "select * from t where (b like
			// 'x%') and a=1", and the +7 skips " where ". Without a WHERE the filter goes before
			// GROUP, else before ORDER, else at the end.
			int whereIdx = lowerSql.indexOf(" where ");
			int groupIdx = lowerSql.indexOf(" group ");
			int orderIdx = lowerSql.indexOf(" order ");
			if (whereIdx > 0) {
				result = sql.substring(0, whereIdx) + " where (" + param + ") and " + sql.substring(whereIdx + 7);
			} else if (groupIdx > 0) {
				result = sql.substring(0, groupIdx) + " where " + param + sql.substring(groupIdx);
			} else if (orderIdx > 0) {
				result = sql.substring(0, orderIdx) + " where " + param + sql.substring(orderIdx);
			} else {
				result = sql + " where " + param;
			}
			return result;
		}
	}

	/**
	 * 判断传过来的参数是否是and条件、是的话将参数用and分割开；无and则直接将该参数传入下个方法转换
	 * 
	 * @param param
	 * @return
	 */
	private String convertAndClauses(String param) {

		// 按and拆分子条件
		String resultStr = "";
		// The split uses word boundaries, so a name such as "brand" passes the indexOf test but
		// stays one piece; every piece goes through convertOrClauses and the pieces are rejoined
		// with " and ".
		if (param.indexOf("and") != -1) {
			String[] paramArr = param.split("\\band\\b");
			for (int i = 0; i < paramArr.length; i++) {
				paramArr[i] = convertOrClauses(paramArr[i]);
				resultStr += paramArr[i];
				if (i != paramArr.length - 1) {
					resultStr += " and ";
				}
			}
		} else {
			// 无and的话就直接过去
			resultStr += convertOrClauses(param);
		}
		return resultStr;
	}

	/**
	 * 判断传过来的参数或条件并循环处理比较条件
	 * 
	 * @param param
	 * @return
	 */
	private String convertOrClauses(String param) {
		String resultStr = "";
		if (param.indexOf("or") != -1) {
			// As with and, pieces split on a whole-word or are converted one by one and rejoined
			// with " or ".
			String[] paramArr = param.split("\\bor\\b");
			for (int i = 0; i < paramArr.length; i++) {
				paramArr[i] = convertEqualsToLike(paramArr[i]);
				resultStr += paramArr[i];
				if (i != paramArr.length - 1) {
					resultStr += " or ";
				}
			}
		} else {
			resultStr += convertEqualsToLike(param);
		}
		return resultStr;
	}

	/**
	 * 将参数“=”号变成“like”
	 */
	private String convertEqualsToLike(String param) {
		if (param.indexOf("=") != -1) {
			String tempArray[] = param.split("=");
			// Only a condition with exactly one = whose right side holds % becomes a like:
			// "name='a%'" turns into "name like 'a%'", while "a=1" or "a='x=y%'" stays as it is.
			if (tempArray.length == 2 && tempArray[1].indexOf("%") != -1) {
				param = param.replace("=", " like ");
			}
		}
		return param;
	}

	public Hashtable<String, String> getParamsTable(JSONObject jsonObj) {
		Hashtable<String, String> macroMap = new Hashtable<String, String>();

		String arg = "";
		try {
			// A missing "args" key leaves arg empty, so only the macros are read.
			arg = jsonObj.getString("args");
		} catch (Exception e) {
		}
		// 处理报表选的过滤条件
		if (!"".equals(arg) && arg != null) {
			String[] paramsArr = arg.split(";");
			String param;
			for (int i = 0; i < paramsArr.length; i++) {
				param = paramsArr[i];
				if (param.length() > 0) {
					// split drops trailing empty strings, so "a=" and "a" both give one part and
					// are skipped. With more than two parts the value is everything after the
					// first =, and a leading quote is removed together with the last character:
					// "b='x=y'" stores b -> x=y.
					String[] paramArr = param.split("=");
					// 防止多等号情况
					if (paramArr.length == 2) {
						String pValue = paramArr[1];
						macroMap.put(paramArr[0], pValue);
					} else if (paramArr.length > 2) {
						String pValue = param.substring(param.indexOf("=") + 1);
						if (pValue.indexOf("'") == 0){
							pValue = pValue.substring(1, pValue.length() - 1);
						}
						macroMap.put(paramArr[0], pValue);
					}
				}
			}
		}
		// 处理webQu传过来的宏代换数据
		try {
			JSONArray jsonArr = jsonObj.getJSONArray("macros");
			String key, value;
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonObjMcro = (JSONObject) jsonArr.get(i);
				key = jsonObjMcro.getString("name");
				value = jsonObjMcro.getString("value");
				// A macro whose name already came from args is stored as "old and new"; an
				// exception inside the macros array stops at that entry but keeps the entries
				// already added.
				if(macroMap.containsKey(key)) {
					value =  macroMap.get(key) + " and " + value ;
				}
				macroMap.put(key, value);
			}
		} catch (Exception e) {
		}
		return macroMap;
	}

}
