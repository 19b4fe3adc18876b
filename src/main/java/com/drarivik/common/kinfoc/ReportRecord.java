/*
 * Plain holder for one report: the table name, encoded bytes, a time value and a sent flag.
 */
package com.drarivik.common.kinfoc;

public final class ReportRecord {
    
    long time;
    byte[] data = null;
    String tableName = null;
    boolean sent = false;
}
