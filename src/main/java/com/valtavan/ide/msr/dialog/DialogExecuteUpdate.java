/*
 * Modal progress dialog that polls a matrix update thread every 500 ms through a Swing timer and
 * shows the elapsed seconds with the thread's status text. Whether the timer is running serves as
 * the shared flag for whether the update is still in progress. refreshStatus stops the timer when
 * the thread reports finish, and the button and window-closing handlers check it to choose between
 * stopping the thread and simply closing. run must be called before show, because show blocks on a
 * modal dialog.
 */
package com.valtavan.ide.msr.dialog;

import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.olap.IPlusMatrixThread;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * 矩阵更新的进度：后台线程运行时显示其状态，可以中止；结束后显示结果，按钮变为关闭
 */
public class DialogExecuteUpdate extends JDialog {
  private MessageManager mm = IdeMsrMessage.get();
  private IPlusMatrixThread thread;
  private JLabel labelStatus = new JLabel(" ");
  private JProgressBar progress = new JProgressBar();
  private JButton jBStop = new JButton();
  /**
   * Elapsed time is measured from when the dialog is constructed, not from run.
   */
  private long beginTime = System.currentTimeMillis();
  /**
   * The timer fires on the Swing event thread, so refreshStatus can update the label and progress
   * bar directly.
   */
  private Timer timer = new Timer(500, new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      refreshStatus();
    }
  });

  public DialogExecuteUpdate(IPlusMatrixThread thread) {
    super(GV.appFrame, IdeMsrMessage.get().getMessage("msrupdatematrix.updatetitle"), true);
    this.thread = thread;
    progress.setIndeterminate(true);
    jBStop.setText(mm.getMessage("dialogexecuteupdate.stop"));
    jBStop.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Once the timer has stopped, the update is over and the button reads close, so it only
        // disposes the dialog. Otherwise it asks the thread to stop and refreshes at once instead
        // of waiting for the next tick.
        if (!timer.isRunning()) {
          dispose();
          return;
        }
        DialogExecuteUpdate.this.thread.stop();
        refreshStatus();
      }
    });
    // Closing the window while running stops the update, as the stop button does.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        if (timer.isRunning()) DialogExecuteUpdate.this.thread.stop();
        timer.stop();
        dispose();
      }
    });
    JPanel center = new JPanel(new BorderLayout(0, 8));
    center.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    center.add(labelStatus, BorderLayout.NORTH);
    center.add(progress, BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(jBStop);
    getContentPane().add(center, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    setSize(420, 150);
    GM.centerWindow(this);
  }

  /**
   * 开始跟踪线程的状态，在show之前调用
   */
  public void run() {
    refreshStatus();
    // A thread that has already finished was switched to the finished view by refreshStatus, so
    // the timer is started only for a thread still running.
    if (!thread.finish()) timer.start();
  }

  private void refreshStatus() {
    // Integer division truncates, so 1999 ms shows as 1 second.
    long seconds = (System.currentTimeMillis() - beginTime) / 1000;
    String status = thread.getRunStatus();
    if (thread.finish()) {
      timer.stop();
      // Leaving indeterminate mode and filling the bar marks completion.
      progress.setIndeterminate(false);
      progress.setValue(progress.getMaximum());
      labelStatus.setText(mm.getMessage("dialogexecuteupdate.finished", seconds + "",
          status == null ? "" : status));
      jBStop.setText(mm.getMessage("dialogexecuteupdate.close"));
    } else {
      labelStatus.setText(mm.getMessage("dialogexecuteupdate.running", seconds + "",
          status == null ? "" : status));
    }
  }
}
