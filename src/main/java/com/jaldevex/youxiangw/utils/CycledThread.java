/*
 * Repeats a task on a daemon thread, sleeping interval milliseconds after each run.
 */
package com.jaldevex.youxiangw.utils;

/** Runs a task on its own thread at once, then again every interval, until interrupted. */
public class CycledThread extends Thread {
	private final Runnable task;
	private final long interval;

	public CycledThread(Runnable task, long interval) {
		this.task = task;
		this.interval = interval;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			// An interrupt that comes during the task ends the loop at this check; one that comes
			// during sleep ends it through the exception.
			while (!isInterrupted()) {
				task.run();
				sleep(interval);
			}
		} catch (InterruptedException e) {
		}
	}
}
