/*
 * Collects the SQL function names a database reports through JDBC metadata and returns them as
 * sorted arrays, either per category or all together. The constructor reads the comma-separated
 * numeric, string, system and time/date lists once. toVector turns each name into a call form
 * ending in "()" and also adds it to the shared allFuncs list. getDBTypes returns the four
 * category labels that getDBFuncs(String) compares against, so callers pass those labels back to
 * pick a category.
 */
package com.valtavan.ide.common;

import com.valtavan.app.common.Section;
import com.valtavan.common.StringUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.Arrays;
import java.util.Vector;

/**
 * <p>Title: 数据库函数管理类</p>
 * <p>Description:本类管理数据库函数</p>
 *
 */
public class DBFuncManager{

    //数学函数
    final String mathFuncType = "数学函数";
    //字符串函数
    final String stringFuncType = "字符串函数";
    //系统函数
    final String systemFuncType = "系统函数";
    //时间和日期函数
    final String timeDateFuncType = "时间和日期函数";

    private Vector mathFuncs;
    private Vector stringFuncs;
    private Vector systemFuncs;
    private Vector timeDateFuncs;
    private Vector allFuncs = new Vector();

    public DBFuncManager(DataSource ds) {
      // A null source or null connection leaves every category list null and allFuncs empty, so
      // the getters return null. Any Throwable is swallowed the same way.
      if(ds == null){
    	  return;
      } 

      try {
         Connection conn = (Connection)(ds.getDBSession().getSession());
         if (conn == null) {
            return;
         }

         DatabaseMetaData dbmd = conn.getMetaData();
         String mathFuncStr = dbmd.getNumericFunctions();
         String strFuncStr = dbmd.getStringFunctions();
         String sysFuncStr = dbmd.getSystemFunctions();
         String timeDateFuncStr = dbmd.getTimeDateFunctions();
         
         // Blank lists are skipped, so their category stays null instead of holding a single empty
         // name.
         if(StringUtils.isValidString(mathFuncStr)){
	         mathFuncs = new Vector();	       
	         mathFuncs = toVector(mathFuncStr.split(","));
         }
          if(StringUtils.isValidString(strFuncStr)){
         	 stringFuncs = new Vector();
	         stringFuncs = toVector(strFuncStr.split(","));
         }
         if(StringUtils.isValidString(sysFuncStr)){
         	 systemFuncs = new Vector();
	         systemFuncs = toVector(sysFuncStr.split(","));
         }
         if(StringUtils.isValidString(timeDateFuncStr)){
         	timeDateFuncs = new Vector();
	         timeDateFuncs = toVector(timeDateFuncStr.split(","));
         }         

      }
      catch (Throwable ts) {
         return;
      }
   }

    /**
     * 将Vector排序，并且转换为数组
     * @param v Vector
     * @return String[]
     */
    private String []toSortedArray(Vector v) {
        // Returns null for a missing or empty list, so callers must check for it. Otherwise the
        // strings come back in natural, case-sensitive order.
        if (v == null || v.size() == 0) {
           return null;
        }
        Section sec = new Section(v);

        String []a = sec.toStringArray();
        Arrays.sort(a);
        return a;
    }

    private Vector toVector(String []a) {
        if (a == null || a.length == 0) {
           return null;
        }
        Vector v = new Vector();
        for (int i = 0; i < a.length; i++) {
            // For "ABS,CEIL" the split gives ABS and CEIL, stored as ABS() and CEIL(). Spaces
            // after commas are kept, so "ABS, CEIL" yields " CEIL()". A name that appears in two
            // categories is added to allFuncs twice.
            String item = a[i] + "()";
            v.add(item);
            allFuncs.add(item);
        }
        return v;
    }

    public String []getDBFuncs() {
        return toSortedArray(allFuncs);
    }

    public String []getDBFuncs(String functionType) {
        // Labels must match exactly. An unknown label returns null, and a null label throws
        // NullPointerException.
        if (functionType.equals(mathFuncType)) {
            return toSortedArray(mathFuncs);
        }
        else if (functionType.equals(stringFuncType)) {
            return toSortedArray(stringFuncs);
        }
        else if (functionType.equals(systemFuncType)) {
            return toSortedArray(systemFuncs);
        }
        else if (functionType.equals(timeDateFuncType)) {
            return toSortedArray(timeDateFuncs);
        }
        return null;
    }

    public String[]getDBTypes() {
        return new String[] {mathFuncType, stringFuncType,
                			systemFuncType, timeDateFuncType};
    }

}
