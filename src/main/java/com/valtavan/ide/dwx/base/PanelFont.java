/*
 * Edits font settings (name, size, color, bold, italic, underline) and shows them on a one-cell
 * preview grid. The preview's cell (1,1) holds sample text. Each control change wraps one property
 * in an AtomicCell command, runs it through a DwxEditor bound to the preview's data list, and
 * repaints the preview. setProperty loads the controls from a NormalCell and getProperty collects
 * the current choices into a ByteMap keyed by AtomicCell constants. preventChange stops control
 * events from issuing commands while code sets values.
 */
package com.valtavan.ide.dwx.base;

import com.valtavan.cellset.datalist.ColCell;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datalist.NormalCell;
import com.valtavan.cellset.datalist.RowCell;
import com.valtavan.common.ByteMap;
import com.valtavan.common.IByteMap;
import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.swing.ColorComboBox;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.common.swing.JListEx;
import com.valtavan.ide.dwx.AtomicCell;
import com.valtavan.ide.dwx.control.edit.BrowseControl;
import com.valtavan.ide.dwx.control.edit.DwxEditor;
import com.valtavan.ide.dwx.resources.IdeDwxMessage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;

public class PanelFont extends JPanel {
  Border border1;
  /**
   * Preview cell at row 1, column 1; every command targets it.
   */
  NormalCell cell;
  /**
   * Preview grid created with 1 and 1; its data list is what editor changes.
   */
  BrowseControl control;
  DwxEditor editor;

  GridBagLayout gridBagLayout1;
  JCheckBox jCBBold;
  ColorComboBox jCBColor;
  JCheckBox jCBItalic;
  JComboBoxEx jCBSize;
  JCheckBox jCBUnderLine;
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel jLabel3;
  JScrollPane jScrollPane1 = new JScrollPane();
  JListEx listFont = new JListEx();
  private MessageManager messages;
  JPanel panelBold;

  /**
   * True during construction and inside setProperty, so changes made by code issue no commands.
   */
  private boolean preventChange;
  TitledBorder titledBorder1;

  public PanelFont() {
    gridBagLayout1 = new GridBagLayout();
    jLabel3 = new JLabel();
    jCBSize = GM.getFontSizes();
    jCBColor = new ColorComboBox();
    jCBBold = new JCheckBox();
    jCBItalic = new JCheckBox();
    jCBUnderLine = new JCheckBox();
    panelBold = new JPanel();
    control = new BrowseControl(1, 1);
    editor = new DwxEditor();
    // Starts true because initComponents registers listeners before initData fills the preview.
    preventChange = true;
    messages = IdeDwxMessage.get();

    try {
      initComponents();
      initData();
      // Cleared only when both init steps succeed; if either throws, the flag stays true and later
      // changes issue no commands.
      preventChange = false;
      // Replaces the fixed labels set in initComponents with texts from IdeDwxMessage.
      applyMessages();
    } catch (Exception ex) {
      GM.showException(ex);
    }
  }

  public IByteMap getProperty() {
    IByteMap bm = new ByteMap();
    // Font name is stored as the list's selected items; single-selection mode keeps this to at
    // most one entry.
    bm.put(AtomicCell.CELL_FONTNAME, listFont.getSelectedItems());
    bm.put(AtomicCell.CELL_FONTSIZE, jCBSize.x_getSelectedItem());
    // Color comes from getColor here, while jCBColor_actionPerformed passes the selected item.
    bm.put(AtomicCell.CELL_FORECOLOR, jCBColor.getColor());
    bm.put(AtomicCell.CELL_BOLD, new Boolean(jCBBold.isSelected()));
    bm.put(AtomicCell.CELL_ITALIC, new Boolean(jCBItalic.isSelected()));
    bm.put(AtomicCell.CELL_UNDERLINE, new Boolean(jCBUnderLine.isSelected()));
    return bm;
  }

  private void initData() throws Exception {
    jCBColor.setMinimumSize(new Dimension(1, 25));
    DataList dataList = control.dataList;

    cell = (NormalCell)dataList.getCell(1, 1);
    // Sample text shown in the preview so font changes are visible.
    cell.setValue(messages.getMessage("dialogfont.disptext"));

    RowCell rCell = (RowCell)dataList.getRowCell(1);
    // Row height 50 and column width 280 give the sample text room in the preview.
    rCell.setHeight(50);

    ColCell cCell = (ColCell)dataList.getColCell(1);
    cCell.setWidth(280);

    // The editor must be bound to the preview's data list before any executeCmd call.
    editor.setDataList(dataList);
    control.draw();
  }

  void jCBBold_actionPerformed(ActionEvent e) {
    if (preventChange)
      return;

    // Wraps the single bold change in a command on the preview cell; the repaint then shows the
    // result.
    AtomicCell cmd = new AtomicCell(cell);
    cmd.setProperty(AtomicCell.CELL_BOLD);
    cmd.setValue(new Boolean(jCBBold.isSelected()));
    editor.executeCmd(cmd);
    control.repaint();
  }

  void jCBColor_actionPerformed(ActionEvent e) {
    if (preventChange)
      return;

    AtomicCell cmd = new AtomicCell(cell);
    cmd.setProperty(AtomicCell.CELL_FORECOLOR);
    // The combo's selected item is passed as the color value.
    cmd.setValue(jCBColor.getSelectedItem());
    editor.executeCmd(cmd);
    control.repaint();
  }

  void jCBItalic_actionPerformed(ActionEvent e) {
    if (preventChange)
      return;

    AtomicCell cmd = new AtomicCell(cell);
    cmd.setProperty(AtomicCell.CELL_ITALIC);
    cmd.setValue(new Boolean(jCBItalic.isSelected()));
    editor.executeCmd(cmd);
    control.repaint();
  }

  void jCBSize_actionPerformed(ActionEvent e) {
    if (preventChange)
      return;

    AtomicCell cmd = new AtomicCell(cell);
    cmd.setProperty(AtomicCell.CELL_FONTSIZE);
    // The size command uses the combo's code value, the same value getProperty stores.
    cmd.setValue(jCBSize.x_getSelectedItem());
    editor.executeCmd(cmd);
    control.repaint();
  }

  void jCBUnderLine_actionPerformed(ActionEvent e) {
    if (preventChange)
      return;

    AtomicCell cmd = new AtomicCell(cell);
    cmd.setProperty(AtomicCell.CELL_UNDERLINE);
    cmd.setValue(new Boolean(jCBUnderLine.isSelected()));
    editor.executeCmd(cmd);
    control.repaint();
  }

  private void initComponents() throws Exception {
    setLayout(gridBagLayout1);
    // Single selection means one font name at a time.
    listFont.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    listFont.setListData(GM.getFontNames());

    border1 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(142, 142, 142));
    titledBorder1 = new TitledBorder(border1,"预览");
    jLabel1.setText("字体");
    jLabel2.setText("字号");
    jLabel3.setText("颜色");
    jCBBold.setText("加粗");
    jCBBold.addActionListener(new PanelFont_jCBBold_actionAdapter(this));
    jCBItalic.setText("倾斜");
    jCBItalic.addActionListener(new PanelFont_jCBItalic_actionAdapter(this));
    jCBUnderLine.setText("下划线");
    jCBUnderLine.addActionListener(new PanelFont_jCBUnderLine_actionAdapter(this));
    listFont.addListSelectionListener(new PanelFont_listFont_listSelectionAdapter(this));
    jCBSize.addActionListener(new PanelFont_jCBSize_actionAdapter(this));
    control.setBorder(titledBorder1);
    jCBColor.addActionListener(new PanelFont_jCBColor_actionAdapter(this));
    add(jLabel1, GM.getGBC(1, 1, true));
    add(jLabel2,  GM.getGBC(1, 2, true));

    GridBagConstraints gbc1 = GM.getGBC(2, 1, true, true);
    // The font list spans four grid rows.
    gbc1.gridheight = 4;
    add(jScrollPane1,  gbc1);

    jScrollPane1.getViewport().add(listFont, null);
    add(jCBSize,  GM.getGBC(2, 2, true));
    add(jLabel3,  GM.getGBC(3, 2, true));
    add(jCBColor,  GM.getGBC(4, 2, true));
    add(new JPanel(),  GM.getGBC(5, 2, false, true));
    // Places the three style check boxes side by side in equal-width cells.
    panelBold.setLayout(new GridLayout(1, 3));
    panelBold.add(jCBBold);
    panelBold.add(jCBItalic);
    panelBold.add(jCBUnderLine);

    GridBagConstraints gbc2 = GM.getGBC(6, 1, true);
    // Spans two columns.
    gbc2.gridwidth = 2;
    add(panelBold, gbc2);

    GridBagConstraints gbc3 = GM.getGBC(7, 1, true, true);
    // The preview spans two columns beneath the other controls.
    gbc3.gridwidth = 2;
    add(control, gbc3);
  }

  void listFont_valueChanged(ListSelectionEvent e) {
    if (preventChange)
      return;

    // Each selection change becomes a font-name command on the preview cell.
    AtomicCell cmd = new AtomicCell(cell);
    cmd.setProperty(AtomicCell.CELL_FONTNAME);
    cmd.setValue(listFont.getSelectedItems());
    editor.executeCmd(cmd);
    control.repaint();
  }

  private void applyMessages() {
    // The preview title lives on titledBorder1, which initComponents set as the preview's border.
    titledBorder1.setTitle(messages.getMessage("dialogfont.preview"));
    jLabel1.setText(messages.getMessage("dialogfont.fontname"));
    jLabel2.setText(messages.getMessage("dialogfont.fontsize"));
    jLabel3.setText(messages.getMessage("dialogfont.color"));
    jCBBold.setText(messages.getMessage("dialogfont.bold"));
    jCBItalic.setText(messages.getMessage("dialogfont.italic"));
    jCBUnderLine.setText(messages.getMessage("dialogfont.underline"));
  }

  /**
   * Only the controls are set from nc; no command runs, so the preview cell keeps its current
   * look.
   */
  public void setProperty(NormalCell nc) {
    preventChange = true;
    // True asks the list to scroll the selected font into view.
    listFont.setSelectedValue(nc.getFontName(), true);
    // The size is wrapped in a Short to look up the combo code item.
    jCBSize.x_setSelectedCodeItem(new Short(nc.getFontSize()));
    // The color is passed as an Integer built from nc's fore color.
    jCBColor.setSelectedItem(new Integer(nc.getForeColor()));
    jCBBold.setSelected(nc.isBold());
    jCBItalic.setSelected(nc.isItalic());
    jCBUnderLine.setSelected(nc.isUnderline());
    // Reset once all six controls are loaded, so later user changes issue commands again.
    preventChange = false;
  }
}
