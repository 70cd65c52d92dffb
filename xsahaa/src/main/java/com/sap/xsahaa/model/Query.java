package com.sap.xsahaa.model;

import com.google.gson.JsonObject;
import com.sap.xsahaa.database.QueryMethod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This abstract class represents a general Query that comes from InA.
 *
 */
public abstract class Query {

    private static final Logger logger = LoggerFactory.getLogger(Query.class);

    /**
     * Holds the raw query text set by QueryFactory after parsing.
     */
    protected String queryString;
    private JsonObject queryJson;

    public String getQueryString() {
        return this.queryString;
    }

    /***
     * This sets the JSON string of the query object.
     *
     * @param queryString  JSON string of the query
     */
    public void setJsonString (String queryString){
        this.queryString = queryString;
    }

    /***
     * This sets the JSON object of the query object.
     *
     * @param queryJson  JSON object of the query
     */
    public void setJsonObject(JsonObject queryJson) {
        this.queryJson = queryJson;
    }

    public abstract QueryType getQueryType();

    public abstract QueryMethod getQueryMethod();

    public abstract DataSource getDataSource();

    /**
     * Both the data source and the subclass checks must pass; the data source is checked first.
     */
    public boolean isReadOnly() {
        final DataSource dataSource = getDataSource();
        if ((dataSource != null) && !dataSource.isReadOnly()) {
            return false;
        }

        if (!isReadOnlyImpl()) {
            return false;
        }

        logger.debug("Query is read only");
        return true;
    }

    protected abstract boolean isReadOnlyImpl();
}
