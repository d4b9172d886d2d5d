/*
 * Handles keys typed into a cell's text area. Tab, Enter and the arrow keys move the active cell
 * through gexControl.scrollToArea. Escape puts back the cell's stored expression, and Alt+Enter
 * inserts a line break. On key release the whole current text is passed to
 * gexControl.fireEditorInputing. The event source is cast to JTextArea or JTextComponent, and any
 * exception in keyPressed is shown through GM.showException.
 */
package com.valtavan.ide.gex2.control;

import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.cellset.datacalc.CalcNormalCell;
import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.prjx.PRJX;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class CellEditingListener implements KeyListener {
    private GexControl gexControl;
    private ContentPanel contentPanel;

    public CellEditingListener(GexControl control, ContentPanel panel) {
        gexControl = control;
        contentPanel = panel;
    }

    /**
     * Each key handled here is consumed so the text area does not also act on it; other keys, and
     * arrows away from the text edges, fall through to normal text editing.
     */
    public void keyPressed(KeyEvent e) {
        try {
            int key = e.getKeyCode();
            switch (key) {
                case KeyEvent.VK_TAB:
                    // Shift+Tab moves left, Ctrl+Tab asks the application frame, cast to PRJX, to
                    // show the next sheet, and plain Tab moves right.
                    if(e.isShiftDown()) {
                        gexControl.scrollToArea(gexControl.toLeftCell());
                    }else if(e.isControlDown()) {
                        ((PRJX)GV.appFrame).showNextSheet();
                    } else {
                        int curCol = gexControl.getActiveCell().getCol();
                        CalcCellSet ics = gexControl.getCellSet();
                        if (curCol == ics.getColCount()) {
                        }
                        gexControl.scrollToArea(gexControl.toRightCell());
                    }
                    e.consume();
                    break;
                case KeyEvent.VK_ENTER:
                    // Ctrl+Enter only moves focus to the content panel and leaves the active cell
                    // where it is.
                    if (e.isControlDown()) {
                        contentPanel.requestFocus();
                        e.consume();
                    }
                    else if (e.isAltDown()) {
                        // Insert a line break at the caret
                        JTextArea ta = (JTextArea) e.getSource();
                        // With the text "abcd" and the caret at 2, head is "ab" and end is "cd",
                        // so the text becomes "ab\ncd". The caret is then set to 3, just after the
                        // new line break, because setText does not keep its place.
                        int c = ta.getCaretPosition();
                        try {
                            String head = ta.getText(0, c);
                            String end = ta.getText(c, ta.getText().length() - c);
                            ta.setText(head + "\n" + end);
                            ta.requestFocus();
                            ta.setCaretPosition(c + 1);
                        }
                        catch (BadLocationException ex) {
                        }
                        // The event is consumed even when a BadLocationException leaves the text
                        // unchanged.
                        e.consume();
                    }else if(e.isShiftDown()) {
                        // Shift+Enter moves up, while plain Enter below moves down.
                        gexControl.scrollToArea(gexControl.toUpCell());
                        e.consume();
                    } else {
                        // The null check guards only the row lookup; the move down happens either
                        // way.
                        if (gexControl.getActiveCell() != null) {
                            int curRow = gexControl.getActiveCell().getRow();
                            CalcCellSet ics = gexControl.getCellSet();
                            if (curRow == ics.getRowCount()) {

                            }
                        }
                        gexControl.scrollToArea(gexControl.toDownCell());
                        e.consume();
                    }
                    break;
                case KeyEvent.VK_ESCAPE:
                    // Restore the cell's expression and leave the editor
                    JTextArea ta = (JTextArea) e.getSource();
                    // The typed text is dropped in favor of the cell's stored expression, and a
                    // null expression becomes GC.NULL before it is shown.
                    CalcNormalCell nc = gexControl.getCellSet().
                            getCell(gexControl.getActiveCell().getRow(),
                                    gexControl.getActiveCell().getCol());
                    String value = nc.getExpString();
                    value = value == null ? GC.NULL : value;
                    ta.setText(value);
                    contentPanel.requestFocus();
                    e.consume();
                    break;
                case KeyEvent.VK_LEFT:
                    JTextArea tal = (JTextArea) e.getSource();
                    // Left leaves the cell only when the caret is at position 0; otherwise the
                    // caret just moves within the text.
                    if (tal.getCaretPosition() == 0) {
                        gexControl.scrollToArea(gexControl.toLeftCell());
                        e.consume();
                    }
                    break;
                case KeyEvent.VK_RIGHT:
                    JTextArea tar = (JTextArea) e.getSource();
                    // Right leaves the cell only at the end of the text, for example at caret 3 in
                    // "abc".
                    if (tar.getCaretPosition() == tar.getText().length()) {
                        gexControl.scrollToArea(gexControl.toRightCell());
                        e.consume();
                    }
                    break;
            }
        }
        catch (Exception x) {
            GM.showException(x);
        }
    }

    public void keyReleased(KeyEvent e) {
        // Releases with no defined character, which covers KeyEvent.CHAR_UNDEFINED, send no
        // update.
        if (!Character.isDefined(e.getKeyChar())) {
            return;
        }
        if (e.isControlDown()) {
            return;
        }
        if (e.isAltDown()) {
            return;
        }
        int key = e.getKeyCode();
        // Escape and Enter are skipped because keyPressed already handled them.
        if (key == KeyEvent.VK_ESCAPE || key == KeyEvent.VK_ENTER) {
            return;
        }
        // The whole current text is passed on, not just the released key, so the listener always
        // sees the full contents.
        String text = ((JTextComponent) e.getSource()).getText();
        gexControl.fireEditorInputing(text);
    }

    public void keyTyped(KeyEvent e) {

    }
}
