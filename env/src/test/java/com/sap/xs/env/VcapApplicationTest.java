/*
 * Checks how VcapApplication reads a VCAP_APPLICATION JSON text. Paired keys resolve to one value,
 * limits keep only their known numbers, and toString gives JSON that parses back. Blank or null
 * input gives an empty object, and truncated JSON throws IllegalArgumentException.
 */
package com.sap.xs.env;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.junit.jupiter.api.Test;

class VcapApplicationTest {

    @Test
    void readsAliasesUnknownKeysAndLimits() throws Exception {
        // Both application_name and name are set, while uris, version, started_at and
        // state_timestamp are read back below under application_uris, application_version, start
        // and started_at_timestamp; limits carries an extra key other that must be skipped.
        final VcapApplication application = VcapApplication.from("{\"application_name\": \"app\", \"name\": \"other\","
                + " \"uris\": [\"app.example.com\"], \"version\": \"v1\", \"started_at\": \"s\","
                + " \"state_timestamp\": \"42\", \"port\": \"8080\", \"cf_api\": \"api\","
                + " \"limits\": {\"mem\": 512, \"disk\": 1024, \"fds\": 16384, \"other\": 1}}");

        // With both keys present, application_name wins, so get("name") gives "app" and not
        // "other".
        assertEquals("app", application.getApplicationName());
        assertEquals("app", application.get("name"));
        assertEquals(List.of("app.example.com"), application.get("application_uris"));
        assertEquals("v1", application.get("application_version"));
        assertEquals("s", application.get("start"));
        assertEquals("42", application.get("started_at_timestamp"));
        assertEquals("api", application.get("cf_api"));
        assertEquals("8080", application.getPort());

        // Jackson must parse toString back, with limits as a nested object and the uris as an
        // array.
        final JsonNode json = new ObjectMapper().readTree(application.toString());
        assertEquals(512, json.get("limits").get("mem").asInt());
        assertEquals(16384, json.get("limits").get("fds").asInt());
        assertEquals("app.example.com", json.get("application_uris").get(0).asText());
        // The users key is present with a JSON null, so get returns a NullNode, whose text is
        // "null"; an absent key would give Java null here.
        assertEquals("null", json.get("users").toString());
    }

    @Test
    void blankInputIsEmptyAndMalformedInputThrows() {
        // Blank and null input give an object with these values null instead of throwing.
        assertNull(VcapApplication.from("  ").getApplicationName());
        assertNull(VcapApplication.from(null).getPort());
        assertThrows(IllegalArgumentException.class, () -> VcapApplication.from("{\"name\": "));
    }
}
