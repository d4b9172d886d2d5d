/*
 * JUnit tests that drive the OLAP frame through the Swing event thread and check what it shows and
 * keeps. A JMockit MockUp of GM answers every file dialog with a file chosen by the test and
 * records each exception shown, in order, in shown. Each test points the user configuration at its
 * own temporary folder, builds or starts the frame, then runs commands with invokeAndWait. Each
 * test that builds or starts a frame disposes it in finally, except exitKeepsTheRecentSpaces.
 */
package com.valtavan.ide.olap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valtavan.ide.common.ConfigFile;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.dm.Space;
import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.CubeModelTest;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.SpaceUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import mockit.Invocation;
import mockit.Mock;
import mockit.MockUp;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 多维分析窗口：对矩阵组的分析定义打开分析页，显示授权的拒绝，关闭后换回分析菜单；
 * 分析存为.maj文件后再打开，再次拒绝；单独启动时打开命令行给出的.maj。要有图形环境，用xvfb-run运行。
 * 没有授权，分析页不计算数值矩阵
 */
public class OlapWindowTest {
	/**
	 * Gives each test a fresh folder for userconfig.xml, the .maj analyses, the .dsm space and the
	 * matrix root path.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One-element arrays let the anonymous Runnables set the frame and sheet on the event thread;
	 * invokeAndWait returns only after run ends, so the test thread then reads the value.
	 */
	private final OLAP[] frame = new OLAP[1];
	private final SheetCube[] sheet = new SheetCube[1];
	/**
	 * Messages passed to the mocked GM.showException, in the order shown; assertRefused checks
	 * their count and text.
	 */
	private final List<String> shown = new ArrayList<String>();

	// the OLAP frame with a cube sheet over the CubeModelTest matrix group; errors shown are kept
	private BaseConfig open(final File maj) throws Throwable {
		// Mocks go in before the frame exists, so the refusal raised while the sheet opens is
		// recorded.
		catchShown(maj);
		final BaseConfig config = CubeModelTest.config(tmp.getRoot().getPath());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame[0] = new OLAP(null, null);
				frame[0].setVisible(true);
				// The cast fails with ClassCastException if openSheetCube returns another kind of
				// sheet.
				sheet[0] = (SheetCube) frame[0].openSheetCube(config);
			}
		});
		return config;
	}

	private void catchShown(final File maj) {
		// With no display the test is skipped, not failed.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		new MockUp<GM>() {
			@Mock
			File dialogSelectFile(String exts, String dir, String title, String defaultName) {
				// The same file for every call, whatever the extensions, folder or title;
				// open(null) makes every file dialog return null.
				return maj;
			}

			@Mock
			void showException(Object e) {
				// The argument is cast to Throwable and only its message is kept.
				shown.add(((Throwable) e).getMessage());
			}
		};
		// Keeps the configuration read and written by the frame inside the test's folder.
		ConfigFile.setFileName(new File(tmp.getRoot(), "userconfig.xml").getPath());
	}

	@Test
	public void startOpensTheNamedAnalysis() throws Throwable {
		File maj = new File(tmp.getRoot(), "a.maj");
		// Called here rather than through open, because main builds the frame itself.
		catchShown(maj);
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(maj));
		CubeModelTest.config(tmp.getRoot().getPath()).write(out);
		out.close();
		// A static setting with a trailing slash, so it stays set for the rest of the run.
		BaseConfig.setMTX_ROOT_PATH(tmp.getRoot() + "/");
		OLAP.main(new String[] { maj.getPath() });
		// main leaves its frame in GV.appFrame.
		frame[0] = (OLAP) GV.appFrame;
		try {
			assertTrue(frame[0].isVisible());
			// The sheet is registered under the file's absolute path.
			assertTrue(frame[0].getSheet(maj.getAbsolutePath()) instanceof SheetCube);
			// One refusal, for the one analysis opened.
			assertRefused(1);
		} finally {
			frame[0].dispose();
		}
	}

	private void assertRefused(int times) {
		assertEquals(times, shown.size());
		for (String msg : shown) {
			// startsWith, so the refusal may carry more text after the license message.
			assertTrue(msg, msg.startsWith(EngineMessage.get().getMessage("license.fpNotSupport")));
		}
	}

	@Test
	public void savedCubeReopens() throws Throwable {
		final File maj = new File(tmp.getRoot(), "cube.maj");
		// A no-op show makes any modal dialog return at once instead of blocking the event thread.
		new MockUp<Dialog>() {
			@Mock
			void show() {
			}
		};
		open(maj);
		final SheetCube[] back = new SheetCube[1];
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						// The save goes to maj, since the mocked file dialog returns it.
						sheet[0].executeCmd(MenuCube.iSAVE);
					} catch (Exception e) {
						// Wrapped because run cannot throw checked exceptions; invokeAndWait
						// rethrows it wrapped, which fails the test.
						throw new RuntimeException(e);
					}
					frame[0].closeSheet(sheet[0]);
					BaseConfig.setMTX_ROOT_PATH(tmp.getRoot() + "/");
					back[0] = (SheetCube) frame[0].openSheetFile(maj.getPath());
				}
			});
			assertEquals(maj.getAbsolutePath(), back[0].getTitle());
			assertEquals("sales.mtxg", back[0].getConfig().getMtxFile());
			// The analyze index of the first dimension must come back as 1 after the write and
			// read.
			assertEquals(1, back[0].getConfig().getDimensionDefine()[0].getVAnalyzeIndex());
			// Two refusals: one when the analysis first opens, one when it is read back from the
			// file.
			assertRefused(2);
		} finally {
			frame[0].dispose();
		}
	}

	@Test
	public void cubeSheetShowsTheRefusal() throws Throwable {
		open(null);
		try {
			assertTrue(frame[0].getJMenuBar() instanceof MenuCube);
			assertRefused(1);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// Marked unchanged so the close has no unsaved edits to deal with.
					sheet[0].setChanged(false);
					frame[0].closeSheet(sheet[0]);
				}
			});
			// Both checks together require a MenuAnalyze that is not also a MenuCube.
			assertTrue(frame[0].getJMenuBar() instanceof MenuAnalyze && !(frame[0].getJMenuBar() instanceof MenuCube));
		} finally {
			frame[0].dispose();
		}
	}

	// runs a command of the frame's menus on the event thread, as a menu item does
	private static void command(final short cmd) throws Throwable {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					GMOLAP.executeCmd(cmd);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * Unlike open, the frame is built but not made visible and no sheet is opened.
	 */
	private OLAP frame(File selected) throws Throwable {
		catchShown(selected);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame[0] = new OLAP(null, null);
			}
		});
		return frame[0];
	}

	private File space() throws Exception {
		File dsm = new File(tmp.getRoot(), "s.dsm");
		// An empty Space serialized to s.dsm, the file the mocked dialog returns.
		SpaceUtil.serializeSe(new Space(), dsm.getPath());
		return dsm;
	}

	// Environment > Open space, twice: the space is loaded once and Recent spaces lists it
	@Test
	public void openedSpaceIsListedInRecentSpaces() throws Throwable {
		File dsm = space();
		MenuAnalyze menu = (MenuAnalyze) frame(dsm).getJMenuBar();
		try {
			// GVOLAP.spaces is static, so the count is taken as a baseline rather than assumed
			// empty.
			int loaded = GVOLAP.spaces.size();
			command(GCOLAP.iSPACE_LOCAL);
			// The second open names the same file; the size and menu checks below expect no
			// duplicate.
			command(GCOLAP.iSPACE_LOCAL);
			assertEquals(loaded + 1, GVOLAP.spaces.size());
			assertEquals(1, menu.getRecentSpaces().getItemCount());
			assertEquals(dsm.getAbsolutePath(), menu.getRecentSpaces().getItem(0).getText());
		} finally {
			frame[0].dispose();
		}
	}

	// File > Exit keeps the recent spaces in the user configuration for the next start
	@Test
	public void exitKeepsTheRecentSpaces() throws Throwable {
		File dsm = space();
		frame(dsm);
		command(GCOLAP.iSPACE_LOCAL);
		// After this command the configuration file must hold the space's absolute path.
		command((short) 50);
		String config = new String(Files.readAllBytes(new File(tmp.getRoot(), "userconfig.xml").toPath()), "UTF-8");
		assertTrue(config, config.contains(dsm.getAbsolutePath()));
	}

	// Tools > Options, main folder changed: new analyses and .maj files take their matrix groups
	// from it without a restart
	@Test
	public void optionsMainFolderIsTheMatrixFolder() throws Throwable {
		final File main = tmp.newFolder("main");
		new MockUp<Dialog>() {
			@Mock
			void show(Invocation inv) {
				JDialog dlg = inv.getInvokedInstance();
				field(dlg, ConfigOptions.sSourceDirectory).setText(main.getPath());
				// The text field is found by its current text, equal to
				// ConfigOptions.sSourceDirectory; it is filled with the new folder and the dialog
				// closed with its default button.
				dlg.getRootPane().getDefaultButton().doClick();
			}
		};
		frame(null);
		try {
			command((short) 110);
			// The option's folder comes back with File.separator appended, e.g. main becomes main
			// plus the separator.
			assertEquals(main.getPath() + File.separator, BaseConfig.MTX_ROOT_PATH);
		} finally {
			frame[0].dispose();
		}
	}

	/**
	 * Depth-first search; returns the first JTextField whose text equals text, or null if none
	 * does.
	 */
	private static JTextField field(Container c, String text) {
		for (Component comp : c.getComponents()) {
			if (comp instanceof JTextField && text.equals(((JTextField) comp).getText())) return (JTextField) comp;
			JTextField f = comp instanceof Container ? field((Container) comp, text) : null;
			if (f != null) return f;
		}
		return null;
	}

	// Tools > Console shows what the program prints
	@Test
	public void consoleShowsTheOutput() throws Throwable {
		new MockUp<Dialog>() {
			@Mock
			void show() {
			}
		};
		frame(null);
		// The console command may redirect System.out and System.err; both are put back in finally
		// so later tests print as before.
		PrintStream out = System.out, err = System.err;
		try {
			command((short) 115);
			System.out.println("printed after the console opened");
			assertNotNull(GV.consoleTextArea);
			assertTrue(GV.consoleTextArea.getText().contains("printed after the console opened"));
		} finally {
			System.setOut(out);
			System.setErr(err);
			frame[0].dispose();
		}
	}
}
