/*
 * Runs editing commands against the editor and keeps their undo and redo history. Each command's
 * execute both applies it and returns its inverse. executeCommands collects those inverses,
 * reverses their order and pushes them as one batch onto the stack it is given. Undo runs a batch
 * from the undo stack and stores its inverses on the redo stack, and redo does the opposite. After
 * every batch the cell selection is reset, the content panel is rebuilt, the data is marked
 * changed and the editor listener is notified on the Swing event thread.
 */
package com.valtavan.ide.gex2;

import com.valtavan.common.LimitedStack;
import com.valtavan.ide.common.IAtomicCmd;
import com.valtavan.ide.common.control.IEditorListener;
import com.valtavan.ide.gex2.control.EditControl;
import com.valtavan.ide.gex2.control.GexEditor;

import java.util.Vector;

import javax.swing.SwingUtilities;

public class UndoManager {
    GexEditor mEditor;
    EditControl editControl;
    /**
     * Each entry on these stacks is a Vector of inverse commands for one batch, in the order they
     * must run; both stacks are built with a limit of 20.
     */
    LimitedStack undoContainer = new LimitedStack(20);
    LimitedStack redoContainer = new LimitedStack(20);

    public UndoManager(GexEditor gexEditor) {
        mEditor = gexEditor;
        editControl = (EditControl) gexEditor.getComponent();
    }

    public boolean canRedo() {
        return !redoContainer.empty();
    }

    public boolean canUndo() {
        return !undoContainer.empty();
    }

    /**
     * A single command is wrapped in a one-element batch so it takes the same path as a
     * multi-command edit; clearing redo first means a new edit drops anything that was undone.
     */
    public void doing(IAtomicCmd cmd) {
        redoContainer.clear();
        Vector v = new Vector();
        v.add(cmd);
        executeCommands(v, undoContainer);
    }

    public void doing(Vector microCmds) {
        // A null or empty batch returns before redo is cleared, so such a call leaves both
        // histories untouched.
        if ((microCmds == null) || (microCmds.size() == 0)) {
            return;
        }

        redoContainer.clear();
        executeCommands(microCmds, undoContainer);
    }

    /**
     * Executes the commands and pushes their reversed inverse commands onto the given stack.
     */
    private void executeCommands(Vector cmds, LimitedStack stack) {
        Vector vReverseCmds = new Vector();
        boolean needRedraw = false;
        int newScale = 0;
        for (int i = 0; i < cmds.size(); i++) {
            IAtomicCmd cmd = (IAtomicCmd) cmds.get(i);

            IAtomicCmd revCmd = cmd.execute();
            vReverseCmds.add(revCmd);
        }
        editControl.resetCellSelection(null);

        editControl.getContentPanel().initEditor(0, true);
        editControl.validate();
        if (needRedraw) {
            editControl.setDisplayScale(newScale);
        }
        // Reversal makes the undo run in the opposite order: a batch A, B, C yields inverses A',
        // B', C', stored as C', B', A'.
        stack.push(reverseVector(vReverseCmds));

        // This runs for undo and redo as well as for new edits, so any history step marks the data
        // as changed.
        mEditor.setDataChanged(true);

        if (needsCalculate(cmds)) {
            if (GVGex.appSheet instanceof SheetGex) {
                ((SheetGex) GVGex.appSheet).calculate();
            }

        } else if (hasCellPropertyChange(cmds)) {
        }

        IEditorListener listener = mEditor.getGexListener();
        if (listener != null) {
            // Notify the listener later on the event dispatch thread
            Runnable delayExecute = new Runnable() {
                public void run() {
                    // The listener is read again here when the task runs, not taken from the
                    // earlier null check.
                    mEditor.getGexListener().commandExcuted();
                }
            };

            // A new thread posts the notification with invokeLater, so commandExcuted runs on the
            // event dispatch thread after executeCommands has returned.
            Thread appThread = new Thread() {
                        private final Runnable runnable;

                        {
                            this.runnable = delayExecute;
                        }

                        public void run() {
                            try {
                                SwingUtilities.invokeLater(runnable);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
            Thread.yield();
            appThread.start();
        }

    }

    private boolean hasCellPropertyChange(Vector cmds) {
        for (int i = 0; i < cmds.size(); i++) {
            IAtomicCmd cmd = (IAtomicCmd) cmds.get(i);
            if ((cmd instanceof AtomicCell)
                    && (((AtomicCell) cmd).getProperty() == 1)) {
                return true;
            }
        }

        return false;
    }

    private boolean needsCalculate(Vector cmds) {
        for (int i = 0; i < cmds.size(); i++) {
            IAtomicCmd cmd = (IAtomicCmd) cmds.get(i);
        }
        return false;
    }

    public void redo() {
        if (redoContainer.empty()) {
            return;
        }

        Vector cmds = (Vector) redoContainer.pop();
        // Running the batch pushes its inverses onto the undo stack, so a redone step can be
        // undone again.
        executeCommands(cmds, undoContainer);
    }

    /**
     * Builds a new Vector in reverse order and leaves the input as it is; an empty input gives an
     * empty result.
     */
    Vector reverseVector(Vector v) {
        Vector rv = new Vector();
        for (int i = v.size() - 1; i >= 0; i--) {
            rv.add(v.get(i));
        }
        return rv;
    }

    public void undo() {
        if (undoContainer.empty()) {
            return;
        }

        Vector cmds = (Vector) undoContainer.pop();
        // The inverses of the undone batch land on the redo stack, which redo later pops.
        executeCommands(cmds, redoContainer);
    }
}
