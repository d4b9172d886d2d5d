package com.valtavan.ide.dwx;

import com.valtavan.common.LimitedStack;
import com.valtavan.ide.common.IAtomicCmd;
import com.valtavan.ide.common.control.IEditorListener;
import com.valtavan.ide.dwx.control.edit.DwxEditor;
import com.valtavan.ide.dwx.control.edit.EditControl;

import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * 数据清单编辑器的撤销和重做。每一项是一批命令的逆命令，按执行的反序存放。
 */
public class UndoManager {
  DwxEditor mEditor;
  EditControl editControl;
  /**
   * Both histories keep at most 20 batches.
   */
  LimitedStack undoContainer = new LimitedStack(20);
  LimitedStack redoContainer = new LimitedStack(20);

  public UndoManager(DwxEditor dwxEditor) {
    mEditor = dwxEditor;
    editControl = (EditControl) dwxEditor.getComponent();
  }

  public boolean canRedo() {
    return !redoContainer.empty();
  }

  public boolean canUndo() {
    return !undoContainer.empty();
  }

  public void doing(IAtomicCmd cmd) {
    // A new edit clears the redo history, which was built against the state before it.
    redoContainer.clear();
    Vector v = new Vector();
    v.add(cmd);
    executeCommands(v, undoContainer);
  }

  /**
   * A null or empty batch adds no undo entry and keeps the redo history.
   */
  public void doing(Vector microCmds) {
    if (microCmds == null || microCmds.size() == 0) {
      return;
    }
    redoContainer.clear();
    executeCommands(microCmds, undoContainer);
  }

  /**
   * 执行命令，把逆命令反序后压入stack
   */
  private void executeCommands(Vector cmds, LimitedStack stack) {
    Vector vReverseCmds = new Vector();
    for (int i = 0; i < cmds.size(); i++) {
      IAtomicCmd cmd = (IAtomicCmd) cmds.get(i);
      // execute() returns the command that undoes it.
      vReverseCmds.add(cmd.execute());
    }
    // The copy marquee is dropped and the editor rebuilt once per batch.
    editControl.resetCellSelection(null);
    editControl.getContentPanel().initEditor(0, true);
    editControl.validate();
    // Batch [A, B] is stored as [B', A'], so the inverses run last-first.
    stack.push(reverseVector(vReverseCmds));

    mEditor.setDataChanged(true);

    final IEditorListener listener = mEditor.getGexListener();
    if (listener != null) {
      // The sheet refreshes its menus after the repaint that this batch caused.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          listener.commandExcuted();
        }
      });
    }
  }

  public void redo() {
    if (redoContainer.empty()) {
      return;
    }
    Vector cmds = (Vector) redoContainer.pop();
    // Redo pushes its inverses back onto undo.
    executeCommands(cmds, undoContainer);
  }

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
    executeCommands(cmds, redoContainer);
  }
}
