/*
 * Keeps the property toolbar's cell-name field and expression editor in step with the sheet's
 * selection, and sends typed text back to the active editor. refresh and setTextEditorText fill
 * the fields, while textEdited pushes text to GVGex.gexEditor and marks this toolbar as
 * GVPrjx.cmdSender. Both filling paths check that marker, so they do not write the same text back.
 * The b_PreventAction flag stays true while the fields are filled in code, so text set that way is
 * not sent back as user input.
 */
package com.valtavan.ide.gex;

import com.valtavan.common.IByteMap;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.gex.control.CellEditingListener;
import com.valtavan.ide.gex.control.ContentPanel;
import com.valtavan.ide.gex.control.GexControl;
import com.valtavan.ide.gex.control.GexEditor;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.ToolBarPropertyBase;

import java.awt.event.KeyListener;

public class ToolBarProperty extends ToolBarPropertyBase{
	
	public ToolBarProperty(){
		
	}
	
	/**
	 * Removes every CellEditingListener already on the text editor before adding one bound to the
	 * new editor's control and content panel, so switching editors leaves keys handled by one such
	 * listener. A null editor leaves the listeners unchanged.
	 */
	public void changeGexEditor( GexEditor editor){
		if ( editor == null) return;
		GexControl gexComp = editor.getComponent();
		ContentPanel home = gexComp.getContentPanel();
		CellEditingListener listener = new CellEditingListener(gexComp, home);
		KeyListener[] keyListeners = textEditor.getKeyListeners();
		if ( keyListeners != null) {
			for ( int i = 0; i < keyListeners.length; i++) {
				if ( keyListeners[i] instanceof CellEditingListener)
					textEditor.removeKeyListener( keyListeners[i]);
			}
		}
		textEditor.addKeyListener(listener);
	}
	/**
	 * 根据若干属性刷新格间文本框
	 * @param selectState 版页状态
	 * @param properties 选中区域的所有属性名:属性值集合，可以为null
	 */
	public void refresh(byte selectState,IByteMap properties) {
		if ( GVPrjx.cmdSender == this)
			return;
		b_PreventAction = true;
		initProperties();
		setEnabled(true);
		// With no properties the fields are only cleared and enabled, and selectState keeps its
		// old value on this path.
		if( properties == null || properties.size() == 0) {
			b_PreventAction = false;
			return;
		}
		if (GVGex.gexEditor != null) {
			CellRect areaGrid = GVGex.gexEditor.getSelectedRect();
			if (areaGrid != null) {
				String catStr = GM.getCellID(areaGrid.getBeginRow(), areaGrid.getBeginCol());
			    // A multi-cell selection shows the begin and end cell IDs joined by a dash, while
			    // a single cell shows only its own ID.
			    if( areaGrid.getRowCount()>1 || areaGrid.getColCount()>1 ){
				    String str = GM.getCellID(areaGrid.getEndRow(), areaGrid.getEndCol());
				    catStr += "-" + str;
			    }
			    cellName.setText(catStr);
			}
		}
		// Key 1 holds the expression text. A value that fails isValidString clears the editor
		// instead of leaving the previous text.
		Object obj = properties.get((byte) 1);
		if(StringUtils.isValidString(obj)) {
			String exp = (String)obj;
			setTextEditorText(exp);
		}else {
			setTextEditorText("");
		}
		b_PreventAction = false;
		this.selectState = selectState;
	}
	
	//根据宽度增加按钮
	public void refreshBar(int len){
	    ((ToolBarGex)GVPrjx.appTool).addButtons();
		// Each button moves onto this toolbar when the width is below its threshold, so narrower
		// widths take more buttons. For example, len 900 skips fontSize (808) and foreColor (878)
		// and adds the six buttons from backColor to brush.
		if (len<808) GVPrjx.toolBarProperty.add(((ToolBarGex)GVPrjx.appTool).fontSize);
		if (len<878) GVPrjx.toolBarProperty.add(((ToolBarGex)GVPrjx.appTool).foreColor);
		if (len<950) GVPrjx.toolBarProperty.add(((ToolBarGex)GVPrjx.appTool).backColor);
        if (len<1000) GVPrjx.toolBarProperty.add(((ToolBarGex)GVPrjx.appTool).borderWidth);	
        if (len<1070) GVPrjx.toolBarProperty.add(((ToolBarGex)GVPrjx.appTool).borderStyle);	
        if (len<1140) GVPrjx.toolBarProperty.add(((ToolBarGex)GVPrjx.appTool).borderColor);	
        if (len<1200) GVPrjx.toolBarProperty.add(((ToolBarGex)GVPrjx.appTool).borderSetting);	
        if (len<1225) GVPrjx.toolBarProperty.add(((ToolBarGex)GVPrjx.appTool).brush);	
        this.getLayout().layoutContainer(this);
        resetTextWindow();
	}
	
	public void setTextEditorText(String str) {
		// The font is compared by reference, so it is reapplied whenever the stored field is not
		// the very GC.font object.
		if(textEditorFont != GC.font) {
			textEditor.setFont(GC.font);
		}
		//防止以下代码被二次调用执行
		if ( GVPrjx.cmdSender == this)
			return;
		cellExp.setText(str);
		textEditor.setText(str);
		resetTextWindow();
	}
	
	/**
	 * 对选中区域的单元格进行编辑
	 */
	public void textEdited() {
		if (b_PreventAction)
			return;
		// This is set before the text is pushed, so the refresh caused by the edit skips rewriting
		// the editor. It is not cleared here.
		GVPrjx.cmdSender = this;
		String str = textEditor.getText();
		resetTextWindow();
		GVGex.gexEditor.setEditingText(str);
	}
}
