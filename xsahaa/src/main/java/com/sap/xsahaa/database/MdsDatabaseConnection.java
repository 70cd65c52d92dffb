package com.sap.xsahaa.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sap.xsahaa.model.DataSource;
import com.sap.xsahaa.performance.PerformanceData;
import com.sap.xsahaa.performance.PerformanceTimerException;

import java.io.IOException;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents an MDS database connection, capable of calling the MDS stored procedures.
 * Internally holds a {@link TransactionDatabaseConnection} instance, for the purpose
 * of retrieving performance data about the execution of calls.
 */
public class MdsDatabaseConnection {

    private static final String mdsCallSql =
            "CALL SYS.EXECUTE_MDS (METHOD=>?, SCHEMA_NAME=>?, PACKAGE_NAME=>?, OBJECT_NAME=>?, " +
            "DATASOURCE_TYPE=>?, REQUEST=>?, RESPONSE=>?) WITH HINT (IGNORE_PLAN_CACHE)";

    /**
     * The RESULT_LAG hint lets this read-only variant run on the secondary. A secondary response
     * carrying the not-read-only error makes callMDSProcedure retry on the primary.
     */
    private static final String mdsReadOnlyCallSql =
            "CALL SYS.EXECUTE_MDS_READ_ONLY (METHOD=>?, SCHEMA_NAME=>?, PACKAGE_NAME=>?, OBJECT_NAME=>?, " +
            "DATASOURCE_TYPE=>?, REQUEST=>?, RESPONSE=>?) WITH HINT (IGNORE_PLAN_CACHE, RESULT_LAG('hana_sr'))";

    private static final String timerName = "MDS Runtime";

    private static final Logger logger = LoggerFactory.getLogger(MdsDatabaseConnection.class);

    /**
     * Static, so one read/write ratio is shared by every instance. That ratio is the r passed to
     * LoadBalancer.
     */
    private static final QueryStats queryStats = new QueryStats();

    // error code and message for not readonly query
    private static final String REQUEST_NOT_READ_ONLY_ERROR_CODE = "42582";

    /**
     * hasNotReadOnlyError needs this text and the code above within the same "Text" string.
     */
    private static final String REQUEST_NOT_READ_ONLY_ERROR_TEXT = "Request is not read only!";

    private final TransactionDatabaseConnection connection;
    private final double secondaryProbability;

    // persisted between calls, updated after each call
    private final PerformanceData performanceData;

    // allows execution to primary or secondary
    public MdsDatabaseConnection(Connection connection, PerformanceData performanceData, double secondaryProbability) {
        logger.debug("Create MdsDatabaseConnection object for connection '{}'.", connection);
        // Create performance timer for MDS calls and pass it to the JDBC connection
        logger.debug("Create performance data and transaction database connection.");
        // One timer, named "MDS Runtime", covers both preparing and executing. Retries add to the
        // same total in the shared PerformanceData.
        this.connection = new TransactionDatabaseConnection(connection, performanceData.createTimer(timerName));
        this.secondaryProbability=secondaryProbability;
        this.performanceData = performanceData;
    }

    // de facto default: always execute on primary
    public MdsDatabaseConnection(Connection connection, PerformanceData performanceData) {
        // With a weight of 0, LoadBalancer always returns false, so every call runs on the
        // primary.
        this(connection, performanceData, 0.0);
        logger.debug("Create MdsDatabaseConnection object for connection '{}'.", connection);
    }

    /**
     * Executes a call to an MDS stored procedure using the internal connection object.
     * This procedures provides an interface between the logic of the Analytics adapter API
     * and the MDS runtime itself. After a successful execution, a response String is returned,
     * which should contain the data to be passed back to the UI5 application as part of a http
     * response.
     * @throws SQLException
     * @throws PerformanceTimerException
     */
    public String callMDSProcedure(
            QueryMethod method,
            DataSource dataSource,
            String request, boolean isReadOnly) throws SQLException, PerformanceTimerException {
        String mdsProcedure;

        logger.debug("Execute InA query on connection '{}' for request:", this.connection);
        logger.debug(request);

        // Counted once, before the loop. A request retried on the primary still counts as a read.
        queryStats.addQuery(isReadOnly);

        // repeat the execution if necessary: not read-only query on secondary
        boolean retry=true;

        // Runs at most twice. A retry sets isReadOnly to false, so the second pass always uses the
        // primary and returns or throws.
        while(retry) {
            retry=false;

            // Only read-only requests are candidates for the secondary.
            boolean sendToSecondary = isReadOnly && LoadBalancer.sendToSecondary(secondaryProbability, queryStats.readProbability());

            mdsProcedure = sendToSecondary ? mdsReadOnlyCallSql : mdsCallSql;

            if (sendToSecondary) {
                logger.info("Sending query to secondary.");
            }

            // Try-with-resources closes each pass's statement, including the one that triggers a
            // retry.
            try (CallableStatement cStmt = prepareProcedureCall(mdsProcedure, method, dataSource, request, connection)) {
                logger.debug("Start executing MDS procedure call.");

                try {
                    connection.execute(cStmt);
                } catch (SQLException e) {
                    // The rethrown exception also passes through the outer catch, so it is logged
                    // a second time under "prepare".
                    logger.error("Fail to execute MDS procedure call: {}", e);
                    throw e;
                }

                logger.debug("MDS procedure call successfully executed with response:");
                // Read by name from the VARCHAR out parameter registered in prepareProcedureCall.
                final String response = cStmt.getString("RESPONSE");

                if(sendToSecondary) {
                    // Only secondary responses are checked. A primary response is returned as it
                    // is, even if it holds this error.
                    if(hasNotReadOnlyError(response)) {
                        retry=true;
                        isReadOnly=false;
                    }
                    else {
                        return response;
                    }
                }
                else {
                    return response;
                }
            } catch (SQLException e) {
                logger.error("Fail to prepare MDS procedure call: {}", e);
                throw e;
            }
        }

        // Java cannot see that the loop always returns or throws, so a return is needed here.
        return "{}";

    }

    public TransactionDatabaseConnection getConnection() {
        return connection;
    }

    /**
     * Prepares a call to a MDS stored procedure using a {@link TransactionDatabaseConnection} object.
     * Creates a {@link CallableStatement} object and sets values for all parameters, based on the
     * endpoint-level variables.
     */
    protected CallableStatement prepareProcedureCall(String mdsProcedure, QueryMethod method,
            DataSource dataSource, String request, TransactionDatabaseConnection conn) throws SQLException, PerformanceTimerException {
        logger.debug("Prepare callable statement for '{}' with parameters: METHOD={} - SCHEMA_NAME={} - " +
                "PACKAGE_NAME={} - OBJECT_NAME={} - DATASOURCE_TYPE={} - REQUEST={}", mdsProcedure, method,
                dataSource.getSchemaName(), dataSource.getPackageName(), dataSource.getObjectName(),
                dataSource.getType(), request);
        // The prepare time is added to the same timer as the execution.
        CallableStatement cStmt = conn.prepareCall(mdsProcedure);

        cStmt.setString("METHOD", method.getMethod());
        cStmt.setString("SCHEMA_NAME", dataSource.getSchemaName());
        cStmt.setString("PACKAGE_NAME", dataSource.getPackageName());
        cStmt.setString("OBJECT_NAME", dataSource.getObjectName());
        cStmt.setString("DATASOURCE_TYPE", dataSource.getType());
        cStmt.setString("REQUEST", request);
        cStmt.registerOutParameter("RESPONSE", Types.VARCHAR);

        return cStmt;
    }

    /**
     * Returns false for null, for non-object JSON, and when parsing fails. It returns true only if
     * a message Text contains both the error text and the error code.
     */
    public static boolean hasNotReadOnlyError(String response) {

        if(response == null) {
            return false;
        }

        try {

            // open the response string as json stream
            JsonReader reader = new JsonReader(new StringReader(response));

            // all entries should be sequential in the json structure,
            // next object of the root node
            if(!reader.hasNext() || reader.peek()!=JsonToken.BEGIN_OBJECT) {
                // not an object, return
                reader.close();
                return false;
            }

            // begin the json object
            reader.beginObject();

            // Only the first member of the root object is examined. If "Messages" comes later, the
            // response counts as read-only.
            if(reader.hasNext() && reader.nextName().equals("Messages") && reader.peek() == JsonToken.BEGIN_ARRAY) {
                reader.beginArray();

                // iterate over the messages in array
                while(reader.hasNext() && reader.peek() == JsonToken.BEGIN_OBJECT) {
                    reader.beginObject();

                    // iterate over the message object
                    while(reader.hasNext()) {

                        if(reader.peek()==JsonToken.NAME && reader.nextName().equals("Text")) {
                            if(reader.peek()==JsonToken.STRING) {
                                String errorText = reader.nextString();
                                if (errorText.contains(REQUEST_NOT_READ_ONLY_ERROR_TEXT) && errorText.contains(REQUEST_NOT_READ_ONLY_ERROR_CODE)) {
                                    reader.close();
                                    return true;
                                }
                                // the value is read, the next token is a name or the object's end
                                continue;
                            }
                        }

                        // skip to next
                        reader.skipValue();

                    }

                    reader.endObject();
                }
            }

            reader.close();

        } catch (IOException exception) {
            // Parse failures are logged at debug level only. The method then returns false, so the
            // response goes back to the caller unchanged.
            logger.debug("Secondary response parse error:{}",exception.getMessage());
        } catch (IllegalStateException exception) {
            logger.debug("Secondary response parse error:{}",exception.getMessage());
        }

        return false;
    }

    /**
     * @param root The root JSON from the response's payload
     * Add current transaction performance data as a separated field to the given root of JSON object
     */
    private void addPerformanceData(JsonObject root) throws PerformanceTimerException {
        JsonElement performanceDataJson = performanceData.outputJson();

        logger.debug("Parse response JSON and add performance data to response: '{}'.", performanceDataJson);
        root.add("AnalyticsAdapterPerformanceData", performanceDataJson);
    }

}
