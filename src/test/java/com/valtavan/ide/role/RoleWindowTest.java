/*
 * Each test starts from a new application "sales" that newApp builds in a fresh temporary folder,
 * with one role added under the first tree node. ROLE.APP and ROLE.CURR hold the open application
 * statically, and close disposes them. Tests press buttons by calling ButtonFactory action
 * listeners with a null event on the event thread. They then read the written roles.dex back
 * through RoleRight.load, or check the data source model and files. Dialog.show is mocked to do
 * nothing, so any message box returns at once.
 */
package com.valtavan.ide.role;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendavik.common.TestWebApp;
import com.ixrotor.schedule.utils.TestWebRoot;
import com.valtavan.common.DBConfig;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Space;
import com.valtavan.ide.common.ConfigFile;
import com.valtavan.ide.common.DataSource;
import com.valtavan.ide.common.GV;
import com.valtavan.server.Role;
import com.valtavan.server.RoleRight;
import com.valtavan.util.SpaceUtil;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import mockit.Mock;
import mockit.MockUp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.Assume;
import org.junit.rules.TemporaryFolder;

/**
 * 角色管理窗口：新建应用(同时建立其中的多维分析窗口和空间管理器)，在角色节点下加一个角色并保存，
 * 再把应用上传到本机的RemoteDMServer；给空间中的常量勾上角色并保存；各应用有自己的数据源。要有图形环境，用xvfb-run运行；
 * 提示对话框的show不阻塞
 */
public class RoleWindowTest {
	/**
	 * A new folder for each test, deleted after it; the application and its files live here.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void newApp() throws Throwable {
		// If this skips the test, the @After method still runs, which is why close checks for
		// null.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// For the rest of the test every Dialog.show returns at once without showing anything.
		new MockUp<Dialog>() {
			@Mock
			void show() {
			}
		};
		// The root path is set before ROLE is created, so the application is made under the
		// temporary folder.
		ROLE.rootPath = tmp.getRoot().getPath();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Makes folder sales under the root; the tests later use sales/roles.dex,
				// sales/spaceFiles and sales/sales.rm there.
				new ROLE().newApp("sales", tmp.getRoot().getPath(), "Sales");
				// Child 0 of the root is selected, so iADD adds the role under it; the tests
				// expect its id to be role_1.
				select(0);
				ButtonFactory.getActionListener(ButtonFactory.iADD).actionPerformed(null);
			}
		});
	}

	@After
	public void close() {
		// The OLAP window is reached through APP and the window through CURR; either can be null.
		if (ROLE.APP != null) ROLE.APP.olap.dispose();
		if (ROLE.CURR != null) ROLE.CURR.dispose();
	}

	// selects the node at the given child indexes below the application root
	private static void select(int... path) {
		// Starts at the tree root and takes the child at each index in turn; for example select(3,
		// 0, 1, 1) walks four levels down. An index out of range throws.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) ROLE.APP.tree.getModel().getRoot();
		for (int i : path) node = (DefaultMutableTreeNode) node.getChildAt(i);
		ROLE.APP.tree.setSelectionPath(new TreePath(node.getPath()));
	}

	/**
	 * Saves the current application as the save button does, with a null event.
	 */
	private static void save() {
		ButtonFactory.getActionListener(ButtonFactory.iSAVE).actionPerformed(null);
	}

	/**
	 * Reads a roles file into a new RoleRight, as the application would load it.
	 */
	private RoleRight saved(String file) throws Exception {
		RoleRight back = new RoleRight();
		back.load(file);
		return back;
	}

	@Test
	public void addedRoleIsSavedAndUploaded() throws Throwable {
		// The server's remote spaceFiles folder is made before the upload runs.
		Path web = TestWebRoot.copyShipped(tmp.newFolder("web").toPath());
		Files.createDirectories(web.resolve("WEB-INF/remote/spaceFiles"));
		final TestWebApp server = new TestWebApp(web);
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					save();
					// Drops the last character of the server's base address before storing it as
					// the upload URL.
					String url = server.base.substring(0, server.base.length() - 1);
					// The URL goes into the application's "server" config element, which the
					// upload button reads.
					Utils.getChildElement(ROLE.CURR.confElement, "server").setAttribute("url", url);
					ButtonFactory.getActionListener(ButtonFactory.iUPLOAD_APP).actionPerformed(null);
				}
			});
			// The same single role must be in the local file and in the copy uploaded to the
			// server.
			String[] files = { new File(tmp.getRoot(), "sales/roles.dex").getPath(),
					web.resolve("WEB-INF/remote/roles.dex").toString() };
			for (String f : files) {
				ArrayList roles = saved(f).getRoles().getRoles();
				assertEquals(1, roles.size());
				assertEquals("role_1", ((Role) roles.get(0)).getRoleId());
			}
		} finally {
			server.close();
		}
	}

	// An integer constant of a space file gets the role ticked in the role panel.
	@Test
	public void spaceConstantRoleIsSaved() throws Throwable {
		// Constant rate = 7 with kind byte 3; the same kind, as short 3, finds its entry control
		// when the file is read back.
		ParamList pl = new ParamList();
		pl.add(new Param("rate", (byte) 3, Integer.valueOf(7)));
		// Written into sales/spaceFiles before the refresh, so the refresh lists it in the tree.
		SpaceUtil.serializeSe(new Space(pl, null, null), tmp.getRoot() + "/sales/spaceFiles/prices.dsm");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ButtonFactory.getActionListener(ButtonFactory.iREFRESH).actionPerformed(null);
				// The path 3, 0, 1, 1 reaches the constant's node; the first component of the role
				// panel holds the check boxes, and box 1 gives role_1 as read back.
				select(3, 0, 1, 1);
				JPanel boxes = (JPanel) ROLE.APP.rightPanel.rolePanel.getComponent(0);
				((JCheckBox) boxes.getComponent(1)).doClick();
				save();
			}
		});
		ArrayList roles = saved(tmp.getRoot() + "/sales/roles.dex").getFileControl("prices")
				.getEntryControl((short) 3, "rate").getRoles();
		assertEquals("[role_1]", roles.toString());
	}

	// Each application keeps its data sources in its own datasource.xml.
	@Test
	public void eachAppHasItsDataSources() throws Throwable {
		// An in-memory H2 source "db" is added to the global model and stored through the current
		// application's config file.
		DBConfig cfg = new DBConfig();
		cfg.setName("db");
		cfg.setDriver("org.h2.Driver");
		cfg.setUrl("jdbc:h2:mem:roleds");
		GV.dsModel.addElement(new DataSource(cfg));
		ConfigFile cf = ConfigFile.getConfigFile();
		cf.storeDataSources(GV.dsModel);
		cf.save();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The OLAP window is disposed before newApp or openApp replaces ROLE.APP.
				ROLE.APP.olap.dispose();
				ROLE.CURR.newApp("other", tmp.getRoot().getPath(), "Other");
			}
		});
		// The new application "other" starts without "db"; reopening sales.rm loads it again.
		assertFalse(GV.dsModel.existDSName("db"));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ROLE.APP.olap.dispose();
				ROLE.CURR.openApp(new File(tmp.getRoot(), "sales/sales.rm"));
			}
		});
		assertTrue(GV.dsModel.existDSName("db"));
	}

	// A spaces folder removed while the application is open is made again when it is saved.
	@Test
	public void spacesAreSavedWhenTheirFolderIsGone() throws Throwable {
		final File dir = new File(tmp.getRoot(), "sales/spaceFiles");
		SpaceUtil.serializeSe(new Space(new ParamList(), null, null), new File(dir, "prices.dsm").getPath());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ButtonFactory.getActionListener(ButtonFactory.iREFRESH).actionPerformed(null);
				// The file goes before the folder because File.delete cannot remove a non-empty
				// directory; the space stays open in the application after the refresh.
				new File(dir, "prices.dsm").delete();
				dir.delete();
				save();
			}
		});
		assertTrue(new File(dir, "prices.dsm").exists());
	}
}
