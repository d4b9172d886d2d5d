/*
 * Holds the ordered rows of a filter and serializes them in two formats with the same layout: a
 * version byte, the row count, then each row. The ObjectStream methods let each row write itself,
 * while the Externalizable methods write each row as an object. Each reader replaces the existing
 * rows instead of adding to them.
 */
package com.valtavan.dm;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class WhereConfig implements Externalizable {
	private List rows = new ArrayList();
	
	@SuppressWarnings("unchecked")
	public void addRow(WhereRow row) {
		rows.add(row);
	}
	
	/**
	 * rowNum is 0-based; an out-of-range value throws from the list.
	 */
	public WhereRow getRow(int rowNum) {
		return (WhereRow)rows.get(rowNum);
	}
	
	public int getRowCount() {
		return rows.size();
	}
	
	@SuppressWarnings("unchecked")
	public void read(ObjectInputStream in) throws IOException, ClassNotFoundException {
		 int Version = in.readByte();
		 
		 int size = in.readInt();
		 rows = new ArrayList();
		 for(int i = 0; i < size; ++i) {
			 WhereRow row = new WhereRow();
			 row.read(in);
			 rows.add(row);
		 }
	}
	@SuppressWarnings("unchecked")
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		 int Version = in.readByte();
		 
		 int size = in.readInt();
		 rows = new ArrayList();
		 for(int i = 0; i < size; ++i) {
			 rows.add(in.readObject());
		 }
	}
	
	public void write(ObjectOutputStream out) throws IOException {
		int Version = 1;
		out.writeByte(Version);
		
		out.writeInt(rows.size());
		for(int i=0;i<rows.size();i++) {
			((WhereRow)rows.get(i)).write(out);
		}
	}
	
	public void writeExternal(ObjectOutput out)	throws IOException {
		int Version = 1;
		out.writeByte(Version);
		out.writeInt(rows.size());
		for(int i = 0; i < rows.size(); ++i) {
			out.writeObject(rows.get(i));
		}
	}
}
