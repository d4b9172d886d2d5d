/*
 * Starts the standalone legend editor. It sets the look and feel and install directories, shows a
 * tiny off-screen frame and opens DialogLegendEdit with that frame as owner.
 */
package com.valtavan.ide.chart2.edit;

import com.valtavan.ide.common.AppFrame;
import com.valtavan.ide.common.LookAndFeelManager;

import javax.swing.JFrame;

public class LegendEditFrame extends JFrame{
	
	public LegendEditFrame(){
		super();
		setTitle("图例编辑");
		// 30x30 at -50,-50 keeps the owner frame out of sight.
		setSize(30, 30);
		setLocation(-50, -50);
	}
	
	public static void main(String[] args) {
		try {
			LookAndFeelManager.setLookAndFeel((byte) 10);
			AppFrame.resetInstallDirectories();
			LegendEditFrame lef = new LegendEditFrame();
			lef.show();
			DialogLegendEdit legendEditor = new DialogLegendEdit(lef);
			legendEditor.show();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
