package com.valtavan.ide.common.swing;

import com.valtavan.ide.common.resources.IdeCommonMessage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * 颜色下拉框：各项为ARGB整数颜色。设置列表中没有的颜色时把它加入列表；
 * 可自定义时最后一项打开颜色选择对话框。
 */
public class ColorComboBox extends JComboBox {
	/** 自定义颜色项 */
	private static final String CUSTOM = "...";
	private static final Color[] COLORS = {Color.black, Color.white, Color.red, Color.green,
			Color.blue, Color.yellow, Color.magenta, Color.cyan, Color.orange, Color.pink,
			Color.gray, Color.lightGray, Color.darkGray, new Color(128, 0, 0), new Color(0, 128, 0),
			new Color(0, 0, 128)};
	private boolean custom;

	public ColorComboBox() {
		this(true);
	}

	/**
	 * @param custom 是否带自定义颜色项
	 */
	public ColorComboBox(boolean custom) {
		this.custom = custom;
		for (int i = 0; i < COLORS.length; i++) {
			addItem(new Integer(COLORS[i].getRGB()));
		}
		if (custom) addItem(CUSTOM);
		setRenderer(new ColorRenderer());
		setSelectedIndex(0);
	}

	/**
	 * 选中的颜色，没有选中颜色时返回null
	 */
	public Integer getColor() {
		Object o = getSelectedItem();
		return o instanceof Integer ? (Integer) o : null;
	}

	public void setSelectedItem(Object item) {
		if (item == CUSTOM) {
			Integer old = getColor();
			Color c = JColorChooser.showDialog(this, IdeCommonMessage.get().getMessage("colorcombobox.title"),
					old == null ? Color.black : new Color(old.intValue(), true));
			if (c == null) {
				// Cancelling the chooser keeps the previous colour selected.
				super.setSelectedItem(old);
				return;
			}
			item = new Integer(c.getRGB());
		}
		if (item instanceof Integer && ((javax.swing.DefaultComboBoxModel) getModel()).getIndexOf(item) < 0) {
			insertItemAt(item, custom ? getItemCount() - 1 : getItemCount());
		}
		super.setSelectedItem(item);
	}

	class ColorRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			if (value instanceof Integer) {
				super.getListCellRendererComponent(list, " ", index, isSelected, cellHasFocus);
				setIcon(new ColorIcon(((Integer) value).intValue()));
			} else {
				super.getListCellRendererComponent(list,
						value == CUSTOM ? IdeCommonMessage.get().getMessage("colorcombobox.custom") : value,
						index, isSelected, cellHasFocus);
			}
			return this;
		}
	}

	/**
	 * 画一个色块
	 */
	static class ColorIcon implements Icon {
		private int color;

		ColorIcon(int color) {
			this.color = color;
		}

		public int getIconWidth() {
			return 40;
		}

		public int getIconHeight() {
			return 12;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(new Color(color, true));
			g.fillRect(x, y, getIconWidth(), getIconHeight());
			g.setColor(Color.gray);
			g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
		}
	}
}
