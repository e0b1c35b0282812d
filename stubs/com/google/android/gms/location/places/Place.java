// Stand-in for play-services-places' Place: a picked place and its coordinates.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * A plain class here; the library's Place is an interface.
 */
public class Place {
  private final LatLng latLng;

  public Place(LatLng latLng) {
    this.latLng = latLng;
  }

  public LatLng getLatLng() {
    return latLng;
  }
}
