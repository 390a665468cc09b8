package app.handlers;

import app.services.UpdatesCallback;

import com.chat.chinadating.Start.LocationActivity;

public final class LocationCallback extends UpdatesCallback {
  public final LocationActivity activity;

  public LocationCallback(LocationActivity activity) {
    this.activity = activity;
  }

}
