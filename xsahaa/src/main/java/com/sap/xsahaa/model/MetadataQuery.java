/*
 * Models a Metadata query that is always dispatched with the METADATA method. Its data source
 * comes from a top-level DataSource tag first and then from the nested Metadata tag. It is read
 * only when the data source check in Query.isReadOnly passes and Metadata requests no result-set
 * persistence.
 */
package com.sap.xsahaa.model;

import com.sap.xsahaa.database.QueryMethod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a Metadata query that comes from InA.
 *
 */
public class MetadataQuery extends Query {

    private static final Logger logger = LoggerFactory.getLogger(MetadataQuery.class);

    protected Metadata Metadata;
    protected DataSource DataSource;

    public MetadataQuery() {
        logger.debug("Create MetadataQuery object.");
    }

    @Override
    public QueryType getQueryType() {
        return QueryType.METADATA;
    }

    @Override
    public QueryMethod getQueryMethod() {
        return QueryMethod.METADATA;
    }

    @Override
    public DataSource getDataSource() {
        if (DataSource != null) {
            return DataSource;
        } else if (Metadata != null) {
            return Metadata.getDataSource();
        }
        return new DataSource();
    }

    @Override
    protected boolean isReadOnlyImpl() {
        // Metadata.isReadOnly is false only when ResultSetFeatureRequest names a persistence
        // schema or table.
        if (Metadata != null && !Metadata.isReadOnly()) {
            return false;
        }
        return true;
    }
}
