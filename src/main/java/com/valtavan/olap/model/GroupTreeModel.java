/*
 * Builds a Swing tree of group values from a grouped table and turns its expand state into row
 * counts and positions. setGroupModelConfig must run first: it stores the config and adds one
 * top-level node per distinct value of the first group column. It then resets nodes whose children
 * break the column order and expands the node paths the config lists. The root node's user object
 * is the model itself, which is how every GroupTreeNode reaches its columns and config. The span
 * methods then count rows: each node takes its function rows first, then its children and, on the
 * last column, its data rows.
 */
package com.valtavan.olap.model;

import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public abstract class GroupTreeModel extends DefaultTreeModel {
	private GroupModelConfig config;
	private Sequence sequence;

	public GroupTreeModel(DefaultMutableTreeNode node) {
		super(node);
		node.setUserObject(this);
	}

	//树中的列名数组
	public String[] getColNames() {
		return config.getGroupColumns();
	}

	//该列及其之前的所有列名
	public String[] getColNamesBeforeCol(String colName) {
		String[] colNames = getColNames();
		int index = StringUtils.indexOf(colNames, colName);
		String[] befCols = new String[index + 1];
		for (int i = 0; i <= index; i++) {
			befCols[i] = colNames[i];

		}
		return befCols;
	}

	public GroupModelConfig getConfig() {
		return config;
	}

	/**
	 * Null marks colName as the last group column, where an expanded node shows data rows instead
	 * of child nodes.
	 */
	public String getNextColName(String colName) {
		int index = StringUtils.indexOf(getColNames(), colName);
		if (index == getColNames().length - 1)
			return null;
		return getColNames()[index + 1];
	}

	/**
	 * Result is 1-based: the spans of earlier siblings, plus the parent's function rows when the
	 * parent is a group node, plus the parent's own start found recursively. With 2 functions, a
	 * top-level node after two collapsed siblings starts at 2+2+1 = 5, and its first child starts
	 * at 0+2+(5-1)+1 = 7, right after the parent's rows 5 and 6.
	 */
	public int getNodeBegin(GroupTreeNode node) {
		TreeNode parentNode = node.getParent();
		int id = parentNode.getIndex(node);
		int begin = 0;
		for (int i = id - 1; i >= 0; i--) {
			GroupTreeNode tmp = (GroupTreeNode) (parentNode.getChildAt(i));
			begin += getNodeSpan(tmp);
		}
		if (parentNode instanceof GroupTreeNode)
			begin += getNodeFunctionsSpan();
		if (parentNode != node.getRoot())
			begin += (getNodeBegin((GroupTreeNode) parentNode)) - 1;
		return begin + 1;
	}

	private int getExpandedSpan(GroupTreeNode node) {
		int totalRows = 0;
		for (int i = 0; i < node.getChildCount(); i++)
			totalRows += getNodeSpan((GroupTreeNode) node.getChildAt(i));
		if (node.dispGroupList())
			totalRows += node.getGroupListLength();
		return totalRows + getNodeFunctionsSpan();
	}

	//有些情况下没有定义任何函数也显示一行分组值
	public int getNodeFunctionsSpan() {
		return config.getFunctionsCount() == 0 ? 1 : config.getFunctionsCount();
	}

	/**
	 * A collapsed node shows only its function rows, whatever it has loaded underneath.
	 */
	public int getNodeSpan(GroupTreeNode node) {
		if (!node.isExpanded()) {
			return getNodeFunctionsSpan();
		}
		return getExpandedSpan(node);
	}

	public int getRowCount() {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
		int totalRows = 0;
		for (int i = 0; i < root.getChildCount(); i++) {
			int tmpRows = getNodeSpan((GroupTreeNode) root.getChildAt(i));
			totalRows += tmpRows;
		}
		// The root adds its own function rows, zero when no function is defined, unlike nodes,
		// which always take at least one row.
		totalRows += config.getFunctionsCount();
		return totalRows;
	}

	/**
	 * A node's key is its path values with its column name appended, e.g. [A, B, col2]. A matching
	 * entry is removed and the method returns at once, so the iterator is not advanced after the
	 * removal. Only children of a matched node are searched, so a listed path whose ancestors are
	 * not listed stays collapsed.
	 */
	private void initExpandedNodes(GroupTreeNode node, HashSet expandNodes) {
		Vector values = node.getAllColValues();
		values.add(node.getColName());
		Iterator iter = expandNodes.iterator();
		while (iter.hasNext()) {
			Vector v = (Vector) iter.next();
			if (v.equals(values)) {
				node.setExpanded4Init(true);
				expandNodes.remove(v);
				for (int i = 0; i < node.getChildCount(); i++) {
					GroupTreeNode subNode = (GroupTreeNode) node
							.getChildAt(i);
					initExpandedNodes(subNode, expandNodes);
				}
				return;
			}
		}

	}

	/**
	 * Compares only the first two children's values as strings. When their order disagrees with
	 * the sign of the sort value for their column, all children are reversed: positive means
	 * ascending, negative descending, and the last matching entry wins. Each child is then sorted
	 * the same way.
	 */
	private void sortNodes(GroupModelConfig config, GroupTreeNode node) {
		if (node.getChildCount() == 0)
			return;
		GroupTreeNode node0 = (GroupTreeNode) node.getChildAt(0);
		if (node.getChildCount() > 1) {
			String field = node0.getColName();
			GroupTreeNode node1 = (GroupTreeNode) node.getChildAt(1);
			int sortValue = 0;
			if (config.getSortColumns() != null) {
				for (int i = 0; i < config.getSortColumns().length; i++) {
					if (field.equals(config.getSortColumns()[i]))
						sortValue = config.getSortValues()[i];
				}
			}
			if ((sortValue != 0)
					&& (((node0.getValue().toString().compareTo(node1.getValue().toString()) > 0)
							&& (sortValue > 0) || (node0.getValue().toString()
							.compareTo(node1.getValue().toString()) < 0)
							&& (sortValue < 0)))) {
				GroupTreeNode[] reversed = new GroupTreeNode[node
						.getChildCount()];
				for (int i = 0; i < node.getChildCount(); i++) {
					reversed[node.getChildCount() - i - 1] = (GroupTreeNode) node
							.getChildAt(i);
				}
				node.removeAllChildren();
				for (int i = 0; i < reversed.length; i++) {
					node.add(reversed[i]);
				}
			}
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			sortNodes(config, (GroupTreeNode) node.getChildAt(i));
		}
	}

	//检查所有节点的子节点,如果子节点列不是父节点列的下一个列,则重置节点
	private boolean checkChildAndReset(GroupTreeNode parent, GroupTreeNode son) {
		int pId = StringUtils.indexOf(getColNames(), parent.getColName());
		int sId = StringUtils.indexOf(getColNames(), son.getColName());
		if (sId == pId + 1)
			return false;
		// Dropping the children and clearing the flags makes the parent load next-column children
		// again on its next expansion.
		parent.removeAllChildren();
		parent.resetFlag();
		return true;
	}

	/**
	 * Walks down while children follow the column order; once a parent is reset its child count is
	 * zero, so its loop ends.
	 */
	private void checkNodeChildren(GroupTreeNode node) {
		if (node.getChildCount() > 0) {
			for (int i = 0; i < node.getChildCount(); i++) {
				GroupTreeNode subNode = (GroupTreeNode) node.getChildAt(i);
				if (!checkChildAndReset(node, subNode))
					checkNodeChildren(subNode);
			}
		} else {
			// A childless node above the last column is reset so it loads its children on first
			// expansion.
			if (getNextColName(node.getColName()) != null)
				node.resetFlag();
		}
	}


	public void setGroupModelConfig(GroupModelConfig config) throws Exception {
		// Stored before the early returns, so getConfig works even when the config yields an empty
		// tree.
		this.config = config;
		//create structure  
		Sequence table = config.getSeries();

		//配置为空时直接返回，不抛异常；
		if (config.getGroupColumns() == null
				|| config.getGroupColumns().length == 0)
			return;
		if (table == null || table.length() == 0)
			return;

		//获得子节点的值(col1的不同值)
		Sequence members = GroupUtils.subColMembers(table,
				new String[] { this.getColNames()[0] }, null, new Context());
		if (members == null)
			return;
		//根据配置产生正确的子节点
		Vector values = new Vector();
		for (int i = 1; i <= members.length(); i++) {
			values.clear();
			values.add(members.get(i));
			GroupTreeNode subNode = config
					.getGroupTreeNode(getColNames()[0], values);
			checkNodeChildren(subNode);
			((DefaultMutableTreeNode) getRoot()).add(subNode);
		}
		// Expansion waits until all top-level nodes are attached, because loading sub-nodes
		// reaches the model through getRoot.
		HashSet expandNodes = config.getExpendGroupNodes();
		if (expandNodes != null && expandNodes.size() > 0) {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
			for (int i = 0; i < root.getChildCount(); i++) {
				GroupTreeNode subNode = (GroupTreeNode) root.getChildAt(i);
				initExpandedNodes(subNode, expandNodes);
			}
		}

	}

	public abstract void treeNodeExpandChange(GroupTreeNode node);
}
