/*
 * An icon that fills its whole area with a ChartColor: a solid color for type 1, or for type 2 a
 * gradient between two colors at the stored angle. Other types paint nothing. Its size stays 0 by
 * 0 until setSize is called.
 */
package com.valtavan.ide.chart2.edit.box;

import com.valtavan.chartengine.ChartTools;
import com.valtavan.dm.Sequence;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

class ChartColorIcon implements Icon
{
  private ChartColor chartColor = new ChartColor();
  private int height;
  private int width;


  public ChartColorIcon(ChartColor c)
  {
    // Null becomes the default solid black color.
    if(c == null)c = new ChartColor();
    chartColor = c;
  }

  public ChartColorIcon()
  {
    this(null);
  }

  public int getIconHeight()
  {
    return height;
  }

  public int getIconWidth()
  {
    return width;
  }

  public void paintIcon(Component c,Graphics g,int x,int y)
  {
    if(chartColor.getType() == 1)
    {
      g.setColor(new Color(chartColor.getColor()));
      g.fillRect(x,y,width,height);
    }else if(chartColor.getType() == 2)
    {
      Sequence colors = chartColor.getColors();
      // A gradient with no color pair paints nothing.
      if(colors != null)
      {
        // The first two entries are the gradient's end colors as RGB Integers.
        Integer c1 = (Integer)colors.get(1);
        Integer c2 = (Integer)colors.get(2);
        ChartTools.fillGraidientPaint((Graphics2D)g,x,y,width,height,
          c1.intValue(),c2.intValue(),chartColor.getAngle());
      }
    }
  }

  public void setChartColor(ChartColor c)
  {
    if(c == null)c = new ChartColor();
    chartColor = c;
  }

  public void setSize(int w,int h)
  {
    width = w;
    height = h;
  }

}
