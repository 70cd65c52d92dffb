/*
 * Reads the bound database's credentials once at start-up and captures them in both HTTP handlers.
 * For each request a handler reads the body, has the path's factory build an MDSExecutor from it
 * and a fresh JDBC connection, and writes the executor's text back. main takes the port binding
 * and load-balancer weight from the environment. start does the wiring and returns the running
 * server so a caller can stop it.
 */
package com.sap.xsahaa;

import com.sap.xs.env.Credentials;
import com.sap.xs.env.Service;
import com.sap.xs.env.VcapApplication;
import com.sap.xs.env.VcapServices;
import com.sap.xsahaa.executor.MDSExecutor;
import com.sap.xsahaa.executor.MDSGetResponseExecutor;
import com.sap.xsahaa.executor.MDSGetServerInfoExecutor;
import com.sap.xsahaa.performance.PerformanceTimerException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The web service: serves the InA endpoints GetServerInfo and GetResponse on the database bound in
 * VCAP_SERVICES. Each request opens its own connection and closes it after.
 */
public class Application {

    /**
     * HttpServer matches contexts by path prefix, so deeper paths under these also reach the
     * handlers.
     */
    public static final String GET_SERVER_INFO = "/sap/bc/ina/service/v2/GetServerInfo";
    public static final String GET_RESPONSE = "/sap/bc/ina/service/v2/GetResponse";

    private static final Logger logger = LoggerFactory.getLogger(Application.class);

    public static void main(String[] args) throws IOException {
        // An unset SECONDARY_PROBABILITY means 0.0; a value that is not a number makes parseDouble
        // throw before any server starts.
        final String secondaryProbability = System.getenv("SECONDARY_PROBABILITY");
        start(VcapApplication.fromEnvironment(), VcapServices.fromEnvironment(),
                (secondaryProbability == null) ? 0.0 : Double.parseDouble(secondaryProbability));
    }

    /**
     * Starts the service on the application's port, 8080 when absent. secondaryProbability is the
     * LoadBalancer weight handed to MDSGetResponseExecutor.
     */
    public static HttpServer start(VcapApplication application, VcapServices services, double secondaryProbability)
            throws IOException {
        // The lookup runs once, before any socket is bound, so a missing database fails start
        // without opening a port.
        final Service service = services.findService("hana", "url", "jdbc:sap:");
        if (service == null) {
            throw new IllegalStateException("No bound HANA service with a jdbc:sap: url in " + VcapServices.VCAP_SERVICES + ".");
        }
        final Credentials credentials = service.getCredentials();
        // Port 0 makes the system pick a free port; a port that is not numeric throws
        // NumberFormatException out of start.
        final int port = (application.getPort() == null) ? 8080 : Integer.parseInt(application.getPort());

        // A backlog of 0 leaves the queue length to the system default.
        final HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        // GetServerInfo needs no body, so its factory ignores the request string.
        server.createContext(GET_SERVER_INFO, exchange -> answer(exchange, "GET", credentials,
                (request, connection) -> new MDSGetServerInfoExecutor(connection)));
        server.createContext(GET_RESPONSE, exchange -> answer(exchange, "POST", credentials,
                (request, connection) -> new MDSGetResponseExecutor(request, connection, secondaryProbability)));
        // No executor is set, so HttpServer's default runs every handler on the thread that start
        // creates, one request at a time.
        server.start();
        // getAddress gives the bound port, which differs from the requested one when 0 was passed.
        logger.info("Listening on port {}.", server.getAddress().getPort());
        return server;
    }

    /**
     * Runs the executor that the factory builds from the request body on a new connection, and
     * answers its response. A malformed request answers 400, a database failure 500.
     */
    private static void answer(HttpExchange exchange, String method, Credentials credentials,
            BiFunction<String, Connection, MDSExecutor> factory) throws IOException {
        int status = 200;
        String body;
        // A wrong method is refused with 405 before any connection is opened.
        if (!method.equals(exchange.getRequestMethod())) {
            status = 405;
            body = "Use " + method + ".";
        } else {
            // Try-with-resources closes the connection after the executor answers, and also when
            // it throws.
            try (Connection connection = DriverManager.getConnection((String) credentials.get("url"),
                    (String) credentials.get("user"), (String) credentials.get("password"))) {
                // The body is read in full and decoded as UTF-8; a GET gives an empty string.
                final String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                body = factory.apply(request, connection).executeCall();
            } catch (SQLException | PerformanceTimerException e) {
                status = 500;
                // String.valueOf turns a null message into the text "null", so getBytes below
                // never meets null.
                body = String.valueOf(e.getMessage());
            } catch (RuntimeException e) {
                // Runtime failures, such as a parse error on the body, are logged with the request
                // URI before answering 400.
                logger.error("Cannot serve {}: {}", exchange.getRequestURI(), e.toString());
                status = 400;
                body = String.valueOf(e.getMessage());
            }
        }
        // The declared length is the UTF-8 byte count, not the character count, so non-ASCII text
        // is framed correctly.
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Only a 200 answer is labeled JSON; error texts go out as plain text.
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
