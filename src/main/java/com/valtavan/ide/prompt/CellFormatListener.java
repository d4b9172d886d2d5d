package com.valtavan.ide.prompt;

import com.valtavan.ide.common.dialog.DialogCellFormat;
import com.valtavan.olap.model.CubeCell;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Formats the cell from activeCubeCell(), or if that is null the one from selectedCubeCell(), and applies the edited
 * format to the sheet only on OK.
 */
final class CellFormatListener implements ActionListener {
    private final SheetGroup sheetGroup;

    CellFormatListener(final SheetGroup grp) {
        this.sheetGroup = grp;
    }

    public void actionPerformed(ActionEvent e) {
        final CubeCell cell = sheetGroup.activeCubeCell();
        final CubeCell cellBlock = sheetGroup.selectedCubeCell();

        // Nothing to format when both are null.
        if (cell == null && cellBlock == null) {
            return;
        }

        DialogCellFormat dialogFormat = new DialogCellFormat();
        dialogFormat.setFormat(cell == null ? cellBlock.getFormat() : cell.getFormat());
        dialogFormat.show();

        if (dialogFormat.getOption() == JOptionPane.OK_OPTION) {
            sheetGroup.setFormat(dialogFormat.getFormat());
        }
    }
}
