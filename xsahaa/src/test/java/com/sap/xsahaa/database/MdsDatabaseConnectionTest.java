/*
 * Drives the MDS executors and MdsDatabaseConnection against a Mockito connection. Its prepareCall
 * hands out one mock statement for EXECUTE_MDS and another for EXECUTE_MDS_READ_ONLY, chosen by
 * SQL prefix. The tests check the order of steps on a call and the retry on the primary after the
 * secondary refuses a request as not read-only. They also check the rule that detects that
 * refusal, the GetServerInfo defaults and the MDS runtime timer.
 */
package com.sap.xsahaa.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.startsWith;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sap.xsahaa.executor.MDSGetResponseExecutor;
import com.sap.xsahaa.executor.MDSGetServerInfoExecutor;
import com.sap.xsahaa.model.DataSource;
import com.sap.xsahaa.performance.PerformanceData;
import com.sap.xsahaa.performance.PerformanceTimer;
import com.sap.xsahaa.performance.PerformanceTimerException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;

import org.junit.jupiter.api.Test;
import org.mockito.InOrder;

class MdsDatabaseConnectionTest {

    /**
     * prepareCall is stubbed by prefix, so only the procedure and the opening bracket must match;
     * the placeholders after it are not checked.
     */
    private static final String PRIMARY = "CALL SYS.EXECUTE_MDS (";
    private static final String SECONDARY = "CALL SYS.EXECUTE_MDS_READ_ONLY (";
    /**
     * Only the second message carries both the Number 42582 and the text; the first shows that
     * other messages around it do not hide the refusal.
     */
    private static final String NOT_READ_ONLY = "{\"Messages\": [{\"Number\": 1, \"Text\": \"other\"},"
            + " {\"Number\": 42582, \"Text\": \"Request is not read only! (42582)\"}]}";
    private static final String REQUEST = "{\"Analytics\": {\"DataSource\": {\"SchemaName\": \"S\", \"PackageName\": \"p\","
            + " \"ObjectName\": \"V\", \"Type\": \"View\"}}}";

    /**
     * The statement helper stubs this connection, so it must be created before primary and
     * secondary, which Java's in-order field initialization ensures.
     */
    private final Connection connection = mock(Connection.class);
    private final CallableStatement primary = statement(PRIMARY, "{\"Grids\": []}");
    private final CallableStatement secondary = statement(SECONDARY, NOT_READ_ONLY);

    /**
     * Registers the mock for any SQL starting with the prefix and makes its RESPONSE out parameter
     * return the given text.
     */
    private CallableStatement statement(String sql, String response) {
        final CallableStatement statement = mock(CallableStatement.class);
        try {
            when(connection.prepareCall(startsWith(sql))).thenReturn(statement);
            when(statement.getString("RESPONSE")).thenReturn(response);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return statement;
    }

    @Test
    void getResponseCallsThePrimaryWithTheRequest() throws Exception {
        // Weight 0.0 keeps the call on the primary, whose mock answers {"Grids": []}.
        assertEquals("{\"Grids\": []}", new MDSGetResponseExecutor(REQUEST, connection, 0.0).executeCall());

        // Each verify must follow the previous one on primary, so setting a parameter after
        // execute, or closing before it, fails the test.
        final InOrder order = inOrder(primary);
        order.verify(primary).setString("METHOD", "Analytics");
        order.verify(primary).setString("SCHEMA_NAME", "S");
        order.verify(primary).setString("PACKAGE_NAME", "p");
        order.verify(primary).setString("OBJECT_NAME", "V");
        order.verify(primary).setString("DATASOURCE_TYPE", "View");
        order.verify(primary).setString("REQUEST", REQUEST);
        order.verify(primary).registerOutParameter("RESPONSE", Types.VARCHAR);
        order.verify(primary).execute();
        order.verify(primary).close();
    }

    @Test
    void aReadOnlyRequestRefusedByTheSecondaryIsRetriedOnThePrimary() throws Exception {
        // Weight 1.0 sends the read-only request to the secondary first. Its answer carries the
        // 42582 refusal, so the call is repeated on the primary, whose answer is returned.
        assertEquals("{\"Grids\": []}", new MDSGetResponseExecutor(REQUEST, connection, 1.0).executeCall());

        final InOrder order = inOrder(connection);
        order.verify(connection).prepareCall(startsWith(SECONDARY));
        order.verify(connection).prepareCall(startsWith(PRIMARY));
        // The secondary got the full request and was closed as well.
        verify(secondary).setString("REQUEST", REQUEST);
        verify(secondary).close();
    }

    @Test
    void notReadOnlyErrorNeedsTextAndCodeInAMessage() {
        // A message needs both the Number 42582 and the text; a message with the text but no
        // Number gives false, with or without (42582) in it, as do a JSON array and null.
        assertTrue(MdsDatabaseConnection.hasNotReadOnlyError(NOT_READ_ONLY));
        assertFalse(MdsDatabaseConnection.hasNotReadOnlyError("{\"Messages\": [{\"Text\": \"Request is not read only!\"}]}"));
        assertFalse(MdsDatabaseConnection.hasNotReadOnlyError("{\"Grids\": [], \"Messages\": [{\"Text\":"
                + " \"Request is not read only! (42582)\"}]}"));
        assertFalse(MdsDatabaseConnection.hasNotReadOnlyError("[]"));
        assertFalse(MdsDatabaseConnection.hasNotReadOnlyError(null));
    }

    @Test
    void getServerInfoSendsTheEmptyRequestOnTheDefaultDataSource() throws Exception {
        // GetServerInfo sends an empty request and the default data source: schema _SYS_BIC, empty
        // object name, type View.
        assertEquals("{\"Grids\": []}", new MDSGetServerInfoExecutor(connection).executeCall());

        verify(primary).setString("METHOD", "GetServerInfo");
        verify(primary).setString("SCHEMA_NAME", "_SYS_BIC");
        verify(primary).setString("OBJECT_NAME", "");
        verify(primary).setString("DATASOURCE_TYPE", "View");
        verify(primary).setString("REQUEST", "");
    }

    @Test
    void theMdsTimerCountsPrepareAndExecute() throws Exception {
        final PerformanceData performanceData = new PerformanceData();
        // Calls the procedure directly so that performanceData records only the MDS timer.
        new MdsDatabaseConnection(connection, performanceData).callMDSProcedure(QueryMethod.METADATA, new DataSource(), "{}", false);

        final JsonArray timers = performanceData.outputJson().getAsJsonArray();
        assertEquals(1, timers.size());
        final JsonObject timer = timers.get(0).getAsJsonObject();
        assertEquals("MDS Runtime", timer.get("Description").getAsString());
        // Calls is 2 because the timer is run once around preparing the call and once around
        // executing it.
        assertEquals(2, timer.get("Calls").getAsInt());
        // The mocks return at once, so only a non-negative time can be asserted.
        assertTrue(timer.get("Time").getAsDouble() >= 0.0);

        // A running timer cannot be started again, and output fails while any timer still runs.
        final PerformanceTimer running = performanceData.createTimer("running");
        running.start();
        assertThrows(PerformanceTimerException.class, running::start);
        assertThrows(PerformanceTimerException.class, performanceData::outputJson);
    }
}
