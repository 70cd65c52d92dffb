/*
 * Counts read-only and write queries under one lock and reports the read share; both counts start
 * at 1, so readProbability never divides by zero.
 */
package com.sap.xsahaa.database;

class QueryStats {

    private int write = 1;
    private int read = 1;

    private static final int ROLLOVER = 1024;
    private static final int DIVISOR = 8;

    synchronized void addQuery(boolean isReadOnly) {

        if(isReadOnly) {
            read++;
            if(read==ROLLOVER) rollover();
        }
        else {
            write++;
            if(write==ROLLOVER) rollover();
        }
    }

    synchronized double readProbability() {
        return (double)read/(write+read);
    }

    /**
     * Example: read 1024 and write 100 become 128 and 12, so the read share stays near 0.91 while
     * both counts stay small.
     */
    private void rollover() {
        write=write/DIVISOR;
        read=read/DIVISOR;
    }
}
