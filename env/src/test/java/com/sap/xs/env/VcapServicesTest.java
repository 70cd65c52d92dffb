/*
 * Tests VcapServices lookups on one VCAP_SERVICES text holding two labels and three services.
 * Lookups go by instance name or name, by a pattern plus a credential key and value prefix, by a
 * single ServiceAttribute, and through findOneService with lists of required credential keys. The
 * last test checks that malformed JSON throws IllegalArgumentException and that the FINE log of a
 * parse keeps credentials but shows no password value.
 */
package com.sap.xs.env;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class VcapServicesTest {

    /**
     * The hana entry has both instance_name and name, plus plan and volume_mounts, which Service
     * skips. The xsuaa list also holds hana-cache, labeled redis, whose port is a JSON number.
     * Both password values contain "secret" so the log test can search for it.
     */
    private static final String SERVICES = "{"
            + "\"hana\": [{\"name\": \"hana-db\", \"instance_name\": \"hana-instance\", \"label\": \"hana\","
            + "  \"plan\": \"hdi-shared\", \"tags\": [\"database\"], \"volume_mounts\": [],"
            + "  \"credentials\": {\"url\": \"jdbc:sap://db:30015\", \"user\": \"U\", \"hdi_password\": \"secret1\"}}],"
            + "\"xsuaa\": [{\"name\": \"uaa\", \"label\": \"xsuaa\", \"tags\": [\"xsuaa\", \"auth\"],"
            + "  \"credentials\": {\"clientid\": \"c\", \"password\": \"secret2\"}},"
            + "  {\"name\": \"hana-cache\", \"label\": \"redis\", \"credentials\": {\"port\": 30015}}]}";

    private final VcapServices services = VcapServices.from(SERVICES);

    @Test
    void findsServicesByInstanceNameNameLabelTagsAndCredentials() {
        assertEquals("hana-db", services.getService("hana-instance").get().getName());
        // uaa has no instance_name, so the lookup falls back to its name.
        assertTrue(services.getService("uaa").isPresent());
        assertEquals("U", services.getCredentials("hana-instance").get("user"));
        assertNull(services.getCredentials("none"));
        // The test expects the names in input order, hana's list before xsuaa's.
        assertEquals(List.of("hana-db", "uaa", "hana-cache"), services.getServices());

        // With null key and value only the pattern counts; "hana" is hana-db's label.
        assertEquals("hana-db", services.findService("hana", null, null).getName());
        // "none" matches nothing, yet the url prefix jdbc:sap: alone selects hana-db.
        assertEquals("hana-db", services.findService("none", "url", "jdbc:sap:").getName());
        // The value is compared as a prefix of the credential's text: the number 30015 matches
        // "300".
        assertEquals("hana-cache", services.findService("none", "port", "300").getName());
        // Two results: hana-db through its label and url, and hana-cache through its name alone,
        // though it has no url.
        assertEquals(2, services.findServices("hana.*", "url", "jdbc:").size());
        assertEquals("uaa", services.findService("auth", null, null).getName());
        // "hana-d" must match a whole name, label or tag and does not match hana-db, and no url
        // starts with odbc:, so nothing is bound.
        assertFalse(services.isServiceBound("hana-d", "url", "odbc:"));

        // With a ServiceAttribute only that attribute is matched: redis is hana-cache's label but
        // no service's name, and xs.* matches the tag xsuaa.
        assertEquals(1, services.findServices("redis", ServiceAttribute.LABEL).size());
        assertTrue(services.findServices("redis", ServiceAttribute.NAME).isEmpty());
        assertTrue(services.isServiceBound("xs.*", ServiceAttribute.TAGS));
    }

    @Test
    void findOneServiceNeedsOneMatchWithTheRequiredCredentials() {
        assertEquals("uaa", services.findOneService("uaa").getName());
        // Unlike findService, "xsua" finds uaa without matching a whole label, and uaa's
        // credentials hold both clientid and password.
        assertEquals("uaa", services.findOneService("xsua", List.of("clientid"), List.of("password")).getName());
        // uaa has no clientsecret key, so the required list fails and the result is null.
        assertNull(services.findOneService("uaa", List.of("clientsecret")));
        // "hana" fits both hana-db and hana-cache, and the test expects null when more than one
        // service fits; an empty pattern gives null too.
        assertNull(services.findOneService("hana"));
        assertNull(services.findOneService(""));
    }

    @Test
    void malformedInputThrowsAndTheLogHidesPasswords() {
        // The element {] is not JSON, and the parse error must surface as
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> VcapServices.from("{\"hana\": [{]}"));

        // The handler only collects each record's message, so the assertions below can read the
        // log text.
        final List<String> messages = new ArrayList<>();
        final Logger logger = Logger.getLogger(VcapServices.class.getName());
        final Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                messages.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The logger is lowered to FINE so FINE records reach the handler, whose own level lets
        // all records through by default.
        logger.setLevel(Level.FINE);
        logger.addHandler(handler);
        try {
            VcapServices.from(SERVICES);
        } finally {
            // Removing the handler and resetting the level to null, which restores inheritance
            // from the parent, keeps other tests' logging unchanged even if from throws.
            logger.removeHandler(handler);
            logger.setLevel(null);
        }
        final String log = String.join("\n", messages);
        // The url shows the credentials were logged, yet neither secret1 nor secret2 may appear,
        // which covers a plain password key and hdi_password.
        assertTrue(log.contains("jdbc:sap://db:30015"), log);
        assertFalse(log.contains("secret"), log);
    }
}
