/*
 * Stand-in for a HANA callable statement (see StubDriver). execute() computes RESPONSE from the
 * procedure named in the SQL and the parameters set by name.
 */
package hanastub;

import com.google.gson.JsonObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StubCall implements InvocationHandler {

    private static final Pattern PROCEDURE = Pattern.compile("^\\s*CALL\\s+(?:\\w+\\.)?(\\w+)", Pattern.CASE_INSENSITIVE);

    private final String procedure;
    private final JsonObject parameters = new JsonObject();
    private String response;

    StubCall(String sql) throws SQLException {
        final Matcher matcher = PROCEDURE.matcher(sql);
        if (!matcher.find()) {
            throw new SQLException("Stand-in runs only procedure calls: " + sql);
        }
        procedure = matcher.group(1);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws SQLException {
        switch (method.getName()) {
        case "setString":
            parameters.addProperty((String) args[0], (String) args[1]);
            return null;
        // registerOutParameter and close do nothing in this stub; a JDBC statement records the out
        // parameter's type, and after close its calls throw SQLException.
        case "registerOutParameter":
        case "close":
            return null;
        case "execute":
            final JsonObject result = new JsonObject();
            result.addProperty("Procedure", procedure);
            result.add("Parameters", parameters.deepCopy());
            response = result.toString();
            return false;
        case "getString":
            if (!"RESPONSE".equals(args[0])) {
                throw new SQLException("Stand-in has no out parameter " + args[0]);
            }
            return response;
        default:
            throw new SQLFeatureNotSupportedException("Stand-in does not support " + method.getName());
        }
    }
}
