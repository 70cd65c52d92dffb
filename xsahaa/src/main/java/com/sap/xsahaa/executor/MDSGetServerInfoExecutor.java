/*
 * Runs an MDS server-info call with an empty request and a blank DataSource, returning the raw
 * response. The executor builds its MdsDatabaseConnection once, with fresh PerformanceData and no
 * secondary weight, so every call goes to the primary.
 */
package com.sap.xsahaa.executor;

import com.sap.xsahaa.database.MdsDatabaseConnection;
import com.sap.xsahaa.database.QueryMethod;
import com.sap.xsahaa.model.DataSource;
import com.sap.xsahaa.performance.PerformanceData;
import com.sap.xsahaa.performance.PerformanceTimerException;

import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  An executor for calling the MDS stored procedure using an empty InA request.
 *  Can be used for retrieving server info
 */
public class MDSGetServerInfoExecutor implements MDSExecutor {

    private final MdsDatabaseConnection databaseConnection;

    private static final Logger logger = LoggerFactory.getLogger(MDSGetServerInfoExecutor.class);

    public MDSGetServerInfoExecutor(Connection databaseConnection) {
        logger.debug("Create MDSGetServerInfoExecutor.");
        // The two-argument constructor sets the secondary weight to 0.0, which makes LoadBalancer
        // return false.
        this.databaseConnection = new MdsDatabaseConnection(databaseConnection, new PerformanceData());
    }

    @Override
    public String executeCall() throws SQLException, PerformanceTimerException {
        logger.info("Execute empty MDS InA query for GetServerInfo executor.");

        try {
            // Marked read-only, but with weight 0.0 it still uses the primary procedure.
            final String result = databaseConnection.callMDSProcedure(QueryMethod.SERVER_INFO, new DataSource(), "", true);

            logger.debug("Response for GetServerInfo executor:");
            // The response may be null, so a placeholder is logged instead.
            logger.debug(result != null ? result : "<null>");

            return result;
        } catch (Exception e) {
            logger.error("Fail to get the server information: {}", e);
            throw e;
        }
    }
}
