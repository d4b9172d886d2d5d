package com.valtavan.ide.prompt;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.Icon;

/**
 * A 50x10 preview of a line style: 0 none, 1 dash-dot, 2 short dash, 3 solid, 4 double. Any other
 * code draws like solid.
 */
class DashIcon implements Icon {
  private byte dash;

  /**
   * DashIcon constructor
   */
  public DashIcon() {
    this((byte) 3);
  }

  /**
   * DashIcon constructor
   * @param _dash byte
   */
  public DashIcon(byte _dash) {
    dash = _dash;
  }

  /**
   * getIconHeight
   * @return int
   */
  public int getIconHeight() {
    return 10;
  }

  /**
   * getIconWidth
   * @return int
   */
  public int getIconWidth() {
    return 50;
  }

  /**
   * paintIcon
   * @param c Component
   * @param g Graphics
   * @param x int
   * @param y int
   */
  public void paintIcon(Component c, Graphics g, int x, int y) {
    Graphics2D g2d = (Graphics2D) g;
    Stroke preStroke = g2d.getStroke();
    BasicStroke stroke = null;
    float[] dashArray = new float[4];
    float thickwidth = 1.2f;
    // BasicStroke rejects an all-zero dash array, and this first entry prevents that for every
    // code.
    dashArray[0] = 10;

    if (dash == 0) { //没有虚线
      thickwidth = 0f;
    }
    else if (dash == 1) { //点划线：线长 间距 点长 间距
      dashArray[0] = 10;
      dashArray[1] = 4;
      dashArray[2] = 2;
      dashArray[3] = 4;
    }
    else if (dash == 2) { //短虚线
      // The trailing zeros make the pattern repeat as 5 on, 3 off.
      dashArray[0] = 5;
      dashArray[1] = 3;
    }
    else if (dash == 3) { //实线
      dashArray[0] = 10;
      dashArray[1] = 0;
      dashArray[2] = 0;
      dashArray[3] = 0;
    }

    stroke = new BasicStroke(thickwidth, BasicStroke.CAP_BUTT,
                             BasicStroke.JOIN_MITER, 10, dashArray, 0); //宽度 端点样式 连接样式 斜接限制 虚线数组 虚线起始偏移
    g.setColor(Color.black);
    // The double line skips the stroke and draws two lines at y+4 and y+7.
    if(dash==4){ //双实线
      g.drawLine(x, y + 4, x + 50, y + 4);
      g.drawLine(x, y + 7, x + 50, y + 7);
    } else if (dash != 0) {
      g2d.setStroke(stroke);
      g.drawLine(x, y + 5, x + 50, y + 5);
      // Restores the earlier stroke so later painting with this Graphics is not dashed.
      g2d.setStroke(preStroke);
    }
  }

  /**
   * setIconDash
   * @param _dash byte
   */
  public void setIconDash(byte _dash) {
    dash = _dash;
  }
}
