/*
 * Runnable that runs one LatencyTester's test body so it can be handed to an executor.
 */
package com.quick.gamebooster.util;

class  LatencyTestRunner implements Runnable {
	
	final LatencyTester tester;
	
	LatencyTestRunner(LatencyTester tester) {
		this.tester = tester;
	}
	
	@Override
	public void run() {
		tester.runLatencyTest();
	}

}
