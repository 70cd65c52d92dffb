package com.sap.xsahaa.model;

import com.sap.xsahaa.database.QueryMethod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the Analytics tag that is part of the JSON queries.
 *
 * Methods present here are: getCommand, hasCommand, isUnload,
 * getDataSource, isReadOnly.
 *
 */
public class Analytics {

    private static final Logger logger = LoggerFactory.getLogger(Analytics.class);

    protected String command;
    /**
     * Field names match the JSON keys as Gson maps them, so renaming a field changes which key is
     * read.
     */
    protected DataSource DataSource;

    protected Definition Definition;
    protected Action[] Actions;

    public Analytics() {
        logger.debug("JSON parsing: found Analytics tag.");
    }

    public String getCommand() {
        return command;
    }

    public boolean hasCommand() {
        return command != null && !command.isEmpty();
    }

    public boolean isUnload() {
        // hasCommand guards against a null command; the comparison with the UNLOAD method name is
        // case sensitive.
        return hasCommand() && command.equals(QueryMethod.UNLOAD.getMethod());
    }

    public DataSource getDataSource() {
        // Precedence is own DataSource, then the Definition's, then an empty one, so this never
        // returns null.
        if (DataSource != null) {
            return DataSource;
        } else if (Definition != null) {
            return Definition.getDataSource();
        } else {
            return new DataSource();
        }
    }

    /**
     * @return true if the query does not generate any persisted data.
     */
    public boolean isReadOnly() {

        // Queries containing an Action are upserts, insert, updates, deletes, etc. which are
        // not read only
        if (Actions != null && Actions.length > 0) {
            logger.debug("Query contains an Action so it's not read only");
            return false;
        }

        // If the query uses persistence, it's not read only
        if (Definition != null && Definition.ResultSetFeatureRequest != null && Definition.ResultSetFeatureRequest.hasPersistence()) {
            logger.debug("Query contains persistence so it's not read only");
            return false;
        }

        return true;
    }
}
