package com.sap.xsahaa.model;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the Action tag that is part of the JSON queries.
 *
 * Its content is ignored; its presence marks an Analytics query as not read only.
 *
 */
public class Action {

    private static final Logger logger = LoggerFactory.getLogger(Action.class);

    /**
     * Gson calls this constructor for each Action element, so the log marks that the tag was
     * present.
     */
    public Action() {
        logger.debug("JSON parsing: found Action tag.");
    }
}
