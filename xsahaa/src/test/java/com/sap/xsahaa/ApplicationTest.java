/*
 * Starts the service on a free port and sends real HTTP requests. GetServerInfo goes by GET;
 * GetResponse goes by POST with a read-only query, a query with actions, an empty body and
 * truncated JSON. The hanastub driver echoes the procedure called and the parameters it received,
 * so response bodies show what the executors sent. A second test checks that start refuses
 * bindings without a database.
 */
package com.sap.xsahaa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.xs.env.VcapApplication;
import com.sap.xs.env.VcapServices;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Drives the service over HTTP, on the database stand-in of stubs/ and its sample VCAP_SERVICES.
 */
class ApplicationTest {

    private final HttpClient client = HttpClient.newHttpClient();

    /**
     * A null body sends a GET and any other body a POST, matching the method each path requires.
     */
    private HttpResponse<String> send(HttpServer server, String path, String body) throws Exception {
        final HttpRequest.Builder request = HttpRequest.newBuilder(
                URI.create("http://localhost:" + server.getAddress().getPort() + path));
        return client.send(body == null ? request.GET().build() : request.POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void servesGetServerInfoAndGetResponse() throws Exception {
        // The weight 1.0 routes the read-only query below to EXECUTE_MDS_READ_ONLY. The relative
        // path requires the xsahaa module directory as the working directory.
        final HttpServer server = Application.start(VcapApplication.from("{\"port\": \"0\"}"),
                VcapServices.from(Files.readString(Path.of("../stubs/vcap-services.json"))), 1.0);
        try {
            HttpResponse<String> response = send(server, Application.GET_SERVER_INFO, null);
            assertEquals(200, response.statusCode());
            assertTrue(response.body().contains("\"Procedure\":\"EXECUTE_MDS\""), response.body());
            assertTrue(response.body().contains("\"METHOD\":\"GetServerInfo\""), response.body());

            response = send(server, Application.GET_RESPONSE,
                    "{\"Analytics\": {\"DataSource\": {\"SchemaName\": \"S\", \"ObjectName\": \"V\", \"Type\": \"View\"}}}");
            assertEquals(200, response.statusCode());
            assertEquals("application/json", response.headers().firstValue("Content-Type").get());
            assertTrue(response.body().contains("\"Procedure\":\"EXECUTE_MDS_READ_ONLY\""), response.body());
            // PackageName is absent from the request, so an empty PACKAGE_NAME is sent; the echoed
            // JSON keeps parameters in the order they were set.
            assertTrue(response.body().contains("\"SCHEMA_NAME\":\"S\",\"PACKAGE_NAME\":\"\",\"OBJECT_NAME\":\"V\""), response.body());

            // A non-empty Actions list makes the query not read-only, so it goes to EXECUTE_MDS
            // despite the weight of 1.0.
            response = send(server, Application.GET_RESPONSE, "{\"Analytics\": {\"Actions\": [{}]}}");
            assertTrue(response.body().contains("\"Procedure\":\"EXECUTE_MDS\""), response.body());

            // Both bodies fail in parsing and answer 400; the GetServerInfo call after them shows
            // the server still serves.
            assertEquals(400, send(server, Application.GET_RESPONSE, "").statusCode());
            assertEquals(400, send(server, Application.GET_RESPONSE, "{\"Analytics\": ").statusCode());
            assertEquals(200, send(server, Application.GET_SERVER_INFO, null).statusCode());
        } finally {
            // stop(0) frees the port without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    void refusesToStartWithoutADatabase() {
        // The only binding is xsuaa, with no credentials, so no database is found and start throws
        // before creating the server.
        assertThrows(IllegalStateException.class, () -> Application.start(new VcapApplication(),
                VcapServices.from("{\"xsuaa\": [{\"name\": \"uaa\", \"label\": \"xsuaa\"}]}"), 0.0));
    }
}
