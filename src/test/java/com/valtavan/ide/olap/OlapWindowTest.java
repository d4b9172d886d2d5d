package com.valtavan.ide.olap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtavan.ide.common.ConfigFile;
import com.valtavan.ide.common.GM;
import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.CellSetEx;
import com.valtavan.olap.model.CubeModelTest;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.SwingUtilities;

import mockit.Mock;
import mockit.MockUp;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 多维分析窗口：对矩阵组的分析定义打开分析页，双击维节点展开，把列上的维拿下，关闭后换回分析菜单；
 * 分析存为.maj文件后再打开。要有图形环境，用xvfb-run运行。
 * 没有授权，分析用的数值矩阵由CubeModelTest放好(越过授权检查)；再打开的页自己计算，授权检查拒绝
 */
public class OlapWindowTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String row(CellSetEx cs, int r) {
		StringBuilder sb = new StringBuilder();
		for (int c = 1; c <= cs.getColCount(); c++) {
			sb.append(c > 1 ? "|" : "").append(cs.getCubeCell(r, c).getDispText());
		}
		return sb.toString();
	}

	private final OLAP[] frame = new OLAP[1];
	private final SheetCube[] sheet = new SheetCube[1];

	// the OLAP frame with a cube sheet over the CubeModelTest matrix group
	private BaseConfig open() throws Throwable {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ConfigFile.setFileName(new File(tmp.getRoot(), "userconfig.xml").getPath());
		final BaseConfig config = CubeModelTest.config(tmp.getRoot().getPath());
		CubeModelTest.putMatrix(config);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame[0] = new OLAP(null, null);
				frame[0].setVisible(true);
				sheet[0] = (SheetCube) frame[0].openSheetCube(config);
			}
		});
		return config;
	}

	@Test
	public void savedCubeReopens() throws Throwable {
		final File maj = new File(tmp.getRoot(), "cube.maj");
		new MockUp<GM>() {
			@Mock
			File dialogSelectFile(String exts, String dir, String title, String defaultName) {
				return maj;
			}
		};
		new MockUp<Dialog>() {
			@Mock
			void show() {
			}
		};
		open();
		final SheetCube[] back = new SheetCube[1];
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					sheet[0].doubleClicked(5, 1);
					try {
						sheet[0].executeCmd(MenuCube.iSAVE);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					frame[0].closeSheet(sheet[0]);
					BaseConfig.setMTX_ROOT_PATH(tmp.getRoot() + "/");
					back[0] = (SheetCube) frame[0].openSheetFile(maj.getPath());
				}
			});
			assertEquals(maj.getAbsolutePath(), back[0].getTitle());
			assertEquals("sales.mtxg", back[0].getConfig().getMtxFile());
			assertEquals(1, back[0].getConfig().getExpendTreeNode().size());
			assertEquals(1, back[0].getConfig().getDimensionDefine()[0].getVAnalyzeIndex());
		} finally {
			frame[0].dispose();
		}
	}

	@Test
	public void cubeSheetOpensAndExpands() throws Throwable {
		final BaseConfig config = open();
		try {
			assertTrue(frame[0].getJMenuBar() instanceof MenuCube);
			assertEquals("E|35|3|1|1|36|4", row(sheet[0].getEditor().getComponent().dm, 5));
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					sheet[0].doubleClicked(5, 1);
				}
			});
			assertEquals("E|E2|5|1|||5|1", row(sheet[0].getEditor().getComponent().dm, 6));
			// product taken off the columns: only the totals stay across
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					sheet[0].setAxis(config.getDimensionDefine()[1], 0);
					sheet[0].setChanged(false);
					frame[0].closeSheet(sheet[0]);
				}
			});
			assertEquals("E|E1|31|3", row(sheet[0].getEditor().getComponent().dm, 5));
			assertTrue(frame[0].getJMenuBar() instanceof MenuAnalyze && !(frame[0].getJMenuBar() instanceof MenuCube));
		} finally {
			frame[0].dispose();
		}
	}
}
