/*
 * Modal dialog that lists mtx and msr file paths in a three-column table and converts each listed
 * file when the Convert button is pressed. Rows are filled from a file chooser attached to each
 * row's button cell, and the Add and Delete buttons change the row set. Conversion picks a branch
 * from the path's lowercase ending. An mtx file is read with MTX.readFile and converted with
 * convert2Mtxg. An msr file is loaded with GMMsr.loadMsr; only an MsrUpdateMatrix is converted to
 * MSRG and written next to the source with an msrg ending. One report line per handled row is
 * collected and shown in a DialogInputText. Separate adapter classes route each button's events to
 * the matching handler here.
 */
package com.valtavan.ide.msr.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.common.MessageManager;
import com.valtavan.dm.Context;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.dialog.DialogInputText;
import com.valtavan.ide.common.swing.ButtonEditor;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.msr.GMMsr;
import com.valtavan.ide.msr.model.MsrUpdateMatrix;
import com.valtavan.ide.msr.mtxg.MSRG;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.olap.mtx.MTX;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class DialogConvert extends JDialog {

    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    JButton jBConvert = new JButton();
    JButton jBClose = new JButton();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel jLabel1 = new JLabel();
    JButton jBAdd = new JButton();
    JButton jBDelete = new JButton();
    JScrollPane jScrollPane1 = new JScrollPane();

    JLabel jLabel2 = new JLabel();
    JTextField textTar = new JTextField();
    JButton jBTar = new JButton();

    /**
     * These three constants are the column positions in tableMtx, matching the order of the three
     * comma-separated names in its header string.
     */
    private final byte colIndex = 0;
    private final byte colPath = 1;
    private final byte colSelect = 2;
    JTableEx tableMtx = new JTableEx("序号,文件路径,选择");

    private MessageManager messages = IdeMsrMessage.get();

    public DialogConvert() {       super(GV.appFrame, "文件迁移", true);
        try {
            initComponents();
            initTable();
            setSize(400, 300);
            // Convert acts as the default button and Close as the cancel button.
            GM.setDialogDefaultButton(this, jBConvert, jBClose);
        } catch (Exception ex) {
            GM.showException(ex);
        }
    }

    private void closeDialog() {
        GM.setWindowDimension(this);
        dispose();
    }

    /**
     * Sets up the Add/Delete icon buttons and the table, then turns the third column into a
     * per-row "..." button that opens a file chooser.
     */
    private void initTable() {
        jBAdd.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_add.gif"));
        jBDelete.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_delete.gif"));
        setButtonSize(jBAdd);
        setButtonSize(jBDelete);
        jBAdd.setToolTipText(messages.getMessage("public.add"));
        jBDelete.setToolTipText(messages.getMessage("public.delete"));
        tableMtx.setIndexCol(colIndex);
        tableMtx.setRowHeight(22);
        tableMtx.getTableHeader().setReorderingAllowed(false);

        TableColumn tc = tableMtx.getColumn(colSelect);
        tc.setCellEditor(new ButtonEditor() {

            protected void clicked() {
                File[] files = GM.dialogSelectFiles("mtx,msr");
                // A null result means the chooser was cancelled, and the table is left as it was.
                if (files == null) {
                    return;
                }
                int row;
                for (int i = 0; i < files.length; i++) {
                    // the first file fills the selected row, the rest get new rows
                    if (i == 0) {
                        // If the user picks three files from row 0, row 0 gets the first path and
                        // two appended rows get the other two.
                        row = tableMtx.getSelectedRow();
                    } else {
                        row = tableMtx.addRow();
                    }
                    tableMtx.data.setValueAt(files[i].getAbsolutePath(), row, colPath);
                }
            }
        });
        tc.setCellRenderer(new TableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table,
                    Object value,
                    boolean isSelected,
                    boolean hasFocus,
                    int row,
                    int column) {
                // Only draws a fresh "..." button for each cell; the click itself is handled by
                // the ButtonEditor above.
                return new JButton("...");
            }
        });
        tc.setMaxWidth(40);
    }

    /**
     * Fixes the icon buttons at 22x22 by setting the preferred, minimum and maximum sizes alike,
     * so the grid layout cannot stretch or shrink them.
     */
    private void setButtonSize(JButton b) {
        Dimension d = new Dimension(22, 22);
        b.setPreferredSize(d);
        b.setMaximumSize(d);
        b.setMinimumSize(d);
    }

    void jBAdd_actionPerformed(ActionEvent e) {
        tableMtx.addRow();
    }

    void jBClose_actionPerformed(ActionEvent e) {
        closeDialog();
    }

    void jBConvert_actionPerformed(ActionEvent e) {
        // acceptText runs before the row count and column checks so that these and the loop read
        // the table only after it.
        tableMtx.acceptText();
        if (tableMtx.getRowCount() == 0) {
            JOptionPane.showMessageDialog(GV.appFrame, "请选择要迁移的文件");
            return;
        }
        if (!tableMtx.verifyColumnData(colPath, "文件路径")) {
            return;
        }

        try {
            Context ctx = GMMsr.prepareParentContext();
            StringBuffer message = new StringBuffer();
            MTX mtx;
            MSRG msrg;
            String path;
            String newPath;
            // A row whose file reads as null is skipped without a report line. Any Throwable ends
            // the whole loop, skips the report dialog and is shown by GM.showException.
            for (int i = 0; i < tableMtx.getRowCount(); i++) {
                path = (String) tableMtx.data.getValueAt(i, colPath);
                // The test is on the lowercased ending without a dot, so "a.MTX" matches the mtx
                // branch here.
                if (path.toLowerCase().endsWith("mtx")) {
                    mtx = MTX.readFile(path, ctx);
                    if (mtx == null) {
                        continue;
                    }
                    mtx.convert2Mtxg(ctx, true);
                    // Keeps the source path and swaps its last three characters: "D:/a/b.MTX"
                    // becomes "D:/a/b." plus "mtxg", giving "D:/a/b.mtxg".
                    newPath = path.substring(0, path.length() - "mtx".length()) + "mtxg";
                } else if (path.toLowerCase().endsWith("msr")) {
                    Object msr = GMMsr.loadMsr(path);
                    if (msr == null) {
                        continue;
                    }
                    if (msr instanceof MsrUpdateMatrix) {
                        MsrUpdateMatrix matrix = (MsrUpdateMatrix) msr;
                        msrg = matrix.convert2Msrg();
                        newPath = path.substring(0, path.length() - "msr".length()) +
                                "msrg";
                        GMMsr.writeMsr(newPath, msrg);
                    } else {
                        // For any other loaded msr type, a fixed note takes the place of the new
                        // path in the report, and nothing is written.
                        newPath = "只能迁移更新配置文件。";
                    }
                } else {
                    newPath = "文件类型错误，请选择mtx,msr文件。";
                }

                // The separator goes in only before the second and later lines, so the report has
                // no leading blank line.
                if (message.length() > 0) {
                    message.append("\r\n");
                }
                message.append("源文件：" + path);
                message.append(" -> ");
                message.append(newPath);
            }

            DialogInputText dit = new DialogInputText();
            dit.setText(message.toString());
            dit.show();
        } catch (Throwable t) {
            GM.showException(t);
        }
    }

    void jBDelete_actionPerformed(ActionEvent e) {
        tableMtx.deleteSelectedRows();
    }

    void jBTar_actionPerformed(ActionEvent e) {
        // The chooser starts at GV.lastDirectory, and a null result (cancel) leaves the target
        // field unchanged.
        String dir = GM.dialogSelectDirectory(GV.lastDirectory, GV.appFrame);
        if (dir == null) {
            return;
        }
        textTar.setText(dir);
    }

    private void initComponents() throws Exception {
        jPanel2.setLayout(verticalFlowLayout1);
        jBConvert.setMnemonic('O');
        jBConvert.setText("迁移(O)");
        jBConvert.addActionListener(
                new DialogConvert_jBConvert_actionAdapter(this));
        jBClose.setMnemonic('C');
        jBClose.setText("关闭(C)");
        jBClose.addActionListener(new DialogConvert_jBClose_actionAdapter(this));
        jPanel1.setLayout(gridBagLayout1);
        jLabel1.setText("选择文件");
        jLabel2.setText("迁移到目录");
        jBTar.setText("...");
        jBTar.addActionListener(new DialogConvert_jBTar_actionAdapter(this));
        jBAdd.addActionListener(new DialogConvert_jBAdd_actionAdapter(this));
        jBDelete.addActionListener(new DialogConvert_jBDelete_actionAdapter(this));

        this.getContentPane().add(jPanel1, BorderLayout.CENTER);
        this.getContentPane().add(jPanel2, BorderLayout.EAST);
        jPanel2.add(jBConvert, null);
        jPanel2.add(jBClose, null);

        jPanel1.add(jLabel1, GM.getGBC(1, 1, true));
        jPanel1.add(jBAdd, GM.getGBC(1, 2));
        jPanel1.add(jBDelete, GM.getGBC(1, 3));
        // The table cell spans three grid columns so it sits beneath the label and both icon
        // buttons.
        GridBagConstraints gbc = GM.getGBC(2, 1, true, true);
        gbc.gridwidth = 3;
        jPanel1.add(jScrollPane1, gbc);
        jScrollPane1.getViewport().add(tableMtx, null);

        JPanel panelTar = new JPanel();
        panelTar.setLayout(new GridBagLayout());
        panelTar.add(jLabel2, GM.getGBC(1, 1));
        panelTar.add(textTar, GM.getGBC(1, 2, true));
        panelTar.add(jBTar, GM.getGBC(1, 3));

        gbc = GM.getGBC(3, 1, true);
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.gridwidth = 3;
    }
}
