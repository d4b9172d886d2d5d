/*
 * A Swing list that shows a DataSourceListModel, drawing each entry with DataSourceCellRenderer.
 */
package com.valtavan.ide.common;

import javax.swing.JList;

public class DataSourceList extends JList{
	public DataSourceList(DataSourceListModel dsModel){
		super.setModel(dsModel);
		this.setCellRenderer(new DataSourceCellRenderer());
	}
}
