package com.sap.xsahaa.database;

/**
 * Defines methods which every Data Source Definition has to support,
 * so they can be used in the GetMultipleObjectDefinition endpoint.
 */
public interface DataSourceDefinition {
    String getSchemaName();

    /**
     * Implementations may return null; ViewDefinition always does.
     */
    String getPackageName();

    String getObjectName();
}
