/*
 * Edits a list of dimensions as table rows and shows the selected row's layer in a card area below
 * the table. Each row holds a name, a simple flag, a map type, a map field and a hidden layer
 * value. The layer appears as expression text, as a computed value table or as a field picker. The
 * constructor's byte argument picks the mode, which decides the buttons, columns, drop handling
 * and validation that apply. Callers load state with setColumns, setDimensions and then
 * setMtxMapTable, and read it back with checkData, getDimensions and getMtxMapTable; subclasses
 * get dataChanged and dimChanged after user edits. The shared updating flag is raised around
 * programmatic changes so table, combo and refresh callbacks do not react to them.
 */
package com.valtavan.ide.msr.base;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.app.common.Section;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.TransferableObject;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.common.swing.JComboBoxExEditor;
import com.valtavan.ide.common.swing.JComboBoxExRenderer;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.common.swing.JTextAreaEditor;
import com.valtavan.ide.msr.GMMsr;
import com.valtavan.ide.msr.dialog.DialogMapConst;
import com.valtavan.ide.msr.dialog.DialogMapKey;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.olap.mtx.Dimension;
import com.valtavan.olap.mtx.MtxMapConst;
import com.valtavan.olap.mtx.MtxMapIndex;
import com.valtavan.olap.mtx.MtxMapKey;
import com.valtavan.olap.mtx.MtxMapTable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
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
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Subclasses supply dataChanged, called after any content edit, and dimChanged, called when rows
 * are added, deleted, moved or created by a drop.
 */
public abstract class PanelDimTable extends JPanel {

  /**
   * Switches panelLayers among the three cards named by expCard, constCard and simpleCard.
   */
  private CardLayout cardLayout;

  /**
   * Localized header texts; cells are found by comparing column names with these fields, so they
   * must equal the texts used to build the table header in the constructor.
   */
  private final String layerCol;
  private final String fieldCol;
  private final String typeCol;
  private final String nameCol;
  private final String simpleCol;
  /**
   * Display texts shown in the map type drop-down, paired in order with the codes in initLayout.
   */
  private final String mapIndexText;
  private final String mapConstText;
  private final String mapKeyText;
  
  /**
   * typeIndex, typeKey and typeConst feed the map type drop-down as codes 1, 2 and 3, the same
   * codes switched on in getMtxMapTable and getMapEditorOrRenderer.
   */
  private final byte typeNone = 0;
  private final byte typeIndex = 1;
  private final byte typeKey = 2;
  private final byte typeConst = 3;
  private final byte typeExp = 4;
  private final byte typeValue = 5;
  
  /**
   * Card names are localized titles; simpleCard uses the same message as simpleCol.
   */
  private final String expCard;
  private final String simpleCard;
  private final String constCard;

  private Vector dropObjs;
  private JButton btnCalc;
  private JButton btnClear;
  private JButton btnAdd;
  private JButton btnDelete;
  private JButton btnDown;
  private JButton btnUp;
  private JComboBoxEx cbField;
  
  private JScrollPane scrollDims;
  private JLabel lblDim;
  
  private MessageManager msg = IdeMsrMessage.get();

  private JPanel panelDims;
  private JPanel panelLayers;
  
  private boolean updating; // 面板更新时不响应各种事件并触发更新
  /**
   * Shows a computed layer Sequence; its cell edits are copied back into that Sequence in column 5
   * of the selected dimension row.
   */
  private JTableValue tableValue;
  private JTableEx tableDims;
  private JTextArea textExp;
  /**
   * Panel mode 1 to 5. It decides the layout, visible columns and buttons, whether drops are
   * accepted, which checks checkData runs and whether the constant map type is offered.
   */
  private byte type;
  
  /**
   * Messages are read first because the anonymous table's header string and overrides compare
   * against these name fields.
   */
  public PanelDimTable(byte type) {
    mapIndexText = msg.getMessage("paneldimtable.mapindex");
    mapKeyText = msg.getMessage("paneldimtable.mapkey");
    mapConstText = msg.getMessage("paneldimtable.mapconst");
    nameCol = msg.getMessage("panelmsr.name");
    simpleCol = msg.getMessage("panelmsr.simpledim");
    typeCol = msg.getMessage("paneldimtable.type");
    fieldCol = msg.getMessage("paneldimtable.field");
    layerCol = msg.getMessage("panelmsr.layer");

    // Column indexes used throughout: 0 row index, 1 name, 2 simple flag, 3 map type, 4 map field,
    // 5 layer, which initLayout hides. Reordering this header breaks every fixed index below.
    tableDims = new JTableEx(msg.getMessage("panelmsr.index") + "," + nameCol + "," +
                             simpleCol + "," + typeCol + "," + fieldCol + "," + layerCol) {

      // For a row with a ticked simple flag, the type and field cells are locked. This holds only
      // while the simple column is visible; modes 2, 3 and 4 hide it, so a stored flag is then
      // ignored.
      public boolean isCellEditable(int row, int col) {
        String colName = getColumnName(col);
        
        // 简单字段时类型和字段条目不可编辑
        if ((colName.equals(typeCol) || colName.equals(fieldCol)) && 
             isColumnVisible(simpleCol)) {
          Object temp = data.getValueAt(row, 2);
          if (temp != null && (Boolean) temp) {
            return false;
          }
        }
        
        return super.isCellEditable(row, col);
      }
      
      // Modes 1, 2, 3 and 5 refresh the layer card when the selected row changes. Mode 4 never
      // adds panelLayers, so it has nothing to refresh.
      public void rowfocusChanged(int oldRow, int newRow) {
        if (updating) {
          return;
        }
        
        switch (PanelDimTable.this.type) {
          case 1:
          case 2:
          case 3:
          case 5:
            refreshLayer(newRow);
        }
      }

      // Unchanged values are dropped early. During programmatic updates the value is stored but no
      // change is reported and no follow-up runs.
      public void setValueAt(Object aValue, int row, int col) {
        if (!isItemDataChanged(row, col, aValue)) {
          return;
        }

        super.setValueAt(aValue, row, col);

        if (updating) {
          return;
        }
        
        dataChanged();
          
        String colName = getColumnName(col);
        
        // Ticking simple blanks the type, field and layer. Unticking restores index map type 1 so
        // column 3 holds a Byte again. The blank string in column 3 is not cast, because simple
        // rows are skipped in getMtxMapTable and their field cell is not editable in
        // getMapEditorOrRenderer.
        if (colName.equals(simpleCol)) {
          if ((Boolean)aValue) {
            tableDims.data.setValueAt("", row, 3);
            tableDims.data.setValueAt(null, row, 4);
            tableDims.data.setValueAt(null, row, 5);
          }
          else {
            tableDims.data.setValueAt(new Byte((byte) 1), row, 3);
          }
          
          refreshLayer(row);
        }        
      }
    };
    scrollDims = new JScrollPane(tableDims);
    panelDims = new JPanel();
    lblDim = new JLabel(msg.getMessage("sheetmsr.dimension"));
    btnAdd = new JButton();
    btnDelete = new JButton();
    btnUp = new JButton();
    btnDown = new JButton();

    panelLayers = new JPanel();
    expCard = msg.getMessage("panelmsr.exp");
    constCard = msg.getMessage("panelmsr.const");
    simpleCard = msg.getMessage("panelmsr.simpledim");
    
    cardLayout = new CardLayout();
    textExp = new JTextArea();
    cbField = new JComboBoxEx();
    // Copies a value edit into the layer Sequence of the selected dimension row. Sequence.get is
    // 1-based, so table row 0 updates record 1, and the table column is used as the record field
    // index.
    tableValue = new JTableValue() {
      public void setValueAt(Object aValue, int row, int col) {
        if (!isItemDataChanged(row, col, aValue)) {
          return;
        }

        super.setValueAt(aValue, row, col);

        if (updating) {
          return;
        }
        
        dataChanged();
        
        int r = tableDims.getSelectedRow();
        Sequence s = (Sequence)tableDims.data.getValueAt(r, 5);
        Record record = (Record)s.get(row + 1);
        record.set(col, aValue);
      }
    };
    btnCalc = new JButton();
    btnClear = new JButton();
  
    // Held true while listeners and layout are installed, so callbacks fired during setup neither
    // refresh the layer nor report changes.
    updating = true;
    // Starts empty so the field combo and the index map combo have a list before setColumns is
    // called.
    columns = new Vector();
    this.type = type;
    addListeners();
    initLayout();
    updating = false;
  }

  /**
   * Checks in order: at least one row, names in column 1 accepted by verifyColumnData, then
   * per-mode layer checks, then per-mode map field checks. The first failure shows a message and
   * returns false.
   */
  public boolean checkData() {
    if (tableDims.getRowCount() == 0) {
      JOptionPane.showMessageDialog(GV.appFrame, msg.getMessage("panelmsr.emptydim"));
      return false;
    }
    
    if (!tableDims.verifyColumnData(1, nameCol)) {
      return false;
    }
    
    // Modes 1, 3, 4 and 5 turn each non-simple row's layer into a Sequence with calcHSeries and
    // check it with checkHSeries against the row name. Mode 2 skips this.
    switch (type) {
      case 1:
      case 3:
      case 4:
      case 5:
        for (int i = 0; i < tableDims.getRowCount(); i++) {
          Object temp;
          
          if (tableDims.isColumnVisible(simpleCol) &&
              (temp = tableDims.data.getValueAt(i, 2)) != null && (Boolean) temp) {
            continue;
          }
          
          Sequence h = GMMsr.calcHSeries(tableDims.data.getValueAt(i, 5));
          GMMsr.checkHSeries(h, (String)tableDims.data.getValueAt(i, 1));
        }
    }
    
    // Modes 1, 4 and 5 require a map field on each non-simple row. A null or an invalid string is
    // rejected, and an Integer constant position passes. The message gives the 1-based row, so row
    // index 2 reports 3.
    switch (type) {
      case 1:      
      case 4:
      case 5: 
        for (int i = 0; i < tableDims.getRowCount(); i++) {
          Object temp;
          
          if (tableDims.isColumnVisible(simpleCol) &&
              (temp = tableDims.data.getValueAt(i, 2)) != null && (Boolean) temp) {
            continue;
          }
          
          Object field = tableDims.data.getValueAt(i, 4);
          
          if (field == null) {
            JOptionPane.showMessageDialog(GV.appFrame, msg.getMessage("panelmsr.emptymapfield", i + 1 + ""));
            return false;
          }
          else if (field instanceof String && !StringUtils.isValidString(field)) {
            JOptionPane.showMessageDialog(GV.appFrame, msg.getMessage("panelmsr.emptymapfield", i + 1 + ""));
            return false;
          }
        }
    }
    
    return true;
  }
  
  public abstract void dataChanged();
  public abstract void dimChanged();
  
  /**
   * Opens the constant-position dialog for one row, seeded with the row's dimension from
   * getDimensions and its current position. On OK the new position is stored as an Integer and a
   * change is reported; cancelling leaves the row as it was.
   */
  private void editConstMap(int row) {
    // Commits any cell edit in progress so column 4 and the dimension list read current values.
    tableDims.acceptText();
    DialogMapConst dmc = new DialogMapConst();
    int pos;
    
    // Current position from column 4: null gives 0, an Integer is used as is, and text is parsed.
    // For example "7" gives 7 and "x" gives 0.
    Object temp = tableDims.data.getValueAt(row, 4);
    if (temp == null) {
      pos = 0;
    }
    else if (temp instanceof Integer) {
      pos = ((Integer) temp).intValue();
    }
    else {
      try {
        pos = Integer.parseInt((String) temp);
      }
      catch (Exception ex) {
        pos = 0;
      }
    }
    
    dmc.setDimension (getDimensions()[row]);
    dmc.setPos(pos)  ;
    dmc.show();
    if (dmc.getOption() == JOptionPane.OK_OPTION) {
      pos = dmc.getPos();
      tableDims.data.setValueAt(new Integer(pos), row, 4);
      tableDims.acceptText();
      dataChanged();
    }
  }

  /**
   * Only rows of map type 2 open the key dialog. Any exception is shown to the user instead of
   * propagating.
   */
  private void editKeyMap(int row) {
    tableDims.acceptText();
    
    // This local type shadows the panel mode field; here it is the row's map type from column 3.
    byte type = ((Byte)tableDims.data.getValueAt(row, 3)).byteValue();
    if (type!=2) return;
    
    try{
      String[] srcCols = null;
      
      // Existing source column names come from the field text split by Section; primary key names
      // come from the row's computed layer Sequence.
      Object mapField = tableDims.data.getValueAt(row, 4);
      if(StringUtils.isValidString(mapField)) {
        srcCols = new Section((String)mapField).toStringArray();
      }
      
      Sequence h = GMMsr.calcHSeries(tableDims.data.getValueAt(row, 5));
      String[] pks= null;
      if (h != null) {
        pks = h.dataStruct().getPrimary();
      }
      Vector dropCols = columns;

      DialogMapKey dpm = new DialogMapKey();
      dpm.setConfig(pks,srcCols,dropCols);
      dpm.show();
      if(dpm.getOption()==JOptionPane.OK_OPTION)
      {
        srcCols = dpm.getColNames();
        // The chosen names are joined back with Section into column 4, the same form
        // getMtxMapTable splits.
        tableDims.data.setValueAt(new Section(srcCols).toString(), row, 4);
        tableDims.acceptText();
        dataChanged();
      }
    }
    catch(Exception ex){
      GM.showException(ex);
    }
  }

  /**
   * Builds one Dimension per row with its name and raw layer object. Simple rows get type code 3.
   * Other rows get 0 when the layer is already a computed Sequence and 1 for anything else, such
   * as expression text or null. setDimensions reads code 3 back as the simple flag.
   */
  public Dimension[] getDimensions() {
    tableDims.acceptText();
    int count = tableDims.getRowCount();
    Dimension[] dims = new Dimension[count];
    for (int i = 0; i < count; i++) {
      dims[i] = new Dimension();
      dims[i].setName((String)tableDims.data.getValueAt(i, 1));
      
      Object h = tableDims.data.getValueAt(i, 5);
      
      Object temp;
      if (tableDims.isColumnVisible(simpleCol) && 
          (temp = tableDims.data.getValueAt(i, 2)) != null && (Boolean) temp) {
        dims[i].setHObject((byte) 3, h);
      }
      else {
        dims[i].setHObject(h instanceof Sequence ? (byte) 0 : (byte) 1, h);
      }
    }
    
    return dims;    
  }
  
  /**
   * Writes one map type code and one map object per row into mapTable. A null table or an empty
   * row list leaves it unchanged.
   */
  public void getMtxMapTable(MtxMapTable mapTable) {
    if (mapTable == null) {
      return;
    }
    tableDims.acceptText();//save data
    
    int count = tableDims.getRowCount();
    if(count==0)return;
    byte[] dimMapTypes = new byte[count];
    Object[] dimMaps = new Object[count];
    for (int i = 0; i < count; i++) {
      Object temp;
      // Simple rows use code 4, with the chosen field from column 5 as the map.
      if (tableDims.isColumnVisible(simpleCol) &&
          (temp = tableDims.data.getValueAt(i, 2)) != null && (Boolean) temp) {
        dimMapTypes[i] = 4;
        dimMaps[i] = tableDims.data.getValueAt(i, 5);
      }
      else {
        // Non-simple rows must hold a Byte in column 3; adding rows, drops and unticking simple
        // all set it to 1.
        dimMapTypes[i] = ((Byte)tableDims.data.getValueAt(i, 3)).byteValue();
        Object mapField = tableDims.data.getValueAt(i, 4);
        MtxMapIndex mapIndex;
        MtxMapConst mapConst;
        MtxMapKey mapPk;
        // Code 1 builds an index map from the single field name. Code 2 builds a key map from
        // names split by Section. Codes without a case leave the row's map null.
        switch (dimMapTypes[i]) {
          case 1:
            mapIndex = new MtxMapIndex();
            mapIndex.setSrcColName((String)mapField);
            dimMaps[i] = mapIndex;
            break;
          case 2:
            mapPk = new MtxMapKey();
            mapPk.setSrcColNames(new Section((String)mapField).toStringArray());
            dimMaps[i] = mapPk;
            break;
          // A null position leaves this row's map null; a blank string gives position 0; an
          // unparsable one throws, so the matrix is neither saved nor run.
          case 3:
            int pos=0;
  
            Object posValue = tableDims.data.getValueAt(i, 4);
            if (posValue != null) {
              try {
                if (posValue instanceof Number) {
                  pos = ((Number)posValue).intValue();
                }
                else {
                  if (StringUtils.isValidString(posValue)) {
                    pos = Integer.parseInt((String)posValue);
                  }
                }
  
                mapConst = new MtxMapConst();
                mapConst.setPosition(pos);
                dimMaps[i] = mapConst;
              }
              catch (Exception ex) {
                throw new RQException(ex.getMessage(), ex);
              }
            }
            break;
        }
      }
    }
    
    mapTable.setDimMapTypes(dimMapTypes);
    mapTable.setDimMaps(dimMaps);
  }
  
  /**
   * Sets icons, tooltips, the map type drop-down, the simple checkbox and the per-row field
   * editor. It then installs two drop targets and arranges the panel for the mode.
   */
  private void initLayout() {
    btnAdd.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_add.gif"));
    btnDelete.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_delete.gif"));
    btnUp.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftup.gif"));
    btnDown.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftdown.gif"));
    btnCalc.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_exec.gif"));
    btnClear.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_clear.gif"));
    
    setButtonSize(btnAdd);
    setButtonSize(btnDelete);
    setButtonSize(btnUp);
    setButtonSize(btnDown);
    setButtonSize(btnCalc);
    setButtonSize(btnClear);
    btnAdd.setToolTipText(msg.getMessage("public.add"));
    btnDelete.setToolTipText(msg.getMessage("public.delete"));
    btnUp.setToolTipText(msg.getMessage("public.up"));
    btnDown.setToolTipText(msg.getMessage("public.down"));
    btnCalc.setToolTipText(msg.getMessage("panelmsr.calclayer"));
    btnClear.setToolTipText(msg.getMessage("panelmsr.clearlayer"));

    tableDims.setIndexCol(0);
    tableDims.setRowHeight(22);
    tableDims.getTableHeader().setReorderingAllowed(false);
    
    Vector code = new Vector();
    code.add(new Byte(typeIndex));
    code.add(new Byte(typeKey));
    Vector disp = new Vector();
    disp.add(mapIndexText);
    disp.add(mapKeyText);
    
    // Constant position mapping is offered only in mode 4.
    switch (type) {
      case 4:
        code.add(new Byte(typeConst));
        disp.add(mapConstText);
        break;
    }    
    
    tableDims.setColumnDropDown(3, code, disp);
    tableDims.setColumnCheckBox(2);
    tableDims.getColumn(2).setMaxWidth(60);
    
    // Column 4 gets one editor and one renderer that choose a concrete delegate per row from its
    // map type. Rows need different controls: a combo, a key dialog or a constant dialog.
    TableColumn col = tableDims.getColumn(4);
    col.setCellEditor(this.new MapEachRowEditor());
    col.setCellRenderer(this.new MapEachRowRenderer());
    // The layer column stays hidden; its value is shown and edited through the card area.
    tableDims.setColumnVisible(layerCol, false);

    tableValue.setStatic(true); // 不允许添加删除记录
    
    textExp.setLineWrap(true);
    textExp.setEnabled(false);
    
    // Drops onto the expression area apply only outside modes 2 and 4, and only while textExp is
    // enabled, meaning a non-simple row's expression card is active. A transfer that is not a
    // TransferHConfig is ignored.
    DropTargetListener dtl = new DropTargetListener() {
      public void dragEnter(DropTargetDragEvent dtde) {}
      public void dragExit(DropTargetEvent dte) {}
      public void dragOver(DropTargetDragEvent dtde) {}
      public void dropActionChanged(DropTargetDragEvent dtde) {}

      public void drop(DropTargetDropEvent dtde){
        switch (type) {
        case 2:
        case 4:
          return;
        }

        if (!textExp.isEnabled()) return;
        tableDims.acceptText();
        
        String name = null;
        String exp = null;
        try {
          TransferHConfig tc = (TransferHConfig)dtde.getTransferable().
                          getTransferData(TransferableObject.objectFlavor);
          exp = tc.getExp();
          name = tc.getName();
        }
        catch (Exception ex) {
          return;
        }

        int row = tableDims.getSelectedRow();
        if (row < 0) {
          return;
        }
        
        // 旧名称为空或为默认名（d加数字）时才用拖入的名称替换
        if (StringUtils.isValidString(name)) {
          Object old = tableDims.data.getValueAt(row, 1);
          if (StringUtils.isValidString(old)) {
            String oldName = (String)old;
            // For example "d3" is replaced because "3" parses, "dim" is kept because "im" does
            // not, and a bare "d" is kept by the length check.
            if (oldName.startsWith("d") && oldName.length() > 1) {
              oldName = oldName.substring(1);
              try {
                Integer.parseInt(oldName);
                tableDims.data.setValueAt(name, row, 1);
              }
              catch (Exception ex) {}
            }
          }
          else {
            tableDims.data.setValueAt(name, row, 1);
          }
        }
        
        // The expression goes straight into column 5 and the text area without refreshLayer, so
        // the expression card stays shown.
        tableDims.data.setValueAt(exp, row, 5);
        textExp.setText(exp);
        dataChanged();
      }
    };
    DropTarget dt = new DropTarget(textExp, dtl);
    textExp.setDropTarget(dt);

    // A drop onto the table or its scroll pane first looks for a row whose name equals the dropped
    // name exactly. If found, that row's layer is replaced and the row is selected. An empty
    // dropped name never matches an existing row.
    dtl = new DropTargetListener() {
      public void dragEnter(DropTargetDragEvent dtde) {}
      public void dragExit(DropTargetEvent dte) {}
      public void dragOver(DropTargetDragEvent dtde) {}
      public void dropActionChanged(DropTargetDragEvent dtde) {}

      public void drop(DropTargetDropEvent dtde) {
        switch (type) {
        case 2:
        case 4:
          return;
        }
        tableDims.acceptText();
        
        String name = null;
        String exp = null;
        try {
          TransferHConfig tc = (TransferHConfig)dtde.getTransferable().getTransferData(TransferableObject.objectFlavor);
          exp = tc.getExp();
          name = tc.getName();
        }
        catch (Exception ex) {
          return;
        }

        for (int i = 0; i < tableDims.getRowCount(); i++) {
          Object temp = tableDims.data.getValueAt(i, 1);
          if (StringUtils.isValidString(temp) && temp.equals(name)) {
            tableDims.data.setValueAt(exp, i, 5);
            tableDims.setRowSelectionInterval(i, i);
            refreshLayer(i);
            dataChanged();
            return;
          }
        }
        
        // Raising updating makes rowfocusChanged and refreshLayer return at once while the row is
        // added and selected. The layer card is refreshed once, after the row is complete.
        updating = true;
        int row = tableDims.addRow();
        // A missing name is replaced by a unique name from getTableUniqueName with prefix "d". New
        // rows get index map type 1.
        if (!StringUtils.isValidString(name)) {
          name = GM.getTableUniqueName(tableDims, 1, "d");
        }
        
        tableDims.data.setValueAt(name, row, 1);
        tableDims.data.setValueAt(exp, row, 5);
        tableDims.data.setValueAt(new Byte((byte) 1), row, 3);
        tableDims.setRowSelectionInterval(row, row);
        updating = false;

        refreshLayer(row);
        dataChanged();
        dimChanged();
      }
    };
    dt = new DropTarget(tableDims, dtl);
    tableDims.setDropTarget(dt);
    dt = new DropTarget(scrollDims, dtl);
    scrollDims.setDropTarget(dt);

    // Modes 1, 2, 3 and 5 stack the dimension table over the layer cards. Mode 2 hides every
    // button and the simple, type and field columns. Mode 3 hides those columns and calc. Mode 4
    // shows only the table, with names locked and no layer area. Mode 5 hides only calc.
    switch (type) {
    case 1:
      setLayout(new GridLayout(2, 1));
      add(panelDims);
      add(panelLayers);
      break;
    case 2:
      setLayout(new GridLayout(2, 1));
      add(panelDims);
      add(panelLayers);
      
      btnAdd.setVisible(false);
      btnDelete.setVisible(false);
      btnUp.setVisible(false);
      btnDown.setVisible(false);
      btnCalc.setVisible(false);
      btnClear.setVisible(false);
      tableDims.setColumnVisible(simpleCol, false);
      tableDims.setColumnVisible(typeCol, false);
      tableDims.setColumnVisible(fieldCol, false);
      break;
    case 3:
      setLayout(new GridLayout(2, 1));
      add(panelDims);
      add(panelLayers);
      
      btnCalc.setVisible(false);
      tableDims.setColumnVisible(simpleCol, false);
      tableDims.setColumnVisible(typeCol, false);
      tableDims.setColumnVisible(fieldCol, false);
      break;
    case 4:
      setLayout(new BorderLayout());
      add(panelDims, BorderLayout.CENTER);
      
      lblDim.setText(msg.getMessage("panelmsr.dimmap"));
      btnAdd.setVisible(false);
      btnDelete.setVisible(false);
      btnUp.setVisible(false);
      btnDown.setVisible(false);
      btnCalc.setVisible(false);
      tableDims.setColumnEditable(1, false);
      tableDims.setColumnVisible(simpleCol, false);

      break;
    case 5:
      setLayout(new GridLayout(2, 1));
      add(panelDims);
      add(panelLayers);
      
      btnCalc.setVisible(false);
      break;
    }
  }
  
  /**
   * Sets preferred, maximum and minimum size to 22 by 22 pixels so the grid bag keeps each button
   * square.
   */
  private void setButtonSize(JButton b){
    java.awt.Dimension d = new java.awt.Dimension(22, 22);
    b.setPreferredSize(d);
    b.setMaximumSize(d);
    b.setMinimumSize(d);
  }
  
  
  /**
   * Evaluates the expression text into a Sequence and stores it as the selected row's layer, then
   * switches to the value card. It needs the expression area enabled and a selected row. A null
   * result changes nothing and errors are shown.
   */
  void jBCalc_actionPerformed(ActionEvent e) {
    if (!textExp.isEnabled()) {
      return;
    }
    
    int row = tableDims.getSelectedRow();
    if (row < 0) {
      return;
    }
    
    try {
      Sequence s = GMMsr.calcHSeries(textExp.getText());
      if (s != null) {
        tableValue.setValue(s, true);
        tableDims.data.setValueAt(s, row, 5);
        cardLayout.show(panelLayers, constCard);
        dataChanged();
      }
    }
    catch (Exception ex) {
      GM.showException(ex);
    }
  }
  
  /**
   * Removes the row's computed layer by setting column 5 to null and returns to an empty
   * expression card.
   */
  void jBClear_actionPerformed(ActionEvent e) {
    int row = tableDims.getSelectedRow();
    if (row < 0) {
      return;
    }

    tableDims.data.setValueAt(null, row, 5);
    cardLayout.show(panelLayers, expCard);
    textExp.setText(null);
    dataChanged();
  }

  /**
   * New rows get a unique name with prefix "d" and map type 1, so column 3 holds a Byte as
   * getMtxMapTable expects.
   */
  void jBDimAdd_actionPerformed(ActionEvent e) {
    int r = tableDims.addRow();
    String newName = GM.getTableUniqueName(tableDims, 1, "d");
    tableDims.data.setValueAt(newName, r, 1);
    tableDims.data.setValueAt(new Byte((byte) 1), r, 3);
    dataChanged();
    dimChanged();
  }

  void jBDimDel_actionPerformed(ActionEvent e) {
    if (tableDims.deleteSelectedRows()) {
      dataChanged();
      dimChanged();
    }
  }

  void jBDimDown_actionPerformed(ActionEvent e) {
    if (updating) {
      return;
    }

    // Nothing happens with no selection or on the last row.
    int row = tableDims.getSelectedRow();
    if (row < 0 || row == tableDims.getRowCount() - 1) {
      return;
    }

    tableDims.shiftRowDown(row);
    dataChanged();
    dimChanged();
  }

  void jBDimUp_actionPerformed(ActionEvent e) {
    if (updating) {
      return;
    }

    // Also covers no selection, where the selected row is -1, and the first row.
    int row = tableDims.getSelectedRow();
    if (row < 1) {
      return;
    }

    tableDims.shiftRowUp(row);
    dataChanged();
    dimChanged();
  }

  /**
   * The simple-field combo writes its choice into the selected row's layer column. The updating
   * guard lets setColumns and refreshLayer set its selection without writing a row.
   */
  void jCBField_actionPerformed(ActionEvent e) {
    if (updating) {
      return;
    }

    int row = tableDims.getSelectedRow();
    if (row < 0) {
      return;
    }

    tableDims.data.setValueAt(cbField.getSelectedItem(), row, 5);
    dataChanged();
  }

  /**
   * Wires each control to its adapter and builds the panels. The dimension header row holds a
   * label and four buttons, with the table below spanning five grid columns. panelLayers gets
   * three cards for expression, computed values and the simple field.
   */
  private void addListeners() {
    btnAdd.addActionListener(new PanelDimTable_jBDimAdd_actionAdapter(this));
    btnDelete.addActionListener(new PanelDimTable_jBDimDel_actionAdapter(this));
    panelDims.setLayout(new GridBagLayout());
    textExp.addKeyListener(new PanelDimTable_textExp_keyAdapter(this));
    btnCalc.addActionListener(new PanelDimTable_jBCalc_actionAdapter(this));
    btnClear.addActionListener(new PanelDimTable_jBClear_actionAdapter(this));
    cbField.addActionListener(new PanelDimTable_jCBField_actionAdapter(this));
    btnUp.addActionListener(new PanelDimTable_jBDimUp_actionAdapter(this));
    btnDown.addActionListener(new PanelDimTable_jBDimDown_actionAdapter(this));

    GridBagConstraints gbc;
    panelDims.add(lblDim, GM.getGBC(1, 1, true));
    panelDims.add(btnAdd, GM.getGBC(1, 2));
    panelDims.add(btnDelete, GM.getGBC(1, 3));
    panelDims.add(btnUp, GM.getGBC(1, 4));
    panelDims.add(btnDown, GM.getGBC(1, 5));
    gbc = GM.getGBC(2, 1, true, true);
    gbc.gridwidth = 5;
    panelDims.add(scrollDims, gbc);

    //layer表达式card
    panelLayers.setLayout(cardLayout);
    JPanel panelExp = new JPanel();
    panelExp.setLayout(new GridBagLayout());
    panelExp.add(new JLabel(msg.getMessage("panelmsr.layerexp")), 
                 GM.getGBC(1, 1, true));
    panelExp.add(btnCalc, GM.getGBC(1, 2));
    gbc = GM.getGBC(2, 1, true, true);
    gbc.gridwidth = 2;
    panelExp.add(new JScrollPane(textExp), gbc);
    panelLayers.add(expCard, panelExp);
    
    //layer值card
    JPanel panelConst = new JPanel();
    panelConst.setLayout(new GridBagLayout());
    panelConst.add(new JLabel(msg.getMessage("panelmsr.layer")), 
                   GM.getGBC(1, 1, true));
    panelConst.add(btnClear, GM.getGBC(1, 2));
    gbc = GM.getGBC(2, 1, true, true);
    gbc.gridwidth = 2;
    panelConst.add(new JScrollPane(tableValue), gbc);
    panelLayers.add(constCard, panelConst);

    //layer字段card
    JPanel panelSimple = new JPanel();
    panelSimple.setLayout(new VerticalFlowLayout());
    panelSimple.add(new JLabel(msg.getMessage("paneldimtable.simplefield")));
    panelSimple.add(cbField);
    panelLayers.add(simpleCard, panelSimple);
  }
 
  /**
   * Picks the control for one cell. A non-editable cell gets a disabled text field editor or a
   * plain renderer. Map type 1 gets a combo over the current columns list; types 2 and 3 get a
   * text editor that opens the key or constant dialog on a left double-click. A new component is
   * built on every call, so the combo reflects the latest setColumns.
   */
  private Object getMapEditorOrRenderer(final int row, final int col, boolean getEditor) {
    TableCellEditor editor = null;
    TableCellRenderer renderer = null;
    
    if (!tableDims.isCellEditable(row, col)) {
      if (getEditor) {
        JTextField jtf = new JTextField();
        jtf.setEnabled(false);
        return new DefaultCellEditor(jtf);
      }
      else {
        return new DefaultTableCellRenderer();
      }
    }
    
    // The Byte cast is reached only for editable cells; simple rows return earlier because their
    // field cell is not editable. Any other code leaves editor and renderer null.
    byte mapType = ((Byte)tableDims.data.getValueAt(row, 3)).byteValue();
    switch (mapType) {
      case 1:
        Vector v = columns;
        JComboBoxEx combo = new JComboBoxEx();
        combo.x_setData(v, v);
        editor = new JComboBoxExEditor(combo);
        renderer = new JComboBoxExRenderer(combo);
        break;
      case 2:
        editor = new JTextAreaEditor(tableDims) {
          public void mouseClicked(MouseEvent e) {
            if (e.getButton() != MouseEvent.BUTTON1) {
              return;
            }
    
            if (e.getClickCount() != 2) {
              return;
            }
    
            editKeyMap(row);
          }
        };
        renderer = new DefaultTableCellRenderer();
        break;
      case 3:
          editor = new JTextAreaEditor(tableDims) {
            public void mouseClicked(MouseEvent e) {
              if (e.getButton() != MouseEvent.BUTTON1) {
                return;
              }
      
              if (e.getClickCount() != 2) {
                return;
              }
      
              editConstMap(row);
            }
          };
          renderer = new DefaultTableCellRenderer();
          break;
    }
    
    if (getEditor) {
      return editor;
    }
    else {
      return renderer;
    }
  }
  
  /**
   * Source column names given by setColumns, held as the same Vector object. They are shared by
   * the field combo, the index map combo and the key map dialog.
   */
  private Vector columns;
  
  /**
   * A null list is ignored. The combo's current selection is restored after its list changes, and
   * updating keeps that from writing into the selected row.
   */
  public void setColumns(Vector v) {
    if (v == null) {
      return;
    }

    columns = v;
    updating = true;
    Object temp = cbField.getSelectedItem();
    cbField.setListData(v);
    cbField.setSelectedItem(temp);
    updating = false;
  }
  
  /**
   * Replaces all rows; null just clears the table. Dimension type 3 becomes a ticked simple flag,
   * and any other type gets map type 1. Layer objects are stored unchanged, and the first row is
   * then selected and shown.
   */
  public void setDimensions(Dimension[] dims) {
    tableDims.acceptText();
    tableDims.removeAllRows();
    if (dims == null) {
      return;
    }

    updating = true;
    for (int i = 0; i < dims.length; i++) {
      tableDims.addRow();
      tableDims.data.setValueAt(dims[i].getName(), i, 1);
      
      byte type = dims[i].getType();
      Dimension dimension = dims[i];
      if (type == 3) {
        tableDims.data.setValueAt(Boolean.TRUE, i, 2);
      }
      else {
        tableDims.data.setValueAt(new Byte((byte) 1), i, 3);
      }
      
      tableDims.data.setValueAt(dims[i].getHObject(), i, 5);
    }
    // Lowered before the first row is selected, otherwise refreshLayer would return without
    // showing its card.
    updating = false;
    
    if (dims.length > 0) {
      tableDims.setRowSelectionInterval(0, 0);
      refreshLayer(0);
    }
  }
  
  /**
   * Fills map type and field only for rows already present, so call it after setDimensions. The
   * loop stops at the shorter of the row count and the map type array.
   */
  public void setMtxMapTable(MtxMapTable mapTable) {
    if (mapTable == null || mapTable.getDimMapTypes() == null || 
        mapTable.getDimMaps() == null) {
      return;
    }
    
    for (int i = 0; i < tableDims.getRowCount() &&
      mapTable.getDimMapTypes().length > i; i++) {
      // A negative index means no simple column was found, and then no row is treated as simple.
      int col = tableDims.getColumnIndex(simpleCol, true);
      Object temp;
      
      // Simple rows take the map object itself as their layer value and skip the type and field.
      if (col >= 0 && (temp = tableDims.data.getValueAt(i, col)) != null &&
          (Boolean) temp) {
        tableDims.data.setValueAt(mapTable.getDimMaps()[i], i, 5);
        continue;
      }
      
      tableDims.data.setValueAt(new Byte(mapTable.getDimMapTypes()[i]), i, 3);
      
      Object map = mapTable.getDimMaps()[i];
      Object mapField = null;
      
      // The field is derived from the map: key names joined by Section, the index source column
      // name, or the constant position as an Integer. Any other map leaves it null.
      if (map instanceof MtxMapKey) {
        mapField = new Section(((MtxMapKey)map).getSrcColNames()).toString();
      }
      else if (map instanceof MtxMapIndex) {
        mapField = ((MtxMapIndex)map).getSrcColName();
      }
      else if (map instanceof MtxMapConst) {
        mapField = new Integer(((MtxMapConst)map).getPosition());
      }
      
      tableDims.data.setValueAt(mapField, i, 4);
    }
  }

  /**
   * Shows the card for a row and is ignored while updating. With no selection the expression area
   * is emptied and disabled. A simple row shows the field combo set to its stored field. A
   * Sequence layer shows the value table, and anything else shows as text in the enabled
   * expression editor.
   */
  private void refreshLayer(int row) {
    if (updating) {
      return;
    }

    if (row < 0) {
      cardLayout.show(panelLayers, expCard);
      textExp.setText(null);
      textExp.setEnabled(false);
      return;
    }
    
    // 简单维度时直接显示可选字段下拉框
    if (tableDims.isColumnVisible(simpleCol)) {
      Object temp = tableDims.data.getValueAt(row, 2);
      if (temp != null && (Boolean) temp) {
        cardLayout.show(panelLayers, simpleCard);
        updating = true;
        cbField.setSelectedItem(tableDims.data.getValueAt(row, 5));
        updating = false;
        return;
      }
    }

    Object h = tableDims.data.getValueAt(row, 5);
    if (h instanceof Sequence) {
      tableValue.setValue(h, true);
      cardLayout.show(panelLayers, constCard);
    }
    else {
      if (StringUtils.isValidString(h)) {
        textExp.setText((String)h);
      }
      else {
        textExp.setText("");
      }
      cardLayout.show(panelLayers, expCard);
      textExp.setEnabled(true);
    }
  }
  
  /**
   * Each key release copies the full expression text into the selected row's layer column. Column
   * 5 therefore holds text until calc replaces it with a computed Sequence.
   */
  void textExp_keyReleased(KeyEvent e) {
    int row = tableDims.getSelectedRow();
    if (row < 0) {
      return;
    }

    tableDims.data.setValueAt(textExp.getText(), row, 5);
    dataChanged();
  }
  

  /**
   * Renders column 4 by asking getMapEditorOrRenderer for a fresh renderer that fits the row on
   * each paint.
   */
  class MapEachRowRenderer implements TableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, 
        Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      TableCellRenderer renderer = (TableCellRenderer)getMapEditorOrRenderer(row, column, false);
      return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
  }
    
  /**
   * Forwards every call to a delegate chosen in isCellEditable. The delegate is null until that
   * runs, and JTable asks isCellEditable before starting an edit, so the other methods act on the
   * delegate picked for the cell being edited.
   */
  class MapEachRowEditor implements TableCellEditor {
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
    
    public Component getTableCellEditorComponent(JTable table, Object value, 
        boolean isSelected, int row, int column) {
      return delegate.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
    
    public boolean isCellEditable(EventObject anEvent) {
      // For a mouse event the row and column under the pointer pick the delegate; otherwise the
      // lead selection cell does.
      int row;
      int col;
      if (anEvent instanceof MouseEvent) {
        Point p = ((MouseEvent) anEvent).getPoint();
        row = tableDims.rowAtPoint(p);
        col = tableDims.columnAtPoint(p);
      }
      else {
        row = tableDims.getSelectionModel().getLeadSelectionIndex();
        col = tableDims.getColumnModel().getSelectionModel().getLeadSelectionIndex();
      }
      // The chosen delegate is kept for the rest of this edit; a later isCellEditable call
      // replaces it.
      delegate = (TableCellEditor)getMapEditorOrRenderer(row, col, true);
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

/**
 * Each adapter holds the panel and forwards one button, combo or key event to the matching
 * package-private handler.
 */
class PanelDimTable_jBDimAdd_actionAdapter implements java.awt.event.ActionListener {
  PanelDimTable adaptee;
  PanelDimTable_jBDimAdd_actionAdapter(PanelDimTable adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBDimAdd_actionPerformed(e);
  }
}

class PanelDimTable_jBDimDel_actionAdapter implements java.awt.event.ActionListener {
  PanelDimTable adaptee;

  PanelDimTable_jBDimDel_actionAdapter(PanelDimTable adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBDimDel_actionPerformed(e);
  }
}

class PanelDimTable_jBCalc_actionAdapter implements java.awt.event.ActionListener {
  PanelDimTable adaptee;

  PanelDimTable_jBCalc_actionAdapter(PanelDimTable adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBCalc_actionPerformed(e);
  }
}

class PanelDimTable_jBClear_actionAdapter implements java.awt.event.ActionListener {
  PanelDimTable adaptee;

  PanelDimTable_jBClear_actionAdapter(PanelDimTable adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBClear_actionPerformed(e);
  }
}

class PanelDimTable_jBDimDown_actionAdapter implements java.awt.event.ActionListener {
  PanelDimTable adaptee;

  PanelDimTable_jBDimDown_actionAdapter(PanelDimTable adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBDimDown_actionPerformed(e);
  }
}

class PanelDimTable_jBDimUp_actionAdapter implements java.awt.event.ActionListener {
  PanelDimTable adaptee;

  PanelDimTable_jBDimUp_actionAdapter(PanelDimTable adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBDimUp_actionPerformed(e);
  }
}

class PanelDimTable_jCBField_actionAdapter implements java.awt.event.ActionListener {
  PanelDimTable adaptee;

  PanelDimTable_jCBField_actionAdapter(PanelDimTable adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jCBField_actionPerformed(e);
  }
}

class PanelDimTable_textExp_keyAdapter extends java.awt.event.KeyAdapter {
  PanelDimTable adaptee;

  PanelDimTable_textExp_keyAdapter(PanelDimTable adaptee) {
    this.adaptee = adaptee;
  }

  public void keyReleased(KeyEvent e) {
    adaptee.textExp_keyReleased(e);
  }
}
