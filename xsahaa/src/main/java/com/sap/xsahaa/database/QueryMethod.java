package com.sap.xsahaa.database;

/**
 * The METHOD parameter of the MDS stored procedure.
 */
public enum QueryMethod {
    SERVER_INFO("GetServerInfo"),
    ANALYTICS("Analytics"),
    METADATA("Metadata"),
    UNLOAD("Unload");

    private final String method;

    QueryMethod(String method) {
        this.method = method;
    }

    /**
     * The method name as the MDS procedure expects it.
     */
    public String getMethod() {
        return method;
    }
}
