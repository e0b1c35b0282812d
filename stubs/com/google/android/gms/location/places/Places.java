// Stand-in for play-services-places' Places entry point.
package com.google.android.gms.location.places;

import android.app.Activity;

public class Places {
  /**
   * Ignores both arguments; the library builds its client from them.
   */
  public static GeoDataClient getGeoDataClient(Activity activity, Object options) {
    return new GeoDataClient();
  }
}
