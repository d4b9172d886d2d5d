/*
 * Picks a cell editor for each table row and forwards every TableCellEditor call to it. Subclasses
 * report a row's EditStyle and its two-part flag; selectEditor, run from isCellEditable, builds a
 * fresh editor from those answers and stores it in currentEditor. The other delegating methods use
 * whatever editor was chosen last, so isCellEditable must run before them. Drop-down rows fill
 * their list by evaluating a ListRef expression in the Context given to setContext.
 */
package com.valtavan.ide.common.escontrol;

import com.valtavan.dm.Calendar;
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
import com.valtavan.ide.common.swing.JTextAreaEditor;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * TableCellEditor根据行进行编辑
 */
public abstract class ESEachRowEditor implements TableCellEditor {
	private JTableEx table;
	private SpaceManager spaceManager;
	/**
	 * Replaced on every selectEditor call and null until the first one.
	 */
	private TableCellEditor currentEditor;
	/**
	 * Used only when building the row's editor throws.
	 */
	private TableCellEditor defaultEditor;
	private Context context;

	public ESEachRowEditor(JTableEx table, SpaceManager spaceManager) {
		this.table = table;
		this.spaceManager = spaceManager;
		defaultEditor = new JTextAreaEditor(table);
	}

	public void addCellEditorListener(CellEditorListener listener) {
		currentEditor.addCellEditorListener(listener);
	}

	public void cancelCellEditing() {
		currentEditor.cancelCellEditing();
	}

	public Object getCellEditorValue() {
		return currentEditor.getCellEditorValue();
	}

	public abstract EditStyle getRowEditStyle(int row);

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		return currentEditor.getTableCellEditorComponent(table, value,
				isSelected, row, column);
	}

	public boolean isCellEditable(EventObject e) {
		// non-mouse events (e.g. key strokes) fall back to the selected row
		selectEditor(e instanceof MouseEvent ? (MouseEvent) e : null);
		return currentEditor.isCellEditable(e);
	}

	public abstract boolean isRowBetweenSign(int row);

	public void removeCellEditorListener(CellEditorListener listener) {
		currentEditor.removeCellEditorListener(listener);
	}

	protected void selectEditor(MouseEvent e) {
		int row = 0;
		if (e == null) {
			ListSelectionModel selModel = table.getSelectionModel();
			row = selModel.getAnchorSelectionIndex();
		} else {
			row = table.rowAtPoint(e.getPoint());
		}
		EditStyle editStyle = getRowEditStyle(row);
		boolean isBetween = isRowBetweenSign(row);
		// The plain input box is assigned first, so a null style, an unmatched style byte or an
		// early return from the drop-down case all leave it in place.
		currentEditor = new ESInputBoxEditor(isBetween);
		if (editStyle == null) {
			return;
		}
		byte style = editStyle.getEditStyleType();
		try {
			// Each style byte is matched to the EditStyle subclass it is cast to; a mismatched
			// cast throws and falls to the catch.
			switch (style) {
			case 4:
				currentEditor = new ESCalendarEditor((Calendar) editStyle,isBetween,null);
				break;
			case 3:
				currentEditor = new ESCheckBoxEditor((CheckBox) editStyle,
						isBetween);
				break;
			case 5:
				currentEditor = new ESRadioBoxEditor((RadioBox) editStyle, isBetween);
				// JTable.setRowHeight(int) changes every row of the table, not only this one.
				this.table.setRowHeight(28);
				break;
			case 7:
				DropDownObject ddObj = (DropDownObject) editStyle;
				String editRefName = ddObj.getEditRefName();
				// Only a ListRef found under the drop-down's reference name carries the series
				// expression used to fill the list; anything else keeps the input box.
				EditRef editRef = spaceManager.getEditRef(editRefName);
				if (!(editRef instanceof ListRef)) {
					return;
				}
				ListRef listRef = (ListRef) editRef;
				String seriesExp = listRef.getSeriesExp();
				// The list contents come from evaluating that expression in the current context,
				// and the result must be a Sequence.
				Expression exp = new Expression(context,seriesExp);
				Object seriesValue = exp.calculate(context);
				if (!(seriesValue instanceof Sequence)) {
					return;
				}
				Sequence series = (Sequence) seriesValue;

				ListRef tListRef = new ListRef();
				JTableEx tablet =GM.getSeriesTable(series, listRef, tListRef);
				if (tablet != null) {
					currentEditor = new ESJComboBoxTableEditor(tablet, tListRef);
					// The owning table is registered so that the combo editor's stopCellEditing
					// reports editingStopped back to it.
					currentEditor.addCellEditorListener(table);
				}
				break;
			case 2:
				currentEditor = new ESPasswordBoxEditor(isBetween);
				break;
			default:
				break;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			currentEditor = defaultEditor;
		}
	}

	/**
	 * A null argument is replaced by a new empty Context, so later expressions get a non-null one
	 * once this has been called.
	 */
	public void setContext(Context context) {
		this.context=context;
		if (this.context==null){
			this.context=new Context();
		}		
	}

	public boolean shouldSelectCell(EventObject e) {
		return currentEditor.shouldSelectCell(e);
	}

	public boolean stopCellEditing() {
		return currentEditor.stopCellEditing();
	}
}
