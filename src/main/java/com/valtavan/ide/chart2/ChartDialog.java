/*
 * A modal dialog that keeps a list of drawing commands in step with three views: the list rows
 * showing each command's expression, an edit area for the selected command, and a preview drawn by
 * ChartEngine. Selecting a row first writes the open edit back through apply, then opens the new
 * row through edit. Most changes end in redraw, which turns each command into a plain list,
 * evaluating values that start with = against the context that holds the data. commands, listModel
 * and editing must stay index-aligned, so every insert, removal or move updates both lists
 * together.
 */
package com.valtavan.ide.chart2;

import com.valtavan.chartengine.ChartEngine;
import com.valtavan.chartengine.ParamInfo;
import com.valtavan.chartengine.ParamInfoList;
import com.valtavan.chartengine.cellset.ChartCellSet;
import com.valtavan.dm.Context;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.ide.chart2.edit.CmdPanel;
import com.valtavan.ide.chart2.edit.CommandInfo;
import com.valtavan.ide.chart2.edit.ParamInputPanel;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.VFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 绘图对话框：用一组绘图命令画出序列的统计图。左边是命令列表，中间编辑选中命令的参数，
 * 右边是预览。序列在表达式中的名字为A，以“=”开头的参数值是表达式，如“=A.(金额)”。
 */
public class ChartDialog extends JDialog implements ActionListener, ListSelectionListener {

	/**
	 * Command ids compared with getCommandID: LAYOUT marks the layout command, and DRAW plus an
	 * element number gives a drawing command.
	 */
	private static final int LAYOUT = 65536, DRAW = 196608;

	// 序列在表达式中的名字
	private static final String DATA_NAME = "A";

	/**
	 * Used to parse and calculate every = parameter; it holds the data sequence under DATA_NAME.
	 */
	private Context ctx = new Context();

	// 绘图命令，CommandInfo
	private ArrayList commands = new ArrayList();

	/**
	 * Holds one expression string per entry of commands, at the same index.
	 */
	private DefaultListModel listModel = new DefaultListModel();
	private JList cmdList = new JList(listModel);
	private JPanel editPanel = new JPanel(new BorderLayout());
	private ParamInputPanel paramPanel;
	private JSpinner rowSpinner, colSpinner;
	private JTextField expField = new JTextField();
	private JButton addButton, delButton, upButton, downButton, applyButton, copyButton,
			closeButton;

	// 正在编辑的命令序号，-1为没有
	private int editing = -1;

	// 预览所画的命令，计算出错时为null，错误信息在drawError中
	private ArrayList drawList;
	private String drawError;

	/**
	 * Paints the last successful redraw result, or else the error text in red at (10,20); with
	 * neither set it stays blank.
	 */
	private JPanel preview = new JPanel() {
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (drawList != null) {
				new ChartEngine((Graphics2D) g).drawChart(drawList, getWidth(), getHeight());
			} else if (drawError != null) {
				g.setColor(Color.red);
				g.drawString(drawError, 10, 20);
			}
		}
	};

	public ChartDialog(Sequence data) {
		super(GV.appFrame, "绘图", true);
		setSize(1100, 650);
		// The data is registered under A before any command is built, so the = expressions can
		// resolve it in redraw.
		ctx.setParamValue(DATA_NAME, data);

		addButton = createButton("增加(A)", 'A');
		delButton = createButton("删除(D)", 'D');
		upButton = createButton("上移(U)", 'U');
		downButton = createButton("下移(W)", 'W');
		applyButton = createButton("应用(P)", 'P');
		copyButton = createButton("复制表达式(E)", 'E');
		closeButton = createButton("关闭(C)", 'C');

		JPanel cmdButtons = new JPanel(new VFlowLayout());
		cmdButtons.add(addButton);
		cmdButtons.add(delButton);
		cmdButtons.add(upButton);
		cmdButtons.add(downButton);
		JPanel cmdPane = new JPanel(new BorderLayout());
		cmdPane.setBorder(BorderFactory.createTitledBorder("绘图命令"));
		cmdList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		cmdList.addListSelectionListener(this);
		cmdPane.add(new JScrollPane(cmdList), BorderLayout.CENTER);
		cmdPane.add(cmdButtons, BorderLayout.EAST);

		JPanel expPane = new JPanel(new BorderLayout());
		expPane.add(new JLabel("表达式 "), BorderLayout.WEST);
		expPane.add(expField, BorderLayout.CENTER);
		expPane.add(applyButton, BorderLayout.EAST);
		// Enter in the expression field replaces the command with the one the text describes.
		expField.addActionListener(this);
		JPanel editPane = new JPanel(new BorderLayout());
		editPane.add(editPanel, BorderLayout.CENTER);
		editPane.add(expPane, BorderLayout.SOUTH);

		preview.setBackground(Color.white);
		JSplitPane right = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, editPane, preview);
		right.setDividerLocation(460);
		JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, cmdPane, right);
		main.setDividerLocation(260);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(new JLabel("数据为" + DATA_NAME + "，共" + data.length() + "个成员  "));
		buttons.add(copyButton);
		buttons.add(closeButton);
		getContentPane().add(main, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		GM.setDialogDefaultButton(this, applyButton, closeButton);

		// Each addCommand call selects its new row, which through valueChanged opens that command
		// for editing, so the last initial command ends up open.
		initCommands(data);
		cmdList.setSelectedIndex(listModel.size() - 1);
		GM.centerWindow(this);
	}

	/**
	 * Every button reports to actionPerformed, which tells them apart by identity.
	 */
	private JButton createButton(String caption, char mnemonic) {
		JButton btn = new JButton(caption);
		btn.setMargin(new Insets(2, 10, 2, 10));
		btn.setMnemonic(mnemonic);
		btn.addActionListener(this);
		return btn;
	}

	/**
	 * 初始的命令：枚举轴、数值轴和柱图。记录序列以第一个数值字段为数值、第一个其它字段为分类，
	 * 其它序列以成员为数值
	 */
	private void initCommands(Sequence data) {
		CommandInfo bar = new CommandInfo(DRAW + 101);
		ParamInfoList pil = bar.getParamInfoList();
		String values = null, cats = null;
		// Only the first member is inspected: for fields name,amount,qty where amount and qty are
		// numbers, the categories become =A.(name) and the values =A.(amount).
		if (data.length() > 0 && data.get(1) instanceof Record) {
			Record r = (Record) data.get(1);
			String[] fields = r.getNormalFieldNames();
			for (int i = 0; i < fields.length; i++) {
				String exp = "=" + DATA_NAME + ".(" + fields[i] + ")";
				if (r.getFieldValue(i) instanceof Number) {
					if (values == null) values = exp;
				} else if (cats == null) {
					cats = exp;
				}
			}
		}
		// With no numeric field, or with an empty or non-record sequence, the members themselves
		// are the values and the categories stay null.
		if (values == null) {
			values = "=" + DATA_NAME;
		}
		// Parameters 1 and 2 of the bar command receive the categories and the values.
		pil.getParam(1).setValue(cats);
		pil.getParam(2).setValue(values);
		// The two axis commands are added before the bar, so redraw lists them first.
		addCommand(new CommandInfo(DRAW + 1));
		addCommand(new CommandInfo(DRAW + 2));
		addCommand(bar);
		redraw();
	}

	private void addCommand(CommandInfo ci) {
		// Inserts after the selected row; with no selection the index is -1, so pos is 0 and is
		// then reset to append at the end.
		int pos = cmdList.getSelectedIndex() + 1;
		if (pos <= 0) {
			pos = commands.size();
		}
		commands.add(pos, ci);
		listModel.add(pos, expOf(ci));
		// Selecting the new row makes valueChanged apply the previous edit and open this one.
		cmdList.setSelectedIndex(pos);
	}

	/**
	 * 命令的表达式。序列常量写成[...]，CommandInfo只把以“=”开头的串原样写出
	 */
	private static String expOf(CommandInfo ci) {
		// The layout command has no parameter list to rewrite, so its text comes straight from
		// getExp.
		if (ci.getCommandID() == LAYOUT) {
			return ci.getExp();
		}
		// Sequence values are swapped for =[...] text only while getExp runs; the originals saved
		// in olds are put back afterwards, so the command keeps its sequence values.
		List ps = ci.getParamInfoList().getAllParams();
		Object[] olds = new Object[ps.size()];
		for (int i = 0; i < olds.length; i++) {
			ParamInfo pi = (ParamInfo) ps.get(i);
			olds[i] = pi.getValue();
			if (olds[i] instanceof Sequence) {
				// A sequence written as the default is written stays the default, so it is left out.
				String text = toExp((Sequence) olds[i]);
				Object def = pi.getDefaultValue();
				// For a value [1,2] whose default is also [1,2], the default object is set back;
				// otherwise the text =[1,2] is set.
				pi.setValue(def instanceof Sequence && text.equals(toExp((Sequence) def)) ? def : text);
			}
		}
		String exp = ci.getExp();
		for (int i = 0; i < olds.length; i++) {
			((ParamInfo) ps.get(i)).setValue(olds[i]);
		}
		return exp;
	}

	/**
	 * Wraps the members, separated by commas, in =[ and ].
	 */
	private static String toExp(Sequence s) {
		return "=[" + s.toString(",", "d") + "]";
	}

	/**
	 * 编辑区显示第index个命令：设定布局命令编辑行列数，其它命令编辑参数
	 */
	private void edit(int index) {
		// The old editor is removed and paramPanel cleared, so apply never reads a panel that
		// belongs to another command.
		editPanel.removeAll();
		paramPanel = null;
		editing = index;
		if (index >= 0) {
			CommandInfo ci = (CommandInfo) commands.get(index);
			if (ci.getCommandID() == LAYOUT) {
				ChartCellSet cs = ci.getChartCellSet();
				// The spinners start at the cell set's current size and allow 1 to 20 rows and
				// columns.
				rowSpinner = new JSpinner(new SpinnerNumberModel(cs.getRowCount(), 1, 20, 1));
				colSpinner = new JSpinner(new SpinnerNumberModel(cs.getColCount(), 1, 20, 1));
				JPanel p = new JPanel(new GridBagLayout());
				p.add(new JLabel("行数"), GM.getGBC(1, 1));
				p.add(rowSpinner, GM.getGBC(1, 2, true));
				p.add(new JLabel("列数"), GM.getGBC(2, 1));
				p.add(colSpinner, GM.getGBC(2, 2, true));
				editPanel.add(p, BorderLayout.NORTH);
			} else {
				paramPanel = new ParamInputPanel(this, ci.getParamInfoList());
				editPanel.add(paramPanel, BorderLayout.CENTER);
			}
			// The expression field shows the text of the command just opened, or is emptied when
			// none is.
			expField.setText(expOf(ci));
		} else {
			expField.setText("");
		}
		// Components were swapped inside a visible dialog, so layout and painting must be redone.
		editPanel.revalidate();
		editPanel.repaint();
	}

	/**
	 * 把编辑区中的值写回正在编辑的命令
	 */
	private void apply() {
		// editing can be -1 or out of step with the list, and in that case nothing is written
		// back.
		if (editing < 0 || editing >= commands.size()) {
			return;
		}
		CommandInfo ci = (CommandInfo) commands.get(editing);
		if (paramPanel != null) {
			paramPanel.getParamInfoList();
		} else if (ci.getCommandID() == LAYOUT) {
			ci.setChartCellSet(new ChartCellSet(((Number) rowSpinner.getValue()).intValue(),
					((Number) colSpinner.getValue()).shortValue()));
		}
		// The list row and the expression field are refreshed from the command, then the preview
		// is redrawn.
		String exp = expOf(ci);
		listModel.set(editing, exp);
		expField.setText(exp);
		redraw();
	}

	/**
	 * 计算各命令的参数，得到预览所画的命令：[命令号, 参数号, 值, ...]，序列值转成ArrayList
	 */
	private void redraw() {
		// A failure anywhere discards the whole new list: drawList becomes null and the message is
		// shown instead, so one bad expression blanks the preview.
		try {
			ArrayList list = new ArrayList();
			for (int i = 0; i < commands.size(); i++) {
				CommandInfo ci = (CommandInfo) commands.get(i);
				ArrayList cmd = new ArrayList();
				cmd.add(new Integer(ci.getId()));
				if (ci.getCommandID() == LAYOUT) {
					ChartCellSet cs = ci.getChartCellSet();
					// A layout command adds one extra element, the two-item list [rows, cols].
					ArrayList layout = new ArrayList();
					layout.add(new Integer(cs.getRowCount()));
					layout.add(new Integer(cs.getColCount()));
					cmd.add(layout);
				} else {
					List ps = ci.getParamInfoList().getAllParams();
					for (int p = 0; p < ps.size(); p++) {
						ParamInfo pi = (ParamInfo) ps.get(p);
						Object value = pi.getValue();
						// Only strings starting with = are evaluated, against ctx so that A
						// resolves to the data; other values are used as stored.
						if (value instanceof String && ((String) value).startsWith("=")) {
							value = new Expression(ctx, ((String) value).substring(1)).calculate(ctx);
						}
						// Null and empty-string values are left out, so the (paramId, value) pair
						// appears only for set parameters; a bar whose categories are null adds
						// only the values pair.
						if (value != null && !"".equals(value)) {
							cmd.add(new Integer(pi.getParamId()));
							cmd.add(toList(value));
						}
					}
				}
				list.add(cmd);
			}
			drawList = list;
			drawError = null;
		} catch (Throwable t) {
			drawList = null;
			// Some exceptions carry no message, so toString supplies at least the class name.
			drawError = t.getMessage() == null ? t.toString() : t.getMessage();
		}
		preview.repaint();
	}

	/**
	 * Converts sequences, including nested ones, into ArrayLists with the members in order
	 * (sequence positions start at 1); other values pass through unchanged.
	 */
	private static Object toList(Object value) {
		if (!(value instanceof Sequence)) {
			return value;
		}
		Sequence s = (Sequence) value;
		ArrayList list = new ArrayList(s.length());
		for (int i = 1; i <= s.length(); i++) {
			list.add(toList(s.get(i)));
		}
		return list;
	}

	public void valueChanged(ListSelectionEvent e) {
		// Events sent while the selection is still changing are ignored.
		if (e.getValueIsAdjusting()) {
			return;
		}
		int sel = cmdList.getSelectedIndex();
		// Reselecting the row already being edited does nothing; otherwise the old edit is saved
		// by apply before edit opens the new row.
		if (sel == editing) {
			return;
		}
		apply();
		edit(sel);
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		int sel = cmdList.getSelectedIndex();
		if (src == addButton) {
			CmdPanel cp = new CmdPanel();
			if (JOptionPane.showConfirmDialog(this, cp, "增加绘图命令",
					JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
				return;
			}
			int id = cp.getCommandId();
			// A DRAW choice needs an element: its id becomes DRAW plus the element id, and a
			// negative element id means none was picked.
			if (id == DRAW) {
				if (cp.getElementId() < 0) {
					JOptionPane.showMessageDialog(this, "请选择图元!");
					return;
				}
				id += cp.getElementId();
			}
			if (id < 0) {
				JOptionPane.showMessageDialog(this, "请选择绘图命令!");
				return;
			}
			// The current edit is saved before addCommand moves the selection.
			apply();
			addCommand(new CommandInfo(id));
			redraw();
		} else if (src == delButton) {
			if (sel < 0) {
				return;
			}
			// editing is reset first so that the selection change after removal does not make
			// apply write the editor into a command that has shifted into this index.
			editing = -1;
			commands.remove(sel);
			listModel.remove(sel);
			// Deleting the last of four rows (index 3) selects index 2, the new last row.
			cmdList.setSelectedIndex(Math.min(sel, listModel.size() - 1));
			redraw();
		} else if (src == upButton || src == downButton) {
			// A move swaps neighbours, so the first row cannot go up and the last row cannot go
			// down.
			int to = src == upButton ? sel - 1 : sel + 1;
			if (sel < 0 || to < 0 || to >= commands.size()) {
				return;
			}
			apply();
			// editing is cleared after apply so that selecting the moved row opens it afresh
			// instead of writing into the shifted index.
			editing = -1;
			commands.add(to, commands.remove(sel));
			listModel.add(to, listModel.remove(sel));
			cmdList.setSelectedIndex(to);
			redraw();
		} else if (src == applyButton) {
			apply();
		} else if (src == expField) {
			if (sel < 0) {
				return;
			}
			CommandInfo ci;
			try {
				// The text is parsed into a new command; both a parse exception and a result with
				// neither parameters nor a layout are reported as invalid.
				ci = new CommandInfo(expField.getText().trim());
			} catch (Exception ex) {
				ci = null;
			}
			if (ci == null || (ci.getParamInfoList() == null && ci.getChartCellSet() == null)) {
				JOptionPane.showMessageDialog(this, "不是有效的绘图命令!");
				return;
			}
			// The parsed command replaces the old one at the same index, and edit reopens it
			// directly, because the selection itself does not change.
			commands.set(sel, ci);
			listModel.set(sel, expOf(ci));
			edit(sel);
			redraw();
		} else if (src == copyButton) {
			// Pending edits are applied first, so the copied text, one expression per line,
			// matches what the list shows.
			apply();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < commands.size(); i++) {
				sb.append(expOf((CommandInfo) commands.get(i))).append('\n');
			}
			GM.clipBoard(sb.toString());
		} else if (src == closeButton) {
			dispose();
		}
	}
}
