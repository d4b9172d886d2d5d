/*
 * Builds the spreadsheet-style formatting toolbar and relays each control change to the active
 * sheet in GVGex.appSheet. Bold, italic and underline state, alignment, font, colours and borders
 * each go to a SheetGex setter, while menu buttons and merge go through GMGex.executeCmd. The
 * refresh method pushes a cell's formatting back into the controls, and the refreshing flag stops
 * the listeners from writing those values straight back to the sheet. Every control is registered
 * in buttonHolder or a field, and setBarEnabled switches them together, so it can only run once
 * the constructor has built them all.
 */
package com.valtavan.ide.gex2;

import com.valtavan.cellset.datacalc.CalcNormalCell;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.BorderComboBox;
import com.valtavan.ide.common.swing.BorderDefine;
import com.valtavan.ide.common.swing.ColorComboBox;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.common.swing.LineCellStyleComboBox;
import com.valtavan.ide.gex2.resources.IdeGexMessage;
import com.valtavan.ide.prjx.GCPrjx;
import com.valtavan.ide.prjx.PrjxAppToolBar;
import com.valtavan.ide.prjx.resources.IdePrjxMessage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;

public class ToolBarGex extends PrjxAppToolBar {

  /**
   * Command ids for the toggle buttons, used as buttonHolder keys and, as decimal strings, as the
   * buttons' action commands; brushCmd only keys the brush button.
   */
  private final byte boldCmd = 1;
  private final byte italicCmd = 2;
  private final byte underlineCmd = 3;
  private final byte leftCmd = 5;
  private final byte centerCmd = 6;
  private final byte rightCmd = 7;
  private final byte mergeCmd = 8;
  private final byte brushCmd = 9;

  /**
   * Tool ids that pick each toggle button's icon file and tooltip message key.
   */
  private final String boldName = "bold";
  private final String italicName = "italic";
  private final String underlineName = "underline";
  private final String leftName = "left";
  private final String centerName = "center";
  private final String rightName = "right";
  private final String mergeName = "merge";

  public ColorComboBox foreColor, backColor;
  public ColorComboBox borderColor;
  public BorderComboBox borderSetting;
  public JButton brush;

  public LineCellStyleComboBox borderStyle;

  public JComboBox borderWidth;

  public JComboBox fontName;

  public JComboBoxEx fontSize;

  private final int iconSize = 15;

  private ActionListener fontNameListener;

  private ActionListener fontSizeListener;

  /**
   * True only while refresh copies a cell's formatting into the controls, so the listeners ignore
   * the change events that this causes.
   */
  private boolean refreshing = false;

  private ActionListener foreColorListener;
  private ActionListener backColorListener;
  private ActionListener borderSettingListener;
  private ActionListener toggleListener;
  private ActionListener menuListener;

  private JComboBoxEx valignComboBox;

  public ToolBarGex() {
    super();

    fontNameListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (refreshing) return;
        SheetGex sheet = (SheetGex) GVGex.appSheet;
        sheet.setFontName((String) fontName.getSelectedItem());
      }
    };

    fontSizeListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          if (refreshing) return;
          String cmd = e.getActionCommand();
          // An editable combo box fires a "comboBoxEdited" event as well as the change event, so
          // only the change event is applied and the size is not set twice.
          if (cmd.equalsIgnoreCase("comboBoxEdited"))return;          
          Object oSize = fontSize.x_getSelectedItem();
          Short iSize;
          // A typed size arrives as a String and a chosen one as a Short, so typed text is parsed;
          // text such as "abc" throws here and ends in the error dialog below.
          if (oSize instanceof String) iSize = new Short((String)oSize);
          else iSize=(Short)oSize;
          SheetGex sheet = (SheetGex) GVGex.appSheet;
          sheet.setFontSize(iSize.shortValue());
        } catch (Exception ee) {
          JOptionPane.showMessageDialog(GV.appFrame,
                                        IdePrjxMessage.get().getMessage(
              "toolbargex.fontsizeerror"));
          return;
        }
      }
    };


    foreColorListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (refreshing) return;
        SheetGex sheet = (SheetGex) GVGex.appSheet;
        sheet.setForeColor(new Color(foreColor.getColor().intValue()));
      }
    };

    backColorListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (refreshing) return;
        SheetGex sheet = (SheetGex) GVGex.appSheet;
        sheet.setBackColor(new Color(backColor.getColor().intValue()));
      }
    };


    // Border width, style and colour are read only when a border setting is chosen, so changing
    // them alone does not touch the sheet.
    borderSettingListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (refreshing) return;
        BorderDefine bd = new BorderDefine();
        bd.setColor(borderColor.getColor());
        bd.setStyle(borderStyle.getLineStyle());
        bd.setWidth((Float) borderWidth.getSelectedItem());        
        byte setting = ( (Byte) borderSetting.getBorder2()).byteValue();
        SheetGex sheet = (SheetGex) GVGex.appSheet;
        sheet.setCellBorder(bd, setting);
      }
    };

    toggleListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (refreshing) return;
        try {
          String actCmd = e.getActionCommand();
          // The action command holds the decimal command id that getToggleButton stored, for
          // example "6" for center.
          short cmd = Short.parseShort(actCmd);
          SheetGex sheet = (SheetGex) GVGex.appSheet;
          SmallToggleButton stb;
          // horizontal alignment: 0 left, 1 center, 2 right
          switch (cmd) {
          case boldCmd:
            stb = (SmallToggleButton) buttonHolder.get(cmd);
            sheet.setBold(stb.isSelected());
            return;
          case italicCmd:
            stb = (SmallToggleButton) buttonHolder.get(cmd);
            sheet.setItalic(stb.isSelected());
            return;
          case underlineCmd:
            stb = (SmallToggleButton) buttonHolder.get(cmd);
            sheet.setUnderline(stb.isSelected());
            return;
          case leftCmd:
            // Alignment cases return at once, so only merge and ids not listed here reach
            // GMGex.executeCmd.
            sheet.setHalign((byte) 0);
            return;
          case centerCmd:
            sheet.setHalign((byte) 1);
            return;
          case rightCmd:
            sheet.setHalign((byte) 2);
            return;
          // break, not return, so merge also runs the shared command with the same id after
          // sheet.merge().
          case mergeCmd:
            sheet.merge();
            break;
          }
          GMGex.executeCmd(cmd);
        } catch (Exception x) {
          GM.showException(x);
        }
      }
    };

    // Shared by every button from getMenuButton: the action command is parsed into a short command
    // id, and a bad id is shown through GM.showException.
    menuListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String menuId = "";
        try {
          menuId = e.getActionCommand();
          short cmdId = Short.parseShort(menuId);
          GMGex.executeCmd(cmdId);
        } catch (Exception ex) {
          GM.showException(ex);
        }
      }
    };


    // The save, recalc, undo and redo ids must match the ones setBarEnabled switches.
    add(getCommonButton((short) 5, "file.new"));
    add(getCommonButton((short) 10, "file.open"));
    add(getPrjxButton(GCPrjx.iFILE_SAVE, "file.save"));
    addSeparator(seperator);
    
    add(getMenuButton(GCGex.iRECALC, "tool.recalc"));
    addSeparator(seperator);

    add(getMenuButton(GCGex.iUNDO, "edit.undo"));
    add(getMenuButton(GCGex.iREDO, "edit.redo"));
    addSeparator(seperator);

    add(getToggleButton(boldCmd, boldName));
    add(getToggleButton(italicCmd, italicName));
    add(getToggleButton(underlineCmd, underlineName));
    addSeparator(seperator);

    // The group keeps the three horizontal alignment buttons mutually exclusive, so refresh only
    // has to select one of them.
    ButtonGroup group1 = new ButtonGroup();
    SmallToggleButton bl = getToggleButton(leftCmd, leftName);
    SmallToggleButton bc = getToggleButton(centerCmd, centerName);
    SmallToggleButton br = getToggleButton(rightCmd, rightName);
    add(bl);
    add(bc);
    add(br);
    group1.add(bl);
    group1.add(bc);
    group1.add(br);

    valignComboBox = new JComboBoxEx();
    valignComboBox.x_setData(GMGex.getVAlignCodes(), GMGex.getVAlignDisps());
    valignComboBox.setToolTipText(mm.getMessage("toolbargex.valign"));
    valignComboBox.setMaximumSize(valignComboBox.getPreferredSize());
    valignComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (refreshing)return;
        // x_getSelectedItem gives the code item that x_setData paired with the shown text, cast
        // here to Byte.
        byte valign = ((Byte)valignComboBox.x_getSelectedItem()).byteValue();
        SheetGex sheet = (SheetGex) GVGex.appSheet;
        sheet.setValign(valign);
      }
    });
   
    valignComboBox.setMaximumSize(valignComboBox.getPreferredSize());
    add(valignComboBox);
    addSeparator(seperator);
    
    add(getToggleButton(mergeCmd, mergeName));
    addSeparator(seperator);

    fontName = new JComboBox(GM.getFontNames());
    fontName.setToolTipText(mm.getMessage("toolbargex.fontname"));
    fontName.setMaximumSize(fontName.getPreferredSize());
    fontName.setEditable(false);
    fontName.addActionListener(fontNameListener);
    fontName.setOpaque(false);
    add(fontName);

    fontSize = GM.getFontSizes();
    fontSize.setToolTipText(mm.getMessage("toolbargex.fontsize"));
    fontSize.setEditable(true);
    fontSize.addActionListener(fontSizeListener);
    fontSize.setOpaque(false);

    // The later calls with d replace the 60-pixel limits, so the box ends up fixed at its
    // preferred size.
    Dimension d = fontSize.getPreferredSize();
    fontSize.setMaximumSize(new Dimension(60, d.height));
    fontSize.setMinimumSize(new Dimension(60, d.height));
    fontSize.setMaximumSize(d);
    fontSize.setMinimumSize(d);
    add(fontSize);
    addSeparator(seperator);

    foreColor = new ColorComboBox();
    foreColor.setMaximumSize(foreColor.getPreferredSize());
    foreColor.setToolTipText(mm.getMessage("toolbargex.forecolor"));
    foreColor.addActionListener(foreColorListener);
    foreColor.setOpaque(false);
    add(foreColor);
    addSeparator(seperator);

    backColor = new ColorComboBox();
    backColor.setMaximumSize(backColor.getPreferredSize());
    backColor.setToolTipText(mm.getMessage("toolbargex.backcolor"));
    backColor.addActionListener(backColorListener);
    backColor.setOpaque(false);
    add(backColor, null);
    addSeparator(seperator);

    borderWidth = new JComboBox(new Float[] {
                                new Float(0.5), new Float(0.75),
                                new Float(1),
                                new Float(1.5), new Float(2), new Float(3),
                                new Float(4)});

    borderWidth.setMaximumSize(borderWidth.getPreferredSize());
    borderWidth.setToolTipText(mm.getMessage("toolbargex.borderwidth"));
    // Preset selections give borderSettingListener a width, style and setting before the user has
    // picked any.
    borderWidth.setSelectedItem(new Float(0.75));
    borderWidth.setOpaque(false);
    add(borderWidth, null);

    borderStyle = new LineCellStyleComboBox();
    borderStyle.setMaximumSize(borderStyle.getPreferredSize());
    borderStyle.setToolTipText(mm.getMessage("toolbargex.borderstyle"));
    borderStyle.setSelectedItem(new Byte((byte) 3));
    borderStyle.setOpaque(false);
    add(borderStyle, null);

    borderColor = new ColorComboBox();
    borderColor.setMaximumSize(borderColor.getPreferredSize());
    borderColor.setToolTipText(mm.getMessage("toolbargex.bordercolor"));
    borderColor.setOpaque(false);
    add(borderColor, null);

    borderSetting = new BorderComboBox();
    borderSetting.setMaximumSize(borderSetting.getPreferredSize());
    borderSetting.setSelectedItem(new Byte((byte) 8));
    borderSetting.setToolTipText(mm.getMessage("toolbargex.bordersetting"));
    borderSetting.addActionListener(borderSettingListener);
    // Listening on the editor too applies a setting entered in the editor as well as one picked
    // from the list.
    borderSetting.getEditor().addActionListener(borderSettingListener);
    borderSetting.setOpaque(false);

    add(borderSetting, null);
    addSeparator(seperator);
    ImageIcon img = GM.getImageIcon("/com/valtavan/ide/common/resources/t_brush.gif");
    brush = new JButton(img);
    brush.setOpaque(false);
    brush.setToolTipText(mm.getMessage("toolbargex.brush"));
    // Registered under brushCmd only so the brush can be looked up with the other controls; it has
    // its own mouse listener, not toggleListener.
    buttonHolder.put((short) brushCmd, brush);
    brush.addMouseListener(new MouseListener() {
      public void mouseReleased(MouseEvent e) {}

      public void mouseClicked(MouseEvent e) {
        try {
          // A left click leaves multi-set mode, turning brushing off, or otherwise toggles single
          // brushing; any other button toggles brushing and sets multi-set to match, so both end
          // on or both end off.
          if (e.getButton() == MouseEvent.BUTTON1) {
            if (GVGex.bMultiSet) {
              GVGex.bIsBrushing = false;
              GVGex.bMultiSet = false;
            }
            else {
              GVGex.bIsBrushing = ! GVGex.bIsBrushing;
            }
          }
          else {
            GVGex.bIsBrushing = ! GVGex.bIsBrushing;
            GVGex.bMultiSet = GVGex.bIsBrushing;
          }
          GVGex.gexEditor.refreshCursor();
          // When brushing starts, the current editor's display properties are captured into
          // brushMap.
          if (GVGex.bIsBrushing) {
            GVGex.brushMap = GVGex.gexEditor.getDisplayProperty();
          }
        }
        catch (Exception ex) {}
      }

      public void mouseEntered(MouseEvent e) {}

      public void mouseExited(MouseEvent e) {}

      public void mousePressed(MouseEvent e) {}
    });
    add(brush);


    addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent e) {}
    });

    // Runs last because it looks up every control, and the bar stays disabled until refresh gets a
    // cell.
    setBarEnabled(false);
  }

  /**
   * Adds the overflow controls back to this toolbar; a Swing component has one parent, so this
   * takes them back from the property toolbar, after which ToolBarProperty.refreshBar moves some
   * of them again.
   */
  public void addButtons() {
    add(fontSize);
    add(foreColor);
    add(backColor);
    add(borderWidth);
    add(borderStyle);
    add(borderColor);
    add(borderSetting);
    add(brush);
  }
  

  /**
   * The button text comes from the "menu." message for menuId, and the button is stored under
   * cmdId so setButtonEnabled can find it.
   */
  private JButton getMenuButton(short cmdId, String menuId) {
    JButton b = getButton(cmdId, menuId,
                          IdeGexMessage.get().getMessage("menu." + menuId),
                          menuListener);
    buttonHolder.put(cmdId, b);
    return b;
  }

  /**
   * The icon is loaded from "t_" + toolId + ".gif" and used for both states, the action command is
   * the id as a decimal string for toggleListener, and the button is stored under its id for
   * refresh and setBarEnabled.
   */
  public SmallToggleButton getToggleButton(byte cmdId, String toolId) {
    ImageIcon img = GM.getImageIcon("/com/valtavan/ide/common/resources/t_" + toolId +
                                    ".gif");
    SmallToggleButton b = new SmallToggleButton(false, img, img, toolId);
    b.setActionCommand(Short.toString((short) cmdId));
    b.addActionListener(toggleListener);
    buttonHolder.put((short) cmdId, b);
    b.setPreferredSize(new Dimension(iconSize, iconSize));
    return b;
  }


  public void refresh(CalcNormalCell cp) {
    SmallToggleButton bt;
    // A null cell disables the whole bar and leaves the control values as they were.
    if (cp == null) {
      setBarEnabled(false);
      return;
    }

    refreshing = true;
    setBarEnabled(true);

    bt = (SmallToggleButton) buttonHolder.get((short) boldCmd);
    bt.setSelected(cp.isBold());

    bt = (SmallToggleButton) buttonHolder.get((short) italicCmd);
    bt.setSelected(cp.isItalic());

    bt = (SmallToggleButton) buttonHolder.get((short) underlineCmd);
    bt.setSelected(cp.isUnderline());

    // horizontal alignment: 0 left, 1 center, 2 right
    switch (cp.getHAlign()) {
    case 0:
      bt = (SmallToggleButton) buttonHolder.get((short) leftCmd);
      bt.setSelected(true);
      break;
    case 1:
      bt = (SmallToggleButton) buttonHolder.get((short) centerCmd);
      bt.setSelected(true);
      break;
    case 2:
      bt = (SmallToggleButton) buttonHolder.get((short) rightCmd);
      bt.setSelected(true);
      break;
    }
    
    valignComboBox.x_setSelectedCodeItem(new Byte(cp.getVAlign()));

    fontName.setSelectedItem(cp.getFontName());
    fontSize.x_setSelectedCodeItem(new Short(cp.getFontSize()));
    foreColor.setSelectedItem(new Integer(cp.getForeColor()));
    backColor.setSelectedItem(new Integer(cp.getBackColor()));

    // refreshing goes back to false only at the end, so every setter above fires with the
    // listeners muted.
    refreshing = false;
  }

  /**
   * Each id looked up here must already be in buttonHolder; the save, recalc, undo and redo ids
   * come from the constructor's buttons.
   */
  public void setBarEnabled(boolean _enabled) {
    setButtonEnabled(GCPrjx.iFILE_SAVE, _enabled);
    setButtonEnabled(GCGex.iRECALC, _enabled);
    setButtonEnabled(GCGex.iREDO, _enabled);
    setButtonEnabled(GCGex.iUNDO, _enabled);
    SmallToggleButton button;
    button = (SmallToggleButton) buttonHolder.get((short) boldCmd);
    button.setEnabled(_enabled);
    button = (SmallToggleButton) buttonHolder.get((short) italicCmd);
    button.setEnabled(_enabled);
    button = (SmallToggleButton) buttonHolder.get((short) underlineCmd);
    button.setEnabled(_enabled);
    button = (SmallToggleButton) buttonHolder.get((short) leftCmd);
    button.setEnabled(_enabled);
    button = (SmallToggleButton) buttonHolder.get((short) centerCmd);
    button.setEnabled(_enabled);
    button = (SmallToggleButton) buttonHolder.get((short) rightCmd);
    button.setEnabled(_enabled);
    button = (SmallToggleButton) buttonHolder.get((short) mergeCmd);
    button.setEnabled(_enabled);

    borderColor.setEnabled(_enabled);
    borderWidth.setEnabled(_enabled);
    fontName.setEnabled(_enabled);
    fontSize.setEnabled(_enabled);
    foreColor.setEnabled(_enabled);
    backColor.setEnabled(_enabled);
    borderStyle.setEnabled(_enabled);
    borderSetting.setEnabled(_enabled);
    brush.setEnabled(_enabled);
    valignComboBox.setEnabled(_enabled);
  }

  /**
   * Toggle button for the toolbar, with its tooltip from the "toolbargex." message for its tool id
   * and no painted background.
   */
  class SmallToggleButton extends JToggleButton implements ItemListener {

    public SmallToggleButton(boolean selected, ImageIcon imgUnselected,
                             ImageIcon imgSelected, String toolId) {
      super(imgUnselected, selected);
      this.setToolTipText(IdePrjxMessage.get().getMessage("toolbargex."+toolId));
      this.setSelectedIcon(imgSelected);
      this.addItemListener(this);
      this.setOpaque(false);
      this.setContentAreaFilled(false);
    }

    public void itemStateChanged(ItemEvent e) {
    }

    /**
     * Returning 0.5 keeps the button vertically centred among the other toolbar items.
     */
    public float getAlignmentY() {      
      return 0.5f;
    }
  }
}
