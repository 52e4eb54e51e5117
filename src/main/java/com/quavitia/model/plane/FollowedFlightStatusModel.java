/*
 * Holds a caller-supplied list of flights and keeps each entry's followed flag and sid in step
 * with the follow and unfollow broadcasts sent by FlightStatusDetailModel. The receiver is
 * registered on the application in the constructor, so updates arrive whether or not an activity
 * is attached.
 */
package com.quavitia.model.plane;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.model.plane.bean.FlightStatus;

import java.util.ArrayList;

public class FollowedFlightStatusModel extends KxActModel {

  /**
   * Null until setFlightStatuses is called; broadcasts received before then are ignored.
   */
  private ArrayList<FlightStatus> flightStatuses;

  public ArrayList<FlightStatus> getFlightStatuses() {
    return flightStatuses;
  }

  public void setFlightStatuses(ArrayList<FlightStatus> flightStatuses) {
    this.flightStatuses = flightStatuses;
    notifyActivityAttached();
  }

  public FollowedFlightStatusModel(KxApplication app) {
    super(app);
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("PlaneFlightStatusDetailActModel.FollowedFlightStatusBroadcast");
    intentFilter.addAction("PlaneFlightStatusDetailActModel.UnFollowedFlightStatusBroadcast");
    // Registered on the application rather than an activity, so reception does not depend on
    // attachActivity.
    app.registerReceiver(this, intentFilter);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    super.onReceive(context, intent);
    String action = intent.getAction();
    if ("PlaneFlightStatusDetailActModel.FollowedFlightStatusBroadcast".equals(action)
        || "PlaneFlightStatusDetailActModel.UnFollowedFlightStatusBroadcast".equals(action)) {
      FlightStatus fs = intent.getParcelableExtra("PlaneFlightStatusDetailActModel.FlightStatus");
      if (fs != null && flightStatuses != null) {
        // The received flight is not the instance in the list, so the entry is located by
        // FlightStatus equality. Only sid and followed are copied onto it. Flights not in the list
        // are ignored without notifying.
        int index = flightStatuses.indexOf(fs);
        if (index >= 0 && index < flightStatuses.size()) {
          FlightStatus flightStatus = flightStatuses.get(index);
          flightStatus.sid = fs.sid;
          flightStatus.followed = fs.followed;
          notifyActivityAttached();
        }
      }
    }
  }
}
