/*
 * A named pivot layer with a display flag that defaults to true. It supports clone and two
 * matching stream formats, read/write on Object streams and readExternal/writeExternal for
 * Externalizable; both store a version byte, the name, then the flag.
 */
package com.valtavan.olap.model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class PivotLayer implements Externalizable {
	private boolean display = true;
	private String name;

	private static final long serialVersionUID = 1L;

	/**
	 * Externalizable needs a public no-argument constructor to recreate the object before
	 * readExternal fills it.
	 */
	public PivotLayer() {
		
	}

	/**
	 * Builds a new instance without super.clone; the name string is shared, not copied.
	 */
	public Object clone() {
		PivotLayer pl = new PivotLayer();

		pl.name = name;
		pl.display = display;

		return pl;
	}

	public String getName() {
		return name;
	}

	public boolean isDisplay() {
		return display;
	}

	public void read(ObjectInputStream in) throws IOException,
			IOException, ClassNotFoundException {
		// The version byte is read and ignored; both writers always write 1.
		in.readByte(); // version
		
		name = (String)in.readObject();
		display = in.readBoolean();
	}

	public void readExternal(ObjectInput in) throws IOException,
			IOException, ClassNotFoundException {
		in.readByte(); // version
		
		name = (String)in.readObject();
		display = in.readBoolean();
	}


	public void setDisplay(boolean disp) {
		this.display = disp;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void write(ObjectOutputStream out) throws IOException {
		out.writeByte(1);
		
		out.writeObject(name);
		out.writeBoolean(display);
	}

	/**
	 * The field order must match readExternal: version byte, name, then the display flag.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1);
		
		out.writeObject(name);
		out.writeBoolean(display);
	}
}
