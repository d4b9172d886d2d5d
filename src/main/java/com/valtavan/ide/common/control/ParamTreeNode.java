/*
 * A tree node that keeps a name, an optional value and a type code: group, parameter or field. The
 * name is also passed to the superclass as its user object, so the default tree display shows it
 * as the label.
 */
package com.valtavan.ide.common.control;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 变量树的节点：名字、值和类型。
 * 类型0为分组(如语义空间、网格)，1为变量，2为变量的字段。
 */
public class ParamTreeNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;

	public static final byte TYPE_GROUP = 0;
	public static final byte TYPE_PARAM = 1;
	public static final byte TYPE_FIELD = 2;

	private String name;
	private Object value;
	private byte type;

	/**
	 * 分组节点
	 */
	public ParamTreeNode(String name) {
		// Group nodes carry no value.
		this(name, null, TYPE_GROUP);
	}

	public ParamTreeNode(String name, byte type) {
		// Nothing checks that the type is one of the three constants.
		this(name, null, type);
	}

	/**
	 * 变量节点
	 */
	public ParamTreeNode(String name, Object value) {
		this(name, value, TYPE_PARAM);
	}

	public ParamTreeNode(String name, Object value, byte type) {
		super(name);
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public byte getType() {
		return type;
	}
}
