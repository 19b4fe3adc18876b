package com.cmcm.freevpn.report;

/**
 * Marker interface.
 */
public interface ReportMarker {

}
