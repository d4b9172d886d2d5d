package com.valtavan.ide.tsx.control;

import com.valtavan.cellset.datamodel.TableCellSet;
import com.valtavan.dm.Context;

import javax.swing.JPanel;

/**
 * 可编辑的表网格控件：建立角、列首、行首和内容面板，并挂上各自的监听器
 */
public class EditControl extends TsxControl {

  public EditControl(TableCellSet table, Context context) {
    super(table, context);
  }

  JPanel createColHeaderView() {
    ColHeaderPanel header = new ColHeaderPanel(this);
    ColHeaderListener listener = new ColHeaderListener(this);
    header.addMouseListener(listener);
    header.addMouseMotionListener(listener);
    header.addKeyListener(listener);
    return header;
  }

  ContentPanel createContentView() {
    ContentPanel content = new ContentPanel(this);
    CellSelectListener listener = new CellSelectListener(this, content);
    content.addMouseListener(listener);
    content.addMouseMotionListener(listener);
    content.addKeyListener(listener);
    // Disabling traversal keys lets Tab reach the key listener instead of moving focus.
    content.setFocusTraversalKeysEnabled(false);
    return content;
  }

  JPanel createCorner() {
    CornerPanel corner = new CornerPanel(this, true);
    corner.addMouseListener(new CornerListener(this));
    return corner;
  }

  JPanel createRowHeaderView() {
    RowHeaderPanel header = new RowHeaderPanel(this);
    RowHeaderListener listener = new RowHeaderListener(this);
    header.addMouseListener(listener);
    header.addMouseMotionListener(listener);
    header.addKeyListener(listener);
    return header;
  }
}
