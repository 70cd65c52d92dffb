/*
 * Models a List Reporting query that is always dispatched with the ANALYTICS method. Its nested
 * ListReporting tag extends Analytics, so data source lookup and the read-only checks for Actions
 * and persistence reuse the Analytics logic.
 */
package com.sap.xsahaa.model;

import com.sap.xsahaa.database.QueryMethod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a List Reporting query that comes from InA.
 *
 */
public class ListReportingQuery extends Query {

    private static final Logger logger = LoggerFactory.getLogger(ListReportingQuery.class);

    private DataSource DataSource;
    private ListReporting ListReporting;

    @Override
    public QueryType getQueryType() {
        return QueryType.LIST_REPORTING;
    }

    @Override
    public QueryMethod getQueryMethod() {
        return QueryMethod.ANALYTICS;
    }

    @Override
    public DataSource getDataSource() {
        // The top-level DataSource is used first, then the one under ListReporting, and otherwise
        // an empty default.
        if (DataSource != null) {
            return DataSource;
        } else if (ListReporting != null) {
            return this.ListReporting.getDataSource();
        }
        return new DataSource();
    }

    @Override
    protected boolean isReadOnlyImpl() {
        // When the ListReporting tag is missing, only the data source check in Query.isReadOnly
        // applies.
        if (ListReporting != null && !ListReporting.isReadOnly()) {
            return false;
        }
        return true;
    }
}
