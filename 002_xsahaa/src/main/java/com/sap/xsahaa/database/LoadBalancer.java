package com.sap.xsahaa.database;

/**
 * Example: w = 0.5 and r = 0.8 give p = 0.625. Once r falls below 1 - w, p exceeds 1 and every
 * call goes to the secondary.
 */
public class LoadBalancer {

    // Select a call to the secondary host with probability p = (1 - w) / r
    public static boolean sendToSecondary(
            double w,  // secondary weight
            double r  // probability read only query
    ) {

        // default, no secondary configured
        if (w == 0.0) {
            return false;
        }

        // all to secondary
        if (w == 1.0 || r == 0.0) {
            return true;
        }

        // p = (1 - w) / r
        return (Math.random() < (1 - w) / r);
    }
}
