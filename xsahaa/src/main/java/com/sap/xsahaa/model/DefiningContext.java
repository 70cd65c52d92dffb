package com.sap.xsahaa.model;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the DefiningContext tag that is part of the JSON queries.
 * For the time being no functionality is provided by this class.
 *
 */
public class DefiningContext {

    private static final Logger logger = LoggerFactory.getLogger(DefiningContext.class);

    /**
     * Created by default so DataSource.isReadOnly can reach a Definition when the JSON omits it.
     */
    protected Definition Definition = new Definition();

    public DefiningContext() {
        logger.debug("JSON parsing: found DefiningContext tag.");
    }

}
