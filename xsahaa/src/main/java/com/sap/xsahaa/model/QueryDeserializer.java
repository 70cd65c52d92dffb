package com.sap.xsahaa.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * This class customizes the deserialization of the JSON queries in a Query object.
 * This deserializer exists for plugging it into the GSONBuilder
 *
 */

public class QueryDeserializer implements JsonDeserializer<Query> {
    @Override
    public Query deserialize(final JsonElement element, final Type type,
                             final JsonDeserializationContext context) throws JsonParseException {
        // Gson throws IllegalStateException here if the element is not a JSON object.
        // Delegating to the factory classifies nested Batch entries by the same tag rules as a
        // top-level query.
        return QueryFactory.createQuery(element.getAsJsonObject());
    }
}
