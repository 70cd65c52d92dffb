package com.sap.xsahaa.executor;

import com.sap.xsahaa.database.MdsDatabaseConnection;
import com.sap.xsahaa.model.Query;
import com.sap.xsahaa.model.QueryFactory;
import com.sap.xsahaa.performance.PerformanceData;
import com.sap.xsahaa.performance.PerformanceTimerException;

import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Class for executing an MDS query, which is represented by a {@link Query} object.
 *  The execution is done by using a {@link MdsDatabaseConnection} object.
 */
public class MDSGetResponseExecutor implements MDSExecutor {

    private final Query requestQuery;

    /**
     * The performanceData initializer runs before the constructor body, so it is already set when
     * passed to MdsDatabaseConnection.
     */
    private final MdsDatabaseConnection connection;

    // Initialize with a fresh PerformanceData object, which is
    // passed to the MDS database connection
    private PerformanceData performanceData = new PerformanceData();

    private static final Logger logger = LoggerFactory.getLogger(MDSGetResponseExecutor.class);

    /**
     * secondaryProbability is the LoadBalancer weight. 0 keeps every call on the primary, and 1
     * sends every read-only query to the secondary.
     */
    public MDSGetResponseExecutor(String requestJson, Connection connection, double secondaryProbability) {
        logger.debug("Create MDSGetResponseExecutor for request:");
        logger.debug(requestJson);
        // The connection is built before the request is parsed. If QueryFactory throws,
        // construction fails after the connection object is created.
        this.connection = new MdsDatabaseConnection(connection, this.performanceData, secondaryProbability);
        // Create an InA query object from its JSON representation
        this.requestQuery = QueryFactory.createQuery(requestJson);
    }

    /**
     * Execute the current query as an InA call on the MDS stored procedure.
     * Uses the internal connection to execute the query. The execution is tracked using
     * a PerformanceTimer. In case of an exception, the error is logged and rethrown.
     * @throws SQLException
     * @throws PerformanceTimerException
     */
    @Override
    public String executeCall() throws SQLException, PerformanceTimerException {
        logger.info("Execute MDS InA query with method '{}':", requestQuery.getQueryMethod().getMethod());
        // The full query string is logged at info level.
        logger.info(requestQuery.getQueryString());

        try {
            // The query's read-only flag decides whether the call may go to the secondary.
            final String response = connection.callMDSProcedure(
                    requestQuery.getQueryMethod(),
                    requestQuery.getDataSource(),
                    requestQuery.getQueryString(),
                    requestQuery.isReadOnly());

            logger.debug("Response for MDS InA query execution:");
            logger.debug(response);

            return response;
        } catch (Exception e) {
            logger.error("Fail to execute an InA query: {}", e);
            // Precise rethrow: only SQLException or PerformanceTimerException can reach here, so
            // the throws clause stays narrow.
            throw e;
        }
    }
}
