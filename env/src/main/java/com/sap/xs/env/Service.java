package com.sap.xs.env;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

/**
 * One bound service of the VCAP_SERVICES JSON. Keys not mapped here are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Service {

    @JsonProperty("name")
    private String name;
    @JsonProperty("instance_name")
    private String instanceName;
    @JsonProperty("label")
    private String label;
    @JsonProperty("tags")
    private List<String> tags;
    @JsonProperty("credentials")
    private Credentials credentials;

    public String getName() {
        return name;
    }

    /**
     * instance_name takes priority over name, as the aliased pairs of VcapApplication do.
     */
    public String getServiceInstanceName() {
        return (instanceName == null) ? name : instanceName;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Never null: absent tags give an empty list.
     */
    public List<String> getTags() {
        return (tags == null) ? Collections.emptyList() : tags;
    }

    public Credentials getCredentials() {
        return credentials;
    }
}
