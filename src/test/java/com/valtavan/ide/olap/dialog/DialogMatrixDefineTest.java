/*
 * Tests of DialogMatrixDefine that act on its tables and tree the way mouse clicks would. Before
 * each test, open builds two.mtxg in the temporary folder, sets it as the matrix root and opens
 * the dialog on an empty BaseConfig with that file selected. clickUsed and clickMeasure post their
 * events on the event thread through invokeAndWait, so the tests read the dialog only after they
 * finish. Messages from JOptionPane.showMessageDialog are recorded in shown instead of being
 * displayed.
 */
package com.valtavan.ide.olap.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtavan.dm.MatrixFileTest;
import com.valtavan.ide.common.ConfigFile;
import com.valtavan.ide.common.DataSourceListModel;
import com.valtavan.ide.common.GV;
import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.CubeModelTest;
import com.valtavan.olap.model.MeasureTreeNode;
import com.valtavan.olap.mtxg.Dimension;
import com.valtavan.olap.mtxg.MTX;
import com.valtavan.olap.mtxg.Measure;
import com.valtavan.olap.mtxg.MtxgMatrix;
import com.valtavan.olap.mtxg.TableMatrix;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import mockit.Mock;
import mockit.MockUp;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 设置分析矩阵：维表中点选的格。矩阵组有两个矩阵，amount在region和product上，qty只在region上。
 * 要有图形环境，用xvfb-run运行
 */
public class DialogMatrixDefineTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each message the dialog would have shown; tickedDimensionIsUsedOnOK requires it to stay
	 * empty.
	 */
	private final List<Object> shown = new ArrayList<Object>();
	/**
	 * The configuration the dialog writes on OK; savedDimensionLimitsTheMeasures opens a second
	 * dialog over the same object.
	 */
	private BaseConfig config = new BaseConfig();
	private DialogMatrixDefine dlg;

	private static Measure measure(String title) {
		Measure m = new Measure();
		m.setTitle(title);
		// One calculation type per measure; clickMeasure takes child 0 of a measure's node for the
		// calculation it ticks.
		m.setCalcTypes(new byte[] { 1 });
		return m;
	}

	@Before
	public void open() throws Throwable {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		new MockUp<JOptionPane>() {
			@Mock
			void showMessageDialog(Component parent, Object message) {
				shown.add(message);
			}
		};
		ConfigFile.setFileName(new File(tmp.getRoot(), "userconfig.xml").getPath());
		// A fresh data source list in the static GV, so no earlier test's sources remain.
		GV.dsModel = new DataSourceListModel();
		Dimension region = CubeModelTest.dim("region", new String[] { "area", "city" },
				new Object[][] { { "E", "E1" }, { "E", "E2" }, { "W", "W1" } });
		Dimension product = CubeModelTest.dim("product", new String[] { "prod" }, new Object[][] { { "p1" }, { "p2" } });
		MtxgMatrix g = MatrixFileTest.group("m", new Dimension[] { region, product }, measure("amount"), new TableMatrix());
		// Only the first matrix of the qty group is used, a matrix over region alone.
		MTX qty = MatrixFileTest.group("q", new Dimension[] { region }, measure("qty"), new TableMatrix()).getMatrixs()[0];
		// Matrix 0 is amount's over both dimensions, matrix 1 qty's over region only.
		g.setMatrixs(new MTX[] { g.getMatrixs()[0], qty });
		g.writeFile(tmp.getRoot() + "/two.mtxg");
		// With the root set to the folder plus a slash, the dialog can select the file by its bare
		// name two.mtxg.
		BaseConfig.setMTX_ROOT_PATH(tmp.getRoot() + "/");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				dlg = new DialogMatrixDefine(config);
				dlg.matrixFile.x_setSelectedCodeItem("two.mtxg");
			}
		});
	}

	// a click on the dimension table's check box as the table hands it to the cell's editor
	private void clickUsed(final int row) throws Throwable {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Rectangle r = dlg.tableDims.getCellRect(row, 1, true);
				// A press two pixels inside the cell of column 1, the dimension's check box.
				MouseEvent e = new MouseEvent(dlg.tableDims, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 2, r.y + 2, 1, false,
						MouseEvent.BUTTON1);
				// The check box is clicked only if editCellAt starts an editor; a cell that will
				// not edit is left as it is, which greyedDimensionCannotBeTicked relies on.
				if (dlg.tableDims.editCellAt(row, 1, e)) ((JCheckBox) dlg.tableDims.getEditorComponent()).doClick();
			}
		});
	}

	// a click on the check mark of a measure's calculation in the measure tree
	private void clickMeasure(final int field) throws Throwable {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JTree tree = dlg.tree;
				TreeNode root = (TreeNode) tree.getModel().getRoot();
				// field picks the root's child, the measure; child 0 is its first calculation.
				TreePath path = new TreePath(((MeasureTreeNode) root.getChildAt(field).getChildAt(0)).getPath());
				tree.setSelectionPath(path);
				Rectangle r = tree.getPathBounds(path);
				MouseEvent e = new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false,
						MouseEvent.BUTTON1);
				// The listeners are called directly, not through the event queue, so the click is
				// handled before invokeAndWait returns.
				for (MouseListener l : tree.getMouseListeners()) l.mouseClicked(e);
			}
		});
	}

	// ticking a dimension and pressing OK at once: the analysis uses that dimension
	@Test
	public void tickedDimensionIsUsedOnOK() throws Throwable {
		// A measure is ticked first, then row 0, region, and OK pressed with no other step
		// between.
		clickMeasure(0);
		clickUsed(0);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				dlg.jBOK.doClick();
			}
		});
		// "[]" is the empty list: OK raised no message.
		assertEquals("[]", shown.toString());
		assertTrue(config.getDim("region").isUsed());
	}

	// a saved analysis that uses product, opened again: qty, which product's matrix lacks, stays off
	@Test
	public void savedDimensionLimitsTheMeasures() throws Throwable {
		clickMeasure(0);
		clickUsed(1);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				dlg.jBOK.doClick();
				// A new dialog on the config just written by OK, as when a saved analysis is
				// opened again.
				dlg = new DialogMatrixDefine(config);
			}
		});
		assertTrue(dlg.meaSect.containsSection("amount"));
		assertFalse(dlg.meaSect.containsSection("qty"));
	}

	// qty is not in product's matrix: with region's row selected, product's check box stays off
	@Test
	public void greyedDimensionCannotBeTicked() throws Throwable {
		clickMeasure(1);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				dlg.tableDims.setRowSelectionInterval(0, 0);
			}
		});
		clickUsed(1);
		// Row 1 is product; its check box, column 1, must still read FALSE after the click.
		assertEquals(Boolean.FALSE, dlg.tableDims.data.getValueAt(1, 1));
	}
}
