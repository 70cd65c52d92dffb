package com.sap.xsahaa.model;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains the DataSource and its ResultSetFeatureRequest methods
 *
 */
public class Metadata {

    private final static Logger logger = LoggerFactory.getLogger(Metadata.class);

    protected DataSource DataSource;
    protected ResultSetFeatureRequest ResultSetFeatureRequest;

    public Metadata() {
        logger.debug("JSON parsing: found Metadata tag.");
    }

    /**
     * Never returns null; a missing DataSource key yields an empty one.
     */
    public DataSource getDataSource() {
        if (DataSource != null) {
            return DataSource;
        } else {
            return new DataSource();
        }
    }

    /**
     * Only a persistence request makes metadata not read only.
     */
    public boolean isReadOnly() {
        // If the query uses persistence, it's not read only
        if (ResultSetFeatureRequest != null && ResultSetFeatureRequest.hasPersistence()) {
            logger.debug("Query contains persistence so it's not read only");
            return false;
        }

        return true;
    }

}
