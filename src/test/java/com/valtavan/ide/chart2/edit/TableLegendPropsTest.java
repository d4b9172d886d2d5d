package com.valtavan.ide.chart2.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JComboBoxEx;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The legend property editor (a JTableEx whose input-type column edits codes through a
 * JComboBoxEx) keeps the codes and numbers that are edited in, and saves them to legend.properties.
 */
public class TableLegendPropsTest {
	private static File file;

	@BeforeClass
	public static void installDir() throws Exception {
		File home = Files.createTempDirectory("ide").toFile();
		GV.installDirectory = home.getPath();
		file = new File(home, "designer/config/legend/legend.properties");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "color=3,80\n".getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void editedRowsAreSavedAsCodesAndNumbers() throws Exception {
		TableLegendProps table = new TableLegendProps();
		assertEquals(new Integer(3), table.data.getValueAt(0, 1));
		// The combo editor opens on the display of the stored code and hands back a code.
		table.editCellAt(0, 1);
		JComboBoxEx combo = (JComboBoxEx) table.getEditorComponent();
		assertEquals("普通颜色", combo.getSelectedItem());
		combo.x_setSelectedCodeItem(new Integer(5));
		table.acceptText();
		assertEquals(new Integer(5), table.data.getValueAt(0, 1));
		Component c = table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1);
		assertEquals("字体名称", ((JLabel) c).getText());
		// The width is typed as text and comes back as the Integer the column holds.
		table.editCellAt(0, 2);
		JTextArea area = (JTextArea) ((JScrollPane) table.getEditorComponent()).getViewport().getView();
		area.setText("150");
		table.myAddRow();
		table.data.setValueAt("font", 1, 0);
		table.save();
		assertEquals(Arrays.asList("color=5,150", "font=1,120"), Files.readAllLines(file.toPath()));
		LegendProps.load();
		assertEquals(5, LegendProps.getInputType("color"));
		assertEquals(150, LegendProps.getWidth("color"));
	}

	@Test
	public void widthThatIsNoNumberKeepsEditingAndOldValue() {
		TableLegendProps table = new TableLegendProps();
		Object old = table.data.getValueAt(0, 2);
		table.editCellAt(0, 2);
		JTextArea area = (JTextArea) ((JScrollPane) table.getEditorComponent()).getViewport().getView();
		area.setText("wide");
		assertFalse(table.getCellEditor().stopCellEditing());
		table.getCellEditor().cancelCellEditing();
		assertEquals(old, table.data.getValueAt(0, 2));
	}
}
