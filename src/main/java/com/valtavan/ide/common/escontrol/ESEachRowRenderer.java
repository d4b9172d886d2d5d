/*
 * Chooses a renderer for each cell from its row's edit style, using the same style switch as
 * ESEachRowEditor, and returns that renderer's component. A new renderer is built on every
 * getTableCellRendererComponent call, so nothing carries over between cells except the row-height
 * change made for radio rows. Subclasses supply the style and two-part flag per row, and drop-down
 * rows evaluate a ListRef expression in the Context passed to setContext.
 */
package com.valtavan.ide.common.escontrol;

import com.valtavan.dm.CheckBox;
import com.valtavan.dm.Context;
import com.valtavan.dm.DropDownObject;
import com.valtavan.dm.EditRef;
import com.valtavan.dm.EditStyle;
import com.valtavan.dm.ListRef;
import com.valtavan.dm.RadioBox;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.SpaceManager;
import com.valtavan.expression.Expression;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.swing.JTableEx;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 一行为单位进行显示
 */
public abstract class ESEachRowRenderer implements TableCellRenderer {
	private TableCellRenderer currentRenderer;
	private SpaceManager dsf;
	private JTableEx tableEx;
	private Context context;

	public ESEachRowRenderer(JTableEx table, SpaceManager dsf) {
		this.tableEx = table;
		this.dsf = dsf;
	}

	public abstract EditStyle getRowEditStyle(int row);

	public Component getTableCellRendererComponent(JTable table, Object obj,
			boolean isSelected, boolean hasFocus, int row, int column) {
		boolean isBetween = isRowBetweenSign(row);
		// The plain input box is the fallback: a null style, an unmatched byte, a missing ListRef,
		// a non-Sequence result or an exception all render with it.
		currentRenderer = new ESInputBoxRenderer(null,isBetween,null);
		EditStyle editStyle = getRowEditStyle(row);
		if (editStyle != null) {
			byte style = editStyle.getEditStyleType();
			try {
				switch (style) {
				case 4:
					// Unlike the editor, the calendar renderer is not given the Calendar style
					// object.
					currentRenderer = new ESCalendarRenderer(isBetween,null);
					break;
				case 3:
					currentRenderer = new ESCheckBoxRenderer((CheckBox) editStyle,isBetween);
					break;
				case 5:
					currentRenderer = new ESRadioBoxRenderer((RadioBox)editStyle, isBetween);
					tableEx.setRowHeight(28);
					break;
				case 7:
					DropDownObject ddObj = (DropDownObject) editStyle;
					String editRefName = ddObj.getEditRefName();
					EditRef editRef = this.dsf.getEditRef(editRefName);
					if (!(editRef instanceof ListRef)) {
						break;
					}
					ListRef listRef = (ListRef) editRef;
					String seriesExp = listRef.getSeriesExp();
					Expression exp = new Expression(context,seriesExp);
					Object seriesValue = exp.calculate(context);
					// break, not return, because the method must still produce a component from
					// the fallback renderer.
					if (!(seriesValue instanceof Sequence)) {
						break;
					}
					Sequence series = (Sequence) seriesValue;

					ListRef tListRef = new ListRef();
					JTableEx tablet = GM.getSeriesTable(series, listRef, tListRef);
					if (tablet != null) {
						currentRenderer = new ESJComboBoxTableRenderer(tablet,tListRef);
					}
					break;
				case 2:
					currentRenderer = new ESPasswordBoxRenderer(isBetween);
					break;
				default:
					break;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return currentRenderer.getTableCellRendererComponent(table, obj,isSelected, hasFocus, row, column);
	}

	public abstract boolean isRowBetweenSign(int row);
	
	/**
	 * Stored as given, null included.
	 */
	public void setContext(Context context) {
		this.context=context;	
	}
}
