/*
 * Models an Analytics query parsed by Gson from InA JSON, with its Analytics and DataSource fields
 * filled from tags of the same name. It reports UNLOAD when the Analytics command matches that
 * method and ANALYTICS otherwise. It passes data source lookup and read-only checks on to the
 * nested Analytics object.
 */
package com.sap.xsahaa.model;

import com.sap.xsahaa.database.QueryMethod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents an Analytics query that comes from InA.
 *
 */
public class AnalyticsQuery extends Query {

    private static final Logger logger = LoggerFactory.getLogger(AnalyticsQuery.class);

    protected Analytics Analytics;
    protected DataSource DataSource;

    public AnalyticsQuery() {
        logger.debug("Create AnalyticsQuery object.");
    }

    @Override
    public QueryType getQueryType() {
        return QueryType.ANALYTICS;
    }

    @Override
    public QueryMethod getQueryMethod() {
        // Analytics is null when the JSON has no Analytics tag, as when the factory falls back to
        // this class for an unidentified query.
        if (Analytics != null && Analytics.isUnload()) {
            return QueryMethod.UNLOAD;
        }
        return QueryMethod.ANALYTICS;
    }

    public Analytics getAnalytics() {
        return Analytics;
    }

    public boolean hasAnalytics() {
        return Analytics != null;
    }

    public boolean hasCommand() {
        return hasAnalytics() && Analytics.hasCommand();
    }

    @Override
    public DataSource getDataSource() {
        // A top-level DataSource wins over one nested in Analytics. With neither, an empty default
        // DataSource is returned, so this never yields null.
        if (DataSource != null) {
            return DataSource;
        } else if (Analytics != null) {
            return Analytics.getDataSource();
        } else {
            return new DataSource();
        }
    }

    @Override
    protected boolean isReadOnlyImpl() {
        // Query.isReadOnly has already checked the data source, so this adds only the Analytics
        // checks for Actions and result-set persistence.
        if (hasAnalytics() && !getAnalytics().isReadOnly()) {
            return false;
        }
        return true;
    }
}
