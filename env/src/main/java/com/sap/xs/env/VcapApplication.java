/*
 * Turns the JSON that describes the running application, read from the VCAP_APPLICATION
 * environment variable or system property, into an object. The static from methods pick the source
 * text and return an empty instance when it is null or blank. Otherwise the shared reader binds
 * the known keys to the annotated fields and passes every other key to set, which stores it in the
 * extra map. Several getters prefer one key and fall back to an alternate key when the first is
 * absent. get maps a JSON key name to those getters or to the extra map, and toString builds a
 * JSON-like summary for logging.
 */
package com.sap.xs.env;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VcapApplication {

    /**
     * Cloud Foundry environment variable. Contains information about the application.
     */
    public static final String VCAP_APPLICATION = "VCAP_APPLICATION";
    private static final Logger LOGGER = Logger.getLogger(VcapApplication.class.getName());
    /**
     * Built once and shared by all calls to from; Jackson ObjectReader instances are immutable, so
     * concurrent parsing can reuse it.
     */
    private static final ObjectReader READER = new ObjectMapper().readerFor(VcapApplication.class);
    @JsonProperty("application_id")
    private String applicationId;
    @JsonProperty("application_name")
    private String applicationName;
    @JsonProperty("name")
    private String name;
    @JsonProperty("application_uris")
    private List<String> applicationUris;
    @JsonProperty("uris")
    private List<String> uris;
    @JsonProperty("application_version")
    private String applicationVersion;
    @JsonProperty("version")
    private String version;
    @JsonProperty("host")
    private String host;
    @JsonProperty("instance_id")
    private String instanceId;
    @JsonProperty("instance_index")
    private String instanceIndex;
    @JsonProperty("limits")
    private Limits limits;
    @JsonProperty("port")
    private String port;
    @JsonProperty("space_id")
    private String spaceId;
    @JsonProperty("space_name")
    private String spaceName;
    @JsonProperty("start")
    private String start;
    @JsonProperty("started_at")
    private String startedAt;
    @JsonProperty("started_at_timestamp")
    private String startedAtTimestamp;
    @JsonProperty("state_timestamp")
    private String stateTimestamp;
    @JsonProperty("users")
    private List<String> users;
    @JsonProperty("organization_name")
    private String organizationName;
    /**
     * Holds every parsed key that no annotated field claims, keyed by the raw JSON name; any()
     * hands out this same map rather than a copy.
     */
    private Map<String, Object> any = new HashMap<>();

    /**
     * Returns additional properties, which are not standardized.
     * 
     * @return The additional properties.
     */
    @JsonAnyGetter
    public Map<String, Object> any() {
        return any;
    }

    /**
     * Jackson calls this once per unrecognized key during parsing; a repeated key overwrites the
     * earlier value.
     */
    @JsonAnySetter
    public void set(String name, Object value) {
        any.put(name, value);
    }

    public static VcapApplication fromEnvironment() {
        return from(System.getenv(VCAP_APPLICATION));
    }

    public static VcapApplication fromSystemProperty() {
        return from(System.getProperty(VCAP_APPLICATION));
    }

    /**
     * Null or whitespace-only input yields an instance whose getters all return null instead of
     * failing. Malformed JSON throws IllegalArgumentException, and the underlying IOException is
     * only logged at FINE.
     */
    public static VcapApplication from(String application) {
        if ((application != null) && !application.trim().isEmpty()) {
            // The guard skips building the log message when FINE is disabled, since the
            // concatenation happens before fine() is called.
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.fine("Parsing " + VCAP_APPLICATION + ": " + application);
            }
            try {
                final VcapApplication vcapApplication = READER.readValue(application);
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("Parsed " + VCAP_APPLICATION + ": " + vcapApplication.toString());
                }
                return vcapApplication;
            } catch (IOException e) {
                LOGGER.log(Level.FINE, "", e);
                throw new IllegalArgumentException("Cannot parse " + VCAP_APPLICATION + ".");
            }
        }
        return new VcapApplication();
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getApplicationName() {
        // Example: input {"name":"demo"} gives "demo", while input with both application_name "a"
        // and name "b" gives "a". The URI, version, start and timestamp getters below follow the
        // same rule.
        return (applicationName == null) ? name : applicationName;
    }

    public List<String> getApplicationUris() {
        return (applicationUris == null) ? uris : applicationUris;
    }

    public String getApplicationVersion() {
        return (applicationVersion == null) ? version : applicationVersion;
    }

    public String getHost() {
        return host;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getInstanceIndex() {
        return instanceIndex;
    }

    public Limits getLimits() {
        return limits;
    }

    public String getPort() {
        return port;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public String getStart() {
        return (start == null) ? startedAt : start;
    }

    public String getStartedAtTimestamp() {
        // started_at_timestamp wins; state_timestamp is used only when it is absent.
        return (startedAtTimestamp == null) ? stateTimestamp : startedAtTimestamp;
    }

    public List<String> getUsers() {
        return users;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    /**
     * Both spellings of an aliased key go through the same getter, so get("uris") and
     * get("application_uris") return the same value whichever key the JSON held. Any other name is
     * looked up in the extra map. A null name throws NullPointerException, because switching on a
     * null String does.
     */
    public Object get(String name) {
        switch (name) {
        case "application_id":
            return getApplicationId();
        case "application_name":
            return getApplicationName();
        case "name":
            return getApplicationName();
        case "application_uris":
            return getApplicationUris();
        case "uris":
            return getApplicationUris();
        case "application_version":
            return getApplicationVersion();
        case "version":
            return getApplicationVersion();
        case "host":
            return getHost();
        case "instance_id":
            return getInstanceId();
        case "instance_index":
            return getInstanceIndex();
        case "limits":
            return getLimits();
        case "port":
            return getPort();
        case "space_id":
            return getSpaceId();
        case "space_name":
            return getSpaceName();
        case "start":
            return getStart();
        case "started_at":
            return getStart();
        case "started_at_timestamp":
            return getStartedAtTimestamp();
        case "state_timestamp":
            return getStartedAtTimestamp();
        case "users":
            return getUsers();
        case "organization_name":
            return getOrganizationName();
        default:
            return any.get(name);
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"application_id\": \"").append(getApplicationId()).append("\"");
        sb.append(", \"application_name\": \"").append(getApplicationName()).append("\"");
        sb.append(", \"application_uris\": ").append(StringUtil.listAsJson(getApplicationUris()));
        sb.append(", \"application_version\": \"").append(getApplicationVersion()).append("\"");
        sb.append(", \"host\": \"").append(getHost()).append("\"");
        sb.append(", \"instance_id\": \"").append(getInstanceId()).append("\"");
        // Unlike the surrounding string fields, the instance index is written without quotes.
        sb.append(", \"instance_index\": ").append(getInstanceIndex());
        // The limits entry is left out entirely when it is null rather than printed as null.
        if (getLimits() != null) {
            sb.append(", \"limits\": ").append(getLimits());
        }
        sb.append(", \"port\": \"").append(getPort()).append("\"");
        sb.append(", \"space_id\": \"").append(getSpaceId()).append("\"");
        sb.append(", \"space_name\": \"").append(getSpaceName()).append("\"");
        sb.append(", \"start\": \"").append(getStart()).append("\"");
        sb.append(", \"started_at_timestamp\": \"").append(getStartedAtTimestamp()).append("\"");
        sb.append(", \"users\": ").append(StringUtil.listAsJson(getUsers()));
        sb.append(", \"organization_name\": \"").append(getOrganizationName()).append("\"");
        sb.append("}");
        return sb.toString();
    }
}
