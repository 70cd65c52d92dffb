/*
 * Checks that two ViewDefinitions built from the same arguments and SQL are equal and hash alike,
 * so a HashSet keeps one.
 */
package com.sap.xsahaa.database;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class ViewDefinitionTest {

    @Test
    void equalDefinitionsAreStoredOnce() {
        final ViewDefinition first = new ViewDefinition("S", "V");
        final ViewDefinition second = new ViewDefinition("S", "V");
        first.setSQL("SELECT 1");
        second.setSQL("SELECT 1");
        assertEquals(1, new HashSet<>(List.of(first, second)).size());
    }
}
