/*
 * Stores named Sequences in a map and serializes them by hand: a version byte, the entry count,
 * then alternating key and value objects. RoleRight fills it under the keys "roles", "space" and
 * "db" and reads them back.
 */
package com.valtavan.server;

import com.valtavan.dm.Sequence;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RoleFile implements Externalizable {
	private Map entries = new HashMap();
	
	/**
	 * Externalizable deserialization needs this public no-argument constructor to build the
	 * instance before readExternal runs.
	 */
	public RoleFile() {
	}
	
	public Sequence get(String name) {
		return (Sequence) entries.get(name);
	}
	
	public void put(String name, Sequence s) {
		entries.put(name, s);
	}
	
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// file version, not used
		in.readByte();
		
		// Replacing the map means a reused instance drops its old entries and does not merge them
		// in.
		int size = in.readInt();
		entries = new HashMap();
		for (int i = 0; i < size; i++) {
			entries.put(in.readObject(), in.readObject());
		}
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1);
		
		// The count is written first so readExternal knows how many key/value pairs to read. Each
		// key is written as its toString form.
		out.writeInt(entries.keySet().size());
		for (Iterator iter = entries.keySet().iterator(); iter.hasNext();) {
			String key = iter.next().toString();
			out.writeObject(key);
			out.writeObject(entries.get(key));
		}
	}

}
