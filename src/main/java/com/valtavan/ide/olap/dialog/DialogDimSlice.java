/*
 * Shows one or more dimension trees as check-box trees and converts between a set of record
 * sequence numbers and per-node check states. A constructor registers each dimension with addDim,
 * and initStates then copies each one into a display tree that stops at the bottom level. Each
 * bottom node carries, as its user object, the HashSet of sequence numbers of the records beneath
 * it. Clicks and the select-all buttons set a node and all its descendants, then recompute its
 * ancestors as selected, unselected or partial. getSlice reads back the sorted union of the sets
 * in fully selected bottom nodes.
 */
package com.valtavan.ide.olap.dialog;

import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.olap.model.CubeTreeNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * 维切片：在维树上勾选参与分析的成员，从顶点起显示到底层为止。切片是维成员记录的序号
 * (在矩阵维序列中的位置，从1开始)，一个节点选中时它下面的各记录都在切片中
 */
public class DialogDimSlice extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Until initStates runs, this holds the default model that JTree creates.
	 */
	JTree tree = new JTree();
	private JButton jBOK = new JButton("确定(O)");
	private JButton jBCancel = new JButton("取消(C)");
	/**
	 * Becomes OK_OPTION only through the OK button; closing the window or pressing Cancel leaves
	 * CANCEL_OPTION.
	 */
	private int option = JOptionPane.CANCEL_OPTION;

	/** 各维显示的节点及其底层名，显示到底层的节点为可勾选的最下层 */
	private List dimNodes = new ArrayList();
	/**
	 * Parallel to dimNodes. Index i in both lists describes the same dimension, and it is also the
	 * index of that dimension's child under the display root.
	 */
	private List bottoms = new ArrayList();

	/**
	 * @param treeModel 各维的维树，根的子节点为维节点
	 * @param dimName 维名
	 * @param top 顶点的代码"层_序号"，"0_0"为整个维
	 * @param bottom 底层的层名
	 * @param slice 当前的切片，null时全部选中
	 */
	public DialogDimSlice(DefaultTreeModel treeModel, String dimName, String top, String bottom, Sequence slice) {
		this("设置维切片");
		// If no dimension has this name, nothing is added and the tree stays empty.
		CubeTreeNode dimNode = findDim(treeModel, dimName);
		if (dimNode != null) {
			addDim(findTop(dimNode, top), bottom);
		}
		HashSet selected = null;
		if (slice != null) {
			selected = new HashSet();
			// Sequence positions start at 1, so the loop runs from 1 to length inclusive.
			for (int i = 1; i <= slice.length(); i++) selected.add(slice.get(i));
		}
		// A null slice passes null, which initStates treats as every node selected.
		initStates(selected == null ? null : new HashSet[] {selected});
	}

	DialogDimSlice(String title) {
		super(GV.appFrame, title, true);
		// The root is hidden so that each dimension shows as a top-level node with its own handle.
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new SliceRenderer());
		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				// Clicks on empty space, or on a node that is not a CubeTreeNode, are ignored.
				if (path == null || !(path.getLastPathComponent() instanceof CubeTreeNode)) return;
				CubeTreeNode node = (CubeTreeNode) path.getLastPathComponent();
				// Any state other than SELECTED, including partial, becomes checked; a selected
				// node becomes unchecked.
				setChecked(node, node.getSelectedState() != CubeTreeNode.SELECTED);
				// States live in the nodes and the model is not notified, so an explicit repaint
				// is needed.
				tree.repaint();
			}
		});
		JPanel buttons = new JPanel();
		JButton all = new JButton("全选");
		all.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkAll(true);
			}
		});
		JButton none = new JButton("全不选");
		none.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkAll(false);
			}
		});
		jBOK.setMnemonic('O');
		jBOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				option = JOptionPane.OK_OPTION;
				dispose();
			}
		});
		jBCancel.setMnemonic('C');
		jBCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttons.add(all);
		buttons.add(none);
		buttons.add(jBOK);
		buttons.add(jBCancel);
		getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(400, 480);
		GM.setDialogDefaultButton(this, jBOK, jBCancel);
	}

	/**
	 * Only the direct children of the root are searched, by exact column name, and each child is
	 * cast to CubeTreeNode.
	 */
	static CubeTreeNode findDim(DefaultTreeModel treeModel, String dimName) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
		for (int i = 0; i < root.getChildCount(); i++) {
			CubeTreeNode n = (CubeTreeNode) root.getChildAt(i);
			if (n.getColName().equals(dimName)) return n;
		}
		return null;
	}

	// 顶点代码"层_序号"对应的节点，找不到或为"0_0"时为维节点本身
	private static CubeTreeNode findTop(CubeTreeNode dimNode, String top) {
		// A null top is read as "0_0", meaning the whole dimension. For example, "2_5" gives level
		// 2 and seq 5: the first node at hierarchy level 2 with record seq 5, in breadth-first
		// order.
		String[] ls = top == null ? new String[] {"0", "0"} : top.split("_");
		int level = Integer.parseInt(ls[0]), seq = Integer.parseInt(ls[1]);
		if (level == 0) return dimNode;
		Enumeration e = dimNode.breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			CubeTreeNode n = (CubeTreeNode) e.nextElement();
			if (n.getCubeTreeRecord() != null && n.getHierarchyLevel() == level
					&& n.getCubeTreeRecord().getSeq() == seq) return n;
		}
		// If no node matches, the whole dimension is shown.
		return dimNode;
	}

	/**
	 * 把一个维(或它的顶点)的显示树加到对话框中
	 * @param bottom 显示到的层名，null时显示到最下层
	 */
	void addDim(CubeTreeNode node, String bottom) {
		dimNodes.add(node);
		bottoms.add(bottom);
	}

	/**
	 * 建立显示的树并按切片设置选中状态
	 * @param selected 各维选中的记录序号，为null或其中的一项为null时该维全部选中
	 */
	void initStates(HashSet[] selected) {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		// selected[i] pairs with the i-th added dimension, so a non-null array needs at least as
		// many entries as there are dimensions.
		for (int i = 0; i < dimNodes.size(); i++) {
			CubeTreeNode dim = (CubeTreeNode) dimNodes.get(i);
			HashSet sel = selected == null ? null : selected[i];
			root.add(copyNode(dim, (String) bottoms.get(i), sel));
		}
		tree.setModel(new DefaultTreeModel(root));
		// Only the dimension nodes are expanded, so each shows its first level of members.
		for (int i = 0; i < root.getChildCount(); i++) {
			tree.expandPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(i)).getPath()));
		}
	}

	// 显示用的节点：拷贝维树的节点到底层为止，底层节点带着它下面各记录的序号
	private CubeTreeNode copyNode(CubeTreeNode src, String bottom, HashSet selected) {
		// The copy shares the record but has its own state, so checking nodes here never changes
		// the source tree.
		CubeTreeNode n = new CubeTreeNode(src.getColName(), src.getCubeTreeRecord());
		// A node without a record is never treated as the bottom.
		boolean isBottom = src.getCubeTreeRecord() != null && bottom != null
				&& bottom.equals(src.getHierarchyName());
		// Nodes at the bottom level, and real leaves above it, become checkable leaves. Levels
		// below the bottom are not copied; their records are folded into the leaf's set.
		if (isBottom || src.getChildCount() == 0) {
			HashSet seqs = new HashSet();
			collectSeqs(src, seqs);
			n.setUserObject(seqs);
			// Example: seqs {3,4} with selected {4,9} gives checked, because one shared number is
			// enough and the loop stops at the first hit.
			boolean checked = selected == null;
			for (java.util.Iterator it = seqs.iterator(); !checked && it.hasNext();) {
				checked = selected.contains(it.next());
			}
			n.setSelectedState(checked ? CubeTreeNode.SELECTED : CubeTreeNode.NOT_SELECTED);
			return n;
		}
		for (int i = 0; i < src.getChildCount(); i++) {
			n.add(copyNode((CubeTreeNode) src.getChildAt(i), bottom, selected));
		}
		// Children are copied first, so the parent's state is derived from their final states.
		refreshState(n);
		return n;
	}

	// 节点下面各叶子记录在矩阵维序列中的序号
	private static void collectSeqs(CubeTreeNode node, HashSet seqs) {
		// Leaves without a record contribute nothing, so a bottom node can carry an empty set.
		if (node.getChildCount() == 0) {
			// This uses the position in the matrix dimension sequence, which is not the getSeq
			// value that findTop matches.
			if (node.getCubeTreeRecord() != null) seqs.add(new Integer(node.getCubeTreeRecord().getSeqInMtx()));
			return;
		}
		for (int i = 0; i < node.getChildCount(); i++) collectSeqs((CubeTreeNode) node.getChildAt(i), seqs);
	}

	// 上层节点的状态：全部选中为选中，全不选为不选，否则为部分选中
	private static void refreshState(CubeTreeNode n) {
		// Example: children SELECTED and DONT_CARE give any=true and all=false, so the node
		// becomes DONT_CARE. A node with no children counts as SELECTED.
		boolean any = false, all = true;
		for (int i = 0; i < n.getChildCount(); i++) {
			byte s = ((CubeTreeNode) n.getChildAt(i)).getSelectedState();
			any |= s != CubeTreeNode.NOT_SELECTED;
			all &= s == CubeTreeNode.SELECTED;
		}
		n.setSelectedState(all ? CubeTreeNode.SELECTED : (any ? CubeTreeNode.DONT_CARE : CubeTreeNode.NOT_SELECTED));
	}

	private void setChecked(CubeTreeNode node, boolean checked) {
		setSubState(node, checked ? CubeTreeNode.SELECTED : CubeTreeNode.NOT_SELECTED);
		// Walks up only while the parent is a CubeTreeNode, and stops at the plain display root.
		for (Object p = node.getParent(); p instanceof CubeTreeNode; p = ((CubeTreeNode) p).getParent()) {
			refreshState((CubeTreeNode) p);
		}
	}

	private static void setSubState(CubeTreeNode node, byte state) {
		node.setSelectedState(state);
		for (int i = 0; i < node.getChildCount(); i++) setSubState((CubeTreeNode) node.getChildAt(i), state);
	}

	private void checkAll(boolean checked) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		for (int i = 0; i < root.getChildCount(); i++) setChecked((CubeTreeNode) root.getChildAt(i), checked);
		tree.repaint();
	}

	/**
	 * 第i个维选中的记录序号，按从小到大排列
	 */
	Sequence getSlice(int i) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		// The TreeSet sorts the numbers and removes duplicates when the sets of bottom nodes
		// overlap.
		java.util.TreeSet seqs = new java.util.TreeSet();
		collectChecked((CubeTreeNode) root.getChildAt(i), seqs);
		Sequence s = new Sequence();
		for (java.util.Iterator it = seqs.iterator(); it.hasNext();) s.add(it.next());
		return s;
	}

	/**
	 * 第i个维是否全部选中
	 */
	boolean isAllChecked(int i) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		// This is true only when every bottom node under the dimension is selected, because
		// refreshState marks a parent SELECTED only in that case.
		return ((CubeTreeNode) root.getChildAt(i)).getSelectedState() == CubeTreeNode.SELECTED;
	}

	int getDimCount() {
		return dimNodes.size();
	}

	String getDimName(int i) {
		return ((CubeTreeNode) dimNodes.get(i)).getColName();
	}

	private static void collectChecked(CubeTreeNode node, java.util.Set seqs) {
		// Only bottom nodes carry a HashSet. Partial or unselected bottoms add nothing, and the
		// states of ancestors are not consulted.
		if (node.getUserObject() instanceof HashSet) {
			if (node.getSelectedState() == CubeTreeNode.SELECTED) seqs.addAll((HashSet) node.getUserObject());
			return;
		}
		for (int i = 0; i < node.getChildCount(); i++) collectChecked((CubeTreeNode) node.getChildAt(i), seqs);
	}

	/**
	 * 选中的记录序号
	 */
	public Sequence getSlice() {
		// This dialog holds a single dimension, at index 0.
		return getSlice(0);
	}

	public int getOption() {
		return option;
	}

	/**
	 * 节点前显示选中标记，部分选中的标记为灰色
	 */
	static class SliceRenderer implements TreeCellRenderer {
		private JCheckBox check = new JCheckBox();
		private DefaultTreeCellRenderer plain = new DefaultTreeCellRenderer();

		SliceRenderer() {
			// Transparent so that the tree's background and selection colours show through.
			check.setOpaque(false);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			if (!(value instanceof CubeTreeNode)) {
				return plain.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			}
			CubeTreeNode n = (CubeTreeNode) value;
			check.setText(n.toString());
			// A partial node draws as checked but disabled, so it looks grey.
			check.setSelected(n.getSelectedState() != CubeTreeNode.NOT_SELECTED);
			check.setEnabled(n.getSelectedState() != CubeTreeNode.DONT_CARE);
			return check;
		}
	}
}
