package com.sap.xsahaa.model;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the ListReporting tag that is part of the JSON queries.
 *
 * For the time being no functionality is provided by this class.
 *
 */
public class ListReporting extends Analytics {

    private static final Logger logger = LoggerFactory.getLogger(ListReporting.class);

    /**
     * Inherits the Analytics fields, so command, DataSource, Definition and Actions are read from
     * this tag too.
     */
    public ListReporting() {
        logger.debug("JSON parsing: found ListReporting tag.");
    }

}
