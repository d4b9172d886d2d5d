/*
 * Maps data set kinds between the byte codes stored by the database and their display strings.
 * Each named kind has a byte from 1 to 10 and a matching string. getByteByString and
 * getBStringByByte convert between the two, and both fall back to the extend kind for anything
 * unmatched. The two methods round-trip every defined kind.
 */
package com.ixrotor.ngr.data;

public abstract class DataSetType {
	
	/**
	 * Byte codes are distinct so the reverse lookup is unambiguous; 0 is never assigned and only
	 * appears as the initial value in getByteByString.
	 */
	public static final byte TYPE_BUILTIN = 1;
	public static final byte TYPE_CUSTOM = 2;
	public static final byte TYPE_SQL = 3;
	public static final byte TYPE_CSQL = 4;
	public static final byte TYPE_PROC = 5;
	public static final byte TYPE_TXT = 6;
	public static final byte TYPE_XML = 7;
	public static final byte TYPE_EXCEL = 8;
	public static final byte TYPE_EXTEND = 9;
	public static final byte TYPE_SAP = 10;
	
	/**
	 * Matching uses equals, so case counts: "builtIn" maps to 1, but "builtin" maps to 9.
	 */
	public static final String TYPE_STRING_SQL = "sql";
	public static final String TYPE_STRING_CSQL = "complex_sql";
	public static final String TYPE_STRING_PROC = "proc";
	public static final String TYPE_STRING_XML = "xml";
	public static final String TYPE_STRING_TXT = "txt";
	public static final String TYPE_STRING_BUILTIN = "builtIn";
	public static final String TYPE_STRING_CUSTOM = "custom";
	public static final String TYPE_STRING_EXCEL = "excel";
	public static final String TYPE_STRING_EXTEND = "extend";
	public static final String TYPE_STRING_SAP = "sap";

	/**
	 *  数据集类型从String显示转换成数据库管理的type值 
	 */
	public static byte getByteByString(String typeStr){
		// The 0 is always overwritten because the chain ends in an else.
		byte rlt=0;
		// Constants are on the left, so a null typeStr matches nothing and yields TYPE_EXTEND.
		// There is no branch for "extend" itself, yet it still reaches 9 through the final else.
		if(DataSetType.TYPE_STRING_BUILTIN.equals(typeStr)) rlt= DataSetType.TYPE_BUILTIN;
		else if(DataSetType.TYPE_STRING_CUSTOM.equals(typeStr)) rlt= DataSetType.TYPE_CUSTOM;
		else if(DataSetType.TYPE_STRING_SQL.equals(typeStr)) rlt= DataSetType.TYPE_SQL;
		else if(DataSetType.TYPE_STRING_CSQL.equals(typeStr)) rlt= DataSetType.TYPE_CSQL;
		else if(DataSetType.TYPE_STRING_PROC.equals(typeStr)) rlt= DataSetType.TYPE_PROC;
		else if(DataSetType.TYPE_STRING_TXT.equals(typeStr)) rlt= DataSetType.TYPE_TXT;
		else if(DataSetType.TYPE_STRING_XML.equals(typeStr)) rlt= DataSetType.TYPE_XML;
		else if(DataSetType.TYPE_STRING_EXCEL.equals(typeStr)) rlt= DataSetType.TYPE_EXCEL;
		else if(DataSetType.TYPE_STRING_SAP.equals(typeStr)) rlt= DataSetType.TYPE_SAP;
		else rlt= DataSetType.TYPE_EXTEND; // 其余定义为自定义格式
		
		// The result is always one of the ten defined codes.
		return rlt;
	}
	
	/**
	 * 数据集类型从数据库管理的type值转换成String 显示
	 * 如“builtIn” 或 “custom” 等
	 */
	public static String getBStringByByte(byte type){
		// The else branch always replaces this empty string.
		String rlt="";
		// Codes outside 1 to 10 fall through, so both 0 and 11 give "extend".
		if(DataSetType.TYPE_BUILTIN == type) rlt= DataSetType.TYPE_STRING_BUILTIN;
		else if(DataSetType.TYPE_CUSTOM == type) rlt= DataSetType.TYPE_STRING_CUSTOM;
		else if(DataSetType.TYPE_SQL == type) rlt= DataSetType.TYPE_STRING_SQL;
		else if(DataSetType.TYPE_CSQL == type) rlt= DataSetType.TYPE_STRING_CSQL;
		else if(DataSetType.TYPE_PROC == type) rlt= DataSetType.TYPE_STRING_PROC;
		else if(DataSetType.TYPE_TXT == type) rlt= DataSetType.TYPE_STRING_TXT;
		else if(DataSetType.TYPE_XML == type) rlt= DataSetType.TYPE_STRING_XML;
		else if(DataSetType.TYPE_EXCEL == type) rlt= DataSetType.TYPE_STRING_EXCEL;
		else if(DataSetType.TYPE_SAP == type) rlt= DataSetType.TYPE_STRING_SAP;
		else rlt= DataSetType.TYPE_STRING_EXTEND; 
		
		// The result is never null.
		return rlt;
	}
}
