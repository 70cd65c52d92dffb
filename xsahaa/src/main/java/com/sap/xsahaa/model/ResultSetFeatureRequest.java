package com.sap.xsahaa.model;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the ResultSetFeatureRequest tag that is part of the JSON queries.
 *
 */
public class ResultSetFeatureRequest {

    private static final Logger logger = LoggerFactory.getLogger(ResultSetFeatureRequest.class);

    protected String ResultSetPersistanceSchema = "";
    protected String ResultSetPersistanceTable = "";

    public ResultSetFeatureRequest() {
        logger.debug("JSON parsing: found ResultSetFeatureRequest tag.");
    }

    /**
     * Either a schema or a table name alone counts as persistence; an absent key leaves both
     * empty.
     */
    public boolean hasPersistence() {
        return !ResultSetPersistanceSchema.isEmpty() || !ResultSetPersistanceTable.isEmpty();
    }
}
