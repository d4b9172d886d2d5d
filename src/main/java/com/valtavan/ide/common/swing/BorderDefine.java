/*
 * Holds one border line's style code, RGB color and width, defaulting to style 0, opaque black and
 * 0.75. clone and equals both work on these three values.
 */
package com.valtavan.ide.common.swing;

import java.awt.Color;

public class BorderDefine {
  public static final byte LINE_NOTMODIFIED=-11;
  
  private byte style=0;
  private int color=Color.black.getRGB();
  private float width=(float)0.75;
  
  public BorderDefine() {
  }
  
  public BorderDefine(byte p_style,int p_color,float p_width){
    style=p_style;
    color=p_color;
    width=p_width;
  }
  
  public Object clone(){
    return new BorderDefine(style,color,width);
    
  }
  
  /**
   * This takes a BorderDefine, so it overloads Object.equals and is only used when the argument's
   * static type is BorderDefine. A null argument throws NullPointerException, and widths are
   * compared exactly with !=.
   */
  public boolean equals(BorderDefine b){
    if (b==this) return true;
    return !(
    b.getColor()!=color
    ||b.getStyle()!=style
    ||b.getWidth()!=width);
    
  }
  
  public int getColor(){
    return color;
  }

  public Integer getObjectColor(){
    return new Integer(color);
  }

  
  public Byte getObjectStyle(){
    return new Byte(style);
  }
  
  public Float getObjectWidth(){
    return new Float(width);
  }  
  
  public byte getStyle(){
    return style;
  }
  
  public float getWidth(){
    return width;
  }
  
  public void setColor(int n){
    color=n;
  }
  
  public void setStyle(byte b){
    style=b;
  }
  
  
  public void setWidth(float f){
    width=f;
  }
  public String toString(){
    // There are no separators, so the defaults print as Color:-16777216style:0width:0.75.
    return "Color:"+color+"style:"+style+"width:"+width;
  }
}
