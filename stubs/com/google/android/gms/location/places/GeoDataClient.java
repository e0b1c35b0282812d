// Stand-in for play-services-places' GeoDataClient; MainActivity only keeps it.
package com.google.android.gms.location.places;

/**
 * Empty here; the library's client offers place lookups.
 */
public class GeoDataClient {
}
