/*
 * Holds one group value of one column in the tree built by GroupTreeModel, and loads what lies
 * under it only when first expanded. Every lookup of columns, config or layout goes through the
 * root node's user object, so a node must sit under the model's root before it is expanded or
 * asked for data. On a column that is not last, expanding creates child nodes from the distinct
 * next-column values that match the node's path. On the last column it fetches the matching data
 * rows instead.
 */
package com.valtavan.olap.model;

import com.valtavan.app.common.Section;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class GroupTreeNode extends DefaultMutableTreeNode implements
		Externalizable {
	private String colName;//树上节点列名
	private boolean expanded = false;//标记是否展开
	private Sequence groupList;//列值或节点下的所有数据
	private boolean loaded = false;//标记是否加载过子节点
	private static final long serialVersionUID = 1L;
	private Object value;//节点值

	public GroupTreeNode(String colName, Object value) {
		this.colName = colName;
		this.value = value;
		setUserObject(value);
	}

	public GroupTreeNode() {

	}

	/**
	 * Copies this node's fields onto the parentless, childless copy DefaultMutableTreeNode.clone
	 * returns; value and the cached rows are shared, not copied.
	 */
	public Object clone() {
		GroupTreeNode newNode = (GroupTreeNode) super.clone();
		newNode.allowsChildren = allowsChildren;
		newNode.userObject = userObject;
		newNode.expanded = expanded;
		newNode.colName = colName;
		newNode.value = value;
		newNode.loaded = loaded;
		newNode.groupList = groupList;
		return newNode;
	}

	/**
	 * True only for an expanded node on the last column, the case where the model counts its data
	 * rows into the layout.
	 */
	public boolean dispGroupList() {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
		GroupTreeModel model = (GroupTreeModel) root.getUserObject();
		return ((model.getNextColName(colName) == null) && isExpanded());
	}

	// 获得该节点之前所有的值
	public Vector getAllColValues() {
		Vector values = new Vector();
		// Recursion stops at the model root, which is not a GroupTreeNode, so a node B under
		// top-level node A yields [A, B].
		if (getParent() instanceof GroupTreeNode) {
			GroupTreeNode node = (GroupTreeNode) getParent();
			values = node.getAllColValues();
		}
		values.add(value);
		return values;
	}

	public String getColName() {
		return colName;
	}

	//获得该节点对应的行集
	public Sequence getGroupList() {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
		GroupTreeModel model = (GroupTreeModel) root.getUserObject();
		// Recomputed on every call and cached in groupList, which loadSubNodes checks before
		// fetching.
		groupList = GroupUtils.getGroupList(model.getConfig().getSeries(),
				model.getColNamesBeforeCol(colName), this.getAllColValues(),
				new Context(), true);
		return groupList;
	}

	//获得该节点对应的行集的长度
	public int getGroupListLength() {
		getGroupList();
		if (groupList != null)
			return groupList.length();
		else
			return 0;
	}

	/**
	 * 节点的名称
	 *
	 * @return String
	 */
	public String getName() {
		return this.toString();
	}

	//获得该节点对应的可读性好的列名,树上所有路径节点名之和
	public String getPathName() {
		TreeNode[] tn = this.getPath();
		Section buf = new Section();
		for (int i = 0; i < tn.length; i++) {
			TreeNode node = tn[i];
			if (node instanceof GroupTreeNode)
				buf.addSection(((GroupTreeNode) node).getName());
		}
		return buf.toString('-');
	}

	public Object getValue() {
		return value;
	}

	//该节点处下面还有分组字段都要满足上面的分组条件
	public boolean hasSubNodes(Context ctx) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
		GroupTreeModel model = (GroupTreeModel) root.getUserObject();
		String nextCol = model.getNextColName(colName);
		// The last column has no sub-nodes; a failed member query is printed and counts as having
		// none.
		if (nextCol == null)
			return false;
		GroupModelConfig config = model.getConfig();
		Sequence subMembers = null;
		try {
			subMembers = GroupUtils.subColMembers(config.getSeries(),
					model.getColNamesBeforeCol(nextCol), this, ctx);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return (subMembers != null);
	}

	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * The result becomes the loaded flag: false when the member query fails or gives null, so
	 * setExpanded refuses to expand. Each child comes from config.getGroupTreeNode with this
	 * node's path values plus one next-column member, taken from position 1.
	 */
	private boolean loadSubNodes() {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
		GroupTreeModel model = (GroupTreeModel) root.getUserObject();
		String nextCol = model.getNextColName(colName);
		if (nextCol != null) {
			GroupModelConfig config = model.getConfig();
			Sequence subMembers = null;
			try {
				subMembers = GroupUtils.subColMembers(config.getSeries(),
						model.getColNamesBeforeCol(nextCol), this,
						new Context());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (subMembers == null) {
				return false;
			} else {
				for (int i = 1; i <= subMembers.length(); i++) {
					Vector sub = getAllColValues();
					sub.add(subMembers.get(i));
					GroupTreeNode subNode = config.getGroupTreeNode(nextCol,
							sub);
					add(subNode);
				}
				return true;
			}
		} else {
			// last leaf node of the columns
			if (groupList == null)
				getGroupList();
			return true;
		}
	}

	public void read(ObjectInput in) throws IOException, ClassNotFoundException {
		allowsChildren = in.readBoolean();
		children = (Vector) in.readObject();
		parent = (MutableTreeNode) in.readObject();
		userObject = in.readObject();
		in.readInt();
		expanded = in.readBoolean();
		colName = (String) in.readObject();
		value = in.readObject();
		loaded = in.readBoolean();
		groupList = (Sequence) in.readObject();
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		allowsChildren = in.readBoolean();
		children = (Vector) in.readObject();
		parent = (MutableTreeNode) in.readObject();
		userObject = in.readObject();
		in.readInt();
		expanded = in.readBoolean();
		colName = (String) in.readObject();
		value = in.readObject();
		loaded = in.readBoolean();
		groupList = (Sequence) in.readObject();
	}

	/**
	 * Clears expansion, load state and cached rows; attached children are left in place.
	 */
	public void resetFlag() {
		expanded = false;
		loaded = false;
		groupList = null;
	}

	/**
	 * Collapsing a node that was never loaded returns false and changes nothing; otherwise the
	 * model hears of the change after the flag is set.
	 */
	public boolean setExpanded(boolean expand) {
		if (expand && !loaded)
			loaded = loadSubNodes();
		if (!loaded)
			return false;
		expanded = expand;
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
		GroupTreeModel model = (GroupTreeModel) root.getUserObject();
		model.treeNodeExpandChange(this);
		return true;
	}

	/**
	 * Same as setExpanded but the model is not notified, for use while the model builds the tree.
	 */
	public boolean setExpanded4Init(boolean expand) {
		if (expand && !loaded)
			loaded = loadSubNodes();
		if (!loaded)
			return false;
		expanded = expand;
		return true;
	}

	/**
	 * Fields go out in a fixed order that read and readExternal take back in the same order, with
	 * a constant int that the readers discard. Only a group-node parent is written, so the model
	 * root stays out and a top-level node reads back without a parent.
	 */
	public void write(ObjectOutput out) throws IOException {
		out.writeBoolean(allowsChildren);
		out.writeObject(children);
		if (parent instanceof GroupTreeNode)
			out.writeObject(parent);
		else
			out.writeObject(null);
		out.writeObject(userObject);
		out.writeInt(1);
		out.writeBoolean(expanded);
		out.writeObject(colName);
		out.writeObject(value);
		out.writeBoolean(loaded);
		out.writeObject(groupList);
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeBoolean(allowsChildren);
		out.writeObject(children);
		if (parent instanceof GroupTreeNode)
			out.writeObject(parent);
		else
			out.writeObject(null);
		out.writeObject(userObject);
		out.writeInt(1);
		out.writeBoolean(expanded);
		out.writeObject(colName);
		out.writeObject(value);
		out.writeBoolean(loaded);
		out.writeObject(groupList);
	}
}
