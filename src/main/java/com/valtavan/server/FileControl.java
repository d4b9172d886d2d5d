/*
 * Groups the entry controls and value controls that belong to one named file. RoleRight builds one
 * FileControl per record in its "space" sequence. The two lookups scan in insertion order and
 * match on both type and name.
 */
package com.valtavan.server;

import java.util.ArrayList;

public class FileControl {
	
	/**
	 * Short type codes that can be compared against EntryControl and ValueControl types in the
	 * lookups below.
	 */
	public static final short TYPE_TABLE = 1;
	public static final short TYPE_DATASTRUCT = 2;
	public static final short TYPE_PARAM = 3;
	
	private String fileName;
	private ArrayList entryControls = new ArrayList();
	private ArrayList valueControls = new ArrayList();
	
	public FileControl(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * No duplicate check is made, so two controls with the same type and name can both be stored.
	 * Lookups then return only the first one added.
	 */
	public void addEntryControl(EntryControl ec) {
		entryControls.add(ec);
	}
	
	public void addValueControl(ValueControl vc) {
		valueControls.add(vc);
	}
	
	/**
	 * Linear scan that returns the first control whose type and name both match, or null when none
	 * does. Each stored control needs a non-null name, because equals is called on it.
	 */
	public EntryControl getEntryControl(short type, String name) {
		EntryControl ec;
		for (int i = 0; i < entryControls.size(); i++) {
			ec = (EntryControl) entryControls.get(i);
			if (ec.getType() == type &&
				ec.getName().equals(name)) {
				return ec;
			}
		}
		return null;
	}
	
	public ArrayList getEntryControls() {
		return entryControls;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * Works the same way as getEntryControl but over the value controls.
	 */
	public ValueControl getValueControl(short type, String name) {
		ValueControl vc;
		for (int i = 0; i < valueControls.size(); i++) {
			vc = (ValueControl) valueControls.get(i);
			if (vc.getType() == type &&
				vc.getName().equals(name)) {
				return vc;
			}
		}
		return null;
	}
	
	public ArrayList getValueControls() {
		return valueControls;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
