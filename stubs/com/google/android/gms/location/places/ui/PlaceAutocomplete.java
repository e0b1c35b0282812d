// Stand-in for Google's place chooser (play-services-places is not served): the chooser's intent,
// and the picked place or error read back from its result data, with only what MainActivity calls.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {
  public static final int MODE_OVERLAY = 2;
  public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;
  public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
  public static final String EXTRA_LATITUDE = "latitude";
  public static final String EXTRA_LONGITUDE = "longitude";
  public static final String EXTRA_STATUS_MESSAGE = "status_message";

  /**
   * Reads latitude and longitude extras, 0 if absent; the library unpacks a full place.
   */
  public static Place getPlace(Context context, Intent data) {
    return new Place(new LatLng(
        data.getDoubleExtra(EXTRA_LATITUDE, 0), data.getDoubleExtra(EXTRA_LONGITUDE, 0)));
  }

  /**
   * Always gives the ERROR code here.
   */
  public static Status getStatus(Context context, Intent data) {
    return new Status(CommonStatusCodes.ERROR, data.getStringExtra(EXTRA_STATUS_MESSAGE));
  }

  public static class IntentBuilder {
    private final int mode;

    public IntentBuilder(int mode) {
      this.mode = mode;
    }

    /**
     * Never throws, unlike the library when Play services are missing.
     */
    public Intent build(Activity activity)
        throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
      return new Intent(ACTION_PICK_PLACE).putExtra("mode", mode);
    }
  }
}
