/*
 * Raised when a timer is started twice, stopped while idle, or read while running.
 */
package com.sap.xsahaa.performance;

public class PerformanceTimerException extends Exception {

	private static final long serialVersionUID = 1L;
	
}
