/*
 * Holds a chart fill as either one solid color (type 1) or a gradient (type 2: a color pair, a
 * range and an angle), and converts it to and from a Sequence. The Sequence form is the type
 * followed by [key, value] pairs: key 2 is the solid color, 3 the color pair, 5 the range and 4
 * the angle. toSeries writes this form and parse reads it back. parseToSeries accepts one such
 * form, or a list of them or of comma-separated strings, and returns a list of ChartColor.
 */
package com.valtavan.ide.chart2.edit.box;

import com.valtavan.dm.Sequence;

import java.awt.Color;

public class ChartColor
{
  int color;
  Sequence colors;
  Sequence range;
  int angle;
  /**
   * The default type is 1, so a new instance is a solid black fill.
   */
  int type = 1;

  public ChartColor()
  {
    color = Color.black.getRGB();
    colors = null;
    range = null;
    angle = 0;
  }

  private static Sequence makeProp(int id,Object value)
  {
    Sequence ser = new Sequence();

    ser.add(new Integer(id));
    ser.add(value);
    return ser;
  }

  public int getAngle()
  {
    return angle;
  }

  public int getColor()
  {
    return color;
  }

  public Sequence getColors()
  {
    return colors;
  }

  private static int typeOf(Sequence se)
  {
    // Sequence indexing starts at 1, so get(1) is the first element, read from its string form;
    // null or empty gives 0, and non-numeric text throws NumberFormatException.
    if(se == null || se.length() < 1)return 0;
    return Integer.parseInt(se.get(1).toString());
  }

  public Sequence getRange()
  {
    return range;
  }

  public int getType()
  {
    return type;
  }

  private static Object propValue(Sequence se)
  {
    // The value is the second element; a pair that is missing it yields null.
    if(se == null || se.length() < 2)return null;
    return se.get(2);
  }

  public static ChartColor parse(Sequence prop)
  {
    if(prop == null)return null;

    int type = typeOf(prop);
    ChartColor cc = new ChartColor();

    cc.setType(type);
    int v1,v2,key;
    Object v;
    Sequence pSer;
    int pSize = prop.length();

    if(type == 1)
    {
      // Element 1 is the type, so the loop reads elements 2 to pSize as pairs; for [1,[2,c]],
      // pSize is 2 and only prop.get(2) is read.
      for(int i = 1;i < pSize;i++)
      {
        pSer = (Sequence)prop.get(i + 1);
        key = typeOf(pSer);
        v = propValue(pSer);
        if(key == 2)
          cc.setColor(Integer.parseInt(v.toString()));
      }
      return cc;
    }

    if(type == 2)
    {
      for(int i = 1;i < pSize;i++)
      {
        pSer = (Sequence)prop.get(i + 1);
        key = typeOf(pSer);
        v = propValue(pSer);
        if(key == 3)
        {
          // both gradient colors must be integers
          v1 = Integer.parseInt(((Sequence)v).get(1).toString());
          // The parsed numbers serve only as a check: a non-integer pair throws here, before
          // setColors runs.
          v2 = Integer.parseInt(((Sequence)v).get(2).toString());
          cc.setColors(new Sequence((Sequence)v));
        }else if(key == 5)
          cc.setRange(new Sequence((Sequence)v));
        else if(key == 4)
          cc.setAngle(Integer.parseInt(v.toString()));
      }
    }
    
    return cc;
  }

  public static Sequence parseToSeries(Sequence prop)
  {
    Sequence ser;
    ChartColor cc = null;

    ser = new Sequence();

    // A failure in parse is swallowed, leaving cc null so prop is then read as a list of forms.
    try{cc = parse(prop);}catch(Exception e){}
    if(cc == null)
    {
      Object obj;
      int iSize = prop.length();
      for(int i = 0;i < iSize;i++)
      {
        // Each element is parsed either as a Sequence or as a comma-separated string, and the
        // non-null results are collected in order.
        obj = prop.get(i + 1);
        if(obj instanceof Sequence)
          cc = parse((Sequence)obj);
        else if(obj instanceof String)
          cc = parse(Sequence.toSeries((String)obj,",",null));
        if(cc != null)ser.add(cc);
      }
      return ser;
    }
    // The single-form case still returns a list, with one element.
    ser.add(cc);

    return ser;
  }

  public void setAngle(int angle)
  {
    this.angle = angle;
  }

  public void setColor(int color)
  {
    this.color = color;
  }

  public void setColors(Sequence colors)
  {
    this.colors = colors;
  }

  public void setRange(Sequence range)
  {
    this.range = range;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  /**
   * Gradient parts are written only when set, and angle 0 is left out because it matches the
   * default; a gradient with colors [a,b], no range and angle 45 becomes [2,[3,[a,b]],[4,45]].
   */
  public Sequence toSeries()
  {
    Sequence prop = new Sequence();

    prop.add(new Integer(type));
    if(type == 1)
      prop.add(makeProp(2,new Integer(color)));
    else if(type == 2)
    {
      if(colors != null)
        prop.add(makeProp(3,colors));
      if(range != null)
        prop.add(makeProp(5,range));
      if(angle != 0)
        prop.add(makeProp(4,new Integer(angle)));
    }
    return prop;
  }

  public String toString()
  {
    Sequence prop = toSeries();

    return prop.toString();
  }

}
