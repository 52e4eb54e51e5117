/*
 * Sends a verification request for a login account and reports the outcome to a listener.
 * requestVerification builds the request; onQueryResult handles the reply on a background thread,
 * calls the listener and then notifies the attached activity. Only one verification request can be
 * pending at a time.
 */
package com.quavitia.model.plane;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.query.SimpleQueryInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordVerificationModel extends KxActModel {

  /**
   * Set through setDownloadListener. When it is null, a reply only notifies the attached activity.
   */
  private VerificationListener listener;

  public void setDownloadListener(VerificationListener listener) {
    this.listener = listener;
  }

  public PasswordVerificationModel(KxApplication app) {
    super(app);
  }

  public interface VerificationListener {

    void onVerified(String errorMessage, String apiCode);
  }

  @Override
  protected void onQueryResult(final QueryResponse response) {
    super.onQueryResult(response);
    new Thread(new Runnable() {

      @Override
      public void run() {
        // Success passes an empty message with "10000". Any other code passes the server's
        // data:msg and that code, so the listener has to check the code rather than rely on the
        // message.
        if ("PlaneForgotPasswordActModel.HttpPlaneVerification_QueryAction".equals(response.getParser().getAction())) {
          String apiCode = response.getApiCode();
          if ("10000".equals(apiCode)) {
            if (listener != null) {
              listener.onVerified("", apiCode);
            }
          } else {
            String errorMessage = (String) response.getByPath("data:msg");
            if (listener != null) {
              listener.onVerified(errorMessage, apiCode);
            }
          }
          notifyActivityAttached();
        }
      }
    }).start();
  }

  /**
   * Does nothing while an earlier request is pending. The account goes inside a JSON "content"
   * parameter together with the device id, which is also among the common fields given to
   * buildParamString.
   */
  public void requestVerification(String loginAccount) {
    if (!hasQuery("PlaneForgotPasswordActModel.HttpPlaneVerification_QueryAction")) {
      SimpleQueryInfo simpleQueryInfo = new SimpleQueryInfo();
      simpleQueryInfo.setAction("PlaneForgotPasswordActModel.HttpPlaneVerification_QueryAction");
      simpleQueryInfo.setUrl(buildUrlPrefix("usercenterverification"));

      HashMap<String, String> pm = new HashMap<String, String>();
      pm.put("appname", getAppName());
      pm.put("deviceid", getDefaultChannel());
      simpleQueryInfo.buildParamString(pm);

      HashMap<String, String> params = new HashMap<String, String>();

      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("deviceid", getDefaultChannel());
        jsonObject.put("uname", loginAccount);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      params.put("content", jsonObject.toString());
      simpleQueryInfo.setParams(params);
      addQuery(simpleQueryInfo);
    }
  }
}
