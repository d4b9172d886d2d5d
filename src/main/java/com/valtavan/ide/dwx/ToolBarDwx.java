/*
 * Builds the sheet-design toolbar and keeps it two-way with the selected cell. User changes go
 * through formatListener to the current SheetDwx, and refresh pushes a cell's format back into the
 * controls. The two paths share the refreshing flag, because refresh's own setSelected and
 * setSelectedItem calls fire the same listeners and must not be written back as edits. Command
 * buttons go through dwxListener to GMDwx.executeCmd instead. The bar starts disabled and is
 * enabled when refresh is given a cell.
 */
package com.valtavan.ide.dwx;

import com.valtavan.cellset.datalist.NormalCell;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.BorderComboBox;
import com.valtavan.ide.common.swing.BorderDefine;
import com.valtavan.ide.common.swing.ColorComboBox;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.common.swing.LineCellStyleComboBox;
import com.valtavan.ide.dwx.resources.IdeDwxMessage;
import com.valtavan.ide.prjx.GCPrjx;
import com.valtavan.ide.prjx.PrjxAppToolBar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;

/**
 * 数据清单设计界面的工具条：保存、撤销、重做，以及所选格子的字体、对齐、颜色、边框和合并
 */
public class ToolBarDwx extends PrjxAppToolBar {
  private JComboBox fontName;
  private JComboBoxEx fontSize;
  private JComboBoxEx valign;
  private ColorComboBox foreColor, backColor, borderColor;
  private JComboBox borderWidth;
  private LineCellStyleComboBox borderStyle;
  private BorderComboBox borderSetting;
  private JToggleButton bold, italic, underline, left, center, right;
  private JButton merge;
  /** 为true时控件的变化来自refresh，不写回格子 */
  private boolean refreshing = false;

  /**
   * The command id travels as the action command text and is parsed back to a short; parse or
   * execution failures are shown, not thrown.
   */
  private ActionListener dwxListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      try {
        GMDwx.executeCmd(Short.parseShort(e.getActionCommand()));
      } catch (Throwable x) {
        GM.showException(x);
      }
    }
  };

  /**
   * 格式控件的修改交给当前的数据清单页面
   */
  private ActionListener formatListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      // Edits apply only when the current sheet is a SheetDwx; otherwise the change stays on the
      // control alone.
      if (refreshing || !(GVDwx.appSheet instanceof SheetDwx)) return;
      SheetDwx sheet = (SheetDwx) GVDwx.appSheet;
      Object src = e.getSource();
      try {
        if (src == fontName) {
          sheet.setFontName((String) fontName.getSelectedItem());
        } else if (src == fontSize) {
          // An editable combo fires "comboBoxEdited" before "comboBoxChanged"; only the latter counts.
          if ("comboBoxEdited".equals(e.getActionCommand())) return;
          Object size = fontSize.x_getSelectedItem();
          // A typed size arrives as a String and is parsed, and a picked size arrives as a Number;
          // text such as "12a" throws NumberFormatException, which is caught below and reported
          // with the font size message.
          sheet.setFontSize(size instanceof String ? Short.parseShort((String) size)
              : ((Number) size).shortValue());
        } else if (src == valign) {
          sheet.setValign(((Byte) valign.x_getSelectedItem()).byteValue());
        } else if (src == foreColor) {
          // The second argument makes the int's top byte the alpha, so the chosen colour keeps its
          // transparency.
          sheet.setForeColor(new Color(foreColor.getColor().intValue(), true));
        } else if (src == backColor) {
          sheet.setBackColor(new Color(backColor.getColor().intValue(), true));
        } else if (src == bold) {
          sheet.setBold(bold.isSelected());
        } else if (src == italic) {
          sheet.setItalic(italic.isSelected());
        } else if (src == underline) {
          sheet.setUnderline(underline.isSelected());
        } else if (src == left) {
          // Horizontal alignment codes are 0 for left, 1 for center and 2 for right, the same
          // codes that refresh compares against.
          sheet.setHalign((byte) 0);
        } else if (src == center) {
          sheet.setHalign((byte) 1);
        } else if (src == right) {
          sheet.setHalign((byte) 2);
        } else if (src == merge) {
          sheet.merge();
        } else {
          // The border setting applies the chosen width, style and colour at once.
          BorderDefine bd = new BorderDefine();
          // Only borderSetting and its editor reach this branch, because the width, style and
          // colour combos are added without formatListener and are only read here.
          bd.setColor(borderColor.getColor().intValue());
          bd.setStyle(borderStyle.getLineStyle());
          bd.setWidth(((Float) borderWidth.getSelectedItem()).floatValue());
          sheet.setCellBorder(bd, ((Byte) borderSetting.getBorder2()).byteValue());
        }
      } catch (NumberFormatException x) {
        JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("toolbargex.fontsizeerror"));
      } catch (Throwable x) {
        GM.showException(x);
      }
    }
  };

  public ToolBarDwx() {
    add(getCommonButton((short) 5, "file.new"));
    add(getCommonButton((short) 10, "file.open"));
    add(getPrjxButton(GCPrjx.iFILE_SAVE, GCPrjx.FILE_SAVE));
    addSeparator(seperator);
    add(getDwxButton(GCDwx.iUNDO, GCDwx.UNDO));
    add(getDwxButton(GCDwx.iREDO, GCDwx.REDO));
    addSeparator(seperator);

    // toggle adds each button to the bar itself, so the order of these calls is the order on
    // screen.
    bold = toggle("bold");
    italic = toggle("italic");
    underline = toggle("underline");
    addSeparator(seperator);
    left = toggle("left");
    center = toggle("center");
    right = toggle("right");
    // At most one alignment is shown pressed, as a cell has a single alignment.
    ButtonGroup group = new ButtonGroup();
    group.add(left);
    group.add(center);
    group.add(right);
    valign = new JComboBoxEx();
    valign.x_setData(GMDwx.getVAlignCodes(), GMDwx.getVAlignDisps());
    format(valign, "toolbargex.valign");
    addSeparator(seperator);
    merge = new JButton(GM.getImageIcon("/com/valtavan/ide/common/resources/t_merge.gif"));
    merge.setFocusable(false);
    format(merge, "toolbargex.merge");
    addSeparator(seperator);

    fontName = new JComboBox(GM.getFontNames());
    format(fontName, "toolbargex.fontname");
    fontSize = GM.getFontSizes();
    // Editable so that a size not in the list can be typed; the fontSize branch of formatListener
    // parses the typed text.
    fontSize.setEditable(true);
    format(fontSize, "toolbargex.fontsize");
    foreColor = new ColorComboBox();
    format(foreColor, "toolbargex.forecolor");
    backColor = new ColorComboBox();
    format(backColor, "toolbargex.backcolor");
    addSeparator(seperator);

    // The width choices are Float objects, which the border branch casts back; 1 is selected by
    // default.
    borderWidth = new JComboBox(new Float[] {new Float(0.5), new Float(0.75), new Float(1),
        new Float(1.5), new Float(2), new Float(3), new Float(4)});
    borderWidth.setSelectedItem(new Float(1));
    borderWidth.setMaximumSize(borderWidth.getPreferredSize());
    borderWidth.setToolTipText(mm.getMessage("toolbargex.borderwidth"));
    add(borderWidth);
    borderStyle = new LineCellStyleComboBox();
    // Defaults are given as Byte codes, matching the type the combo holds and that the border
    // branch reads back.
    borderStyle.setSelectedItem(new Byte((byte) 3));
    borderStyle.setMaximumSize(borderStyle.getPreferredSize());
    borderStyle.setToolTipText(mm.getMessage("toolbargex.borderstyle"));
    add(borderStyle);
    borderColor = new ColorComboBox();
    borderColor.setMaximumSize(borderColor.getPreferredSize());
    borderColor.setToolTipText(mm.getMessage("toolbargex.bordercolor"));
    add(borderColor);
    borderSetting = new BorderComboBox();
    borderSetting.setSelectedItem(new Byte((byte) 8));
    format(borderSetting, "toolbargex.bordersetting");
    // The combo's editor also reports to formatListener, so acting in the editor applies the
    // border as well.
    borderSetting.getEditor().addActionListener(formatListener);

    // The bar stays disabled until refresh is given a cell.
    setBarEnabled(false);
  }

  private JButton getDwxButton(short cmdId, String menuId) {
    JButton b = getButton(cmdId, menuId, IdeDwxMessage.get().getMessage("menu." + menuId),
        dwxListener);
    buttonHolder.put(new Short(cmdId), b);
    return b;
  }

  private JToggleButton toggle(String name) {
    JToggleButton b = new JToggleButton(GM.getImageIcon("/com/valtavan/ide/common/resources/t_"
        + name + ".gif"));
    b.setFocusable(false);
    // A fixed 24 by 24 size keeps all the toggle buttons the same size.
    b.setPreferredSize(new Dimension(24, 24));
    format(b, "toolbargex." + name);
    return b;
  }

  /**
   * 加上提示文字和侦听器，放到工具条上
   */
  private void format(JComponent c, String tipKey) {
    c.setToolTipText(mm.getMessage(tipKey));
    if (c instanceof JComboBox) {
      // Capping the maximum at the preferred size stops the toolbar layout from stretching the
      // combo.
      c.setMaximumSize(c.getPreferredSize());
      ((JComboBox) c).addActionListener(formatListener);
    } else {
      ((AbstractButton) c).addActionListener(formatListener);
    }
    add(c);
  }

  /**
   * 按显示的格子刷新各格式控件
   * @param cell 没有格子时只禁用工具条
   */
  public void refresh(NormalCell cell) {
    if (cell == null) {
      setBarEnabled(false);
      return;
    }
    // Set before any control changes, and cleared in finally so that an exception cannot leave
    // formatListener muted.
    refreshing = true;
    try {
      setBarEnabled(true);
      bold.setSelected(cell.isBold());
      italic.setSelected(cell.isItalic());
      underline.setSelected(cell.isUnderline());
      // The cell's horizontal alignment code picks which of the three grouped buttons is shown
      // pressed.
      left.setSelected(cell.getHAlign() == 0);
      center.setSelected(cell.getHAlign() == 1);
      right.setSelected(cell.getHAlign() == 2);
      // Items are looked up by the cell's value wrapped in the combo's own code type: Byte for
      // vertical alignment and Short for font size.
      valign.x_setSelectedCodeItem(new Byte(cell.getVAlign()));
      fontName.setSelectedItem(cell.getFontName());
      fontSize.x_setSelectedCodeItem(new Short(cell.getFontSize()));
      foreColor.setSelectedItem(new Integer(cell.getForeColor()));
      backColor.setSelectedItem(new Integer(cell.getBackColor()));
    } finally {
      refreshing = false;
    }
  }

  public void setBarEnabled(boolean enabled) {
    // Save, undo and redo are switched by command id; the format controls are switched directly
    // from the array below.
    setButtonEnabled(GCPrjx.iFILE_SAVE, enabled);
    setButtonEnabled(GCDwx.iUNDO, enabled);
    setButtonEnabled(GCDwx.iREDO, enabled);
    JComponent[] cs = {bold, italic, underline, left, center, right, valign, merge, fontName,
        fontSize, foreColor, backColor, borderWidth, borderStyle, borderColor, borderSetting};
    for (int i = 0; i < cs.length; i++) {
      cs[i].setEnabled(enabled);
    }
  }
}
