/*
 * A combo box whose items are Byte line-style codes, drawn by a renderer that shows localized text
 * for code 0 and a LineIcon sample for the others. getLineStyle reads the selection back as a
 * byte.
 */
package com.valtavan.ide.common.swing;

import com.valtavan.ide.common.resources.IdeCommonMessage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * 线型下拉框，各项为Byte线型代码：0无，1点划线，2虚线，3实线，4双线
 */
public class LineCellStyleComboBox extends JComboBox {
	public LineCellStyleComboBox() {
		// Items appear in the order none, solid, double, dash-dot, dashed.
		super(new Object[] {new Byte((byte) 0), new Byte((byte) 3), new Byte((byte) 4),
				new Byte((byte) 1), new Byte((byte) 2)});
		setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				// Anything that is not a Byte is drawn as style 0.
				byte style = value instanceof Byte ? ((Byte) value).byteValue() : 0;
				super.getListCellRendererComponent(list,
						style == 0 ? IdeCommonMessage.get().getMessage("linestyle.none") : " ",
						index, isSelected, cellHasFocus);
				setIcon(style == 0 ? null : new LineIcon(style));
				return this;
			}
		});
	}

	/**
	 * 选中的线型，没有选中时为0
	 */
	public byte getLineStyle() {
		Object o = getSelectedItem();
		// Any Number is accepted; a null selection gives 0.
		return o instanceof Number ? ((Number) o).byteValue() : 0;
	}

	static class LineIcon implements Icon {
		private byte style;

		LineIcon(byte style) {
			this.style = style;
		}

		public int getIconWidth() {
			return 50;
		}

		public int getIconHeight() {
			return 10;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2 = (Graphics2D) g;
			// The stroke is saved and restored so the renderer's graphics are not left dashed.
			Stroke old = g2.getStroke();
			g2.setColor(Color.black);
			int w = getIconWidth();
			int mid = y + getIconHeight() / 2;
			if (style == 1) {
				// Dash-dot pattern: 10 on, 4 off, 2 on, 4 off. The dashed pattern below is 5 on, 3
				// off.
				g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
						new float[] {10, 4, 2, 4}, 0));
			} else if (style == 2) {
				g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
						new float[] {5, 3}, 0));
			}
			if (style == 4) {
				g2.drawLine(x, mid - 1, x + w, mid - 1);
				g2.drawLine(x, mid + 1, x + w, mid + 1);
			} else {
				g2.drawLine(x, mid, x + w, mid);
			}
			g2.setStroke(old);
		}
	}
}
