/*
 * Adds up elapsed wall time over repeated start/stop pairs, counting each start as one call.
 */
package com.sap.xsahaa.performance;

public class PerformanceTimer {
	
	private long startTime;
	private int calls = 0;
	private long total = 0L;
	private boolean running = false;
	private String name;

	public PerformanceTimer(String name) {
		this.name = name;
	}

	public void start() throws PerformanceTimerException { 
		// A second start before stop throws, so measured intervals never overlap.
		if(running) throw new PerformanceTimerException();
		running = true;
		calls++;
		startTime = System.nanoTime();
	}

	public void stop() throws PerformanceTimerException { 
		if(!running) throw new PerformanceTimerException();
		// Adds this interval in nanoseconds; two 0.5 s runs give a total of 1000000000.
		total += (System.nanoTime() - startTime);
		running = false;
	}

	public String getName() {
		return name;
	} 

	public int getCalls() { 
		return calls;
	}

	public double getTimeTakenInSeconds() throws PerformanceTimerException {
		if(running) throw new PerformanceTimerException();
		// Converts nanoseconds to seconds, so 1500000000 becomes 1.5.
		return total / 1000000000.0;
	} 

}
