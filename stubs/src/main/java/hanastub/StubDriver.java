/*
 * Stand-in for the HANA database and its JDBC driver, which can't be had here. It accepts jdbc:sap:
 * URLs and answers only the calls the project makes: a stored procedure call whose RESPONSE is a
 * JSON object naming the procedure called and giving back the parameters it got. It runs no SQL.
 */
package hanastub;

import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class StubDriver implements Driver {

    private static final String PREFIX = "jdbc:sap:";

    // DriverManager loads the class through META-INF/services; the class registers itself.
    static {
        try {
            DriverManager.registerDriver(new StubDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        return (Connection) Proxy.newProxyInstance(StubDriver.class.getClassLoader(), new Class<?>[] {Connection.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "prepareCall":
                        return Proxy.newProxyInstance(StubDriver.class.getClassLoader(),
                                new Class<?>[] {CallableStatement.class}, new StubCall((String) args[0]));
                    case "close":
                        return null;
                    case "toString":
                        return "StubConnection(" + url + ")";
                    default:
                        throw new SQLFeatureNotSupportedException("Stand-in does not support " + method.getName());
                    }
                });
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 0;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
