/*
 * Modal dialog that edits two buffer settings for a set of dimensions: a row of numbered check
 * boxes, and a layer setting held by a JTreeGBuffer. The caller must call setDimensions before
 * showing the dialog, because that call builds the check boxes that getBufferGene reads. Showing
 * the dialog blocks until one of three close paths reaches closeDialog. Only the OK path, and only
 * after treeBuffer.checkData passes, sets option to OK_OPTION. The caller then reads getOption
 * and, when it is OK, reads getBufferGene and getBufferLayer.
 */
package com.valtavan.ide.msr.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.common.IntArrayList;
import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.msr.base.JTreeGBuffer;
import com.valtavan.ide.msr.resources.IdeMsrMessage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.WindowConstants;

public class DialogBufferSetting extends JDialog {

    JPanel jPanel2 = new JPanel();
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    JButton jBOK = new JButton();
    JButton jBCancel = new JButton();
    JScrollPane jScrollPane1 = new JScrollPane();
    JTreeGBuffer treeBuffer = new JTreeGBuffer();
    JSplitPane jSplit = new JSplitPane();
    JPanel panelBuffer = new JPanel();
    private MessageManager messages = IdeMsrMessage.get();

    /**
     * Stays CANCEL_OPTION unless OK succeeds, so closing with the window button or with Cancel
     * both report a cancel.
     */
    private int option = JOptionPane.CANCEL_OPTION;
    /**
     * Holds one box per dimension, created by setDimensions; it is null until then, so
     * getBufferGene throws if called first.
     */
    private JCheckBox[] checkBoxes;

    public DialogBufferSetting() {
        // The true argument makes the dialog modal. Errors while building it are passed to
        // GM.showException rather than thrown, so the caller still receives a dialog object.
        super(GV.appFrame, "缓存设置", true);
        try {
            jbInit();
            initSplitPane();
            setSize(450, 400);
            // Runs after jbInit so the texts from the message resources replace the literal button
            // labels set there.
            setButtonTexts();
            GM.setDialogDefaultButton(this, jBOK, jBCancel);
        } catch (Exception ex) {
            GM.showException(ex);
        }
    }

    /**
     * Every close path (OK, Cancel and the window close button) ends here. GM.setWindowDimension
     * is called while the dialog is still live, before dispose releases it.
     */
    private void closeDialog() {
        GM.setWindowDimension(this);
        dispose();
    }

    /**
     * Returns the 1-based numbers of the checked boxes in box order, or null when none is checked.
     * For example, with boxes 1 and 3 of three checked, the result is {1, 3}.
     */
    public int[] getBufferGene() {
        IntArrayList bufferGene = new IntArrayList();
        for (int i = 0; i < checkBoxes.length; i++) {
            if (checkBoxes[i].isSelected()) {
                bufferGene.addInt(i + 1);
            }
        }
        if (bufferGene.isEmpty()) {
            return null;
        } else {
            return bufferGene.toIntArray();
        }
    }

    public int[][] getBufferLayer() {
        // Delegates entirely to the tree, which was filled by setDimensions.
        return treeBuffer.getBufferLayer();
    }

    public int getOption() {
        return option;
    }

    private void initSplitPane() {
        jSplit.setOneTouchExpandable(true);
        jSplit.setDividerSize(8);
        jSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
    }

    void this_windowClosing(WindowEvent e) {
        closeDialog();
    }

    void jBCancel_actionPerformed(ActionEvent e) {
        closeDialog();
    }

    void jBOK_actionPerformed(ActionEvent e) {
        // 检查缓存设置
        if (!treeBuffer.checkData()) {
            // A failed check leaves the dialog open and option unchanged, so the user can correct
            // the layers.
            return;
        }
        option = JOptionPane.OK_OPTION;
        closeDialog();
    }

    private void jbInit() throws Exception {
        jPanel2.setLayout(verticalFlowLayout1);
        jBOK.setMnemonic('O');
        jBOK.setText("确定(O)");
        jBOK.addActionListener(new DialogBufferSetting_jBOK_actionAdapter(this));
        jBCancel.setMnemonic('C');
        jBCancel.setText("取消(C)");
        jBCancel.addActionListener(
                new DialogBufferSetting_jBCancel_actionAdapter(this));
        // Clicks on the window close button go through the window adapter to this_windowClosing
        // and so to closeDialog, leaving option at cancel just as Cancel does.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new DialogBufferSetting_this_windowAdapter(this));
        jSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
        this.getContentPane().add(jPanel2, BorderLayout.EAST);
        jPanel2.add(jBOK, null);
        jPanel2.add(jBCancel, null);

        jScrollPane1.getViewport().add(treeBuffer, null);

        this.getContentPane().add(jSplit, BorderLayout.CENTER);

        JPanel panelTop = new JPanel();
        // The top half holds the label and the check-box row; the bottom half holds the scrolled
        // buffer tree.
        jSplit.add(panelTop, JSplitPane.TOP);
        jSplit.add(jScrollPane1, JSplitPane.BOTTOM);
        // The check-box row scrolls only sideways. The minimum height of 40 keeps the row visible
        // when the split divider is dragged upward.
        JScrollPane jsp = new JScrollPane(panelBuffer,
                JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jsp.setMinimumSize(new Dimension(0, 40));
        FlowLayout fl = new FlowLayout();
        fl.setAlignment(FlowLayout.LEFT);
        panelBuffer.setLayout(fl);

        panelTop.setLayout(new GridBagLayout());
        panelTop.add(new JLabel("维组合设置"), GM.getGBC(1, 1));
        panelTop.add(jsp, GM.getGBC(1, 2, true, true));
    }

    /**
     * The label is index + 1 so that the numbers shown match the values returned by getBufferGene
     * and those passed in as bufferGene.
     */
    private JCheckBox createCheckBox(int index) {
        return new JCheckBox(String.valueOf(index + 1));
    }

    private void setButtonTexts() {
        jBOK.setText(messages.getMessage("button.ok"));
        jBCancel.setText(messages.getMessage("button.cancel"));
    }

    /**
     * For each dimension i, adds a box numbered i + 1 and checks it when bufferGene contains that
     * number. Numbers outside 1..dims.length match no box, and a null bufferGene leaves every box
     * unchecked. For example, three dimensions with bufferGene {2} give boxes 1, 2 and 3 with only
     * box 2 checked. bufferLayer goes to the tree along with the same dimensions.
     */
    public void setDimensions(com.valtavan.olap.mtxg.Dimension[] dims, int[] bufferGene,
                              int[][] bufferLayer) {
        int count = dims.length;
        checkBoxes = new JCheckBox[count];
        for (int i = 0; i < count; i++) {
            checkBoxes[i] = createCheckBox(i);
            panelBuffer.add(checkBoxes[i]);

            if (bufferGene != null) {
                for (int j = 0; j < bufferGene.length; j++) {
                    if (bufferGene[j] == i + 1) {
                        checkBoxes[i].setSelected(true);
                        break;
                    }
                }
            }
        }

        treeBuffer.setDimensions(dims, bufferLayer);
    }
}
