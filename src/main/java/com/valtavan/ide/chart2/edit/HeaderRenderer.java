/*
 * Draws a TableInputSeries column header as a title label between a delete button and a show/hide
 * toggle. Painted header renderers receive no clicks, so the renderer adds itself once as a mouse
 * listener on the header and hit-tests clicks itself. It then calls doClick so actionPerformed
 * acts on the table. Identifiers like "name,s" or "name,h" get both buttons; identifiers without a
 * comma get only the label.
 */
package com.valtavan.ide.chart2.edit;

import com.valtavan.ide.common.GM;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * 图形报表ELE编辑：表格表头渲染器
 */
public class HeaderRenderer extends JPanel implements TableCellRenderer, ActionListener, MouseListener{

	private static Border headerBorder = UIManager.getBorder("TableHeader.cellBorder");
	private static ImageIcon deleteIcon = GM.getImageIcon("/com/valtavan/ide/common/resources/s_del.gif");
	private static ImageIcon addRecordIcon = GM.getImageIcon("/com/valtavan/ide/common/resources/m_addrecord.gif");
	private static ImageIcon deleteRecordIcon = GM.getImageIcon("/com/valtavan/ide/common/resources/m_deleterecord.gif");

	private TableInputSeries tableInput;
	/**
	 * The column from the latest getTableCellRendererComponent call; clicks and button actions act
	 * on this column.
	 */
	private int columnIndex;
	private JLabel titleLabel;
	private JButton deleteButton, toggleButton;
	
	public HeaderRenderer(){
		super(new FlowLayout(FlowLayout.CENTER, 0, 0));
		setBorder(headerBorder);
		
		deleteButton = new JButton(deleteIcon);
		deleteButton.setMargin(new Insets(0, 0, 0, 0));
		deleteButton.setPreferredSize(new Dimension(23, 22));
		deleteButton.setBorder(null);
		deleteButton.addActionListener(this);
		add(deleteButton);
		
		titleLabel = new JLabel();
		add(titleLabel);
		
		toggleButton = new JButton(addRecordIcon);
		toggleButton.setMargin(new Insets(0, 0, 0, 0));
		toggleButton.setPreferredSize(new Dimension(22, 22));
		toggleButton.setBorder(null);
		toggleButton.addActionListener(this);
		add(toggleButton);
		
		// Shown only when rendering finds a comma in the column identifier.
		deleteButton.setVisible(false);
		toggleButton.setVisible(false);
	}
	
	/**
	 * Returns the first child whose bounds, from the last layout, contain the renderer-local
	 * point, or null.
	 */
	private Component componentAt(JPanel p, int x, int y){
		Component[] cs = p.getComponents();
		for(int i = 0; i < cs.length; i++){
			if(cs[i].getBounds().contains(x, y)){
				return cs[i];
			}
		}
		return null;
	}

	public void actionPerformed(ActionEvent evt){
		Object src = evt.getSource();
		if(src.equals(deleteButton)){
			tableInput.deleteParam(columnIndex);
		}else if(src.equals(toggleButton)){
			// Expects a String identifier containing a comma, since the button is shown only then.
			// For example "color,s" becomes "color,h" and column columnIndex+1 is minimized, and
			// "color,h" turns back and restores it.
			TableColumn tc = tableInput.getColumn(columnIndex);
			Object ident = tc.getIdentifier();
			String id = (String)ident;
			if(id.endsWith("s")){
				tc.setIdentifier(id.substring(0, id.indexOf(",")) + ",h");
				tableInput.minimizeColumn(columnIndex + 1);
			}else if(id.endsWith("h")){
				tc.setIdentifier(id.substring(0, id.indexOf(",")) + ",s");
				tableInput.recoverColumn(columnIndex + 1);
			}
			tableInput.repaint();
		}
	}

	public Component getTableCellRendererComponent(JTable table, Object value, 
												boolean isSelected, boolean hasFocus, 
												int row, int column){
	    // The table must be a TableInputSeries, or this cast throws.
	    tableInput = (TableInputSeries)table;
	    columnIndex = column;
		JTableHeader header = table.getTableHeader();
	    if(header != null){
			boolean isSet = false;
			// Rendering runs on every paint, so the listener list is checked to add this renderer
			// at most once.
			MouseListener ml[] = header.getMouseListeners();
			for(int i = 0; i < ml.length; i++){
				if(ml[i].equals(this)){
					isSet = true;
					break;
				}
			}
			if(!isSet){
				header.addMouseListener(this);
			}
			titleLabel.setFont(header.getFont());
	    }

		TableColumn tc = tableInput.getColumn(columnIndex);
		String id = tc.getIdentifier().toString();
		if(id.indexOf(",") < 0){
			deleteButton.setVisible(false);
			toggleButton.setVisible(false);
		}else{
			deleteButton.setVisible(true);
			toggleButton.setVisible(true);
			id = id.substring(id.indexOf(",") + 1);
			// "s" shows the delete-record icon; any other suffix shows the add-record icon.
			if("s".equals(id)){
				toggleButton.setIcon(deleteRecordIcon);
			}else{
				toggleButton.setIcon(addRecordIcon);
			}
		}
	    	
	    // A null value keeps the previous title text.
	    if(value != null){
	    	titleLabel.setText(value.toString());
    	}
	    return this;
	}
	
	public void mouseClicked(MouseEvent evt){
		JTableHeader header = (JTableHeader)evt.getSource();
		JTable table = header.getTable();
	    TableColumnModel columnModel = table.getColumnModel();
	    int x = evt.getX();
		int vc = columnModel.getColumnIndexAtX(x);
		// Several renderers may listen on one header; only the one last painted for the clicked
		// column reacts.
		if(vc < 0 || vc != this.columnIndex){
			return;
		}

		TableColumn tc = columnModel.getColumn(vc);
		
		JPanel renderer = (JPanel)tc.getHeaderRenderer();
		if(renderer == null || !renderer.equals(this)){
			return;
		}
		
		// Sums the widths of columns left of vc to turn header x into renderer x. For example,
		// widths 100 and 80 with a click at x=190 in column 2 give local x 10.
		int locationBase = 0;
		for(int i = 0; i < vc; i++){
			locationBase += columnModel.getColumn(i).getWidth();
		}
		Component cp = componentAt(renderer, x - locationBase, evt.getY());
		if(cp == null){
			return;
		}
		// doClick runs actionPerformed as a real press would; a hit on the label does nothing.
		if(cp.equals(deleteButton)){
			deleteButton.doClick();
		}else if(cp.equals((toggleButton))){
			toggleButton.doClick();
		}
	}
	
	public void mouseEntered(MouseEvent evt){}
	public void mouseExited(MouseEvent evt){}
	public void mousePressed(MouseEvent evt){}
	public void mouseReleased(MouseEvent evt){}

}
