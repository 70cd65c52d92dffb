/*
 * Models an InA batch whose Batch entries are each deserialized through QueryDeserializer into
 * their own Query subtype. The batch is a metadata request only when all of its entries are
 * metadata queries, and it takes its data source from the first entry.
 */
package com.sap.xsahaa.model;

import com.sap.xsahaa.database.QueryMethod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a Batch query that comes from InA.
 *
 */
public class BatchQuery extends Query {

    private final static Logger logger = LoggerFactory.getLogger(BatchQuery.class);

    /**
     * Gson routes each element to QueryDeserializer, so one batch can mix Analytics, Metadata and
     * other query types.
     */
    private Query[] Batch;
    protected AsyncResponseRequest AsyncResponseRequest;

    public BatchQuery() {
        logger.debug("Create BatchQuery object.");
    }

    @Override
    public QueryType getQueryType() {
        return QueryType.BATCH;
    }

    @Override
    public QueryMethod getQueryMethod() {
        // A single non-metadata entry, for example one Analytics query among three Metadata
        // queries, makes the whole batch ANALYTICS.
        if (hasOnlyMetadataQueries()) {
            return QueryMethod.METADATA;
        }
        return QueryMethod.ANALYTICS;
    }

    public boolean hasOnlyMetadataQueries() {
        // An empty batch has no non-metadata entry, so it counts as METADATA.
        for (Query query : Batch) {
            if (query.getQueryType() != QueryType.METADATA) {
                return false;
            }
        }
        return true;
    }

    @Override
    public DataSource getDataSource() {
        // Only the first entry's data source is reported, even when later entries use other
        // sources.
        if (Batch.length > 0) {
            return Batch[0].getDataSource();
        }
        return new DataSource();
    }

    public AsyncResponseRequest getAsyncResponseRequest() {
        return AsyncResponseRequest;
    }

    public boolean hasAsyncResponseRequest() {
        return AsyncResponseRequest != null;
    }

    @Override
    protected boolean isReadOnlyImpl() {
        // Each entry runs its full isReadOnly, which covers that entry's own data source as well
        // as its own type-specific checks.
        for (Query query : Batch) {
            if (!query.isReadOnly()) {
                return false;
            }
        }

        // A request for an asynchronous response makes the batch not read only, even when every
        // entry is read only.
        if (AsyncResponseRequest != null) {
            logger.debug("Async Batch Query is not read only");
            return false;
        }

        return true;
    }

}
