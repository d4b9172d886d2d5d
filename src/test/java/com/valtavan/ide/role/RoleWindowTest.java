package com.valtavan.ide.role;

import static org.junit.Assert.assertEquals;

import com.valtavan.server.Role;
import com.valtavan.server.RoleRight;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 角色管理窗口：新建应用(同时建立其中的多维分析窗口和空间管理器)，在角色节点下加一个角色并保存，
 * 角色文件读回后有这个角色。要有图形环境，用xvfb-run运行
 */
public class RoleWindowTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void newAppAddsRoleAndSaves() throws Throwable {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ROLE.rootPath = tmp.getRoot().getPath();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				new ROLE().newApp("sales", tmp.getRoot().getPath(), "Sales");
				RmApp app = ROLE.APP;
				DefaultMutableTreeNode root = (DefaultMutableTreeNode) app.tree.getModel().getRoot();
				app.tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(0)).getPath()));
				ButtonFactory.getActionListener(ButtonFactory.iADD).actionPerformed(null);
				ButtonFactory.getActionListener(ButtonFactory.iSAVE).actionPerformed(null);
			}
		});
		try {
			RoleRight back = new RoleRight();
			back.load(new File(tmp.getRoot(), "sales/roles.dex").getPath());
			ArrayList roles = back.getRoles().getRoles();
			assertEquals(1, roles.size());
			assertEquals("role_1", ((Role) roles.get(0)).getRoleId());
		} finally {
			ROLE.APP.olap.dispose();
			ROLE.CURR.dispose();
		}
	}
}
