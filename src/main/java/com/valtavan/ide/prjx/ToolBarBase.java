/*
 * Toolbar with only the New and Open buttons, ids 5 and 10, which GMPrjx.executeCmd handles;
 * setBarEnabled does nothing here.
 */
package com.valtavan.ide.prjx;

public class ToolBarBase extends PrjxAppToolBar
{
 //------------------------------------------------------
 @Override
 public void setBarEnabled(boolean bEnabled)
 {
 }

 //------------------------------------------------------
 public ToolBarBase()
 {
  add(this.getCommonButton((short) 5, "file.new"));
  add(this.getCommonButton((short) 10, "file.open"));
  setBarEnabled(false);
 }
}
