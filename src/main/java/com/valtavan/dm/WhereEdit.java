/*
 * Edit style of type 6 that names a table object and externalizes it as a version byte followed by
 * the name.
 */
package com.valtavan.dm;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class WhereEdit implements EditStyle, Externalizable {
	private static final long serialVersionUID = 83887367L;
	private String tableObjectName;
	private static byte formatVersion = 1; 

	public byte getEditStyleType() {
		return 6;
	}
	public String getTableObjectName() {
		return tableObjectName;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The version byte is read and skipped before the name, matching writeExternal.
		in.readByte();
		tableObjectName = (String)in.readObject();
	}
	public void setTableObjectName(String tableObjectName) {
		this.tableObjectName = tableObjectName;
	}
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(formatVersion);
		out.writeObject(tableObjectName);
	}

}
