/*
 * Shows the session's global variables as an Index/Name/Value table and keeps GVPrjx.session's
 * parameter list in step with it. Edits, adds, deletes, moves and pastes call updateParams, which
 * rebuilds the whole session list from the rows and resets the frame's run status. refreshTable
 * works the other way: it refills the rows from the session, while suppressUpdate stops the
 * cell-edit hook from writing back. Copy puts the selected values both into GV.cellSelection and
 * onto the system clipboard, and paste prefers that internal selection while the clipboard text
 * still matches it. Selecting or focusing a row pushes its value to GVPrjx.tableValue, and a row
 * can be dragged out as its value or as an =name expression.
 */
package com.valtavan.ide.prjx.base;

import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.cellset.datamodel.PgmCellSet;
import com.valtavan.cellset.datamodel.PgmNormalCell;
import com.valtavan.common.Matrix;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.control.CellSelection;
import com.valtavan.ide.common.control.TransferableObject;
import com.valtavan.ide.common.swing.AllPurposeEditor;
import com.valtavan.ide.common.swing.AllPurposeRenderer;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.util.Variant;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

/**
 * 全局变量表面板
 *
 */
public class JTableDir extends JPanel {
  /**
   * Column positions in the table data. The index column is registered as the row-number column in
   * initLayout.
   */
  private final int indexColumn = 0;
  private final int nameColumn = 1;
  private final int valueColumn = 2;

  /**
   * Command codes are stored as each popup item's name and parsed back in menuListener. A code
   * matching no case falls through to the empty default.
   */
  private final byte cmdUp = 1;
  private final byte cmdDown = 3;
  private final byte cmdCopy = 5;
  private final byte cmdPaste = 7;
  
  private JButton copyButton = new JButton();
  private JButton pasteButton = new JButton();
  private JButton selectAllButton = new JButton();
  private JButton addButton = new JButton();
  private JButton deleteButton = new JButton();
  private JButton upButton = new JButton();
  private JButton downButton = new JButton();
  private ActionListener menuListener;
  /**
   * While true, edits through the table's setValueAt do not rebuild the session parameters. It is
   * set for the duration of initLayout and of refreshTable.
   */
  private boolean suppressUpdate = false;

  JTableEx tableDir;

  /**
   * 创建变量表面板
   */
  public JTableDir() {
	  super();
	  
	// One listener serves every popup item and dispatches on the number stored in the item's name.
	menuListener = new ActionListener(){
		public void actionPerformed(ActionEvent e) {
            JMenuItem mItem = (JMenuItem)e.getSource();
            short cmd = Short.parseShort(mItem.getName()); 
            switch(cmd){
                case cmdUp:
                	moveUp();
                    break;
                case cmdDown:
                	moveDown();
                    break;
                case cmdCopy:
                	copyValue();
                    break;
                case cmdPaste:
                	pasteValue();
                	break;
                default:
            }
		}
		
	};

	tableDir = new JTableEx("Index,Name,Value"){
	  // Pressing the mouse shows the selected row's value in GVPrjx.tableValue. With no selected
	  // row, the display is left as it was.
	  public void mousePressed(MouseEvent e) {
		  int row = getSelectedRow();
		  if(row>=0) {
			  GVPrjx.tableValue.setValue(data.getValueAt(row, valueColumn));
		  }
		}
	
		// Only a right click on an enabled table opens the menu. Pending cell text is committed
		// first so the actions see current values. Copy, Up and Down need a selected row, and
		// Paste also needs GMPrjx.canPaste().
		public void rightClicked(int xPos, int yPos, int row, int col, MouseEvent e) {
			if (e.getButton() != MouseEvent.BUTTON3 || !tableDir.isEnabled()) return;
	  
			tableDir.acceptText();	
			JPopupMenu  pm = new JPopupMenu();
		    boolean isSelected = tableDir.getSelectedRow() >= 0;
			
			JMenuItem menuItem = new JMenuItem("Copy");
			menuItem.setIcon(GM.getMenuImageIcon("copy"));
			menuItem.setName(String.valueOf(cmdCopy));
			menuItem.addActionListener(menuListener);
			menuItem.setEnabled(isSelected);
			pm.add(menuItem);
			
			menuItem = new JMenuItem("Paste");
			menuItem.setName(String.valueOf(cmdPaste));
			menuItem.setIcon(GM.getMenuImageIcon("paste"));
			menuItem.addActionListener(menuListener);
			menuItem.setEnabled(isSelected && GMPrjx.canPaste());
			pm.add(menuItem);
		  
		    pm.addSeparator();
			
			menuItem = new JMenuItem("Up");
			menuItem.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftup.gif"));
			menuItem.setName(String.valueOf(cmdUp));
			menuItem.addActionListener(menuListener);
			menuItem.setEnabled(isSelected);
			pm.add(menuItem);
			
			menuItem = new JMenuItem("Down");
			menuItem.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftdown.gif"));
			menuItem.setName(String.valueOf(cmdDown));
			menuItem.addActionListener(menuListener);
			menuItem.setEnabled(isSelected);
			pm.add(menuItem);
			pm.show(tableDir, e.getX(), e.getY());
		}
	  
		// A new row of -1 means focus left all rows, so the value display is left unchanged.
		public void rowfocusChanged(int oldRow, int newRow) {
			if (newRow != -1) {
				GVPrjx.tableValue.setValue(data.getValueAt(newRow, valueColumn));
			}
		}

	  // Unchanged values are dropped before writing, so re-entering the same text does not rebuild
	  // the session list. A real change rebuilds it unless suppressUpdate is set.
	  public void setValueAt(Object value, int row, int col){
			if(!isItemDataChanged(row, col, value)) return;
			super.setValueAt(value, row, col);
			if(suppressUpdate) return;
			updateParams();
	  }
	};
	initLayout();
  }
  
  /**
   * 添加一个变量，返回新行的行号
   * @param value Object
   * @param name String
   * @return int
   */
  public int addVar(String name, Object value) {

		// Pending edits are committed before the row is added. Name and value are written into the
		// new row, and the session list is rebuilt once afterward.
		tableDir.acceptText();
		int tr = tableDir.addRow();

		tableDir.data.setValueAt(name, tr, nameColumn);
		tableDir.data.setValueAt(value, tr, valueColumn);
		updateParams();
		return tr;
  }
  
  /**
   * 添加一个自动取名的变量，返回新行的行号
   * @param value Object
   * @return int
   */
  public int addVar(Object value) {
	return addVar(GM.getTableUniqueName(tableDir, nameColumn, "var"), value);
  }
  
  /**
   * 添加一个空值变量，返回新行的行号
   * @return int
   */
  public int addVar() {
	// Used by the Add button: a null value under a name from GM.getTableUniqueName with the prefix
	// "var".
	return addVar(null);
  }

  /**
   * Returns false when no rows are selected. Each selected value becomes a one-column cell whose
   * expression is the value's export string. If exporting fails, the error is shown and the cell
   * keeps only its value.
   */
  public boolean copyValue() {
      tableDir.acceptText();
      int []rows = tableDir.getSelectedRows();
	  if(rows == null || rows.length == 0) return false;

	  Matrix matrix = new Matrix(rows.length, 1);
	  CellRect cr = new CellRect(1, 2, rows.length, 1);
	  for(int i=0; i<rows.length; ++i ){
		Object value = tableDir.data.getValueAt(rows[i], valueColumn);
		PgmNormalCell pnc = new PgmNormalCell();
		pnc.setValue(value);
		try {
			pnc.setExpString(Variant.toExportString(value));
		} catch (Exception ex) {
			GM.showException(ex);
		}
		matrix.set(i, 0, pnc);
	  }
	  
	  // The clipboard text is also kept in systemClip, so pasteValue can later tell whether the
	  // system clipboard still holds this copy.
	  GV.cellSelection = new CellSelection(matrix, cr, new PgmCellSet());
	  Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
	  String strCS = GM.getCellSelectionString(matrix, false);
	  StringSelection stringSel = new StringSelection(strCS);
	  cb.setContents(stringSel, null);
	  GV.cellSelection.systemClip = strCS;
	  return true;
  }
  

  /**
   * 删除选中的参数
   */
  public void deleteParams() {
    // After the delete the session list is rebuilt, and a table left with no rows also clears the
    // shared value display.
    int[] sels = tableDir.getSelectedRows();
    if (sels == null) return;

    tableDir.deleteSelectedRows();
    updateParams();
    if (tableDir.getRowCount() == 0) {
    	GVPrjx.tableValue.setValue(null);
    }
  }

  /**
   * 初始化
   */
  private void initLayout() {
    tableDir.setIndexCol(indexColumn);
    suppressUpdate = true;

    DragGestureListener dgl = new DragGestureListener(){
        public void dragGestureRecognized(DragGestureEvent dge) {
          try {
            // A ctrl-drag carries the row's value and is skipped when that value is null. A plain
            // drag carries "=" plus the name, e.g. "=rate" for a row named rate, and is skipped
            // when the name is not a valid string.
            int r = tableDir.rowAtPoint(dge.getDragOrigin());
            if (r < 0) return;
            Object val = null;
            if(dge.getTriggerEvent().isControlDown()) {
              if(tableDir.data.getValueAt(r, valueColumn) == null) return;
              val = tableDir.data.getValueAt(r, valueColumn);
            }
            else {
              if(!StringUtils.isValidString(tableDir.data.getValueAt(r, nameColumn))) return;
              val = "=" + tableDir.data.getValueAt(r, nameColumn);
            }
            Transferable tf = new TransferableObject(val);
            if (tf != null){
              dge.startDrag(GM.getDndCursor(), tf);
            }
          } catch (Exception x) {
            GM.showException(x);
          }
        }
      };
    DragSource ds = DragSource.getDefaultDragSource();
    // Drags from the table only offer a copy action.
    ds.createDefaultDragGestureRecognizer(tableDir, DnDConstants.ACTION_COPY,dgl);

    tableDir.setRowHeight(20);
    TableColumn tc = tableDir.getColumn(valueColumn);
    // Only the value column is given the general-purpose editor and renderer here.
    tc.setCellEditor(new AllPurposeEditor(new JTextField(),tableDir));
    tc.setCellRenderer(new AllPurposeRenderer());

    JPanel panelButton = new JPanel();
    panelButton.setLayout(new FlowLayout(FlowLayout.RIGHT));

	selectAllButton.setToolTipText("Select all");

	addButton.setToolTipText("Add");
    deleteButton.setToolTipText("Delete");
    copyButton.setToolTipText("Copy");
    pasteButton.setToolTipText("Paste");
    upButton.setToolTipText("Up");
    downButton.setToolTipText("Down");
    
    Dimension butSize = new Dimension(22, 22);
    selectAllButton.setPreferredSize(butSize);
    selectAllButton.setMaximumSize(butSize);
    copyButton.setPreferredSize(butSize);
    copyButton.setMaximumSize(butSize);
    pasteButton.setPreferredSize(butSize);
    pasteButton.setMaximumSize(butSize);
    addButton.setPreferredSize(butSize);
    addButton.setMaximumSize(butSize);
    deleteButton.setPreferredSize(butSize);
    deleteButton.setMaximumSize(butSize);
    upButton.setPreferredSize(butSize);
    upButton.setMaximumSize(butSize);
    downButton.setPreferredSize(butSize);
    downButton.setMaximumSize(butSize);

	selectAllButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_selectall.gif"));
    copyButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_copy.gif"));
    pasteButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_paste.gif"));
    addButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_add.gif"));
    deleteButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_delete.gif"));
    upButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftup.gif"));
    downButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftdown.gif"));

	panelButton.add(selectAllButton);
	panelButton.add(copyButton);
    panelButton.add(pasteButton);
    panelButton.add(addButton);
    panelButton.add(deleteButton);
    panelButton.add(upButton);
    panelButton.add(downButton);
    
    this.setLayout(new BorderLayout());
    JScrollPane jSPTable = new JScrollPane(tableDir);
    this.add(jSPTable,BorderLayout.CENTER);
    this.add(panelButton, BorderLayout.NORTH);

	selectAllButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jBSelectAll_actionPerformed(e);
      }
    });

	copyButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
	    copyValue();
      }
    });

    pasteButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
	    pasteValue();
      }
    });
    
	addButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jBAdd_actionPerformed(e);
      }
    });
	deleteButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jBDelete_actionPerformed(e);
      }
    });
    upButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
    	moveUp();
      }
    });
    downButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
    	moveDown();
      }
    });
    // Right clicks released on the scroll pane are forwarded to the table's popup handler, with
    // the row and column looked up from the event point.
    jSPTable.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseReleased(MouseEvent e) {
        jSPTable_mouseReleased(e);
      }
    });
    suppressUpdate = false;
  }


  void jBAdd_actionPerformed(ActionEvent e) {
	  addVar();
  }

  void jBDelete_actionPerformed(ActionEvent e) {
	  deleteParams();
  }
 
  void jBSelectAll_actionPerformed(ActionEvent e) {
	  tableDir.selectAll();
  }

  /**
   * 表格中右击，弹出右击菜单
   * @param e MouseEvent
   */
  void jSPTable_mouseReleased(MouseEvent e) {
    // Other buttons are ignored here, and rightClicked checks the button again.
    if (e.getButton() != MouseEvent.BUTTON3) return;
    tableDir.rightClicked(e.getX(), e.getY(),
                     tableDir.rowAtPoint(e.getPoint()),
                     tableDir.columnAtPoint(e.getPoint()), e);
  }

  public void pasteValue(){
	  tableDir.acceptText();
	  int idxLine = tableDir.getSelectedRow();
	  if(idxLine<0) return;
	  
	  int col = tableDir.getSelectedColumn();
	  // With no selected column (-1) or the index column (0) selected, the paste goes to the value
	  // column. If the name column is selected, the pasted content becomes the new name.
	  if(col<=0) col = valueColumn;

	  Matrix matrix = null;
	  // The internal cell selection takes priority while the system clipboard still holds its
	  // text, and only its
	  // top-left cell is used. If that cell has neither a value nor a valid expression, nothing is
	  // written but the parameters are still rebuilt.
	  if(GV.cellSelection !=null) {
		  Object sc = GV.cellSelection.systemClip;
		  if(sc == null || sc.equals(GM.clipBoard())) matrix=GV.cellSelection.matrix;
	  }
	  if(matrix!=null){
		  NormalCell nc = (NormalCell)matrix.get(0, 0);
		  if(nc.getValue()!=null)
			  tableDir.data.setValueAt(nc.getValue(), idxLine, col);
		  else if(StringUtils.isValidString(nc.getExpString())) tableDir.data.setValueAt(nc.getExpString(), idxLine, col);
			
		  tableDir.acceptText();
		  updateParams();
		return;
	  }
	  // System clipboard text is used only when there is no current internal selection.
	  if(matrix == null && StringUtils.isValidString(GM.clipBoard())) {
			tableDir.data.setValueAt(GM.clipBoard(), idxLine, col);
			tableDir.acceptText();
			updateParams();
	  }
  }

  
  /**
   * 刷新表格
   * @param selectedCount number of last rows to select
   */
  public void refreshTable(int selectedCount) {
	// Pending edits are committed before all rows are cleared, and suppressUpdate then keeps the
	// refill from writing back to the session. The last selectedCount rows are selected: with 5
	// parameters and selectedCount 2, end is 4 and start is 3, so rows 3 and 4 are selected. A
	// null or empty list leaves the table empty with nothing selected.
	tableDir.acceptText();
	tableDir.data.setRowCount(0);
	suppressUpdate = true;

	ParamList globalList = GVPrjx.session.getParamList();
	if(globalList!=null){
		int rowcount = globalList.count();
		if (rowcount > 0) {
			for (int i = 0; i < rowcount; ++i) {
				Param temp = globalList.get(i);
				int tr = tableDir.addRow();
				tableDir.data.setValueAt(temp.getName(), tr, nameColumn);
				tableDir.data.setValueAt(temp.getValue(), tr, valueColumn);
			}
			int end = rowcount-1;
			int start = end - selectedCount +1;
			tableDir.setRowSelectionInterval(start, end);
		}
	}

	suppressUpdate = false;
  }

  /**
   * Selects only the last row.
   */
  public void refreshTable() {
	  refreshTable(1);
  }

  /**
   * 用表格内容更新会话的参数列表
   */
  private void updateParams() {
	// The session list is replaced as a whole, in row order, so moving a row changes the parameter
	// order. Rows whose name is not a valid string are skipped: they stay in the table but not in
	// the session. Each kept row becomes a Param of kind VAR.
	tableDir.acceptText();
	ParamList list = new ParamList();
    for (int i=0; i<tableDir.getRowCount(); ++i) {
		Object temp = tableDir.data.getValueAt(i,nameColumn);
		if(!StringUtils.isValidString(temp)) continue;
		list.add(new Param((String)temp, Param.VAR, tableDir.data.getValueAt(i,valueColumn)));
    }
    GVPrjx.session.setParamList(list);
    GV.appFrame.resetRunStatus();
  }
  
  public void setDragEnabled(boolean dragEnabled) {
      tableDir.setDragEnabled(dragEnabled);
  }

  /**
   * A result of -1 from the shift leaves the session list untouched. Any other result rebuilds it
   * in the new row order.
   */
  private void moveDown() {
    int ret = tableDir.shiftDown();
    if (ret != -1) updateParams();
  }

  /**
   * Same rule as moveDown: the session list is rebuilt only when shiftUp does not return -1.
   */
  private void moveUp() {
    int ret = tableDir.shiftUp();
    if (ret != -1) updateParams();
  }
}
