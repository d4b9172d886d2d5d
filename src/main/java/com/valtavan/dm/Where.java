/*
 * Builds filter text from the ordered WhereRow objects held in a WhereConfig. Rows are joined in
 * order, each preceded by the previous row's logic sign and wrapped in its own brackets.
 * getExpress uses each row's expression text. getWhere uses its where text and refills the
 * parameter list with each row's parameters, tagged with that row's type. The parameter accessors
 * read whatever the last getWhere or getExpress left, and getExpress leaves the list empty. The
 * String constructor and toString both use "_;_" between rows.
 */
package com.valtavan.dm;

import com.valtavan.common.Logger;
import com.valtavan.common.RQException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 筛选的最外层，一个from的表可以有多个筛选条件，下面列出多个与或关系的WhereRow
 */
@SuppressWarnings("rawtypes")
public class Where implements Externalizable {
	private WhereConfig config = new WhereConfig();
	/**
	 * params and paramTypes are parallel: entry i of paramTypes is the type of entry i of params.
	 */
	private ArrayList params = new ArrayList();
	private ArrayList paramTypes = new ArrayList();

	public Where() {
	}

	/**
	 * Blank pieces are skipped, so "a_;_ _;_b" yields two rows.
	 */
	public Where(String param) {
		String[] paramArray = param.split("_;_");
		for(int i=0 ;i<paramArray.length ;i++) {
			if(paramArray[i].trim().length()<=0) {
				continue;
			}
			WhereRow row = new WhereRow(paramArray[i]);
			config.addRow(row);
		}
		
	}
	
	private void clearParams() {
		this.params = new ArrayList();
		this.paramTypes = new ArrayList();
	}
	
	private void addParam(Object obj,byte type) {
		params.add(obj);
		paramTypes.add(new Byte(type));
	}

	public WhereConfig getConfig() {
		return config;
	}
	public String getExpress() {
		StringBuffer express = new StringBuffer();
		String prevSign = "";
		clearParams();
		for(int i=0 ;i<config.getRowCount() ;i++) {
			WhereRow row = config.getRow(i);
			if(prevSign!="")
				express.append(" " + prevSign + " " );
			if(row.getLeftBracket()!=null)
				express.append(row.getLeftBracket());
			express.append(row.getExpress());
			if(row.getRightBracket()!=null)
				express.append(row.getRightBracket());
			// A row's logic sign joins it to the next row, so the last row's sign is never
			// written.
			prevSign = row.getLogicSign();
		}
		// Only the counts of "(" and ")" are compared, including any inside row text: "(a" throws,
		// ")a(" passes.
		int checksum = 0;
		for(int i=0;i<express.toString().length();i++) {
			if( express.charAt(i) == '(')
				checksum ++;
			else if ( express.charAt(i) == ')')
				checksum --; 
		}
		if ( checksum != 0 ) {
			throw new RQException("“(”、“)”数量不匹配");
		}
		Logger.debug("express is : " + express.toString());
		return express.toString();
	}
	public Object getParam(int i) {
		return this.params.get(i);
	}
	public int getParamCount() {
		return params.size();
	}
	public byte getParamType(int i) {
		return ((Byte) paramTypes.get(i)).byteValue();
	}
	public String getWhere() throws Exception {
		StringBuffer where = new StringBuffer();
		String prevSign = "";
		clearParams();
		for(int i=0 ;i<config.getRowCount() ;i++) {
			WhereRow row = config.getRow(i);
			
			if(prevSign!="")
				where.append(" " + prevSign + " " );
			
			if(row.getLeftBracket()!=null)
				where.append(row.getLeftBracket());
			where.append(row.getWhere());
			if(row.getRightBracket()!=null)
				where.append(row.getRightBracket());
			// Parameters are collected in row order, and each takes its row's type.
			ArrayList p = row.getParams();
			for(int j=0;j<p.size();j++) {
				this.addParam(p.get(j),row.getType());
			}
			prevSign = row.getLogicSign();
		}
		int checksum = 0;
		for(int i=0;i<where.toString().length();i++) {
			if( where.charAt(i) == '(')
				checksum ++;
			else if ( where.charAt(i) == ')')
				checksum --; 
		}
		if ( checksum != 0 ) {
			throw new Exception("“(”、“)”数量不匹配");
		}
		return where.toString();
	}
	
	public static void main(String[] args) {
		String a = "";
		System.out.println(a.split("_,_").length);
		a = "_,_";
		System.out.println(a.split("_,_").length);
		a = "_,_3_,_";
		System.out.println(a.split("_,_")[1]);
	}
	/**
	 * Pairs with write: skips the version byte, then the config reads its own rows.
	 */
	public void read(ObjectInputStream in) throws IOException, ClassNotFoundException {
		 in.readByte();
		 config = new WhereConfig();
		 config.read(in);
	}
	/**
	 * Pairs with writeExternal; the config comes back as a whole object.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		 in.readByte(); // Version
		 config = (WhereConfig)in.readObject();
	}
	public void setConfig(WhereConfig config) {
		this.config = config;
	}
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		for(int i=0;i<config.getRowCount();i++) {
			if(i>0)
				buffer.append("_;_");
			buffer.append(config.getRow(i).toString());
		}
		return buffer.toString();
	}

	public void write(ObjectOutputStream out) throws IOException {
		int Version = 1;
		out.writeByte(Version);
		this.config.write(out);
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		int Version = 1;
		out.writeByte(Version);
		out.writeObject(config);
	}
	
}
