/*
 * Tabs for the group analysis window: a list of the environment's data sources and a tree of
 * loaded spaces. Each space read from a file is added both to a SpaceManager and as a node under
 * the tree's root, named by its file name, with one child node per parameter. Loading, closing and
 * reloading keep the manager and the tree in step, and refreshDataSource points the list at the
 * current GV.dsModel.
 */
package com.valtavan.ide.prompt;

import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Space;
import com.valtavan.dm.SpaceManager;
import com.valtavan.ide.common.DataSourceList;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.ParamTreeNode;
import com.valtavan.ide.common.control.ParamTreeRender;
import com.valtavan.util.SpaceUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * 分组分析主窗口左边的页签：数据源页列出环境中的数据源，空间页列出载入的语义空间和其中的参数。
 * 空间中的常量可作为分组的源数据，见GMPMT.getPSeries
 */
public class JTabbedAddOns4PMT extends JTabbedPane {
	private static final long serialVersionUID = 1L;

	private DataSourceList dsList = new DataSourceList(GV.dsModel);
	private SpaceManager spaceManager = new SpaceManager();
	private ParamTreeNode rootNode = new ParamTreeNode("空间", ParamTreeNode.TYPE_GROUP);
	private DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
	private JTree tree = new JTree(treeModel);

	public JTabbedAddOns4PMT() {
		addTab("数据源", new JScrollPane(dsList));
		tree.setCellRenderer(new ParamTreeRender());
		JPanel spacePanel = new JPanel(new BorderLayout());
		JButton load = new JButton("载入空间...");
		load.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File f = GM.dialogSelectFile("dsm");
				if (f != null) openSpace(f.getAbsolutePath());
			}
		});
		spacePanel.add(load, BorderLayout.NORTH);
		spacePanel.add(new JScrollPane(tree), BorderLayout.CENTER);
		addTab("空间", spacePanel);
		setMinimumSize(new Dimension(0, 0));
	}

	public SpaceManager getSpaceManager() {
		return spaceManager;
	}

	/**
	 * 载入空间文件；已载入的不再载入
	 */
	public void openSpace(String fileName) {
		// Spaces are keyed by their file name in the tree, so the same name is never loaded twice.
		if (findNode(fileName) != null) return;
		try {
			Space space = SpaceUtil.readSpace(fileName);
			spaceManager.add(space);
			// The manager is filled before the tree, and a read failure adds to neither.
			rootNode.add(spaceNode(fileName, space));
			treeModel.nodeStructureChanged(rootNode);
			GV.appMenu.refreshRecentSpace(fileName);
			// Index 1 is the space tab, so loading a space brings its tree into view.
			setSelectedIndex(1);
		} catch (Throwable x) {
			GM.showException(x);
		}
	}

	private ParamTreeNode spaceNode(String fileName, Space space) {
		ParamTreeNode node = new ParamTreeNode(fileName, space, ParamTreeNode.TYPE_GROUP);
		ParamList pl = space.getParamList();
		// A space without a parameter list gets a node with no children.
		for (int i = 0; pl != null && i < pl.count(); i++) {
			Param p = pl.get(i);
			node.add(new ParamTreeNode(p.getName(), p));
		}
		return node;
	}

	private ParamTreeNode findNode(String fileName) {
		for (int i = 0; i < rootNode.getChildCount(); i++) {
			ParamTreeNode node = (ParamTreeNode) rootNode.getChildAt(i);
			if (node.getName().equals(fileName)) return node;
		}
		return null;
	}

	/**
	 * 关闭空间树中选中的空间
	 */
	public void closeSpace() {
		TreePath tp = tree.getSelectionPath();
		// Index 1 of the path is the space node under the root, so selecting a parameter closes
		// the space that holds it; selecting the root yields the root itself, whose value is no
		// Space, and the prompt is shown.
		ParamTreeNode node = tp == null ? null : (ParamTreeNode) tp.getPathComponent(Math.min(1, tp.getPathCount() - 1));
		if (node == null || !(node.getValue() instanceof Space)) {
			JOptionPane.showMessageDialog(GV.appFrame, "请选择要关闭的空间。");
			return;
		}
		spaceManager.remove((Space) node.getValue());
		rootNode.remove(node);
		treeModel.nodeStructureChanged(rootNode);
	}

	/**
	 * 数据源增删或连接后刷新列表
	 */
	public void refreshDataSource() {
		// The model is set again in case GV.dsModel has been replaced since the list was built.
		dsList.setModel(GV.dsModel);
		dsList.repaint();
	}

	/**
	 * 从文件重新载入各空间，文件在空间管理器中修改过时用
	 */
	public void refreshSpaces() {
		// File names are copied before the nodes holding them are removed.
		String[] files = new String[rootNode.getChildCount()];
		for (int i = 0; i < files.length; i++) {
			files[i] = ((ParamTreeNode) rootNode.getChildAt(i)).getName();
		}
		spaceManager.clear();
		rootNode.removeAllChildren();
		for (int i = 0; i < files.length; i++) {
			try {
				// A file that fails to reload is reported and dropped from both the manager and
				// the tree, while the rest are still loaded.
				Space space = SpaceUtil.readSpace(files[i]);
				spaceManager.add(space);
				rootNode.add(spaceNode(files[i], space));
			} catch (Throwable x) {
				GM.showException(x);
			}
		}
		treeModel.nodeStructureChanged(rootNode);
	}
}
