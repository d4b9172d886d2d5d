/*
 * A split-pane editor for how each dimension of a target matrix is filled from a source matrix.
 * The left table holds one row per target dimension. Selecting a row shows, through a CardLayout
 * on the right, either a mapping editor or a constant-level tree for that row's hidden position
 * Sequence. setMTX loads the rows from an MtxMapMtx, and getMtxMapMtx writes them back. It also
 * appends series for unused source dimensions that the slice dialog stored in posSeriesByName. The
 * loading flag stops editor refreshes while rows are being filled, and subclasses react to edits
 * through dataChanged.
 */
package com.valtavan.ide.msr.base;

import com.valtavan.common.MessageManager;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.msr.GMMsr;
import com.valtavan.ide.msr.dialog.DialogGSlice;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.olap.mtxg.Dimension;
import com.valtavan.olap.mtxg.MTX;
import com.valtavan.olap.mtxg.MtxMapMtx;
import com.valtavan.olap.mtxg.MtxUtil;

import java.awt.CardLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public abstract class PanelGDimUpdateMatrix extends JSplitPane {
  private final String cardConst = "CARD_CONST";
  private final String cardMap = "CARD_MAP";
  /**
   * Column indexes into table.data: 0 is the index, nameCol holds the target dimension name
   * (read-only), srcCol the chosen source dimension, and posCol the hidden position Sequence.
   */
  private final byte idxCol = 0;
  private final byte nameCol = 1;
  private final byte srcCol = 2;
  private final byte posCol = 3;
  private MessageManager msg = IdeMsrMessage.get();
  private final String tarDimHeader = msg.getMessage("panelmsr.tardim");
  /**
   * Also used as the header name that initTable passes to hide the position column.
   */
  private final String posColName = "POS";

  private CardLayout cardLayout = new CardLayout();
  private JButton sliceButton = new JButton();
  /**
   * Reads and writes the position Sequence of the currently selected row, so it only works while a
   * row is selected.
   */
  private PanelGDimMap mapPanel = new PanelGDimMap() {
    public Sequence getPosSeries() {
      int row = table.getSelectedRow();
      return (Sequence) table.data.getValueAt(row, posCol);
    }

    public void isChanged() {
      dataChanged();
    }

    public void setPosSeries(Sequence posSeries) {
      int row = table.getSelectedRow();
      table.data.setValueAt(posSeries, row, posCol);
    }
  };
  /**
   * setPos stores a one-element series, which refreshEditor later recognises as a constant row by
   * its length of 1.
   */
  private JTreeGMapConst constPanel = new JTreeGMapConst() {
    // 还原成常量
    public void setPos(int pos) {
      Sequence s = new Sequence();
      s.add(new Integer(pos));
      int row = table.getSelectedRow();
      table.data.setValueAt(s, row, posCol);
      dataChanged();
    }
  };
  private JTableEx table = new JTableEx(msg.getMessage("panelmsr.index") + "," // 索引
      + tarDimHeader + "," // 目维
      + msg.getMessage("panelmsr.srcdim") + ","  // 源维
      + posColName) // POS
      {
    // Ignored while loading, because setMTX selects row 0 and calls refreshEditor itself.
    public void rowfocusChanged(int oldRow, int newRow) {
      if (loading)
        return;
      refreshEditor(newRow);
    }

    // A write that leaves the cell unchanged is dropped, so it neither fires dataChanged nor
    // rebuilds the editor. Picking another source dimension therefore swaps the card right away.
    public void setValueAt(Object aValue, int row, int column) {
      if (!isItemDataChanged(row, column, aValue)) {
        return;
      }
      super.setValueAt(aValue, row, column);
      dataChanged();
      if (loading)
        return;
      
      refreshEditor(row);
    }
  };
  private MTX srcMtx = null;
  private MTX tarMtx = null;
  /**
   * Starts true so that table callbacks fired during construction skip refreshEditor; the
   * constructor clears it once layout and table are built.
   */
  private boolean loading = true;
  private JPanel cardPanel = new JPanel();
  /**
   * Keyed by source dimension name, this holds position series for source dimensions no row uses.
   * It is filled by the slice dialog and by setMTX, and its insertion order is kept.
   */
  private LinkedHashMap posSeriesByName = new LinkedHashMap();

  public PanelGDimUpdateMatrix() {
    initLayout();
    initTable();
    loading = false;
  }

  public abstract void dataChanged();

  /**
   * Each row needs a non-empty series with at least one positive entry: [0,0] is rejected and
   * [0,2] accepted. A constant row still holding the [0] written by refreshEditor fails here.
   */
  public boolean checkData() {
    if (!table.verifyColumnData(nameCol, tarDimHeader))
      return false;

    for (int i = 0; i < table.getRowCount(); i++) {
      if (table.data.getValueAt(i, posCol) == null) {
        JOptionPane.showMessageDialog(GV.appFrame,
            table.data.getValueAt(i, nameCol) + msg.getMessage("panelmsr.emptymap"));
        return false;
      } else {
        Sequence posSeries = (Sequence) table.data.getValueAt(i, posCol);
        if (posSeries.count() == 0) {
          JOptionPane.showMessageDialog(GV.appFrame,
              table.data.getValueAt(i, nameCol) + msg.getMessage("panelmsr.emptymap"));
          return false;
        }

        // 检查序列值是否全是0的问题
        boolean allZero = true;
        // Sequence positions are 1-based, as get(1) is used for the first element elsewhere.
        for (int j = 1; j <= posSeries.length(); j++) {
          int pos = ((Integer) posSeries.get(j)).intValue();
          if (pos > 0) {
            allZero = false;
            break;
          }
        }

        if (allZero) {
          JOptionPane.showMessageDialog(GV.appFrame,
              table.data.getValueAt(i, nameCol) + msg.getMessage("panelmsr.emptymap"));
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Builds two parallel arrays. They hold one entry per table row, in target-dimension order, then
   * one per unused source dimension that has a stored series, in srcMtx order. Example: two rows
   * using A and nothing, source dims A,B,C, and only C sliced gives three entries, the last for C.
   * setMTX reads index 0 as constant and k as srcDims[k-1].
   */
  public void getMtxMapMtx(MtxMapMtx mapMtx) {
    if (srcMtx == null || tarMtx == null)
      return;

    int[] srcIndexes = null;
    Sequence[] posSeries = null;

    // Commits any cell still being edited before table.data is read.
    table.acceptText();
    int count = table.getRowCount();
    // This first pass only counts, to size the arrays.
    ArrayList others = getUnusedDimensions(); // 其他未使用的维
    int otherCount = 0; // 有映射序列的未使用维
    if (others != null) {
      Dimension otherDim;
      for (int i = 0; i < others.size(); i++) {
        otherDim = (Dimension) others.get(i);
        if (posSeriesByName.get(otherDim.getName()) != null) {
          otherCount ++;
        }
      }
    }
    srcIndexes = new int[count + otherCount];
    posSeries = new Sequence[count + otherCount];

    Dimension[] dims = srcMtx.getDimensions();
    if (count > 0) {
      String dimName;
      Object temp;
      for (int i = 0; i < count; i++) {
        dimName = null;
        temp = table.data.getValueAt(i, srcCol);
        if (temp instanceof Dimension) {
          dimName = ((Dimension) temp).getName();
        }

        // dimName stays null when the source cell is not a Dimension, as in a constant row.
        srcIndexes[i] = MtxUtil.getDimensionIndexByName(dims, dimName);
        posSeries[i] = (Sequence) table.data.getValueAt(i, posCol);
      }
    }
    
    if (otherCount > 0) {
      Dimension otherDim;
      int index = 0;
      for (int i = 0; i < others.size(); i++) {
        otherDim = (Dimension) others.get(i);
        if (posSeriesByName.get(otherDim.getName()) != null) {
          srcIndexes[count + index] = MtxUtil.getDimensionIndexByName(dims, otherDim.getName());
          posSeries[count + index] = (Sequence) posSeriesByName.get(otherDim.getName());
          
          index ++;
        }
      }
    }

    mapMtx.setSrcDimIndexes(srcIndexes);
    mapMtx.setPosSeries(posSeries);
  }

  /**
   * Returns null instead of an empty list when every source dimension is used in some row; callers
   * test for null.
   */
  private ArrayList getUnusedDimensions() {
    // 获取已使用的维
    HashSet usedNames = getUsedSrcDimNames();
    ArrayList others = new ArrayList(); // 原矩阵中未使用的维

    Dimension[] dims = srcMtx.getDimensions();
    for (int i = 0; i < dims.length; i++) {
      if (!usedNames.contains(dims[i].getName()))
        others.add(dims[i]);
    }
    
    if (others.isEmpty()) {
      return null;
    } else {
      return others;
    }
  }

  private HashSet getUsedSrcDimNames() {
    HashSet srcNames = new HashSet();
    Object srcDim;
    for (int i = 0; i < table.getRowCount(); i++) {
      srcDim = table.data.getValueAt(i, srcCol);
      // The blank dropdown entry is a String, so it is not counted as a used dimension.
      if (srcDim != null && srcDim instanceof Dimension) {
        srcNames.add(((Dimension) srcDim).getName());
      }
    }

    return srcNames;
  }

  private void initTable() {
    sliceButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_slice.gif"));
    sliceButton.setPreferredSize(new java.awt.Dimension(22, 22));
    sliceButton.setMaximumSize(new java.awt.Dimension(22, 22));
    sliceButton.setMinimumSize(new java.awt.Dimension(22, 22));
    sliceButton.setToolTipText(msg.getMessage("panelmsr.slice"));

    setTableStyle(table);
    table.setIndexCol(0);
    table.setColumnEditable(nameCol, false);
    // Hidden from view only; its data is still read and written through table.data at posCol.
    table.setColumnVisible(posColName, false);
  }

  private void setTableStyle(JTableEx table) {
    table.setRowHeight(22);
    table.getTableHeader().setReorderingAllowed(false);
  }

  /**
   * Opens the slice dialog for unused source dimensions, prefilled with their stored series (null
   * where none). On OK it stores each non-null result by name; names whose result is null keep
   * their previous entry.
   */
  void jBSlice_actionPerformed(ActionEvent e) {
    if (srcMtx == null || srcMtx.getDimensions() == null)
      return;

    Dimension[] dims = srcMtx.getDimensions();
    ArrayList unused = getUnusedDimensions(); // 获取未使用的维
    if (unused == null) {
      return;
    }
    int count = unused.size();

    // dims is rebuilt to hold only the unused dimensions, so dims[i] lines up with posSeries[i]
    // both before and after the dialog.
    dims = new Dimension[count];
    Sequence[] posSeries = new Sequence[count];
    for (int i = 0; i < count; i++) {
      dims[i] = (Dimension) unused.get(i);
      posSeries[i] = (Sequence) posSeriesByName.get(dims[i].getName());
    }

    DialogGSlice ds = new DialogGSlice();
    ds.setDimensions(dims, posSeries);
    ds.show();
    if (ds.getOption() != JOptionPane.OK_OPTION) {
      return;
    }

    posSeries = ds.getPosSeries();
    if (posSeries == null) {
      return;
    }
    
    for (int i = 0; i < posSeries.length; i++) {
      if (posSeries[i] != null) {
        posSeriesByName.put(dims[i].getName(), posSeries[i]);
      }
    }
    
    dataChanged();
  }

  private void initLayout() {
    JPanel panelLeft = new JPanel();
    panelLeft.setLayout(new GridBagLayout());

    JPanel panelTop = new JPanel();
    panelTop.setLayout(new GridBagLayout());
    sliceButton.addActionListener(new PanelGDimUpdateMatrix_jBSlice_actionAdapter(this));
    panelTop.add(new JLabel(msg.getMessage("panelmsr.dimmap")), GM.getGBC(1, 1, true)); // 维映射关系
    panelTop.add(sliceButton, GM.getGBC(1, 2));

    panelLeft.add(panelTop, GM.getGBC(1, 1, true));
    panelLeft.add(new JScrollPane(table), GM.getGBC(2, 1, true, true));

    cardPanel.setLayout(cardLayout);

    // 常量空间
    JPanel panelConst = new JPanel();
    panelConst.setLayout(new GridBagLayout());
    panelConst.add(new JLabel(msg.getMessage("panelmsr.tarlayer")), GM.getGBC(1, 1)); // 目层次:
    panelConst.add(new JScrollPane(constPanel), GM.getGBC(2, 1, true, true));

    // These card names are what refreshEditor passes to cardLayout.show.
    cardPanel.add(cardMap, mapPanel);
    cardPanel.add(cardConst, panelConst);

    setOneTouchExpandable(true);
    setDividerSize(7);
    setOrientation(JSplitPane.HORIZONTAL_SPLIT);
    this.setDividerLocation(250);
    add(panelLeft, JSplitPane.LEFT);
    add(cardPanel, JSplitPane.RIGHT);
  }

  /**
   * Both editors are cleared first, so they stay empty for row < 0 or when either matrix is
   * missing. With no source dimension, the constant card is shown and a length-1 series is kept as
   * the chosen level; any other series is reset to [0]. Otherwise the map card is shown, and a
   * missing series starts as one zero per element of the source H series, for example four
   * elements give [0,0,0,0].
   */
  private void refreshEditor(int row) {
    mapPanel.reset(null, null);
    constPanel.reset(null);

    if (row < 0) {
      return;
    }

    if (srcMtx == null || tarMtx == null)
      return;

    Dimension srcDim;
    Object temp = table.data.getValueAt(row, srcCol);
    if (temp == null) {
      srcDim = null;
    } else if (temp instanceof Dimension) {
      srcDim = (Dimension) temp;
    } else {
      // A String source cell is looked up by name; if that yields null, the row is handled as a
      // constant.
      String dimName = (String) temp;
      srcDim = MtxUtil.getDimensionByName(srcMtx.getDimensions(), dimName);
    }
    // Indexing target dimensions by row relies on setMTX adding one row per target dimension in
    // order.
    Dimension tarDim = tarMtx.getDimensions()[row];
    Sequence posSeries = (Sequence) table.data.getValueAt(row, posCol);
    if (srcDim == null) {
      cardLayout.show(cardPanel, cardConst);
      constPanel.reset(tarDim);

      if (posSeries != null && posSeries.length() == 1) {
        constPanel.resetPos(((Number) posSeries.get(1)).intValue());
      } else {
        if (posSeries != null) {
          // The series is changed in place inside the table cell, so no setValueAt runs and no
          // dataChanged fires for this reset.
          posSeries.clear();
        } else {
          posSeries = new Sequence();
          table.data.setValueAt(posSeries, row, posCol);
        }

        posSeries.add(new Integer(0));
      }
    } else {
      cardLayout.show(cardPanel, cardMap);
      if (posSeries == null) {
        // 给出默认的维间映射关系
        Context ctx = GMMsr.prepareParentContext();
        try {
          Sequence h = srcDim.calcHSeries(ctx);
          int length = h.length();
          posSeries = new Sequence();
          for (int i = 0; i < length; i++) {
            posSeries.add(new Integer(0));
          }
  
          table.data.setValueAt(posSeries, row, posCol);
        } catch (Throwable ex) {
          // On failure the row keeps a null series, but the map editor is still reset below.
          GMMsr.showException(ex);
        }
      }

      mapPanel.reset(srcDim, tarDim);
    }
  }

  /**
   * loading stays true for the whole load so setValueAt skips refreshEditor; the finally block
   * clears it on early returns too. Rows are removed even when srcMtx is null.
   */
  public void setMTX(MTX srcMtx, MTX tarMtx, MtxMapMtx mapMtx) {
    loading = true;

    try {
      this.srcMtx = srcMtx;
      this.tarMtx = tarMtx;

      table.acceptText();
      table.removeAllRows();

      if (srcMtx == null)
        return;

      int[] indeces = null;
      int index;
      Sequence[] posSeries = null;
      Vector code = new Vector();
      Vector disp = new Vector();
      Dimension[] srcDims = srcMtx.getDimensions();

      // 设置下拉框的数据源
      code.add("");
      disp.add("");
      for (int j = 0; j < srcDims.length; j++) {
        code.add(srcDims[j]);
        disp.add(srcDims[j].getName());
      }
      table.setColumnDropDown(srcCol, code, disp);

      Dimension[] tarDims = tarMtx == null ? null : tarMtx.getDimensions();
      if (tarDims == null) {
        return;
      }

      // 设置已有关系
      if (mapMtx != null) {
        indeces = mapMtx.getSrcDimIndexes();
        posSeries = mapMtx.getPosSeries();
      }

      // Example: indeces [2,0] give row 0 the source srcDims[1] and leave row 1 constant. Indexes
      // out of range leave the cell empty.
      for (int i = 0; i < tarDims.length; i++) {
        table.addRow();
        table.data.setValueAt(tarDims[i].getName(), i, nameCol);

        if (indeces != null && indeces.length > i) {
          index = indeces[i];

          if (index > 0) {
            // 0是常量
            index--;
            if (index > -1 && index < srcDims.length) {
              table.data.setValueAt(srcDims[index], i, srcCol);
            }
          }
        }

        if (posSeries != null && posSeries.length > i) {
          table.data.setValueAt(posSeries[i], i, posCol);
        }
      }
      
      // Entries past the target dimension count are the unused-dimension series written by
      // getMtxMapMtx, restored here by name. An entry whose lookup throws is skipped.
      posSeriesByName.clear();
      if (indeces != null && indeces.length > tarDims.length) {
        for (int i = tarDims.length; i < indeces.length; i ++) {
          try {
            posSeriesByName.put(srcDims[indeces[i] - 1].getName(), posSeries[i]);
          } catch (Exception e) {}
        }
      }

      // The first row is selected and refreshed explicitly, since rowfocusChanged does nothing
      // while loading.
      if (table.getRowCount() > 0) {
        table.setRowSelectionInterval(0, 0);
        refreshEditor(0);
      }
    } finally {
      loading = false;
    }
  }
}
