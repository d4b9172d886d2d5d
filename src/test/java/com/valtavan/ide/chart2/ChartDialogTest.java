/*
 * Opens a ChartDialog on a small Table with Dialog.show mocked through JMockit, so the modal
 * dialog returns at once, then reads its private fields by reflection. The first test checks that
 * the initial draw command takes the first string field as category and the first number field as
 * values, and that a command entered in the expression field replaces it. The second checks that
 * Up swaps the last command with the one above and shows it.
 */
package com.valtavan.ide.chart2;

import static org.junit.Assert.*;

import com.valtavan.dm.Table;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTextField;

import mockit.Mock;
import mockit.MockUp;

import org.junit.Assume;
import org.junit.Test;

/**
 * 绘图对话框：初始的柱图取记录序列的第一个串字段为分类、第一个数值字段为数值，
 * 表达式框中输入的命令替换选中的命令。窗口要有图形环境，用xvfb-run运行。
 */
public class ChartDialogTest {

	@Test
	public void commandsAreCalculatedOverTheSequence() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		new MockUp<Dialog>() {
			@Mock
			void show() {
			}
		};
		Table t = new Table(new String[] { "month", "amount", "cost" });
		t.newLast(new Object[] { "Jan", 30, 12 });
		t.newLast(new Object[] { "Feb", 45, 20 });
		ChartDialog dlg = new ChartDialog(t);

		// The third entry of drawList is the draw command with its parameters calculated; A.(cost)
		// later evaluates to the cost field of the table.
		ArrayList draw = (ArrayList) field(dlg, "drawList");
		assertEquals(3, draw.size());
		// 其余是参数的缺省值
		assertEquals(Arrays.asList(196709, 1, Arrays.asList("Jan", "Feb"), 2, Arrays.asList(30, 45)),
				((ArrayList) draw.get(2)).subList(0, 5));

		JTextField exp = (JTextField) field(dlg, "expField");
		exp.setText("plot(196710,2,A.(cost))");
		// Firing the action event applies the typed text to the selected command.
		exp.postActionEvent();
		draw = (ArrayList) field(dlg, "drawList");
		assertEquals(Arrays.asList(196710, 2, Arrays.asList(12, 20)), ((ArrayList) draw.get(2)).subList(0, 3));
	}

	@Test
	public void lastCommandMovesUp() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		new MockUp<Dialog>() {
			@Mock
			void show() {
			}
		};
		Table t = new Table(new String[] { "month", "amount" });
		t.newLast(new Object[] { "Jan", 30 });
		ChartDialog dlg = new ChartDialog(t);
		javax.swing.DefaultListModel list = (javax.swing.DefaultListModel) field(dlg, "listModel");
		Object last = list.get(2), middle = list.get(1);
		((javax.swing.JList) field(dlg, "cmdList")).setSelectedIndex(2);
		((javax.swing.JButton) field(dlg, "upButton")).doClick();
		assertEquals(Arrays.asList(middle, last), Arrays.asList(list.get(2), list.get(1)));
		assertEquals(last, ((JTextField) field(dlg, "expField")).getText());
	}

	/**
	 * getDeclaredField searches only the object's own class, so the field must be declared by
	 * ChartDialog itself.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
