package com.sap.xsahaa.model;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the Definition tag that is part of the JSON queries.
 *
 * Methods present here are: getDataSource.
 *
 */
public class Definition {

    private static final Logger logger = LoggerFactory.getLogger(Definition.class);
    protected DataSource DataSource;
    protected ResultSetFeatureRequest ResultSetFeatureRequest;

    public Definition() {
        logger.debug("JSON parsing: found Definition tag.");
    }

    /**
     * Never returns null; the empty fallback has Type "View" and so is read only.
     */
    public DataSource getDataSource() {
        if (DataSource != null) {
            return DataSource;
        } else {
            return new DataSource();
        }
    }

}
