package com.valtavan.ide.role;

import static org.junit.Assert.assertEquals;

import com.fendavik.common.TestWebApp;
import com.ixrotor.schedule.utils.TestWebRoot;
import com.valtavan.server.Role;
import com.valtavan.server.RoleRight;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import mockit.Mock;
import mockit.MockUp;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 角色管理窗口：新建应用(同时建立其中的多维分析窗口和空间管理器)，在角色节点下加一个角色并保存，
 * 角色文件读回后有这个角色；再把应用上传到本机的RemoteDMServer。要有图形环境，用xvfb-run运行；
 * 提示对话框的show不阻塞
 */
public class RoleWindowTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void newAppAddsRoleAndSaves() throws Throwable {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		new MockUp<Dialog>() {
			@Mock
			void show() {
			}
		};
		ROLE.rootPath = tmp.getRoot().getPath();
		Path web = TestWebRoot.copyShipped(tmp.newFolder("web").toPath());
		Files.createDirectories(web.resolve("WEB-INF/remote/spaceFiles"));
		final TestWebApp server = new TestWebApp(web);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				new ROLE().newApp("sales", tmp.getRoot().getPath(), "Sales");
				RmApp app = ROLE.APP;
				DefaultMutableTreeNode root = (DefaultMutableTreeNode) app.tree.getModel().getRoot();
				app.tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(0)).getPath()));
				ButtonFactory.getActionListener(ButtonFactory.iADD).actionPerformed(null);
				ButtonFactory.getActionListener(ButtonFactory.iSAVE).actionPerformed(null);
				String url = server.base.substring(0, server.base.length() - 1);
				Utils.getChildElement(ROLE.CURR.confElement, "server").setAttribute("url", url);
				ButtonFactory.getActionListener(ButtonFactory.iUPLOAD_APP).actionPerformed(null);
			}
		});
		try {
			String[] saved = { new File(tmp.getRoot(), "sales/roles.dex").getPath(),
					web.resolve("WEB-INF/remote/roles.dex").toString() };
			for (String f : saved) {
				RoleRight back = new RoleRight();
				back.load(f);
				ArrayList roles = back.getRoles().getRoles();
				assertEquals(1, roles.size());
				assertEquals("role_1", ((Role) roles.get(0)).getRoleId());
			}
		} finally {
			server.close();
			ROLE.APP.olap.dispose();
			ROLE.CURR.dispose();
		}
	}
}
