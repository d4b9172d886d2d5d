/*
 * Builds the application tree: a root named after the app with role, user, data-source and spaces
 * nodes. refresh reloads every .dsm file in ROLE.APP.spaceFilesPath and passes the results to
 * refreshSpaces. refreshSpaces gives each space a parameter node (type 3) and a constant node
 * (type 4) with seven typed children. Selecting a node refreshes the right side and the button
 * states; getSpaces rebuilds the name-to-space map from the current nodes.
 */
package com.valtavan.ide.role.tree;

import com.valtavan.dm.Space;
import com.valtavan.ide.role.ButtonFactory;
import com.valtavan.ide.role.ROLE;
import com.valtavan.ide.role.resources.RmMsg;
import com.valtavan.util.SpaceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * 应用树：角色、用户、数据源和空间，空间下是它的参数和各类常量。
 * 选中节点时右边显示该节点的内容
 */
public class RmTree extends JTree {
	/**
	 * These labels come from the message resources once, when the class is loaded.
	 */
	public static final String NODE_ROLE = RmMsg.getMessage("rt_1");
	public static final String NODE_USER = RmMsg.getMessage("rt_2");
	public static final String NODE_DS = RmMsg.getMessage("rt_3");
	public static final String NODE_SPACES = RmMsg.getMessage("rt_4");

	public DefaultMutableTreeNode spaces; //空间节点

	private DefaultTreeModel model;

	public RmTree() {
		// The root's label is the name attribute of the application XML.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(ROLE.APP.appXml.getAttributeValue("name"));
		root.add(new DefaultMutableTreeNode(NODE_ROLE));
		root.add(new DefaultMutableTreeNode(NODE_USER));
		root.add(new DefaultMutableTreeNode(NODE_DS));
		spaces = new DefaultMutableTreeNode(NODE_SPACES);
		root.add(spaces);
		model = new DefaultTreeModel(root);
		setModel(model);
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		refresh();
		// Row 0 is the root. The listener is added only after this, so the selections made while
		// building do not trigger refreshRight.
		setSelectionRow(0);
		addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// Clearing the selection also fires this event; with nothing selected there is
				// nothing to show.
				if (getLastSelectedPathComponent() == null) return;
				ROLE.APP.refreshRight(null);
				ButtonFactory.refreshButStatus();
			}
		});
	}

	/**
	 * 重新读入应用的空间文件目录中的空间，仍选中原来所在的空间，它已不在时选中空间节点
	 */
	public void refresh() {
		Object sel = getLastSelectedPathComponent();
		// The selected space's name is remembered because rebuilding replaces the space nodes.
		String selName = sel instanceof SpaceTreeNode ? ((SpaceTreeNode) sel).spaceName : null;
		HashMap hm = new HashMap();
		File[] files = new File(ROLE.APP.spaceFilesPath).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			// Only .dsm files are read; the name without its 4-character suffix becomes the space
			// name, e.g. "sales.dsm" gives "sales".
			if (!name.endsWith(".dsm")) continue;
			try {
				// A file that fails to read is reported and skipped, and the other spaces still
				// load.
				hm.put(name.substring(0, name.length() - 4), SpaceUtil.readSpace(files[i].getPath()));
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, files[i].getPath() + "\n" + e, null, JOptionPane.ERROR_MESSAGE);
			}
		}
		refreshSpaces(hm);
		// A selection on the role, user or data-source node survives the rebuild; only a lost
		// selection is restored here.
		if (getLastSelectedPathComponent() == null) {
			DefaultMutableTreeNode node = spaces;
			for (int i = 0; i < spaces.getChildCount(); i++) {
				SpaceTreeNode sn = (SpaceTreeNode) spaces.getChildAt(i);
				// Falls back to the spaces node when no new node has the old name, or when no
				// space was selected.
				if (sn.spaceName.equals(selName)) node = sn;
			}
			setSelectionPath(new TreePath(node.getPath()));
		}
	}

	/**
	 * 用给定的空间重建空间节点
	 * @param hm HashMap 空间名到空间
	 */
	public void refreshSpaces(HashMap hm) {
		// All space nodes are recreated, so nodes held from before a rebuild no longer belong to
		// the tree.
		spaces.removeAllChildren();
		ArrayList names = new ArrayList(hm.keySet());
		Collections.sort(names);
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.get(i);
			Space space = (Space) hm.get(name);
			SpaceTreeNode sn = new SpaceTreeNode(name, 0, name, space);
			sn.add(new SpaceTreeNode(RmMsg.getMessage("rt_5"), 3, name, space));
			SpaceTreeNode consts = new SpaceTreeNode(RmMsg.getMessage("rt_6"), 4, name, space);
			// Constant child t takes label key rt_(7+t) and type types[t]; e.g. t=0 gives rt_7
			// with type 2, t=3 gives rt_10 with type 10.
			int[] types = { 2, 5, 6, 10, 7, 8, 9 };
			for (int t = 0; t < types.length; t++) {
				consts.add(new SpaceTreeNode(RmMsg.getMessage("rt_" + (7 + t)), types[t], name, space));
			}
			sn.add(consts);
			spaces.add(sn);
		}
		// Tells the view the subtree changed, then keeps the spaces node expanded.
		model.nodeStructureChanged(spaces);
		expandPath(new TreePath(spaces.getPath()));
	}

	/**
	 * 取树中的所有空间
	 * @return HashMap 空间名到空间
	 */
	public HashMap getSpaces() {
		// Keys are the node names, which come from map keys in refreshSpaces, so none repeat.
		HashMap hm = new HashMap();
		for (int i = 0; i < spaces.getChildCount(); i++) {
			SpaceTreeNode sn = (SpaceTreeNode) spaces.getChildAt(i);
			hm.put(sn.spaceName, sn.space);
		}
		return hm;
	}
}
