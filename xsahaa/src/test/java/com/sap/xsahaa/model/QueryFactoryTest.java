/*
 * Tests QueryFactory.createQuery on InA request texts. It checks which QueryType and QueryMethod
 * each top-level tag yields and where the DataSource is taken from. It also covers the rules that
 * make a query not read-only and checks that data sources parsed from the same text hash alike.
 */
package com.sap.xsahaa.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.xsahaa.database.QueryMethod;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class QueryFactoryTest {

    /**
     * A complete data source, so each query's fields can be traced back to S, p, V and View.
     */
    private static final String VIEW = "{\"SchemaName\": \"S\", \"PackageName\": \"p\", \"ObjectName\": \"V\", \"Type\": \"View\"}";

    @Test
    void createsTheQueryForEachTag() {
        // The test expects the data source V from the first entry and ANALYTICS from the second; a
        // batch whose only entry is Metadata gives METADATA.
        final Query batch = QueryFactory.createQuery("{\"Batch\": [{\"Metadata\": {\"DataSource\": " + VIEW + "}},"
                + " {\"Analytics\": {\"DataSource\": {\"ObjectName\": \"W\"}}}]}");
        assertEquals(QueryType.BATCH, batch.getQueryType());
        assertEquals(QueryMethod.ANALYTICS, batch.getQueryMethod());
        assertEquals("V", batch.getDataSource().getObjectName());
        assertTrue(batch.isReadOnly());
        assertEquals(QueryMethod.METADATA, QueryFactory.createQuery("{\"Batch\": [{\"Metadata\": {}}]}").getQueryMethod());

        final Query metadata = QueryFactory.createQuery("{\"Metadata\": {\"DataSource\": " + VIEW + "}}");
        assertEquals(QueryType.METADATA, metadata.getQueryType());
        assertEquals(QueryMethod.METADATA, metadata.getQueryMethod());
        assertEquals("S", metadata.getDataSource().getSchemaName());

        // ListReporting keeps its own type but runs through the Analytics method.
        final Query listReporting = QueryFactory.createQuery("{\"ListReporting\": {\"DataSource\": " + VIEW + "}}");
        assertEquals(QueryType.LIST_REPORTING, listReporting.getQueryType());
        assertEquals(QueryMethod.ANALYTICS, listReporting.getQueryMethod());
        assertEquals("p", listReporting.getDataSource().getPackageName());

        // The command Unload selects UNLOAD, the data source comes from inside Definition, and
        // getQueryString returns the input text unchanged.
        final String unloadJson = "{\"Analytics\": {\"command\": \"Unload\", \"Definition\": {\"DataSource\": " + VIEW + "}}}";
        final Query unload = QueryFactory.createQuery(unloadJson);
        assertEquals(QueryType.ANALYTICS, unload.getQueryType());
        assertEquals(QueryMethod.UNLOAD, unload.getQueryMethod());
        assertEquals("V", unload.getDataSource().getObjectName());
        assertEquals(unloadJson, unload.getQueryString());

        // An unknown tag falls back to ANALYTICS with the default data source, schema _SYS_BIC and
        // type View.
        final Query unknown = QueryFactory.createQuery("{\"Other\": {}}");
        assertEquals(QueryType.ANALYTICS, unknown.getQueryType());
        assertEquals("_SYS_BIC", unknown.getDataSource().getSchemaName());
        assertEquals("View", unknown.getDataSource().getType());
    }

    @Test
    void readOnlyRules() {
        // A non-empty Actions list makes a query not read-only; an empty one does not.
        assertFalse(QueryFactory.createQuery("{\"Analytics\": {\"Actions\": [{}]}}").isReadOnly());
        assertTrue(QueryFactory.createQuery("{\"Analytics\": {\"Actions\": []}}").isReadOnly());
        assertFalse(QueryFactory.createQuery("{\"ListReporting\": {\"Actions\": [{}]}}").isReadOnly());
        // Naming a ResultSetPersistance table or schema, inside Definition or directly under the
        // tag, makes the query not read-only.
        assertFalse(QueryFactory.createQuery("{\"Analytics\": {\"Definition\": {\"ResultSetFeatureRequest\":"
                + " {\"ResultSetPersistanceTable\": \"T\"}}}}").isReadOnly());
        assertFalse(QueryFactory.createQuery("{\"Metadata\": {\"ResultSetFeatureRequest\":"
                + " {\"ResultSetPersistanceSchema\": \"S\"}}}").isReadOnly());
        // A Planning source is never read-only; a SerializedData source is read-only only when it
        // names no object.
        assertFalse(QueryFactory.createQuery("{\"Analytics\": {\"DataSource\": {\"Type\": \"Planning\"}}}").isReadOnly());
        assertFalse(QueryFactory.createQuery("{\"Analytics\": {\"DataSource\": {\"Type\": \"SerializedData\","
                + " \"ObjectName\": \"X\"}}}").isReadOnly());
        assertTrue(QueryFactory.createQuery("{\"Analytics\": {\"DataSource\": {\"Type\": \"SerializedData\"}}}").isReadOnly());
        // Nested sources count too: one Planning source inside a DefiningContext definition makes
        // the whole query not read-only.
        assertFalse(QueryFactory.createQuery("{\"Analytics\": {\"DataSource\": {\"Sources\": [" + VIEW + ","
                + " {\"DefiningContext\": {\"Definition\": {\"DataSource\": {\"Type\": \"Planning\"}}}}]}}}").isReadOnly());
        // One entry with actions makes the whole batch not read-only, and so does an
        // AsyncResponseRequest beside the batch.
        assertFalse(QueryFactory.createQuery("{\"Batch\": [{\"Metadata\": {}}, {\"Analytics\": {\"Actions\": [{}]}}]}").isReadOnly());
        assertFalse(QueryFactory.createQuery("{\"Batch\": [{\"Metadata\": {}}], \"AsyncResponseRequest\": {}}").isReadOnly());
    }

    @Test
    void equalDataSourcesHashAlike() {
        // The data source holds a nested Sources list, so equal hashes must cover nested sources;
        // each parse gives a separate but equal object.
        final String json = "{\"Analytics\": {\"DataSource\": {\"ObjectName\": \"V\", \"Sources\": [" + VIEW + "]}}}";
        final Set<DataSource> sources = new HashSet<>();
        sources.add(QueryFactory.createQuery(json).getDataSource());
        assertTrue(sources.contains(QueryFactory.createQuery(json).getDataSource()));
    }
}
