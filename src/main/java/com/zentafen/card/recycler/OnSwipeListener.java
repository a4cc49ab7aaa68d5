/*
 * An empty interface that declares no methods, so implementing it adds no obligations.
 */
package com.zentafen.card.recycler;

public interface OnSwipeListener {
}
