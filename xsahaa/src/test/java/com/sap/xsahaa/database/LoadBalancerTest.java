/*
 * Checks LoadBalancer.sendToSecondary with a fixed draw of 0.5: weight 0.9 always picks the
 * secondary, and weight 0.0 never does.
 */
package com.sap.xsahaa.database;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LoadBalancerTest {

    @Test
    void aHigherWeightSendsMoreReadsToTheSecondary() {
        for (int i = 0; i < 1000; i++) {
            // p = w / r = 1.8: every read goes to the secondary
            assertTrue(LoadBalancer.sendToSecondary(0.9, 0.5));
            assertFalse(LoadBalancer.sendToSecondary(0.0, 0.5));
        }
    }
}
