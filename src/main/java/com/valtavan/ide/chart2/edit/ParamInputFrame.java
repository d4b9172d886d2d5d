/*
 * Starts the standalone chart parameter editor. It shows a tiny off-screen frame and opens
 * DialogParamInput with that frame as owner.
 */
package com.valtavan.ide.chart2.edit;

import com.valtavan.ide.common.LookAndFeelManager;

import javax.swing.JFrame;

public class ParamInputFrame extends JFrame{
	
	public ParamInputFrame(){
		super();
		setTitle("绘图参数编辑");
		setSize(30, 30);
		setLocation(-50, -50);
	}
	
	public static void main(String[] args) {
		try {
			LookAndFeelManager.setLookAndFeel((byte) 10);
			ParamInputFrame pvf = new ParamInputFrame();
			pvf.show();
			// DialogParamInput shows itself modally in its constructor, so this blocks until it
			// closes.
			DialogParamInput editor = new DialogParamInput(pvf);
			editor.show();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
