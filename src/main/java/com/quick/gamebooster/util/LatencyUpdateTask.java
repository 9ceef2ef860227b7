/*
 * Once-a-second UI-thread tick that reports the tester's average to its listener and nudges the
 * average slightly when it has barely moved. It reschedules itself while running; once running is
 * cleared it sends onTestEnd(false, average) and resets the listener and averages.
 */
package com.quick.gamebooster.util;

import com.quick.gamebooster.executor.TaskExecutor;

class LatencyUpdateTask implements Runnable {
	
	final LatencyTester tester;
	
	LatencyUpdateTask(LatencyTester tester) {
		this.tester = tester;
	}
	
	@Override
	public void run() {
		if (tester.listener != null && tester.running.get() == true) {
			synchronized(tester.averageLock) {
				/// add a small random jitter while the average stays unchanged
				if (Math.abs(tester.lastReported.get() - tester.averageLatency.get()) * 100 < tester.lastReported.get() * 1) {
					double val = Math.random();
					double add = 0;
					if (val < 0.5) {
						add = -20 * val;
					} else {
						add = 20 * val;
					}
					if (add < 0 && Math.abs(add) >= tester.averageLatency.get() / 2) {
						add = -add;
					}
					tester.averageLatency.set(tester.averageLatency.get() + Math.max(Math.min((long)add, tester.averageLatency.get()/20), -(tester.averageLatency.get()/20)));
				}
			}
			tester.listener.onLatencyUpdate(tester.averageLatency.get());
			tester.lastReported.set(tester.averageLatency.get());
		}
		if (tester.running.get() == true) {
			TaskExecutor.scheduleTaskOnUiThread(1000, tester.updateTask);
		} else {
			if (tester.listener != null) {
				tester.listener.onTestEnd(false, tester.averageLatency.get());
			}
			tester.listener = null;
			tester.lastReported.set(0);
			tester.averageLatency.set(0);
		}
	}
}
