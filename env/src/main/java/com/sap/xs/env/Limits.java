package com.sap.xs.env;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The limits object of the VCAP_APPLICATION JSON. Other keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Limits {

    @JsonProperty("mem")
    private Long mem;
    @JsonProperty("disk")
    private Long disk;
    @JsonProperty("fds")
    private Long fds;

    /**
     * Written as a JSON object, since VcapApplication.toString embeds it as one.
     */
    @Override
    public String toString() {
        return "{\"mem\": " + mem + ", \"disk\": " + disk + ", \"fds\": " + fds + "}";
    }
}
