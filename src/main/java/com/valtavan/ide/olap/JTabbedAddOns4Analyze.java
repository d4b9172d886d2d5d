/*
 * Left-hand tabbed pane of the analysis window, with a data source list bound to GV.dsModel and a
 * list of loaded space paths. Neither list follows its source by itself: callers invoke
 * refreshDataSource after GV.dsModel is replaced, and refreshSpaces after GVOLAP.spaces changes.
 */
package com.valtavan.ide.olap;

import com.valtavan.ide.common.DataSourceList;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.olap.resources.IdeAnalyzeMessage;

import java.awt.Dimension;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * 多维分析主窗口左边的页签：数据源页列出环境中的数据源，空间页列出载入的空间文件(GVOLAP.spaces)
 */
public class JTabbedAddOns4Analyze extends JTabbedPane {
	private static final long serialVersionUID = 1L;

	private DataSourceList dsList = new DataSourceList(GV.dsModel);
	private DefaultListModel spaceModel = new DefaultListModel();

	public JTabbedAddOns4Analyze() {
		addTab(IdeAnalyzeMessage.get().getMessage("tab.datasource"), new JScrollPane(dsList));
		addTab(IdeAnalyzeMessage.get().getMessage("tab.space"), new JScrollPane(new JList(spaceModel)));
		setMinimumSize(new Dimension(0, 0));
	}

	/**
	 * 数据源增删或连接后刷新列表
	 */
	public void refreshDataSource() {
		// The model is rebound because GV.dsModel may now be a different object from the one
		// passed at construction.
		dsList.setModel(GV.dsModel);
		dsList.repaint();
	}

	/**
	 * 载入空间后按GVOLAP.spaces重新列出
	 */
	public void refreshSpaces() {
		// Clearing first keeps paths from being listed twice when this runs after each load.
		spaceModel.clear();
		for (int i = 0; i < GVOLAP.spaces.size(); i++) {
			spaceModel.addElement(GVOLAP.spaces.get(i));
		}
	}
}
