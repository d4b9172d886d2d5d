/*
 * Builds paired lists for cell-property combo boxes. Each code* method returns a new Vector of
 * Byte values, and its disp* partner returns labels in the same order, so the label at index i
 * names the code at index i. getComboBoxEx picks one pair by an AtomicCell property constant and
 * passes both lists to a new JComboBoxEx through x_setData. Every call builds new Vectors, so a
 * caller can change a returned list without affecting later calls.
 */
package com.valtavan.ide.dwx.base;

import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.dwx.AtomicCell;

import java.util.Vector;

public class PropertyMap {
  /**
   * Four codes, 0 to 3, matched by position to the four labels of dispAdjust.
   */
  public static Vector codeAdjust(){
    Vector v = new Vector();
    v.add(new Byte((byte) 0));
    v.add(new Byte((byte) 1));
    v.add(new Byte((byte) 2));
    v.add(new Byte((byte) 3));
    return v;
  }
  
  public static Vector codeBorderStyle(){
    Vector v = new Vector();
    v.add(new Byte((byte) 0));
    v.add(new Byte((byte) 1));
    v.add(new Byte((byte) 2));
    v.add(new Byte((byte) 3));
    v.add(new Byte((byte) 4));
    v.add(new Byte((byte) 5));    
    return v;
  }
  
  public static Vector codeExportMode(){
    Vector v = new Vector();
    v.add(new Byte((byte) 0));
    v.add(new Byte((byte) 1));
    v.add(new Byte((byte) 2));
    return v;
  }
  
  public static Vector codeHAlign(){
    Vector v = new Vector();
    v.add(new Byte((byte) 0));
    v.add(new Byte((byte) 1));
    v.add(new Byte((byte) 2));
    return v;
  }
  
  public static Vector codeRowTypes() {
    Vector v = new Vector();
    v.add(new Byte((byte) 0));
    v.add(new Byte((byte) 1));
    v.add(new Byte((byte) 2));
    return v;
  }

  /**
   * The codes are not in ascending order: -1 comes first, then 1, then 0. So the first label of
   * dispState or dispFieldCell stands for -1, not 0, and a list position must never be used as the
   * code itself.
   */
  public static Vector codeState(){
    Vector v = new Vector();
    v.add(new Byte((byte) -1));
    v.add(new Byte((byte) 1));
    v.add(new Byte((byte) 0));
    return v;
  }
  
  /**
   * Nine codes, each matching one of the nine labels in dispTypes by position. The last code is
   * 20, not 8, so the ninth label (index 8) selects code 20.
   */
  public static Vector codeTypes(){
    Vector v = new Vector();
    v.add(new Byte((byte) 0));
    v.add(new Byte((byte) 1));
    v.add(new Byte((byte) 2));
    v.add(new Byte((byte) 3));
    v.add(new Byte((byte) 4));
    v.add(new Byte((byte) 5));
    v.add(new Byte((byte) 6));
    v.add(new Byte((byte) 7));
    v.add(new Byte((byte) 20));
    return v;
  }
  
  public static Vector codeVAlign() {
    Vector v = new Vector();
    v.add(new Byte((byte) 0));
    v.add(new Byte((byte) 1));
    v.add(new Byte((byte) 2));
    return v;
  }

  public static Vector dispAdjust(){
    Vector v = new Vector();
    v.add("按设计尺寸不变");
    v.add("按单元格内容扩大");
    v.add("图片填满单元格");
    v.add("缩小字体填充");
    return v;
  }
 
  public static Vector dispBorderStyle(){
    Vector v = new Vector();
    v.add("无边框");
    v.add("点线");
    v.add("虚线");
    v.add("实线");
    v.add("双线");
    v.add("点划线");    
    return v;    
  }
  
  public static Vector dispExportMode(){
    Vector v = new Vector();
    v.add("导出真实值");
    v.add("导出显示值");
    v.add("导出公式");
    return v;    
  }
 
  /**
   * Holds the same number of labels as codeState has codes, because getComboBoxEx pairs the two
   * for CELL_FIELD.
   */
  public static Vector dispFieldCell(){
    Vector v = new Vector();
    v.add("自动检测");
    v.add("是");
    v.add("不是");
    return v;
  }
  
  public static Vector dispHAlign(){
    Vector v = new Vector();
    v.add("左对齐");
    v.add("中对齐");
    v.add("右对齐");
    return v;    
  }
  
  
  public static Vector dispRowTypes() {
    Vector v = new Vector();
    v.add("数据区");
    v.add("页眉区");
    v.add("页脚区");
    return v;
  }
  
  public static Vector dispState(){
    Vector v = new Vector();
    v.add("自动检测");
    v.add("能");
    v.add("不能");
    return v;       
  }
  
  public static Vector dispTypes(){
    Vector v = new Vector();
    v.add("文本");
    v.add("图片");
    v.add("统计图");
    v.add("子报表");
    v.add("HTML");
    v.add("条形码");
    v.add("多功能文本");
    v.add("SVG");
    v.add("自定义");        
    return v;    
  }
  
  public static Vector dispVAlign(){
    Vector v = new Vector();
    v.add("靠上");
    v.add("居中");
    v.add("靠下");
    return v;    
  }
  
  /**
   * Picks the code and label lists by property constant, then fills a new combo box with them, so
   * each call returns an independent component.
   */
  public static JComboBoxEx getComboBoxEx(byte property){
    Vector code=null, disp=null;
    switch(property){
    case AtomicCell.CELL_VALIGN:
      code = PropertyMap.codeVAlign();
      disp = PropertyMap.dispVAlign();
      break;
    case AtomicCell.CELL_HALIGN:
      code = PropertyMap.codeHAlign();
      disp = PropertyMap.dispHAlign();
      break;
    case AtomicCell.CELL_EDITABLE:
    // Editable and focusable fall through to the same case and share one code/label pair.
    case AtomicCell.CELL_FOCUSABLE:
      code = PropertyMap.codeState();
      disp = PropertyMap.dispState();
      break;       
    // Uses the same codes as the editable and focusable cases, but a different label list.
    case AtomicCell.CELL_FIELD:
      code = PropertyMap.codeState();
      disp = PropertyMap.dispFieldCell();
      break;          
    case AtomicCell.CELL_ADJUST:
      code = PropertyMap.codeAdjust();
      disp = PropertyMap.dispAdjust();
      break;   
    case AtomicCell.ROW_TYPE:      
      code = PropertyMap.codeRowTypes();
      disp = PropertyMap.dispRowTypes();
      break;  
    case AtomicCell.CELL_TYPE:
      code = PropertyMap.codeTypes();
      disp = PropertyMap.dispTypes();
      break;
    case AtomicCell.CELL_EXPORTMODE:
      code = PropertyMap.codeExportMode();
      disp = PropertyMap.dispExportMode();
    }
    
    // code and disp are set only in the matching case above; for any other property they keep
    // their initial null.
    JComboBoxEx combo = new JComboBoxEx();
    combo.x_setData(code, disp);
    return combo;
  }
}
