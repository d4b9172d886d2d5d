/*
 * Keeps the property bar's cell-name field and cell-text editor in step with the editor's current
 * selection. refresh fills them from the selected cell's values, textEdited sends typed text to
 * the editor, and GVGex.cmdSender marks this bar as the source so the refresh it causes does not
 * overwrite the text being typed. refreshBar moves the main toolbar's overflow controls here when
 * the window is narrow.
 */
package com.valtavan.ide.gex2;

import com.valtavan.common.IByteMap;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.gex2.control.CellEditingListener;
import com.valtavan.ide.gex2.control.ContentPanel;
import com.valtavan.ide.gex2.control.GexControl;
import com.valtavan.ide.gex2.control.GexEditor;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.ToolBarPropertyBase;

import java.awt.event.KeyListener;

public class ToolBarProperty extends ToolBarPropertyBase
{
  /**
   * Rebinds the cell-text editor's key handling to a new editor; a null editor keeps the old
   * listener.
   */
  public void changeGexEditor(GexEditor theEditor)
  {
    if (theEditor == null)
    {
      return;
    }
    GexControl control = theEditor.getComponent();
    ContentPanel cp = control.getContentPanel();
    CellEditingListener editListener = new CellEditingListener(control, cp);

    // 先删除列表侦听
    KeyListener[] kls = textEditor.getKeyListeners();
    if (kls != null)
    {
      for (int i = 0; i < kls.length; i++)
      {
        if (kls[i] instanceof CellEditingListener)
        {
          textEditor.removeKeyListener(kls[i]);
        }
      }
    }
    // 再加入新侦听
    textEditor.addKeyListener(editListener);
  }
  
  
  public void refresh(byte selectState, IByteMap values)
  {
    // The update came from this bar's own typing, so the text being typed is left alone.
    if (GVGex.cmdSender == this) return;
    // b_PreventAction stops textEdited from sending the text back while it is set here.
    b_PreventAction = true;
    initProperties();
    setEnabled(true);

    // With no values the bar is cleared but selectState keeps its old value.
    if(values == null || values.size() == 0)
    {
      b_PreventAction = false;
      return;
    }
    
    if (GVGex.gexEditor != null)
    {
      CellRect rect = GVGex.gexEditor.getSelectedRect();
      String rectText = null;
      if ( rect != null )
      {
        rectText = GMGex.getCellID(rect.getBeginRow(), rect.getBeginCol()); 
        // A single cell shows only its own id, while a block of two or more rows or columns shows
        // "begin-end" from the top-left to the bottom-right cell id.
        if ( rect.getRowCount() > 1
          || rect.getColCount() > 1 )
        {
          rectText += "-" + GMGex.getCellID(rect.getEndRow(), rect.getEndCol());
        }
        cellName.setText(rectText);
      }
    }
    
    // The CELL_EXP entry holds the cell text. A missing or invalid string shows as empty.
    Object o = values.get(AtomicCell.CELL_EXP);
    if(StringUtils.isValidString(o))
    {
      String text = (String)o;
      setTextEditorText(text);
    }
    else setTextEditorText("");
    
    b_PreventAction = false;
    this.selectState = selectState;
  }
  
  public void refreshBar( int width )
  {
    ((ToolBarGex)GVPrjx.appTool).addButtons();
    if ( width < 808 )
    {
      GVPrjx.toolBarProperty.add( ((ToolBarGex)GVPrjx.appTool).fontSize );
    }
    if ( width < 878 )
    {
      GVPrjx.toolBarProperty.add( ((ToolBarGex)GVPrjx.appTool).foreColor );
    }
    if ( width < 950 )
    {
      GVPrjx.toolBarProperty.add( ((ToolBarGex)GVPrjx.appTool).backColor );
    }
    if ( width < 1000 )
    {
      GVPrjx.toolBarProperty.add( ((ToolBarGex)GVPrjx.appTool).borderWidth );
    }
    if ( width < 1070 )
    {
      GVPrjx.toolBarProperty.add( ((ToolBarGex)GVPrjx.appTool).borderStyle );
    }
    if ( width < 1140 )
    {
      GVPrjx.toolBarProperty.add( ((ToolBarGex)GVPrjx.appTool).borderColor );
    }
    if ( width < 1200 )
    {
      GVPrjx.toolBarProperty.add( ((ToolBarGex)GVPrjx.appTool).borderSetting );
    }
    if ( width < 1225 )
    {
      GVPrjx.toolBarProperty.add( ((ToolBarGex)GVPrjx.appTool).brush );
    }
    
    getLayout().layoutContainer(this);
    resetTextWindow();
  }
  
  public void setTextEditorText(String newText)
  {
    if (textEditorFont != GC.font)
    {
      textEditor.setFont(GC.font);
    }
    // When this bar sent the command, the displayed text is kept so typing is not overwritten.
    if ( GVGex.cmdSender == this ) return;
    cellExp.setText(newText);
    textEditor.setText(newText);
    resetTextWindow();
  }
  
  public void textEdited()
  {
    if (b_PreventAction)
    {
      return;
    }
    // cmdSender is set before the edit so the refresh that follows is skipped; it is not cleared
    // here.
    GVGex.cmdSender = this; 
    String text = textEditor.getText();
    resetTextWindow();

    GVGex.gexEditor.setEditingText(text);
  }
}
