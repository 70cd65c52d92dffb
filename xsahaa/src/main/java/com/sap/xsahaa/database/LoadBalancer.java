package com.sap.xsahaa.database;

/**
 * Example: w = 0.5 and r = 0.8 give p = 0.625. Once r falls below w, p exceeds 1 and every
 * read-only call goes to the secondary.
 */
public class LoadBalancer {

    // Select a call to the secondary host with probability p = w / r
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

        // p = w / r
        return (Math.random() < w / r);
    }
}
