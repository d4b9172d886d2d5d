/*
 * A table cell editor that shows a cell's ChartColor Sequence as an icon on a button. Clicking the
 * button opens ChartColorDialog just below it, and on OK the dialog's color is stored as the new
 * Sequence and editing stops. The JCheckBox passed to super only satisfies DefaultCellEditor's
 * constructor; the button is the component returned to the table.
 */
package com.valtavan.ide.chart2.edit.box;

import com.valtavan.dm.Sequence;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class ChartColorEditor extends DefaultCellEditor
{
  private JButton button;
  private ChartColorDialog dialog;
  /**
   * Holds the Sequence form shared by getTableCellEditorComponent, clicked and getCellEditorValue.
   */
  protected Object editingVal = null;
  private ChartColorIcon icon;

  public ChartColorEditor(Dialog owner)
  {
    super( new JCheckBox());
    button = new JButton();
    icon = new ChartColorIcon();
    button.setIcon(icon);
    button.setHorizontalAlignment(SwingConstants.CENTER );
    button.addActionListener(new ActionListener()
   	{
      public void actionPerformed(ActionEvent e)
      {
        clicked();
      }
    });
    dialog = new ChartColorDialog(owner);
  }

  protected void clicked()
  {
    // ChartColorIcon has no size of its own, so it is sized to the button before painting.
    icon.setSize(button.getWidth(),button.getHeight());
    ChartColor cc = null;
    if(editingVal != null)
    	cc = ChartColor.parse((Sequence)editingVal);
    dialog.setChartColor(cc);
    Point p = button.getLocationOnScreen();
    dialog.setLocation(p.x,p.y + button.getHeight());
    dialog.show();
    // On any other option, editingVal stays as it was and editing is not stopped.
    if(dialog.getOption() == JOptionPane.OK_OPTION )
    {
      editingVal = dialog.getChartColor().toSeries();

      icon.setChartColor(dialog.getChartColor());
      // Stopping makes the table read getCellEditorValue and store the new Sequence in the cell.
      stopCellEditing();
    }
  }

  protected void fireEditingStopped()
  {
    super.fireEditingStopped();
  }

  public Object getCellEditorValue()
  {
    return editingVal;
  }

  public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
  {
    // A value that is not a Sequence is replaced by the default solid black form and written back
    // to the model at once; null passes through unchanged.
    if(value != null && !(value instanceof Sequence))
    {
      value = new ChartColor().toSeries();
      table.setValueAt(value,row,column);
    }
    editingVal = value;
    if (isSelected)
      button.setBackground(table.getSelectionBackground());
    else
      button.setBackground(table.getBackground());
    ChartColor cc = null;
    if(editingVal != null)
    	cc = ChartColor.parse((Sequence)editingVal);
    icon.setChartColor(cc);
    return button;
  }

  public boolean stopCellEditing()
  {
    return super.stopCellEditing();
  }
}
