/*
 * Marker interface with no methods; Partition implements it.
 */
package com.belralix.ads.waterfall.listener;

public interface PartitionListener {
}
