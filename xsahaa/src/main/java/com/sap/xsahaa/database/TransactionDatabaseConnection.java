package com.sap.xsahaa.database;

import com.sap.xsahaa.performance.PerformanceTimer;
import com.sap.xsahaa.performance.PerformanceTimerException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Objects;

/**
 *  Wrapper that allows executing statements on a given {@link Connection} ,
 *  with each execution tracked by a {@link PerformanceTimer}.
 */
public class TransactionDatabaseConnection {

    /**
     * This class never closes the connection; closing it stays with whoever supplied it.
     */
    private final Connection connection;

    private final PerformanceTimer timer;

    public TransactionDatabaseConnection(final Connection conn, final PerformanceTimer timer) {
        // Null arguments fail here with NullPointerException instead of at first use.
        this.connection = Objects.requireNonNull(conn);
        this.timer = Objects.requireNonNull(timer);
    }

    /**
     *  Prepares a SQL statement using the internal connection object and
     *  measures the time it takes to do so using a performance timer.
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException, PerformanceTimerException {
        // The finally block stops the timer even when preparing throws, so every start has a
        // matching stop.
        try {
            this.timer.start();
            return this.connection.prepareStatement(sql);
        } finally {
            this.timer.stop();
        }
    }

    /**
     *  Prepares a call to a stored procedure using the internal connection object and
     *  measures the time it takes to do so using a performance timer.
     */

    public CallableStatement prepareCall(String sql) throws SQLException, PerformanceTimerException {
        try {
            this.timer.start();
            return this.connection.prepareCall(sql);
        } finally {
            this.timer.stop();
        }
    }

    /**
     *  Executes a SQL statement and measures its execution time using a performance
     *  timer object.
     */
    public boolean execute(PreparedStatement stmt) throws SQLException, PerformanceTimerException {
        // CallableStatement extends PreparedStatement, so MDS procedure calls are timed here too.
        // Returns the JDBC flag that says whether a result set is available.
        try {
            this.timer.start();
            return stmt.execute();
        } finally {
            this.timer.stop();
        }
    }
}
