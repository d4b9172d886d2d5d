/*
 * Property toolbar without behaviour: its three overrides do nothing, and the constructor hides
 * the inherited text window.
 */
package com.valtavan.ide.prjx;

import com.valtavan.common.IByteMap;

public class ToolBarProperty extends ToolBarPropertyBase
{
 public void setTextEditorText(String str)
 {
 }

 public void textEdited()
 {
 }

 public void refresh(byte blockType , IByteMap blockData)
 {
 }

  //------------------------------------------------------
 public ToolBarProperty()
 {
   textWindow.setVisible(false);
 }

}
