/*
 * Holds one function option: an option string, its description, whether it starts selected, and a
 * runtime selection flag; deepClone copies only the first three into a fresh instance.
 */
package com.valtavan.ide.common.function;

import com.valtavan.common.ICloneable;

public class FuncOption implements ICloneable {

  String optionChar;
  String description;
  boolean defaultSelect;
  /**
   * Marked transient, so Java serialization skips it, and deepClone does not copy it, so a clone
   * always starts with select false.
   */
  transient boolean select;
  
  public Object deepClone() {
    FuncOption o = new FuncOption();
    o.setOptionChar(optionChar);
    o.setDescription(description);
    o.setDefaultSelect(defaultSelect);
    return o;
  }
  
  public String getDescription() {
    return description;
  }
  
  public String getOptionChar() {
    return optionChar;
  }
  
  public boolean isDefaultSelect() {
    return defaultSelect;
  }
  
  public boolean isSelect() {
    return select;
  }
  
  public void setDefaultSelect(boolean defaultSelect) {
    this.defaultSelect = defaultSelect;
  }
  
  public void setDescription(String description) {
    this.description = description;
  }
  
  public void setOptionChar(String optionChar) {
    this.optionChar = optionChar;
  }
  
  public void setSelect(boolean select) {
    this.select = select;
  }

}
