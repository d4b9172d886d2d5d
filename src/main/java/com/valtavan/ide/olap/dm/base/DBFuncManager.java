/*
 * Reads the JDBC driver's comma-separated lists of numeric, string, system and time-date function
 * names from connection metadata, turns each name into "name()" form, and stores them per category
 * and in one combined list. Lookups map a category label to its list and return a sorted array, or
 * null when that list is missing or empty.
 */
package com.valtavan.ide.olap.dm.base;

import com.valtavan.app.common.Section;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.DataSource;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.Arrays;
import java.util.Vector;

public class DBFuncManager {
  
  final String TYPE_NUMERIC = "数学函数";
  final String TYPE_STRING = "字符串函数";
  final String TYPE_SYSTEM = "系统函数";
  final String TYPE_TIMEDATE = "时间和日期函数";

  /**
   * Gathers every built name from all categories without checking for repeats, so a name reported
   * in two categories appears twice.
   */
  private Vector allFuncs = new Vector();
  
  private Vector numericFuncs;
  private Vector stringFuncs;
  private Vector systemFuncs;
  private Vector timeDateFuncs;
  
  /**
   * 
   * @param  ds 数据源
   */
  public DBFuncManager(DataSource ds) {
    // With no data source, or when any step below throws, the manager stays empty or partly
    // filled, and lookups of unfilled categories return null.
    if (ds == null) {
      return;
    }
    try {
      Connection con = (Connection) ds.getDBSession().getSession();
      if (con != null) {
        DatabaseMetaData dbmd = con.getMetaData();
          String numFunc = dbmd.getNumericFunctions();
          String strFunc = dbmd.getStringFunctions();
          String sysFunc = dbmd.getSystemFunctions();
          String tdFunc = dbmd.getTimeDateFunctions();
          
          if (StringUtils.isValidString(numFunc)) {
            numericFuncs = new Vector();
            numericFuncs = buildFuncs(numFunc.split(","));
          }
          if (StringUtils.isValidString(strFunc)) {
            stringFuncs = new Vector();
            stringFuncs = buildFuncs(strFunc.split(","));
          }
          if (StringUtils.isValidString(sysFunc)) {
            systemFuncs = new Vector();
            systemFuncs = buildFuncs(sysFunc.split(","));
          }
          if (StringUtils.isValidString(tdFunc)) {
            timeDateFuncs = new Vector();
            timeDateFuncs = buildFuncs(tdFunc.split(","));
          }
      }
    }
    catch (Throwable ex) {
    }
  }

  private Vector buildFuncs(String[] s) {
    // A list such as "," splits into zero items and gives null, while "ABS, ACOS" yields "ABS()"
    // and " ACOS()" because names are not trimmed.
    if ((s == null) || (s.length == 0))return null;
    Vector v = new Vector();
    for (int i = 0; i < s.length; i++) {
      String temp = new StringBuffer().append(s[i]).append("()").toString();
      v.add(temp);
      allFuncs.add(temp);
    }
    return v;
  }
  
  /**
   * 取得数据库函数
   * @param  type 函数类型
   * @return
   */
  public String[] getDBFuncs(String type) {
    // Only the four labels returned by getDBTypes match; a null type throws here and any other
    // label returns null.
    if (type.equals(TYPE_NUMERIC))return toSortedArray(numericFuncs);
    else if (type.equals(TYPE_STRING))return toSortedArray(stringFuncs);
    else if (type.equals(TYPE_SYSTEM))return toSortedArray(systemFuncs);
    else if (type.equals(TYPE_TIMEDATE))return toSortedArray(timeDateFuncs);
    return null;
  }
  
  /**
   * 取得所有数据库函数
   * @return
   */
  public String[] getDBFuncs() {
    return toSortedArray(allFuncs);
  }
  
  /**
   * 取得数据库函数类型
   * @return
   */
  public String[] getDBTypes() {
    return new String[]{TYPE_NUMERIC,TYPE_STRING,TYPE_SYSTEM,TYPE_TIMEDATE};
  }
  
  private String[] toSortedArray(Vector v) {
    // Sorts in natural String order, so "ABS()" comes before "ACOS()".
    if (v == null || v.size() == 0)return null;
    Section s = new Section(v);
    String[] sort = s.toStringArray();
    Arrays.sort(sort);
    return sort;
  }
}
