/*
 * Edits, in a Swing table, how each dimension maps to source columns, and converts between that
 * table and an MtxMapTable. Each row holds an index, a dimension name, a map type byte (index or
 * key), the mapped field text and, in a hidden column, the dimension's H object. Adding a row and
 * renaming one look up dimensions given by setTotalDimensions, and the field editors offer the
 * columns given by setColumns. Rows are loaded with setDimensions and then setMtxMapTable, and
 * read back with checkData, getDimNames and getMtxMapTable. The updating flag keeps bulk loads
 * from triggering the name-to-H-object sync.
 */
package com.valtavan.ide.msr.base;

import com.valtavan.app.common.Section;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.common.swing.JComboBoxExEditor;
import com.valtavan.ide.common.swing.JComboBoxExRenderer;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.common.swing.JTextAreaEditor;
import com.valtavan.ide.msr.GMMsr;
import com.valtavan.ide.msr.dialog.DialogMapKey;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.olap.mtxg.Dimension;
import com.valtavan.olap.mtxg.MtxMapIndex;
import com.valtavan.olap.mtxg.MtxMapKey;
import com.valtavan.olap.mtxg.MtxMapTable;
import com.valtavan.olap.mtxg.MtxUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class PanelGDimSql extends JPanel {
	/**
	 * Model column holding each row's dimension H object; it is the layer column, hidden from
	 * view, and it feeds GMMsr.calcHSeries in editMapKeys.
	 */
	private final byte hObjectColumn = 4;
	/**
	 * Map type codes kept as Byte in model column 2; the type drop-down offers only mapIndex and
	 * mapKey.
	 */
	private final byte mapNone = 0;
	private final byte mapIndex = 1;
	private final byte mapKey = 2;
	/**
	 * Model column with the mapped source field: one column name for an index map, or a Section
	 * string of names for a key map.
	 */
	private final byte fieldColumn = 3;
	
    private MessageManager msg = IdeMsrMessage.get();
	
	private final String layerName = msg.getMessage("panelmsr.layer");
	private final String fieldName = msg.getMessage("paneldimtable.field");
	private final String typeName = msg.getMessage("paneldimtable.type");
	private final String nameTitle = msg.getMessage("panelmsr.name");
	private final String indexTitle = msg.getMessage("paneldimtable.mapindex");
	private final String keyTitle = msg.getMessage("paneldimtable.mapkey");
	
	/**
	 * All dimensions available to choose from; looked up by name when a row is added or its name
	 * is changed.
	 */
	private Dimension [] dimensions;
	/**
	 * Source column names offered by the index combo and passed to the key dialog.
	 */
	private Vector columns;
	
    private JButton addButton = new JButton();
    private JButton deleteButton = new JButton();
    private JButton downButton = new JButton();
    private JButton upButton = new JButton();
    private JScrollPane tableScroll;
    private JLabel dimLabel = new JLabel(msg.getMessage("sheetmsr.dimension"));
    
    private JPanel contentPanel = new JPanel();
    
	public PanelGDimSql() {
		// Columns are 0 index, 1 name, 2 map type, 3 field, 4 layer. The override keeps column 4
		// in step with column 1: choosing a new name writes that dimension's H object straight
		// into the model, which bypasses this override.
		table = new JTableEx(msg.getMessage("panelmsr.index")+","+nameTitle+","+ 
				typeName+","+ fieldName+","+layerName)
				{
					public void setValueAt(Object aValue, int row, int column) {
						if(!isItemDataChanged(row, column, aValue))
							return;

						super.setValueAt(aValue, row, column);
						// During bulk loads the caller writes column 4 itself, so the lookup is
						// skipped.
						if(updating)return;
						
						if(column == 1){
							data.setValueAt( 
							MtxUtil.getDimensionByName(
									dimensions, 
									(String)aValue
									).getHObject()
								, row, hObjectColumn);
						}
					}
				};
        tableScroll = new JScrollPane(table);
		initListeners();
		initView();
		// The updating field starts true from its initializer, so edits made while building the
		// panel are ignored until this point.
		updating = false;
	}
	
	/**
	 * Returns false after a message for the first problem found: no rows, a name column rejected
	 * by verifyColumnData, or a row whose field is null or an invalid string. The message cites
	 * the 1-based row, so model row 2 is reported as row 3.
	 */
	public boolean checkData(){
		if(table.getRowCount() == 0){
			JOptionPane.showMessageDialog(GV.appFrame, 
					msg.getMessage("panelmsr.emptydim"));
			return false;
		}
		if(!table.verifyColumnData(1, nameTitle))
			return false;
		
		for(int i = 0; i < table.getRowCount(); i++){
			Object field = table.data.getValueAt(i, fieldColumn);
			if(field == null){
				JOptionPane.showMessageDialog(GV.appFrame, 
						msg.getMessage("panelmsr.emptymapfield", (i+1)+""));
				return false;
			}
			// Non-string field values pass without this check.
			if(field instanceof String){
				if(!StringUtils.isValidString(field)){
					JOptionPane.showMessageDialog(GV.appFrame, 
							msg.getMessage("panelmsr.emptymapfield", (i+1)+""));
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Only key-mapped rows react. The current field text is split into names with Section, primary
	 * keys come from the row's H series, and DialogMapKey is shown with these and the source
	 * columns; on OK the chosen names are joined back into the field cell. Any exception is shown
	 * to the user instead of thrown.
	 */
	private void editMapKeys(int row){
		table.acceptText();		
		byte type = ((Byte)table.data.getValueAt(row, 2)).byteValue();
		if(type != mapKey)return;
		try{
			String [] srcCols = null;
		    Object mapField = table.data.getValueAt(row, fieldColumn);
		    if(StringUtils.isValidString(mapField))srcCols = new Section((String)mapField).toStringArray();
			
			Sequence h = GMMsr.calcHSeries(table.data.getValueAt(row, hObjectColumn));
			
			String [] pks = null;
			// A null series leaves pks null when the dialog is configured.
			if (h != null)pks = h.dataStruct().getPrimary();
			
			Vector dropCols = this.columns;

			DialogMapKey dpm = new DialogMapKey();
			dpm.setConfig(pks, srcCols, dropCols);
			dpm.show();
			if (dpm.getOption() == JOptionPane.OK_OPTION) {
				srcCols = dpm.getColNames();
				table.data.setValueAt(new Section(srcCols).toString(), row, fieldColumn);
				table.acceptText();
			}					

		}catch(Exception ex){
			GM.showException(ex);
		}
	}
	
	// /////////////////////数据接口/////////////////
	
	//取所有维度名
	public String [] getDimNames(){
		table.acceptText();
		int count = table.getRowCount();
		// One entry per row, in row order, taken from the name column.
		String [] dimNames = new String[count];
		for(int i = 0; i< count; i++){
			dimNames[i] = (String)table.data.getValueAt(i, 1);
		}
		return dimNames;
	}
	
	//用所有纬度信息建立下拉框组件的数据
	private Vector dimNameVector(Dimension [] dims){
		Vector v = new Vector();
		// A null array gives an empty vector, not null.
		if(dims == null)return v;
		for(int i = 0; i < dims.length; i++){
			v.add(dims[i].getName());
		}
		return v;
	}
	
	/**
	 * Fills the given map table from the rows and leaves it untouched when it is null or the table
	 * has no rows. Both arrays get one slot per row in row order: an index row becomes an
	 * MtxMapIndex with its single column name, a key row becomes an MtxMapKey with the
	 * Section-split names, and any other type leaves a null slot.
	 */
	public void getMtxMapTable(MtxMapTable mapTable){
		if(mapTable == null)return;
		table.acceptText();
		int count = table.getRowCount();
		if(count == 0)return;
		
		byte [] dimMapTypes = new byte[count];
		Object [] dimMaps = new Object[count];
		
		for(int i =0; i<count; i++){
			dimMapTypes[i] = ((Byte)table.data.getValueAt(i, 2)).byteValue();
			Object mapField = table.data.getValueAt(i, fieldColumn);
			switch(dimMapTypes[i]){
			case mapIndex:
				MtxMapIndex mapIndex = new MtxMapIndex();
				mapIndex.setSrcColName((String)mapField);
				dimMaps[i]	= mapIndex;
				break;
			case mapKey:
				MtxMapKey mapPk = new MtxMapKey();
				mapPk.setSrcColNames(new Section((String)mapField).toStringArray());
				dimMaps[i] = mapPk;
				break;
			default:
				break;
			}
		}
		mapTable.setDimMapTypes(dimMapTypes);
		mapTable.setDimMaps(dimMaps);
	}
	
    
    /**
     * True while rows are loaded in bulk; this turns off the name-to-H-object sync and the up and
     * down buttons.
     */
    private boolean updating = true;
    private JTableEx table;
	
	private void initView(){
		addButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_add.gif"));
		deleteButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_delete.gif"));
		upButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftup.gif"));
		downButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftdown.gif"));
		setFixedSize( addButton);
		setFixedSize( deleteButton);
		setFixedSize( upButton);
		setFixedSize( downButton);

		addButton.setToolTipText(msg.getMessage("public.add"));
		deleteButton.setToolTipText(msg.getMessage("public.delete"));
		upButton.setToolTipText(msg.getMessage("public.up"));
		downButton.setToolTipText(msg.getMessage("public.down"));
		
		table.setIndexCol(0);
		table.setRowHeight(22);
		table.getTableHeader().setReorderingAllowed(false);

		// Column 2 stores the Byte code and shows the matching title, so Byte 2 is displayed as
		// keyTitle.
		Vector code = new Vector();
		code.add(new Byte(mapIndex));
		code.add(new Byte(mapKey));
		Vector disp = new Vector();
		disp.add(indexTitle);
		disp.add(keyTitle);
		table.setColumnDropDown(2, code, disp);
		
		// The field column's editor and renderer are chosen per row from its map type by
		// getMapCell.
		TableColumn col = table.getColumn(3);
		col.setCellEditor(new MapEachRowEditor());
		col.setCellRenderer(new MapEachRowRenderer());
		// The H object column stays in the model but is not shown.
		table.setColumnVisible(layerName, false);

		this.setLayout( new BorderLayout() );
		this.add( contentPanel, BorderLayout.CENTER);
		dimLabel.setText(msg.getMessage("panelmsr.dimmap"));
	}
	
	/**
	 * Pins a button to 22 by 22 pixels so the layout cannot stretch or shrink it.
	 */
	private void setFixedSize(JButton b){
		java.awt.Dimension d = new java.awt.Dimension(22,22);
		b.setPreferredSize(d);
		b.setMaximumSize(d);
		b.setMinimumSize(d);
	}

	/**
	 * Adds a row for the first dimension, in setTotalDimensions order, whose name is not yet in
	 * the table, defaulting it to an index map and storing its H object; with no dimensions or all
	 * of them used, a message is shown instead. With dimensions A, B, C and rows A and C, the new
	 * row is B.
	 */
	void jBDimAdd_actionPerformed(ActionEvent e) {
      	Vector dimNames = dimNameVector(dimensions);
      	if(dimNames == null || dimNames.isEmpty()){
      		
    		JOptionPane.showMessageDialog(GV.appFrame,
    				"没有可以选择的维度。");
            return;
      	}else{
      		Vector usedNames = new Vector();
      		for(int i = 0; i < table.getRowCount(); i++){
      			if(StringUtils.isValidString(table.data.getValueAt(i, 1)))
      				usedNames.add((String)table.data.getValueAt(i, 1));
      		}
      		
      		String newName = null;
      		for(int i = 0; i < dimNames.size(); i++){
      			if(!usedNames.contains(dimNames.get(i))){
      				newName = (String)dimNames.get(i);
      				break;
      			}
      		}
      		if(newName == null){
        		JOptionPane.showMessageDialog(GV.appFrame,
        				"没有可以选择的维度。");
                return;
      		}else{
      			int r = table.addRow();
      			// Writes go to the model directly, so the name sync in setValueAt does not run and
      			// the H object is set here instead.
      			table.data.setValueAt(newName,r,  1);
      			table.data.setValueAt(new Byte(mapIndex), r, 2);
      			table.data.setValueAt(
      				MtxUtil.getDimensionByName(dimensions, newName).getHObject(), 
      				r, 
      				hObjectColumn);
      		}
      	}
    }
    
    void jBDimDel_actionPerformed(ActionEvent e) {
    	table.deleteSelectedRows();
    }
    
    /**
     * Ignored while loading, with no selection, or when the last row is selected.
     */
    void jBDimDown_actionPerformed(ActionEvent e) {
    	if(updating)return;
        int row = table.getSelectedRow();
        if (row < 0 || row == table.getRowCount() - 1)return;

        table.shiftRowDown(row);
    }
    
    /**
     * Ignored while loading, with no selection, or when the first row is selected.
     */
    void jBDimUp_actionPerformed(ActionEvent e) {
    	if(updating)return;
        int row = table.getSelectedRow();
        if (row < 1)return;
        
        table.shiftRowUp(row);
    }

	/**
	 * Wires the four buttons to their handlers through the adapter classes and places the label,
	 * buttons and table scroll pane in the content panel's grid.
	 */
	private void initListeners(){
		addButton.addActionListener(new PanelGDimSql_jBDimAdd_actionAdapter(this));
		deleteButton.addActionListener(new PanelGDimSql_jBDimDel_actionAdapter(this));
        contentPanel.setLayout( new GridBagLayout() );
        upButton.addActionListener(new PanelGDimSql_jBDimUp_actionAdapter(this));
        downButton.addActionListener(new PanelGDimSql_jBDimDown_actionAdapter(this));
        contentPanel.add(dimLabel, GM.getGBC(1,1,true));
        contentPanel.add(addButton, GM.getGBC(1,2));
        contentPanel.add(deleteButton, GM.getGBC(1,3));
        contentPanel.add(upButton, GM.getGBC(1,4));
        contentPanel.add(downButton, GM.getGBC(1,5));
        GridBagConstraints gbc = GM.getGBC(2,1,true,true);
        // Lets the table span five grid columns, the width taken by the label and the four
        // buttons.
        gbc.gridwidth = 5;
        contentPanel.add(tableScroll, gbc);
	}
	
	//取表格中每行的编辑器或显示器
	private Object getMapCell(int row, int col, boolean getEditor){
		TableCellEditor editor = null;
		TableCellRenderer renderer = null;
		// Cells the table will not edit get a disabled text field editor or a plain renderer,
		// whatever their map type.
		if(!table.isCellEditable(row, col)){
			if(getEditor){
				JTextField jtf = new JTextField();
				jtf.setEnabled(false);
				return new DefaultCellEditor(jtf);
			}else{
				return new DefaultTableCellRenderer();
			}
		}
		byte mapType = ((Byte)table.data.getValueAt(row, 2)).byteValue();
		switch(mapType){
		case mapIndex:
			Vector v;
			v = this.columns;
			JComboBoxEx combo = new JComboBoxEx();
			combo.x_setData(v, v);
			editor = new JComboBoxExEditor(combo);
			renderer = new JComboBoxExRenderer(combo);
			break;
		case mapKey:
			editor = new JTextAreaEditor(table){
				public void mouseClicked(MouseEvent e) {
					if (e.getButton() != MouseEvent.BUTTON1)return;
					if (e.getClickCount() != 2)return;
					editMapKeys(row);
				}
			};
			renderer = new DefaultTableCellRenderer();
			break;
		default:
			break;
		}
		if(getEditor)return editor;
		return renderer;
	}
	
	//设置源列名
	public void setColumns(Vector v){
		this.columns = new Vector();
		if(v != null)
			this.columns = v;
	}
	
	/**
	 * Replaces all rows with one per dimension, in array order, each defaulting to an index map; a
	 * null array leaves the table empty.
	 */
	public void setDimensions(Dimension [] dims){
		table.acceptText();
		table.removeAllRows();
		if(dims == null)return;
		// Set only after the early return, so a null array never leaves updating stuck at true.
		updating = true;
		for(int i = 0; i < dims.length; i++){
			table.addRow();
			table.data.setValueAt(dims[i].getName(), i, 1);
			table.data.setValueAt(new Byte(mapIndex), i, 2);
			table.data.setValueAt(dims[i].getHObject(), i, hObjectColumn);
		}
		updating = false;
	}
	
	/**
	 * Applies stored map types and fields to the existing rows by position, so it must follow
	 * setDimensions; rows past the stored types keep their defaults, and extra stored types are
	 * ignored. A key map's names become one Section string, an index map gives its column name,
	 * and anything else clears the field.
	 */
	public void setMtxMapTable(MtxMapTable mapTable){
		if(mapTable == null || mapTable.getDimMapTypes() == null || mapTable.getDimMaps() == null)return;
		
		updating = true;
		for(int i = 0; i < table.getRowCount() && mapTable.getDimMapTypes().length > i; i++){
			table.data.setValueAt(new Byte(mapTable.getDimMapTypes()[i]), i, 2);
			Object map = mapTable.getDimMaps()[i];
			Object mapField = null;
			if(map instanceof MtxMapKey){
				mapField = new Section(((MtxMapKey)map).getSrcColNames()).toString();
			}else if(map instanceof MtxMapIndex){
				mapField = ((MtxMapIndex)map).getSrcColName();
			}
			table.data.setValueAt(mapField, i, 3);
		}
		updating = false;
	}
	
	/**
	 * The stored list and the name drop-down in column 1 both come from this array.
	 */
	public void setTotalDimensions(Dimension [] allDims){
		this.dimensions = allDims;
		Vector dimNames = dimNameVector(allDims);
		table.setColumnDropDown(1, dimNames, dimNames);
	}
	
	//取表格中每行的编辑器或显示器
	class MapEachRowRenderer implements TableCellRenderer{

		public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column) {
			
			TableCellRenderer renderer = (TableCellRenderer)PanelGDimSql.this.getMapCell(row, column, false);
			return renderer.getTableCellRendererComponent(
					table, value, isSelected, hasFocus, row, column);
		}
	}
	
	/**
	 * Picks a delegate editor in isCellEditable, from the clicked cell or the lead selection, and
	 * forwards every other call to it, so those calls rely on isCellEditable having run first, as
	 * JTable's editCellAt does before it asks for the editor component.
	 */
	class MapEachRowEditor implements TableCellEditor{
		private TableCellEditor delegate;

		public void addCellEditorListener(CellEditorListener l) {
			delegate.addCellEditorListener(l);
		}

		public void cancelCellEditing() {
			delegate.cancelCellEditing();
		}

		public Object getCellEditorValue() {
			return delegate.getCellEditorValue();
		}

		public Component getTableCellEditorComponent(
				JTable table,
				Object value,
				boolean isSelected,
				int row,
				int column) {
			return delegate.getTableCellEditorComponent(table, value, isSelected, row, column);
		}

		public boolean isCellEditable(EventObject anEvent) {			
			//为了方便取出cell的location
			int row, col;
			if(anEvent instanceof MouseEvent){
				Point p = ((MouseEvent)anEvent).getPoint();
				// This table is the panel's table field; the method has no table parameter.
				row = table.rowAtPoint(p);
				col = table.columnAtPoint(p);
			}else{
				// Events other than mouse events use the lead selected row and column instead.
				row = table.getSelectionModel().getLeadSelectionIndex();
				col = table.getColumnModel().getSelectionModel().getLeadSelectionIndex();
			}
			
			delegate = (TableCellEditor)PanelGDimSql.this.getMapCell(row, col, true);
			return delegate.isCellEditable(anEvent);
		}

		public void removeCellEditorListener(CellEditorListener l) {
			delegate.removeCellEditorListener(l);
		}

		public boolean shouldSelectCell(EventObject anEvent) {
			return delegate.shouldSelectCell(anEvent);
		}

		public boolean stopCellEditing() {
			return delegate.stopCellEditing();
		}
	}
}
