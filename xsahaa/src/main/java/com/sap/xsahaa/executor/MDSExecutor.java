package com.sap.xsahaa.executor;

import com.sap.xsahaa.performance.PerformanceTimerException;

import java.sql.SQLException;

/**
 *  Interface which defines common functionality of executors.
 *  Contains currently only a method for executing the call itself
 *  to MDS procedure.
 *
 */
public interface MDSExecutor {

    /**
     * Returns the raw MDS response string. Database and timer failures propagate to the caller.
     */
    public String executeCall() throws SQLException, PerformanceTimerException;
}
