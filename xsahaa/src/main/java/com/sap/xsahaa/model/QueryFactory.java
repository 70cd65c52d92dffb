package com.sap.xsahaa.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used for object creation of the query. Call one of the static createQuery
 * methods to generate the proper Query object with the corresponding query type for
 * further processing.
 *
 */

public class QueryFactory {
    private static final Logger logger = LoggerFactory.getLogger(QueryFactory.class);

    private String queryJson;
    private JsonObject parsedQuery;
    private Gson gson;

    public static Query createQuery(String queryJson) {
        return new QueryFactory(queryJson).createQuery();
    }

    public static Query createQuery(JsonObject queryJsonObject) {
        return new QueryFactory(queryJsonObject).createQuery();
    }

    /**
     * Constructors are private; callers go through the static createQuery methods.
     */
    private QueryFactory(String queryJson) {
        logger.debug("Create factory for parsing InA query from string: {}.", queryJson);
        this.queryJson = queryJson;

        initGsonBuilder();

        parsedQuery = gson.fromJson(queryJson, JsonObject.class);
        // Gson returns null for empty or blank text.
        if (parsedQuery == null) {
            throw new JsonSyntaxException("InA query is empty.");
        }
    }

    private QueryFactory(JsonObject queryJsonObject) {
        // The text is the serialized tree, so it can differ in formatting from any text the object
        // came from.
        this.queryJson = queryJsonObject.toString();
        logger.debug("Create factory for parsing InA query from JSON tree: {}.", this.queryJson);
        this.parsedQuery = queryJsonObject;

        // Gson is still needed here because createQuery maps the tree onto the query classes.
        initGsonBuilder();
    }

    /**
     * Initialize the GsonBuilder. The builder knows that for every occurrence of a Query
     * object in JSON string it has to use the custom Deserializer.
     */
    private void initGsonBuilder() {
        // Without this adapter Gson could not build the abstract Query entries of a Batch array.
        this.gson = new GsonBuilder().
                registerTypeAdapter(Query.class, new QueryDeserializer()).
                create();
    }

    /**
     * The method identifies the type of the query looking for the corresponding tags in the
     * JSON query stored at this.parsedQuery. Based on the tag found it creates the proper
     * query object by parsing this.parsedQuery using the corresponding class.
     */
    private Query createQuery() {
        logger.debug("Create query object for InA: {}", parsedQuery);
        Query query;
        // The Batch tag is checked first; the queries inside it are parsed as separate Queries.
        if (this.parsedQuery.has(QueryType.BATCH.getType())) {
            logger.debug("InA query identified as Batch query for parsing.");
            query = gson.fromJson(this.parsedQuery, BatchQuery.class);
        } else if (this.parsedQuery.has(QueryType.METADATA.getType())) {
            logger.debug("InA query identified as Metadata query for parsing.");
            query = gson.fromJson(this.parsedQuery, MetadataQuery.class);
        } else if (this.parsedQuery.has(QueryType.LIST_REPORTING.getType())) {
            logger.debug("InA query identified as List Reporting query for parsing.");
            query = gson.fromJson(this.parsedQuery, ListReportingQuery.class);
        } else if (this.parsedQuery.has(QueryType.ANALYTICS.getType())) {
            logger.debug("InA query identified as Analytics query for parsing.");
            query = gson.fromJson(this.parsedQuery, AnalyticsQuery.class);
        } else {
            // Unknown queries default to Analytics, with a warning for further analysis.
            logger.warn("InA query could not be identified as any known type. " +
                    "Processing it as an Analytics query.");
            query = gson.fromJson(this.parsedQuery, AnalyticsQuery.class);
        }
        // Text and tree are attached after mapping, so they are never set by Gson from the JSON.
        query.setJsonString(this.queryJson);
        query.setJsonObject(this.parsedQuery);

        logger.debug("Parsed query object: {}", gson.toJson(query));

        return query;
    }
}
