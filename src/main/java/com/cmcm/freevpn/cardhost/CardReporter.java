/*
 * Declares no methods; Card.setReporter accepts it only as a type.
 */
package com.cmcm.freevpn.cardhost;

public interface CardReporter {
}
