/*
 * Keeps a report's macros in a list in the order added, with duplicate names allowed. Both
 * addMacro overloads append; the four-argument one builds the Macro first.
 */
package com.ixbeto.report4.usermodel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 报表的宏表
 */
public class MacroMetaData implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<Macro> macros = new ArrayList<Macro>();

	public void addMacro(Macro macro) {
		macros.add(macro);
	}

	public void addMacro(String name, String desc, byte type, String value) {
		Macro m = new Macro();
		m.setMacroName(name);
		m.setDescription(desc);
		m.setType(type);
		m.setMacroValue(value);
		macros.add(m);
	}

	public int getMacroCount() {
		return macros.size();
	}

	/**
	 * The index is 0-based; out of range, the list throws IndexOutOfBoundsException.
	 */
	public Macro getMacro(int i) {
		return macros.get(i);
	}

	/**
	 * 按名称取宏，没有时返回null；同名宏取第一个
	 */
	public Macro getMacro(String name) {
		for (Macro m : macros) {
			// The null check skips unnamed macros, so getMacro(null) never matches and returns
			// null.
			if (m.getMacroName() != null && m.getMacroName().equals(name)) {
				return m;
			}
		}
		return null;
	}
}
