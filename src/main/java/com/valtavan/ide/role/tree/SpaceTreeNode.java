/*
 * A tree node carrying a display title plus a type code, space name and Space. RmTree gives every
 * node under one space the same name and Space object.
 */
package com.valtavan.ide.role.tree;

import com.valtavan.dm.Space;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 空间及其下各类参数的树节点
 */
public class SpaceTreeNode extends DefaultMutableTreeNode {
	/**
	 * 节点类型：0空间，2数据结构常量，3参数，4常量，5整数常量，6浮点数常量，
	 * 7序列常量，8记录常量，9排列常量，10日期常量
	 */
	public int type;

	public String spaceName; //所属空间名

	public Space space; //所属空间

	/**
	 * The title is only the displayed label; code reads spaceName and space to find the owning
	 * space.
	 */
	public SpaceTreeNode(String title, int type, String spaceName, Space space) {
		super(title);
		this.type = type;
		this.spaceName = spaceName;
		this.space = space;
	}
}
