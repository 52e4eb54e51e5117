/*
 * Loads the passenger and contact lists from the server into the shared store on MainApplication,
 * and deletes single entries. Each kind of request has its own action key, with at most one
 * pending at a time. Responses are handled on a background thread. A successful delete triggers a
 * reload of that list, and every delete result is reported to the listener. While an activity is
 * attached, update broadcasts trigger the same reloads.
 */
package com.quavitia.model.plane;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxActivity;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryInfoImpl;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.query.SimpleQueryInfo;
import com.quavitia.model.plane.bean.Contact;
import com.quavitia.model.plane.bean.PlanePassenger;
import com.quavitia.model.plane.bean.UserInfo;
import com.quavitia.plane2.app.MainApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassengerContactsModel extends KxActModel {

  /**
   * Receives delete results, with an empty message on success. Every call is guarded by a null
   * check, so a null listener only means no callback.
   */
  private PassengerContactsListener listener;

  /**
   * The lists live on the application object, so other models and screens see the same instances
   * this model refreshes.
   */
  public ArrayList<PlanePassenger> getPassengers(){
    return ((MainApplication)app).getPassengers();
  }

  public ArrayList<Contact> getContacts(){
    return ((MainApplication)app).getContacts();
  }

  public PassengerContactsModel(KxApplication app) {
    super(app);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    super.onReceive(context, intent);
    String action = intent.getAction();
    // A broadcast only starts a reload; it is skipped if a load of the same list is already
    // pending.
    if ("PlaneInfosActModel.UpdatePassengerBroadcast".equals(action)) {
      loadPassengers();
    } else if ("PlaneInfosActModel.UpdateContactsBroadcast".equals(action)) {
      loadContacts();
    }
  }

  @Override
  public KxActModel attachActivity(KxActivity activity) {
    // The receiver is registered on the activity each time one attaches, so update broadcasts are
    // received only while attached.
    KxActModel result = super.attachActivity(activity);
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("PlaneInfosActModel.UpdatePassengerBroadcast");
    intentFilter.addAction("PlaneInfosActModel.UpdateContactsBroadcast");
    activity.registerReceiver(this, intentFilter);
    return result;
  }

  @Override
  public void detachActivity(KxActivity activity) {
    // Unregisters only when the activity being detached is the one currently attached, so
    // detaching any other activity leaves the receiver in place.
    if (this.activity != null && this.activity == activity) {
      this.activity.unregisterReceiver(this);
    }
    super.detachActivity(activity);
  }

  /**
   * Always true, so loadPassengers is gated only by the pending-query check; loadContacts works
   * the same way.
   */
  public boolean canLoadPassengers() {
    return true;
  }

  public boolean canLoadContacts() {
    return true;
  }

  @Override
  protected void onQueryResult(final QueryResponse response) {
    super.onQueryResult(response);
    new Thread(new Runnable() {

      @Override
      public void run() {
        if ("PlaneInfosActModel.HttpPlanePassenger_QueryAction".equals(response.getParser().getAction())) {
          String apiCode = response.getApiCode();
          // "10000" with an array replaces the stored list. "10001" empties the shared list in
          // place. Any other code leaves it as it was. The activity is notified in all three
          // cases.
          if ("10000".equals(apiCode)) {
            ArrayList<PlanePassenger> planePassengers = new ArrayList<PlanePassenger>();
            Object data = response.getByPath("data");
            if (data != null && data instanceof JSONArray) {
              JSONObject jsonObject;
              JSONArray jsonArray = (JSONArray) data;
              for (int i = 0; i < jsonArray.length(); ++i) {
                jsonObject = jsonArray.optJSONObject(i);
                PlanePassenger passenger = new PlanePassenger(jsonObject);
                planePassengers.add(passenger);
              }
              ((MainApplication) app).setPassengers(planePassengers, true);
            }
          }else if ("10001".equals(apiCode)){
            ((MainApplication) app).getPassengers().clear();
          }
          notifyActivityAttached();
        } else if ("PlaneInfosActModel.HttpPlaneContacts_QueryAction".equals(response.getParser().getAction())) {
          String apiCode = response.getApiCode();
          if ("10000".equals(apiCode)) {
            ArrayList<Contact> contacts = new ArrayList<Contact>();
            Object data = response.getByPath("data");
            if (data != null && data instanceof JSONArray) {
              JSONObject jsonObject;
              JSONArray jsonArray = (JSONArray) data;
              for (int i = 0; i < jsonArray.length(); ++i) {
                jsonObject = jsonArray.optJSONObject(i);
                Contact contact = new Contact(jsonObject);
                contacts.add(contact);
              }
              ((MainApplication) app).setContacts(contacts, true);
            }
          }else if ("10001".equals(apiCode)){
            ((MainApplication) app).getContacts().clear();
          }
          notifyActivityAttached();
        } else if ("PlaneInfosActModel.HttpPlaneDeleteContacts_QueryAction".equals(response.getParser().getAction())) {
          String apiCode = response.getApiCode();
          // After a successful delete the whole list is fetched again rather than the entry being
          // removed locally. The listener is called right away, before that reload finishes.
          if ("10000".equals(apiCode)) {
            loadContacts();
            if (listener != null) {
              listener.onContactDeleted("", apiCode);
            }
          }else {
            // On failure the server's data:msg is passed to the listener together with the code,
            // so callers can tell failure kinds apart.
            String errorMessage = (String) response.getByPath("data:msg");
            if (listener != null) {
              listener.onContactDeleted(errorMessage, apiCode);
            }
          }
          notifyActivityAttached();
        } else if ("PlaneInfosActModel.HttpPlaneDeletePassenger_QueryAction".equals(response.getParser().getAction())) {
          String apiCode = response.getApiCode();
          if ("10000".equals(apiCode)) {
            loadPassengers();
            if (listener != null) {
              listener.onPassengerDeleted("", apiCode);
            }
          }else {
            String errorMessage = (String) response.getByPath("data:msg");
            if (listener != null) {
              listener.onPassengerDeleted(errorMessage, apiCode);
            }
          }
          notifyActivityAttached();
        }
      }
    }).start();
  }

  public void loadPassengers() {
    if (canLoadPassengers() && !hasQuery("PlaneInfosActModel.HttpPlanePassenger_QueryAction")) {
      QueryInfoImpl simpleQueryInfo = new QueryInfoImpl();
      simpleQueryInfo.setAction("PlaneInfosActModel.HttpPlanePassenger_QueryAction");
      simpleQueryInfo.setUrl(buildUrlPrefix("getpassengerlist"));

      HashMap<String, String> pm = new HashMap<String, String>();
      pm.put("appname", getAppName());
      pm.put("deviceid", getDefaultChannel());
      UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
      if (userInfo != null) {
        pm.put("token", userInfo.getToken());
      }
      simpleQueryInfo.setParams(pm);

      addQuery(simpleQueryInfo);
    }
  }

  public void loadContacts(){
    if (canLoadContacts() && !hasQuery("PlaneInfosActModel.HttpPlaneContacts_QueryAction")) {
      QueryInfoImpl simpleQueryInfo = new QueryInfoImpl();
      simpleQueryInfo.setAction("PlaneInfosActModel.HttpPlaneContacts_QueryAction");
      simpleQueryInfo.setUrl(buildUrlPrefix("getcontactslist"));

      HashMap<String, String> pm = new HashMap<String, String>();
      pm.put("appname", getAppName());
      pm.put("deviceid", getDefaultChannel());
      UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
      if (userInfo != null) {
        pm.put("token", userInfo.getToken());
      }
      simpleQueryInfo.setParams(pm);

      addQuery(simpleQueryInfo);
    }
  }

  public interface PassengerContactsListener {

    void onContactDeleted(String errorMessage, String apiCode);

    void onPassengerDeleted(String errorMessage, String apiCode);
  }

  /**
   * At most one delete at a time. The common fields are handed to buildParamString, while the
   * contact itself goes as JSON in the single "content" parameter.
   */
  public void deleteContact(Contact contact) {
    if (!hasQuery("PlaneInfosActModel.HttpPlaneDeleteContacts_QueryAction")) {
      SimpleQueryInfo simpleQueryInfo = new SimpleQueryInfo();
      simpleQueryInfo.setAction("PlaneInfosActModel.HttpPlaneDeleteContacts_QueryAction");
      simpleQueryInfo.setUrl(buildUrlPrefix("contactsoperation"));

      HashMap<String, String> pm = new HashMap<String, String>();
      pm.put("appname", getAppName());
      pm.put("deviceid", getDefaultChannel());
      UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
      if (userInfo != null) {
        pm.put("token", userInfo.getToken());
      }
      pm.put("type", "delete");
      simpleQueryInfo.buildParamString(pm);
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("content", contact.toJson().toString());
      simpleQueryInfo.setParams(params);

      addQuery(simpleQueryInfo);
    }
  }

  /**
   * Same request layout as deleteContact, posted to the passenger endpoint with the passenger's
   * JSON as "content".
   */
  public void deletePassenger(PlanePassenger passenger) {
    if (!hasQuery("PlaneInfosActModel.HttpPlaneDeletePassenger_QueryAction")) {
      SimpleQueryInfo simpleQueryInfo = new SimpleQueryInfo();
      simpleQueryInfo.setAction("PlaneInfosActModel.HttpPlaneDeletePassenger_QueryAction");
      simpleQueryInfo.setUrl(buildUrlPrefix("passengeroperation"));

      HashMap<String, String> pm = new HashMap<String, String>();
      pm.put("appname", getAppName());
      pm.put("deviceid", getDefaultChannel());
      UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
      if (userInfo != null) {
        pm.put("token", userInfo.getToken());
      }
      pm.put("type", "delete");
      simpleQueryInfo.buildParamString(pm);
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("content", passenger.toJson().toString());
      simpleQueryInfo.setParams(params);

      addQuery(simpleQueryInfo);
    }
  }
}
