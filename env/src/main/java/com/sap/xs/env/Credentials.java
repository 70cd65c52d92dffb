package com.sap.xs.env;

import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The credentials object of a bound service. It holds any keys.
 */
public class Credentials {

    private final Map<String, Object> values = new HashMap<>();

    /**
     * Jackson calls this once per key.
     */
    @JsonAnySetter
    public void set(String name, Object value) {
        values.put(name, value);
    }

    /**
     * Returns the value of a credentials attribute.
     * 
     * @param name
     *            The attribute name.
     * @return The value or null, if not present.
     */
    public Object get(String name) {
        return values.get(name);
    }

    /**
     * Returns whether every attribute named in the lists is present. With no list given it
     * returns true.
     * 
     * @param requiredAttributes
     *            Lists of attribute names.
     * @return true, if all attributes are present.
     */
    public boolean hasRequiredAttributes(List<String>... requiredAttributes) {
        for (List<String> attributes : requiredAttributes) {
            for (String attribute : attributes) {
                if (!values.containsKey(attribute)) {
                    return false;
                }
            }
        }
        return true;
    }
}
