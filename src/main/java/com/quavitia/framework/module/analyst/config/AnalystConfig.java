/*
 * Holds collection settings read from a JSON object cached in private shared preferences, plus the
 * event and config endpoints built from manifest metadata and device details. load parses the
 * cached JSON and builds both URLs. save overwrites the cached JSON, so new settings only show up
 * in the next load. shouldCollect combines the parsed values with the current device state to
 * decide whether events are gathered. Both load and save go through one static preferences handle.
 */
package com.quavitia.framework.module.analyst.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quavitia.framework.app.AppConfig;
import com.quavitia.framework.utils.DeviceInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalystConfig {

    private String url;

    private List<String> channels;
    private List<String> devices;
    private List<String> locals;
    private List<String> servers;
    private List<String> networks;

    private String enable;
    private String rate;
    private String version;
    private String login;
    private String promotion;
    private String configUrl;

    private AnalystConfig() {

    }

    public String getConfigUrl() {
        return configUrl;
    }

    public void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
    }

    /**
     * Static so that save can reuse the handle set by load; save opens it itself if load has not
     * run yet.
     */
    private static SharedPreferences preferences;

    public static AnalystConfig load(Context context) {
        AnalystConfig config = new AnalystConfig();
        preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // With nothing stored, the default "{}" parses to an empty object.
        String configString = preferences.getString("content", "{}");
        JSONObject object;
        try {
            object = new JSONObject(configString);
        } catch (JSONException e1) {
            object = new JSONObject();
            e1.printStackTrace();
        }

        // Fields are read in sequence inside one try, so the first missing key stops the rest.
        // With "{}" the very first getString throws, and every field, including all lists, stays
        // null.
        try {
            config.setEnable(object.getString("enable"));
            config.setRate(object.getString("rate"));
            config.setVersion(object.getString("version"));
            config.setLogin(object.getString("login"));
            config.setPromotion(object.getString("promotion"));

            config.setLocals((config.parseStringArray(object.getJSONArray("local"))));
            config.setChannels((config.parseStringArray(object.getJSONArray("channel"))));
            config.setDevices((config.parseStringArray(object.getJSONArray("device"))));
            config.setServers((config.parseStringArray(object.getJSONArray("server"))));
            config.setNetworks((config.parseStringArray(object.getJSONArray("network"))));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String channel = DeviceInfo.getChannel(context);
        String appName = DeviceInfo.getAppName(context);

        // The event upload's and the config's hosts are manifest settings.
        config.url = AppConfig.getMetaData("ANALYST_EVENT_URL_ROOT") + "/appevent.php";

        // The channel, device id and version name are joined with "|" and URL-encoded into a
        // single path segment, while the app name goes in the query string unencoded.
        config.setConfigUrl(AppConfig.getMetaData("ANALYST_CONFIG_URL_ROOT") + "/getCollectConfig/android/4/" + URLEncoder.encode(channel
                + "|" + DeviceInfo.getDeviceId(context) + "|" + DeviceInfo.getVersionName(context))
                + "/?appname=" + appName);

        return config;
    }

    public void save(Context context, JSONObject object) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("content", object.toString());
        // commit writes synchronously, so the saved JSON is stored when this returns.
        editor.commit();
    }

    public String getUrl() {
        return url;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    public List<String> getChannels() {
        return channels;
    }

    public void setChannels(List<String> channels) {
        this.channels = channels;
    }

    public List<String> getDevices() {
        return devices;
    }

    public void setDevices(List<String> devices) {
        this.devices = devices;
    }

    public List<String> getServers() {
        return servers;
    }

    public void setServers(List<String> servers) {
        this.servers = servers;
    }

    public List<String> getNetworks() {
        return networks;
    }

    public void setNetworks(List<String> networks) {
        this.networks = networks;
    }

    public void setLocals(List<String> locals) {
        this.locals = locals;
    }

    /**
     * Elements that fail to read as strings are logged and skipped, so the returned list can be
     * shorter than the array.
     */
    public List<String> parseStringArray(JSONArray array) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            try {
                list.add(array.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Enable "1" forces collection on and "0" forces it off. "2" applies the filters below in
     * order, and any other value, including null, gives false.
     */
    public boolean shouldCollect(Context context) {
        if (getEnable() != null && getEnable().equals("1")) {
            return true;
        }
        if (getEnable() != null && getEnable().equals("0")) {
            return false;
        }
        if (getEnable() != null && getEnable().equals("2")) {

            // For each list filter, an empty list means no restriction; otherwise the device's
            // current value must be listed, and the device filter must name "android".
            if (getChannels().size() != 0 && !getChannels().contains(DeviceInfo.getChannel(context))) {
                return false;
            }

            if (getDevices().size() != 0 && !getDevices().contains("android")) {
                return false;
            }

            if (getNetworks().size() != 0 && !getNetworks().contains(DeviceInfo.getNetworkType(context))) {
                return false;
            }

            if (getServers().size() != 0 && !getServers().contains(DeviceInfo.getServer(context))) {
                return false;
            }

            // Login "0" imposes nothing, "1" requires a non-empty session id, and any other value
            // blocks collection.
            if (!getLogin().equals("0")) {
                if (getLogin().equals("1")) {
                    /** 1 登陆状态才收集 */
                    if (TextUtils.isEmpty(AppConfig.getSessionId())) {
                        return false;
                    }
                } else {
                    return false;
                }
            }

            if (getRate() == null) {
                return false;
            }

            // Rate is a percentage sample. The draw is 1 to 100, so rate 30 passes for draws 1 to
            // 30, about 30 percent of calls, and rate 100 always passes.
            if (Integer.parseInt(getRate()) < new Random().nextInt(100) + 1) {
                return false;
            }

            if (getVersion() == null) {
                return false;
            }
            String local = DeviceInfo.getVersionName(context);
            // Dots are stripped and the digits compared as integers. Local "3.2.0" becomes 320 and
            // config "3.1.5" becomes 315, and 320 >= 315 allows collection.
            int localVersion = Integer.valueOf(local.replaceAll("\\.", ""));
            int configVersion = Integer.valueOf(getVersion().replaceAll("\\.", ""));
            if (localVersion >= configVersion) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

}
