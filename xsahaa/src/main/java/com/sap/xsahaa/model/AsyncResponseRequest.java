package com.sap.xsahaa.model;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the AsyncResponseRequest tag that is part of the JSON queries
 *
 */
public class AsyncResponseRequest {

    private static final Logger logger = LoggerFactory.getLogger(AsyncResponseRequest.class);

    /**
     * Stays empty, not null, when the JSON has no BatchId key.
     */
    protected String BatchId = "";

    public AsyncResponseRequest() {
        logger.debug("JSON parsing: found AsyncResponseRequest tag.");
    }

    public String getBatchId() {
        return BatchId;
    }

}
