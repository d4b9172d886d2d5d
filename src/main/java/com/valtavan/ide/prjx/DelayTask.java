/*
 * Debounces toolbar text edits. Each new DelayTask cancels the previous one under the class lock.
 * Its run loop yields for 200 ms and then calls textEdited unless it was cancelled, and it clears
 * the shared slot if it is still the current task.
 */
package com.valtavan.ide.prjx;

class DelayTask extends Thread {
	private static DelayTask current = null;

	private ToolBarPropertyBase toolBar;
	private volatile boolean cancelled = false;
	private long startTime;

	public DelayTask(ToolBarPropertyBase toolBar) {
		this.startTime = System.currentTimeMillis();
		this.toolBar = toolBar;
		synchronized (DelayTask.class) {
			if (current != null) {
				current.cancel();
			}
			current = this;
		}
	}

	public void cancel() {
		cancelled = true;
	}

	public void run() {
		while (System.currentTimeMillis() - startTime < 200) {
			if (cancelled) {
				return;
			}
			Thread.yield();
		}
		toolBar.textEdited();
		synchronized (DelayTask.class) {
			if (current == this) {
				current = null;
			}
		}
	}

}
