/*
 * Shows a three-column table of product key, license file path and scan button. It is filled from
 * the shared LicenseLoader.licenses properties and written back to them by save. The constructor
 * sets localized column titles and adds a row for each product key whose configured file is
 * non-blank. It then fixes column widths, puts FileNameEditor on the path column, and puts
 * ScanEditor with ScanRender on the button column.
 */
package com.valtavan.ide.manager.lic;

import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.resources.ManageMsg;

import java.awt.Frame;
import java.util.Properties;

import javax.swing.table.TableColumn;

public class LicenseTable extends JTableEx {
	private String fileNameTitle;
	private String procNameTitle = ManageMsg.get().getMessage("lt.pname");
	private String scanTitle;

	public LicenseTable(Frame owner){
		super();
		fileNameTitle = ManageMsg.get().getMessage("lt.fname");
		scanTitle = ManageMsg.get().getMessage("lt.scan");
		
		String[] colNames = new String[]{
			procNameTitle,fileNameTitle,scanTitle
		};
		data.setColumnIdentifiers(colNames);
		
		// Row numbers without a matching case leave the file name empty, so they add no row.
		for(int i=0;i<6;i++){
			addLicenseRow(i);
		}
		
		this.setRowHeight(25);
		TableColumn tc = this.getColumn(0);
		tc.setMaxWidth(80);
		tc.setMinWidth(80);

		tc = this.getColumn(1);
		tc.setCellEditor(new FileNameEditor());

		tc = this.getColumn(2);
		tc.setMaxWidth(25);
		tc.setMinWidth(25);
		tc.setCellEditor(new ScanEditor(owner));
		tc.setCellRenderer(new ScanRender());
	}
	
	/**
	 * Builds the row for one fixed product slot; row[2] stays null because the button column takes
	 * its look from ScanRender rather than from a stored value.
	 */
	private void addLicenseRow(int rowno){
		Object[] row = new Object[3];
		
		String part="";
		String fileName = "";
		
		Properties p = LicenseLoader.licenses;
		switch(rowno){
		case 0:
			part="esProc";
			fileName = p.getProperty("esProc", "");
			break;
		case 1:
			part="esCalc";
			fileName = p.getProperty("esCalc", "");
			break;
		case 2:
			part="SOLAP";
			fileName = p.getProperty("SOLAP", "");
			break;
		case 3:
			part="esSheet";
			fileName = p.getProperty("esSheet", "");
			break;
		case 4:
			part="esList";
			fileName = p.getProperty("esList", "");
			break;
		default:
			break;
		}
		
		row[0] = part;
		row[1] = fileName;
		
		// Only products with a configured license file are listed
		if(fileName!=null&&fileName.trim().length()>0){
			addRow(row);
		}
	}
	/**
	 * The product column is read-only so that save can rely on its text as property keys.
	 */
	public boolean isCellEditable(int row, int column) {
		if(column==0) return false;
		return true;
	}
	
	/**
	 * Commits any pending edit first, so a path still being typed is saved. It then replaces every
	 * entry of the shared properties with the table's rows, so a product with no row is dropped
	 * from the written config.
	 */
	public void save(){
		this.acceptText();
		
		int rows = this.getRowCount();
		
		LicenseLoader.licenses.clear();
		for(int i=0;i<rows;i++){
			
			String part = (String)this.getValueAt(i, 0);
			
			String fileName = (String)this.getValueAt(i, 1);
			
			LicenseLoader.licenses.setProperty(part, fileName);
		}
		
		LicenseLoader.writeCfg();
		
	}
}
