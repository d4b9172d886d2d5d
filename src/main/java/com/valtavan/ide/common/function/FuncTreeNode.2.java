package com.valtavan.ide.common.function;

import com.valtavan.ide.common.GM;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

class FuncTreeNode extends DefaultMutableTreeNode {
	
	public FuncTreeNode(FuncInfo funcInfo) {
		setUserObject(funcInfo);
	}

	public FuncTreeNode(String rootName) {
		setUserObject(rootName);
	}

	public Icon getDispIcon() {
		String imagePath = "/com/valtavan/ide/common/resources/";
		// Root means having no parent, so a detached FuncInfo node also gets the root icon.
		if(isRoot()) {
			imagePath += "tree0.gif";
		} else {
			imagePath += "treeview.gif";
		}
		return GM.getImageIcon(imagePath);
	}
	
	public String getName() {
		return toString();
	}
	
	/**
	 * Only valid for nodes holding a FuncInfo; a node built from a name throws ClassCastException.
	 */
	public void setName(String newName) {
		FuncInfo fi = (FuncInfo) getUserObject();
		fi.setName(newName);
	}
	
	public String toString() {
		Object info = getUserObject();
		if (info instanceof FuncInfo) {
			return ((FuncInfo) info).getName();
		}
		return info.toString();
	}
}
