/*
 * Fixed 50 by 14 icon that draws a horizontal black line through its middle and one end mark
 * chosen by iconType. The type can be changed after construction so a single instance can serve
 * many list items; types other than the five listed cases draw only the line.
 */
package com.valtavan.ide.chart2.edit.box;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * 端点形状图标：一条横线，右端画出端点。
 * 类型：0无，256实心箭头，512开口箭头，768圆点，1024方块，1280菱形
 */
public class ArrowIcon implements Icon
{
  private int iconType = 0;

  public ArrowIcon()
  {
  }

  public ArrowIcon(int type)
  {
    iconType = type;
  }

  public int getIconHeight()
  {
    return 14;
  }

  public int getIconWidth()
  {
    return 50;
  }

  public int getIconType()
  {
    return iconType;
  }

  public void setIconType(int type)
  {
    iconType = type;
  }

  public void paintIcon(Component c,Graphics g,int x,int y)
  {
    Graphics2D g2 = (Graphics2D)g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setColor(Color.black);
    g2.setStroke(new BasicStroke(1));
    int cy = y + getIconHeight() / 2;
    // The end mark sits at x1, the right end of the line.
    int x1 = x + getIconWidth() - 4;
    g2.drawLine(x + 2,cy,x1,cy);
    switch(iconType)
    {
      case 256:
        // The filled and open arrows both put the tip at x1 and the base 8 pixels back, 8 pixels
        // tall; e.g. with x = 0 the tip is at 46 and the base at 38.
        g2.fillPolygon(new int[]{x1,x1 - 8,x1 - 8},new int[]{cy,cy - 4,cy + 4},3);
        break;
      case 512:
        g2.drawPolyline(new int[]{x1 - 8,x1,x1 - 8},new int[]{cy - 4,cy,cy + 4},3);
        break;
      case 768:
        g2.fillOval(x1 - 4,cy - 4,8,8);
        break;
      case 1024:
        g2.fillRect(x1 - 4,cy - 4,8,8);
        break;
      case 1280:
        g2.fillPolygon(new int[]{x1 - 8,x1 - 4,x1,x1 - 4},new int[]{cy,cy - 4,cy,cy + 4},4);
        break;
    }
  }
}
