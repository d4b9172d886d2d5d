/*
 * Modal editor that loads a ChartColor into two color boxes, an angle box and a solid/gradient
 * choice, and rebuilds a new ChartColor from those controls on each change for the preview.
 * setChartColor fills the controls and resets the option, refresh is where the result is built,
 * and getChartColor returns the last refreshed object rather than the one passed in. The caller
 * calls setChartColor, shows the dialog, then checks getOption before using getChartColor.
 */
package com.valtavan.ide.chart2.edit.box;

import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.swing.ColorComboBox;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * 填充色编辑对话框：单色（类型1）或两种颜色按角度渐变（类型2）
 */
public class ChartColorDialog extends JDialog implements ActionListener
{
  /**
   * Reset to CANCEL_OPTION by each setChartColor call, so a reused dialog does not keep an earlier
   * OK.
   */
  private int option = JOptionPane.CANCEL_OPTION;
  private ChartColor chartColor = new ChartColor();
  // 渐变范围不在本对话框中编辑，原样保留
  private Sequence range;
  /**
   * True while setChartColor fills the controls; actionPerformed ignores control events during
   * that time.
   */
  private boolean isSetting = false;

  private JRadioButton solidButton = new JRadioButton("单色");
  private JRadioButton gradientButton = new JRadioButton("渐变色");
  private ColorComboBox color1Box = new ColorComboBox();
  private ColorComboBox color2Box = new ColorComboBox();
  /**
   * Angles step by 45 degrees; an angle not in this list leaves the box selection unchanged when
   * setChartColor selects it.
   */
  private JComboBox angleBox = new JComboBox(new Object[]{new Integer(0),new Integer(45),
      new Integer(90),new Integer(135),new Integer(180),new Integer(225),new Integer(270),
      new Integer(315)});
  private ChartColorIcon previewIcon = new ChartColorIcon();
  private JLabel previewLabel = new JLabel(previewIcon);
  private JButton okButton = new JButton("确定(O)");
  private JButton cancelButton = new JButton("取消(C)");

  public ChartColorDialog(Dialog owner)
  {
    super(owner,"填充色",true);
    ButtonGroup bg = new ButtonGroup();
    bg.add(solidButton);
    bg.add(gradientButton);

    JPanel p = new JPanel(new GridBagLayout());
    p.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));
    p.add(solidButton,GM.getGBC(1,1));
    p.add(gradientButton,GM.getGBC(1,2));
    p.add(new JLabel("颜色"),GM.getGBC(2,1));
    p.add(color1Box,GM.getGBC(2,2,true));
    p.add(new JLabel("渐变到"),GM.getGBC(3,1));
    p.add(color2Box,GM.getGBC(3,2,true));
    p.add(new JLabel("角度"),GM.getGBC(4,1));
    p.add(angleBox,GM.getGBC(4,2,true));
    previewIcon.setSize(160,30);
    previewLabel.setPreferredSize(new Dimension(160,30));
    previewLabel.setBorder(BorderFactory.createEtchedBorder());
    GridBagConstraints gbc = GM.getGBC(5,1,true);
    gbc.gridwidth = 2;
    p.add(previewLabel,gbc);

    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(okButton);
    buttons.add(cancelButton);
    okButton.setMnemonic('O');
    cancelButton.setMnemonic('C');

    getContentPane().add(p,BorderLayout.CENTER);
    getContentPane().add(buttons,BorderLayout.SOUTH);

    solidButton.addActionListener(this);
    gradientButton.addActionListener(this);
    color1Box.addActionListener(this);
    color2Box.addActionListener(this);
    angleBox.addActionListener(this);
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    GM.setDialogDefaultButton(this,okButton,cancelButton);
    // Loads the default color so the controls and preview agree before the caller supplies a
    // color.
    setChartColor(null);
    pack();
    setResizable(false);
  }

  public int getOption()
  {
    return option;
  }

  /**
   * 返回编辑后的新填充色；渐变时保留原来的范围
   */
  public ChartColor getChartColor()
  {
    return chartColor;
  }

  /**
   * @param cc 为null时按黑色单色编辑
   */
  public void setChartColor(ChartColor cc)
  {
    if(cc == null)cc = new ChartColor();
    option = JOptionPane.CANCEL_OPTION;
    // Both boxes start from the single color; for a gradient with at least two colors, members 1
    // and 2 of the sequence replace them, parsed from their strings, e.g. colors holding 255 and
    // 65280 set the boxes to those two values.
    Integer c1 = new Integer(cc.getColor()),c2 = new Integer(cc.getColor());
    Sequence colors = cc.getColors();
    if(cc.getType() == 2 && colors != null && colors.length() > 1)
    {
      c1 = new Integer(Integer.parseInt(colors.get(1).toString()));
      c2 = new Integer(Integer.parseInt(colors.get(2).toString()));
    }
    // The boxes fire their listeners while they are set; refresh runs once at the end.
    isSetting = true;
    range = cc.getRange();
    color1Box.setSelectedItem(c1);
    color2Box.setSelectedItem(c2);
    angleBox.setSelectedItem(new Integer(cc.getAngle()));
    if(cc.getType() == 2)gradientButton.setSelected(true);
    else solidButton.setSelected(true);
    isSetting = false;
    refresh();
  }

  private void refresh()
  {
    boolean gradient = gradientButton.isSelected();
    color2Box.setEnabled(gradient);
    angleBox.setEnabled(gradient);
    ChartColor cc = new ChartColor();
    Integer c1 = color1Box.getColor();
    // An empty first box falls back to the default ChartColor color and an empty second box copies
    // the first, so a gradient gets two colors.
    if(c1 == null)c1 = new Integer(cc.getColor());
    if(gradient)
    {
      Integer c2 = color2Box.getColor();
      if(c2 == null)c2 = c1;
      Sequence colors = new Sequence();
      colors.add(c1);
      colors.add(c2);
      cc.setType(2);
      cc.setColors(colors);
      cc.setRange(range);
      Object angle = angleBox.getSelectedItem();
      cc.setAngle(angle instanceof Integer ? ((Integer)angle).intValue() : 0);
    }else
    {
      // Solid mode sets only type and color; colors, range and angle stay as a new ChartColor
      // starts them.
      cc.setType(1);
      cc.setColor(c1.intValue());
    }
    // A new object is built on each refresh, so the ChartColor passed to setChartColor is not
    // modified here.
    chartColor = cc;
    previewIcon.setChartColor(cc);
    previewLabel.repaint();
  }

  public void actionPerformed(ActionEvent e)
  {
    Object src = e.getSource();
    if(src == okButton)
    {
      // Refreshes once more so getChartColor reflects the controls as they are when OK is pressed.
      refresh();
      option = JOptionPane.OK_OPTION;
      dispose();
    }else if(src == cancelButton)
    {
      dispose();
    }else if(!isSetting)
    {
      refresh();
    }
  }
}
