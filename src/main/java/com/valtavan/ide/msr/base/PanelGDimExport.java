/*
 * Edits the output dimensions of a matrix mapping. Each row of `dimTable` either takes its members
 * from a dimension of the source matrix or defines a new dimension whose members are mapped to
 * source positions. Selecting a row switches the lower card between an expression editor and a
 * member value table, and refreshes the position map panel for new-type rows. Callers set
 * `setSrcMtxg` before `setMtxMapMtx` (which reads `srcMtxg`), and `setDimensions` before
 * `setMtxMapMtx` (which only walks existing rows); they then read results through `checkData`,
 * `getDimensions` and `getMtxMapMtx`. The shared `isUpdating` flag stops listener side effects
 * while the code itself fills the table.
 */
package com.valtavan.ide.msr.base;

import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.TransferableObject;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.msr.GMMsr;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.olap.mtxg.Dimension;
import com.valtavan.olap.mtxg.MtxMapMtx;
import com.valtavan.olap.mtxg.MtxUtil;
import com.valtavan.olap.mtxg.MtxgMatrix;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

public abstract class PanelGDimExport extends JPanel {
  /**
   * Declared before the title fields below, because Java runs field initializers in order and
   * those fields call `mm` while being built.
   */
  private MessageManager mm = IdeMsrMessage.get();

  /**
   * Model column indexes of `dimTable`. They must follow the order of the six comma-separated
   * titles given to its constructor.
   */
  private final byte colIndex = 0;
  private final byte colName = 1;
  private final byte colType = 2;
  private final byte colSrcDim = 3;
  private final byte colH = 4;
  private final byte colPos = 5;

  private final String dimNameTitle = mm.getMessage("panelmsr.dimname");
  private final String srcDimTitle = mm.getMessage("panelmsr.srcdim");
  private final String layerTitle = mm.getMessage("panelmsr.layer");
  /**
   * Serves both as the header of the position column and as the key `initView` uses to hide that
   * column.
   */
  private final String posColName = "S_COL_POS";

  /**
   * Codes kept as `Byte` in the `colType` column and offered through the drop-down built in
   * `initView`.
   */
  private final byte srcDimType = 0;
  private final byte newDimType = 1;

  private CardLayout cardLayout = new CardLayout();

  private JButton jBCalc = new JButton();
  private JButton jBClear = new JButton();
  private JButton jBDimAdd = new JButton();
  private JButton jBDimDel = new JButton();
  private JButton jBDimDown = new JButton();
  private JButton jBDimUp = new JButton();
  private JScrollPane jSPDim;
  private JPanel jPCard = new JPanel();
  /**
   * True while the panel fills or rearranges the table itself. The table overrides check it to
   * skip editor refreshes and write-backs that would act on a half-built row.
   */
  private boolean isUpdating;

  /**
   * Stays null until `setSrcMtxg` is called. `updateMapPanel` and `getMtxMapMtx` treat null as "no
   * source matrix"; `getDimensions` reads it without a null check for source-type rows.
   */
  private MtxgMatrix srcMtxg = null;

  /**
   * A value cell edit is copied into the `Record` list held in `colH` of the selected dimension
   * row, so `getDimensions` later exports the edited members.
   */
  private JTableValue valueTable = new JTableValue() {
    public void setValueAt(Object aValue, int row, int column) {
      if (!isItemDataChanged(row, column, aValue)) {
        return;
      }

      super.setValueAt(aValue, row, column);
      if (isUpdating) {
        return;
      }

      dataChanged();
      int r = dimTable.getSelectedRow();

      Sequence s = (Sequence) dimTable.data.getValueAt(r, colH);
      // `Sequence` positions start at 1 (see the loop in `checkData`), so table row 0 corresponds
      // to element 1.
      Record record = (Record) s.get(row + 1);
      record.set(column, aValue);
    }
  };

  private JTableEx dimTable = new JTableEx(
      mm.getMessage("panelmsr.index") + "," +
                                           dimNameTitle + "," +
                                           mm.getMessage("panelmapexport.dimsrc") + "," +
                                           srcDimTitle + "," +
                                           layerTitle + "," +
                                           posColName) {
    // Changing the selected dimension row reloads the lower editor and the map panel for that row.
    public void rowfocusChanged(int oldRow, int newRow) {
      if (isUpdating) {
        return;
      }

      showRowEditor(newRow);
      updateMapPanel(newRow);
    }

    public void setValueAt(Object aValue, int row, int column) {
      if (!isItemDataChanged(row, column, aValue)) {
        return;
      }

      super.setValueAt(aValue, row, column);
      // `dataChanged` runs before the `isUpdating` test, so programmatic edits still report a
      // change while their side effects are skipped.
      dataChanged();

      if (isUpdating) {
        return;
      }

      // When a source-type row gets a new source dimension, its member series is recomputed from
      // that dimension. If `calcHSeries` throws, `h` stays null and `colH` is cleared.
      if (column == colSrcDim) {
        byte type = ( (Byte) data.getValueAt(row, colType)).byteValue();
        if (type == srcDimType) {
          Dimension dim = (Dimension) data.getValueAt(row, column);
          Sequence h = null;
          Context ctx = GMMsr.prepareParentContext();
          try {
            h = dim.calcHSeries(ctx);
          }
          catch (Exception ex) {
            GM.showException(ex);
          }
          data.setValueAt(h, row, colH);
        }
      }

      // Only edits to the type, source dimension, `colH` or position columns refresh the editor
      // and map panel; index and name edits do not.
      if (column > colName) {
        showRowEditor(row);
        updateMapPanel(row);
      }
    }
  };

  /**
   * The map panel reads and writes the position series of whichever dimension row is currently
   * selected.
   */
  private PanelGDimMap mapPanel = new PanelGDimMap() {
    public Sequence getPosSeries() {
      int row = dimTable.getSelectedRow();
      return (Sequence) dimTable.data.getValueAt(row, colPos);
    }

    public void isChanged() {
      dataChanged();
    }

    public void setPosSeries(Sequence posSeries) {
      int row = dimTable.getSelectedRow();
      dimTable.data.setValueAt(posSeries, row, colPos);
    }

  };

  private JTreeMapConst treeMapConst = new JTreeMapConst() {
    // Stores a one-element position series holding the chosen position for the selected row.
    public void setPos(int pos) {
      Sequence s = new Sequence();
      s.add(new Integer(pos));
      int row = dimTable.getSelectedRow();
      dimTable.data.setValueAt(s, row, colPos);
      dataChanged();
    }
  };

  /**
   * These localized strings double as `CardLayout` keys. The same fields are used when the cards
   * are added and when they are shown.
   */
  private final String expCard = mm.getMessage("panelmsr.exp");
  private final String constCard = mm.getMessage("panelmsr.const");

  private JTextArea expArea = new JTextArea();

  /**
   * Prefix for generated row names. The expression-drop handler treats a name made of this prefix
   * plus an integer as replaceable.
   */
  private final String prefix = "d";

  /**
   * 输出维与源维的对应关系
   * @param mapMtx
   */
  public void getMtxMapMtx(MtxMapMtx mapMtx) {
    // Commits any cell still being edited, then clears both outputs, so an empty table leaves both
    // arrays null. Both arrays run parallel to the rows. A new-type row gets its position series,
    // or an empty one if unset; a source-type row gets null. A source index is 0 when the row has
    // no source dimension or there is no source matrix. `setMtxMapMtx` reads an index k > 0 as
    // `srcDims[k - 1]`, so 0 is the "no source" value in that round trip.
    dimTable.acceptText();
    mapMtx.setSrcDimIndexes(null);
    mapMtx.setPosSeries(null);

    int count = dimTable.getRowCount();
    if (count <= 0) {
      return;
    }
    int[] srcIndexes = new int[count];
    Sequence[] posSeries = new Sequence[count];
    Dimension[] dims = null;
    if (srcMtxg != null) {
      dims = srcMtxg.getDimensions();
    }
    for (int i = 0; i < count; i++) {
      Dimension dim = (Dimension) dimTable.data.getValueAt(i, colSrcDim);
      byte type = ( (Byte) dimTable.data.getValueAt(i, colType)).byteValue();
      if (type == newDimType) {
        Object temp = dimTable.data.getValueAt(i, colPos);
        if (temp != null) {
          posSeries[i] = (Sequence)temp;
        }
        else {
          posSeries[i] = new Sequence();
        }
      }
      else {
        posSeries[i] = null;
      }

      if (dim == null || dims == null) { //这两个任一为空，都表示是新维
        srcIndexes[i] = 0;
      }
      else {
        srcIndexes[i] = MtxUtil.getDimensionIndexByName(dims, dim.getName());
      }
    }
    mapMtx.setSrcDimIndexes(srcIndexes);
    mapMtx.setPosSeries(posSeries);
  }

  public PanelGDimExport() {
    // Building and initializing the components can fire table listeners; the flag keeps them from
    // touching rows that do not exist yet.
    isUpdating = true;
    buildLayout();
    initView();
    isUpdating = false;
  }

  /**
   * Called after every user or drop edit so the subclass can mark its content modified.
   */
  public abstract void dataChanged();

  /**
   * 检查输入的数据是否合法
   * 维表达式检查在该控件内完成
   * 其他数据检查在调用者完成
   * @return boolean
   */
  public boolean checkData() {
    // Checks run row by row in a fixed order, and the first failure shows a dialog and returns
    // false. A successful check also changes data: each `colH` is replaced by its computed series,
    // and null positions are zero-filled.
    if (dimTable.getRowCount() == 0) {
      JOptionPane.showMessageDialog(GV.appFrame,
                                    mm.getMessage("panelmsr.emptydim"));
      return false;
    }

    if (!dimTable.verifyColumnData(colName, dimNameTitle)) {
      return false;
    }

    // Rejects two rows bound to the same source dimension. The cell may hold a `Dimension` or a
    // plain name, and both are compared by name.
    HashSet dimNames = new HashSet();
    for (int i = 0; i < dimTable.getRowCount(); i++) {
      Object temp = dimTable.data.getValueAt(i, colSrcDim);
      if (temp == null) {
        JOptionPane.showMessageDialog(GV.appFrame,
                                      mm.getMessage(
            "panelmapexport.emptysrcdim", (i + 1) + ""));
        return false;
      }

      String srcDimName;
      if (temp instanceof Dimension) {
        Dimension dim = (Dimension) temp;
        srcDimName = dim.getName();
      }
      else {
        srcDimName = (String) temp;
      }

      if (dimNames.contains(srcDimName)) {
        JOptionPane.showMessageDialog(GV.appFrame,
                                      mm.getMessage(
            "panelmapexport.existsrcdim", (i + 1) + ""));
        return false;
      }
      dimNames.add(srcDimName);

      try {
        // Writing the checked result back means `colH` holds a `Sequence` after this point, even
        // if it held expression text before.
        Sequence h = GMMsr.calcHSeries(dimTable.data.getValueAt(i, colH));
        GMMsr.checkHSeries(h, (String) dimTable.data.getValueAt(i, colName));
        dimTable.data.setValueAt(h, i, colH);
      }
      catch (Exception e) {
        GM.showException(e);
        return false;
      }

      byte type = ( (Byte) dimTable.data.getValueAt(i, colType)).byteValue();
      // A new-type row needs a non-empty position series with at least one positive entry. For
      // example, `[null, 0, 3]` becomes `[0, 0, 3]` and passes, while `[null, null]` becomes `[0,
      // 0]` and fails. The loop stops at the first positive value, so nulls after it stay null.
      if (type != srcDimType) {
        if(dimTable.data.getValueAt(i, colPos) == null){
          JOptionPane.showMessageDialog(GV.appFrame,
                                        dimTable.data.getValueAt(i, colName) +
                                        mm.getMessage("panelmsr.emptymap"));
          return false;
        }
        Sequence posSeries = (Sequence) dimTable.data.getValueAt(i, colPos);
        if (posSeries.count() == 0) {
          JOptionPane.showMessageDialog(GV.appFrame,
                                        dimTable.data.getValueAt(i, colName) +
                                        mm.getMessage("panelmsr.emptymap"));
          return false;
        }

        boolean allZero = true;
        for (int j = 1; j <= posSeries.length(); j++) {
          if (posSeries.get(j) == null) {
            posSeries.set(j, new Integer(0));
          }
          else {
            int pos = ( (Integer) posSeries.get(j)).intValue();
            if (pos > 0) {
              allZero = false;
              break;
            }
          }
        }
        if (allZero) {
          JOptionPane.showMessageDialog(GV.appFrame,
                                        dimTable.data.getValueAt(i, colName) +
                                        mm.getMessage("panelmsr.emptymap"));
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Builds a fresh `Dimension` per row named from `colName`. New-type rows carry the `colH` object
   * directly. Source-type rows carry the source matrix file name plus the source dimension name. A
   * source-type row with no source dimension keeps only its name.
   */
  public Dimension[] getDimensions() {
    dimTable.acceptText();
    int count = dimTable.getRowCount();
    Dimension[] dims = new Dimension[count];
    for (int i = 0; i < count; i++) {
      dims[i] = new Dimension();
      dims[i].setName( (String) dimTable.data.getValueAt(i, colName));
      byte type = ( (Byte) dimTable.data.getValueAt(i, colType)).byteValue();

      if (type == newDimType) {
        Object h = dimTable.data.getValueAt(i, colH);
        dims[i].setHObject((byte) 0, h);
      }
      else if (type == srcDimType) {
        if (dimTable.data.getValueAt(i, colSrcDim) == null)
          continue;
        String srcDimName = ((Dimension)dimTable.data.getValueAt(i,colSrcDim)).getName();
        dims[i].setHObject((byte) 3, new String[]{srcMtxg.getFileName(),srcDimName});
      }
    }
    return dims;
  }

  /**
   * Checked by the delete button so a dimension that is still referenced elsewhere cannot be
   * removed.
   */
  public abstract boolean isUsedDim(String s);

  private void initView() {
    jBDimAdd.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_add.gif"));
    jBDimDel.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_delete.gif"));
    jBDimUp.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftup.gif"));
    jBDimDown.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftdown.gif"));
    jBCalc.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_exec.gif"));
    jBClear.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_clear.gif"));
    setSmallSize(jBDimAdd);
    setSmallSize(jBDimDel);
    setSmallSize(jBDimUp);
    setSmallSize(jBDimDown);
    setSmallSize(jBCalc);
    setSmallSize(jBClear);
    jBDimAdd.setToolTipText(mm.getMessage("public.add"));
    jBDimDel.setToolTipText(mm.getMessage("public.delete"));
    jBDimUp.setToolTipText(mm.getMessage("public.up"));
    jBDimDown.setToolTipText(mm.getMessage("public.down"));
    jBCalc.setToolTipText(mm.getMessage("panelmsr.calclayer"));
    jBClear.setToolTipText(mm.getMessage("panelmsr.clearlayer"));
    // The `colH` and position columns are hidden; their contents are shown and edited through the
    // lower card and the map panel.
    setupTable(dimTable);
    dimTable.setIndexCol(colIndex);
    dimTable.setColumnVisible(posColName, false);
    dimTable.setColumnVisible(layerTitle, false);

    Vector code = new Vector();
    Vector disp = new Vector();
    code.add(new Byte(srcDimType));
    code.add(new Byte(newDimType));
    disp.add(mm.getMessage("panelmapexport.srcmtxdim"));
    disp.add(mm.getMessage("panelmapexport.newdim"));
    dimTable.setColumnDropDown(colType, code, disp);

    valueTable.setStatic(true);

    expArea.setLineWrap(true);
    // Stays disabled until `showRowEditor` finds a selected row whose `colH` is not a `Sequence`.
    expArea.setEnabled(false);
    //拖放层配置到表达式编辑框
    DropTargetListener dtl = new DropTargetListener() {

      public void dragEnter(DropTargetDragEvent dtde) {
      }

      public void dragExit(DropTargetEvent dte) {
      }

      public void dragOver(DropTargetDragEvent dtde) {
      }

      // A drop is ignored while the editor is disabled, and any transfer or cast failure ends it
      // silently. The row is renamed only if its name is empty or was generated: "d12" passes
      // `parseInt` on "12" and is replaced, while "dRegion" or a bare "d" is kept. The dropped
      // expression always replaces `colH`.
      public void drop(DropTargetDropEvent dtde) {
        if (expArea.isEnabled() == false)
          return;

        dimTable.acceptText();
        String name = null;
        String exp = null;

        try {
          TransferHConfig tc = (TransferHConfig) dtde.getTransferable().
              getTransferData(TransferableObject.objectFlavor);
          exp = tc.getExp();
          name = tc.getName();
        }
        catch (Exception e) {
          return;
        }

        int row = dimTable.getSelectedRow();
        if (row < 0)
          return;
        if (StringUtils.isValidString(name)) {
          Object old = dimTable.data.getValueAt(row, colName);
          if (StringUtils.isValidString(old)) {
            String oldName = (String) old;
            if (oldName.startsWith(prefix) && oldName.length() > 1) {
              oldName = oldName.substring( 1);
              try {
                Integer.parseInt(oldName);
                dimTable.data.setValueAt(name, row, colName);
              }
              catch (Exception e) {
              }
            }
          }
          else {
            dimTable.data.setValueAt(name, row, colName);
          }
        }

        dimTable.data.setValueAt(exp, row, colH);
        expArea.setText(exp);
        dataChanged();
      }

      public void dropActionChanged(DropTargetDragEvent dtde) {
      }

    };

    DropTarget dt = new DropTarget(expArea, dtl);
    expArea.setDropTarget(dt);

    //拖放层配置到维表格
    dtl = new DropTargetListener() {
      public void dragEnter(DropTargetDragEvent dtde) {
      }

      public void dragExit(DropTargetEvent dte) {
      }

      public void dragOver(DropTargetDragEvent dtde) {
      }

      public void drop(DropTargetDropEvent dtde) {
        // If a row already has the dropped name, only its expression is replaced and that row is
        // selected. Otherwise a new-type row is appended, using a generated unique name when the
        // drop carries none.
        dimTable.acceptText();
        String name = null;
        String exp = null;

        try {
          TransferHConfig tc = (TransferHConfig) dtde.getTransferable().
              getTransferData(TransferableObject.objectFlavor);
          exp = tc.getExp();
          name = tc.getName();
        }
        catch (Exception e) {
          return;
        }

        for (int i = 0; i < dimTable.getRowCount(); i++) {
          Object temp = dimTable.data.getValueAt(i, colName);
          if (StringUtils.isValidString(temp)) {
            if (temp.equals(name)) {
              dimTable.data.setValueAt(exp, i, colH);
              dimTable.setRowSelectionInterval(i, i);
              showRowEditor(i);
              dataChanged();
              return;
            }
          }
        }

        // Held while the new row is still half-filled, so the focus listener does not render it;
        // the editor is refreshed once the flag is cleared.
        isUpdating = true;
        int row = dimTable.addRow();
        if (!StringUtils.isValidString(name)) {
          name = GM.getTableUniqueName(dimTable, colName, prefix);
        }

        dimTable.data.setValueAt(name, row, colName);
        dimTable.data.setValueAt(new Byte(newDimType), row, colType);
        dimTable.data.setValueAt(exp, row, colH);
        dimTable.setRowSelectionInterval(row, row);
        isUpdating = false;
        showRowEditor(row);
        dataChanged();
      }

      public void dropActionChanged(DropTargetDragEvent dtde) {
      }

    };
    dt = new DropTarget(dimTable, dtl);
    dimTable.setDropTarget(dt);
    // Also registered on the scroll pane, so dropping on the empty area below the last row adds a
    // dimension too.
    dt = new DropTarget(jSPDim, dtl);
    jSPDim.setDropTarget(dt);
  }

  private void setSmallSize(JButton b) {
    // Fixes the button at 22 by 22 pixels by setting its preferred, minimum and maximum sizes
    // alike.
    java.awt.Dimension d = new java.awt.Dimension(22, 22);
    b.setPreferredSize(d);
    b.setMaximumSize(d);
    b.setMinimumSize(d);
  }

  private void setupTable(JTableEx table) {
    // Column reordering is disabled because the code addresses columns by fixed model index.
    table.setRowHeight(22);
    table.getTableHeader().setReorderingAllowed(false);
  }

  void jBCalc_actionPerformed(ActionEvent e) {
    // Evaluates the expression text. On a non-null result it stores the series in `colH` and
    // resets the positions to zeros of the same length; for example, 4 members give `[0, 0, 0,
    // 0]`. A null result changes nothing, and an exception is only reported.
    if (expArea.isEnabled() == false)
      return;

    int row = dimTable.getSelectedRow();
    if (row < 0)
      return;

    try {
      Sequence s = GMMsr.calcHSeries(expArea.getText());
      if (s != null) {
        valueTable.setValue(s, true);
        dimTable.data.setValueAt(s, row, colH);
        int length = s.length();
        Sequence pos = new Sequence();
        for (int i = 0; i < length; i++) {
          pos.add(new Integer(0));
        }
        dimTable.data.setValueAt(pos, row, colPos);
        cardLayout.show(jPCard, constCard);
        dataChanged();
        updateMapPanel(dimTable.getSelectedRow());
      }
    }
    catch (Exception ex) {
      GM.showException(ex);
    }
  }

  void jBClear_actionPerformed(ActionEvent e) {
    int row = dimTable.getSelectedRow();
    if (row < 0)
      return;

    // After clearing, `showRowEditor` recomputes `colH` from the source dimension for a
    // source-type row that has one; otherwise it shows an empty expression editor.
    dimTable.data.setValueAt(null, row, colH);
    showRowEditor(row);
    updateMapPanel(row);
    dataChanged();
  }

  void jBDimAdd_actionPerformed(ActionEvent e) {
    int r;
    try {
      // The `finally` clears the flag even if adding fails, so later listener events are not
      // suppressed for good. The new row starts as source type with a generated unique name.
      isUpdating = true;
      r = dimTable.addRow();
      String newName = GM.getTableUniqueName(dimTable, colName, prefix);
      dimTable.data.setValueAt(newName, r, colName);
      dimTable.data.setValueAt(new Byte(srcDimType), r, colType);
      dataChanged();
    }
    finally {
      isUpdating = false;
    }
    showRowEditor(r);
    updateMapPanel(r);
  }

  void jBDimDel_actionPerformed(ActionEvent e) {
	  int row = dimTable.getSelectedRow();
	  if (row < 0)
		  return;
	  // Only the selected row's name is checked against `isUsedDim` before the selected rows are
	  // deleted.
	  String dimName = (String)dimTable.data.getValueAt(row, colName);
	  if(isUsedDim(dimName))
	  {
		  JOptionPane.showMessageDialog(GV.appFrame, "该维度被成员明细引用，无法删除！");
		  return;
	  }
	    if (dimTable.deleteSelectedRows()) {
	      dataChanged();
	    }
  }

  void jBDimDown_actionPerformed(ActionEvent e) {
    if (isUpdating)
      return;

    int row = dimTable.getSelectedRow();
    // The last row cannot move down, and nothing happens with no selection.
    if (row < 0 || row == dimTable.getRowCount() - 1)
      return;

    dimTable.shiftRowDown(row);
    dataChanged();
  }

  void jBDimUp_actionPerformed(ActionEvent e) {
    if (isUpdating)
      return;

    int row = dimTable.getSelectedRow();
    // The first row cannot move up; `row < 1` also covers no selection (-1).
    if (row < 1)
      return;
    dimTable.shiftRowUp(row);
    dataChanged();
  }

  private void buildLayout() {
    JPanel panelLeft = new JPanel();
    // Lays out a top split, with the dimension table and its buttons on the left and the map panel
    // on the right, above a card panel that holds the expression and value editors.
    panelLeft.setLayout(new GridBagLayout());
    jBDimAdd.addActionListener(new PanelGDimExport_jBDimAdd_actionAdapter(this));
    jBDimDel.addActionListener(new PanelGDimExport_jBDimDel_actionAdapter(this));
    jBDimUp.addActionListener(new PanelGDimExport_jBDimUp_actionAdapter(this));
    jBDimDown.addActionListener(new PanelGDimExport_jBDimDown_actionAdapter(this));
    jBCalc.addActionListener(new PanelGDimExport_jBCalc_actionAdapter(this));
    jBClear.addActionListener(new PanelGDimExport_jBClear_actionAdapter(this));
    expArea.addKeyListener(new PanelGDimExport_textExp_keyAdapter(this));
    panelLeft.add(new JLabel(mm.getMessage("panelmsr.dimension")),
                  GM.getGBC(1, 1, true));

    panelLeft.add(jBDimAdd, GM.getGBC(1, 2));
    panelLeft.add(jBDimDel, GM.getGBC(1, 3));
    panelLeft.add(jBDimUp, GM.getGBC(1, 4));
    panelLeft.add(jBDimDown, GM.getGBC(1, 5));

    GridBagConstraints gbc = GM.getGBC(2, 1, true, true);
    gbc.gridwidth = 5;
    jSPDim = new JScrollPane(dimTable);
    panelLeft.add(jSPDim, gbc);

    JSplitPane jSPTop = new JSplitPane();
    jSPTop.setOneTouchExpandable(true);
    jSPTop.setDividerSize(7);
    jSPTop.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
    jSPTop.setDividerLocation(300);
    jSPTop.add(panelLeft, "left");
    jSPTop.add(mapPanel, "right");

    jPCard.setLayout(cardLayout);

    JPanel panelHExp = new JPanel();
    panelHExp.setLayout(new GridBagLayout());

    panelHExp.add(new JLabel(mm.getMessage("panelmsr.layerexp")),
                  GM.getGBC(1, 1, true));
    panelHExp.add(jBCalc, GM.getGBC(1, 2));

    gbc = GM.getGBC(2, 1, true, true);
    gbc.gridwidth = 2;
    panelHExp.add(new JScrollPane(expArea), gbc);

    jPCard.add(expCard, panelHExp);

    JPanel panelHConst = new JPanel();
    panelHConst.setLayout(new GridBagLayout());
    panelHConst.add(new JLabel(mm.getMessage("panelmsr.layer")),
                    GM.getGBC(1, 1, true));

    panelHConst.add(jBClear, GM.getGBC(1, 2));

    gbc = GM.getGBC(2, 1, true, true);
    gbc.gridwidth = 2;
    panelHConst.add(new JScrollPane(valueTable), gbc);

    jPCard.add(constCard, panelHConst);

    this.setLayout(new GridLayout(2, 1));
    this.add(jSPTop);
    this.add(jPCard);
  }

  private void updateMapPanel(int row) {
    // Both views are reset first, so they stay empty for no selection, no source matrix, a
    // source-type row, or a non-sequence `colH`.
    mapPanel.reset(null, null);
    treeMapConst.reset(null);

    if (row < 0)
      return;
    if (srcMtxg == null)
      return;

    byte type = ( (Byte) dimTable.data.getValueAt(row, colType)).byteValue();
    if (type == srcDimType) {
      return;
    }

    Dimension srcDim = (Dimension) dimTable.data.getValueAt(row, colSrcDim);

    Sequence posSeries = (Sequence) dimTable.data.getValueAt(row, colPos);
    // Without a stored position series, a zero-filled one sized to the source dimension's member
    // count is created and saved. Any failure is swallowed and leaves positions null.
    if (posSeries == null) {
      Context ctx = GMMsr.prepareParentContext();
      try{
        Sequence h = srcDim.calcHSeries(ctx);
        int length = h.length();
        posSeries = new Sequence(length);
        for (int i = 0; i < length; i++) {
          posSeries.add(new Integer(0));
        }
        dimTable.data.setValueAt(posSeries, row, colPos);
      }catch(Throwable ex){
      }
    }

    // The target dimension is built from the row's name (or "" when invalid) and its `colH`
    // series; the panel then pairs it with the source dimension.
    Dimension dim = new Dimension();
    String name = "";
    if (StringUtils.isValidString(dimTable.data.getValueAt(row, colName)))
      name = (String)dimTable.data.getValueAt(row, colName);
    dim.setName(name);
    Object temp = dimTable.data.getValueAt(row, colH);
    if (!(temp instanceof Sequence)) {
      return;
    }

    dim.setHObject((byte) 0, (Sequence) temp);
    mapPanel.reset(srcDim, dim);
  }

  public void setDimensions(Dimension[] dims) {
    // Row i is written at index i rather than at `addRow`'s return value, so the table is expected
    // to be empty on entry. The type column is not set here; `setMtxMapMtx` sets it. The early
    // return still passes through `finally` to clear the flag.
    isUpdating = true;
    try {
      if (dims == null || dims.length == 0)
        return;
      Context ctx = GMMsr.prepareParentContext();
      for (int i = 0; i < dims.length; i++) {
        dimTable.addRow();
        dimTable.data.setValueAt(dims[i].getName(), i, colName);
        dimTable.data.setValueAt(dims[i].getHSeries(ctx), i, colH);
      }
      dimTable.setRowSelectionInterval(0, 0);
    }
    finally {
      isUpdating = false;
    }
  }

  /**
   * 根据 mapMtx 初始化
   * @param mapMtx MtxMapMtx
   */
  public void setMtxMapMtx(MtxMapMtx mapMtx) {
    // Walks existing rows only, so the arrays must be at least as long as the row count. A row
    // with a non-null position series becomes new-type, and any other row becomes source-type. For
    // example, indexes `[2, 0]` with positions `[null, s]` bind row 0 to `srcDims[1]` as
    // source-type and make row 1 new-type.
    int[] indeces = null;
    Sequence[] posSeries = null;
    if (mapMtx != null) {
      indeces = mapMtx.getSrcDimIndexes();
      posSeries = mapMtx.getPosSeries();
    }

    Dimension[] srcDims = null;
    if (srcMtxg != null) {
      srcDims = srcMtxg.getDimensions();
    }

    for (int i = 0; i < dimTable.getRowCount(); i++) {
      if (indeces!=null && srcDims != null && indeces[i] > 0) {
        dimTable.data.setValueAt(srcDims[indeces[i] - 1], i, colSrcDim);
      }
      if(posSeries!=null){
        dimTable.data.setValueAt(posSeries[i], i, colPos);
      }

      if (posSeries != null && posSeries[i] != null)
        dimTable.data.setValueAt(new Byte(newDimType), i, colType);
      else
        dimTable.data.setValueAt(new Byte(srcDimType), i, colType);
    }
    updateMapPanel(dimTable.getSelectedRow());
    if (dimTable.getRowCount() > 0) {
      showRowEditor(0);
    }
  }

  public void setSrcMtxg(MtxgMatrix mtxg) {
    // A null matrix or null dimension list leaves the previous drop-down in place. Otherwise the
    // choices are `Dimension` objects shown by name.
    srcMtxg = mtxg;
    if (srcMtxg == null)
      return;
    Dimension[] dims = srcMtxg.getDimensions();
    if (dims == null)
      return;

    Vector code = new Vector();
    Vector disp = new Vector();
    for (int i = 0; i < dims.length; i++) {
      code.add(dims[i]);
      disp.add(dims[i].getName());
    }
    dimTable.setColumnDropDown(colSrcDim, code, disp);
  }

  private void showRowEditor(int row) {
    // Skipped while updating. By default it shows an empty, disabled expression card. A
    // source-type row without a source dimension stays that way. One with a source dimension but
    // no `colH` gets its series filled in from that dimension. A `Sequence` goes to the value
    // table card; anything else is treated as expression text and made editable.
    if (isUpdating)
      return;

    cardLayout.show(jPCard, expCard);

    expArea.setText(null);
    expArea.setEnabled(false);
    if (row< 0)
      return;

    Object h = dimTable.data.getValueAt(row, colH);
    byte type = ( (Byte) dimTable.data.getValueAt(row, colType)).byteValue();
    if (type == srcDimType) {
      if (dimTable.data.getValueAt(row, colSrcDim) == null)
        return;
      if (dimTable.data.getValueAt(row, colH) == null) {
        Dimension dim = (Dimension) dimTable.data.getValueAt(row, colSrcDim);
        try {
          dimTable.data.setValueAt(dim.getHSeries(GMMsr.prepareParentContext()), row, colH);
          h = dimTable.data.getValueAt(row, colH);
        }
        catch (Exception ex) {
          GM.showException(ex);
        }
      }
    }

    if (h instanceof Sequence) {
      valueTable.setValue(h, true);
      cardLayout.show(jPCard, constCard);
    }
    else {
      if (StringUtils.isValidString(h)) {
        expArea.setText( (String)h);
      }
      else {
        expArea.setText("");
      }
      cardLayout.show(jPCard, expCard);
      expArea.setEnabled(true);
    }
  }

  void textExp_keyReleased(KeyEvent e) {
    // Every key release copies the whole text into `colH`, so the row holds a `String` until Calc
    // replaces it with a series.
    int row = dimTable.getSelectedRow();
    if (row < 0)
      return;
    dimTable.data.setValueAt(expArea.getText(), row, colH);
    dataChanged();
  }
}
