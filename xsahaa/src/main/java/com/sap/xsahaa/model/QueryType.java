package com.sap.xsahaa.model;

/**
 * The types of InA queries, each identified by its top-level JSON tag.
 */
public enum QueryType {
    BATCH("Batch"),
    METADATA("Metadata"),
    LIST_REPORTING("ListReporting"),
    ANALYTICS("Analytics");

    private final String type;

    QueryType(String type) {
        this.type = type;
    }

    /**
     * The JSON tag, which is also the field name Gson fills in the matching query class.
     */
    public String getType() {
        return type;
    }
}
