/*
 * Holds the weather days for one city and fetches them through the query queue inherited from
 * KxActModel. requestWeather clears the list, notifies, and queues a query under a fixed action
 * name unless one is already pending. cancelWeather removes that query. onQueryResult parses the
 * response on a new thread, replaces the list only when the API code is "10000" and data is a JSON
 * array, then notifies.
 */
package com.quavitia.model.plane;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryInfoImpl;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.model.plane.bean.UserInfo;
import com.quavitia.model.plane.bean.WeatherDay;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityWeatherModel extends KxActModel
{
    private String city = "";
    /**
     * Emptied in place by requestWeather but swapped for a new list by the parsing thread, so
     * callers should read it again through getWeathers after each notification.
     */
    private ArrayList<WeatherDay> weathers = new ArrayList<WeatherDay>();

    public CityWeatherModel(KxApplication app)
    {
        super(app);
    }

    public String getCity()
    {
        return city;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public ArrayList<WeatherDay> getWeathers()
    {
        return weathers;
    }

    @Override
    protected void onQueryResult(final QueryResponse response)
    {
        super.onQueryResult(response);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if ("10000".equals(response.getApiCode()))
                {
                    ArrayList<WeatherDay> newWeathers = new ArrayList<WeatherDay>();

                    Object dataObj = response.getByPath("data");
                    if (dataObj != null && dataObj instanceof JSONArray)
                    {
                        JSONArray weatherArr = (JSONArray) dataObj;
                        if (weatherArr != null)
                        {
                            for (int i = 0; i < weatherArr.length(); i++)
                            {
                                JSONObject weatherObj = weatherArr.optJSONObject(i);
                                WeatherDay weather = new WeatherDay(weatherObj);
                                newWeathers.add(weather);
                            }

                            // The list is swapped only after the whole array is parsed, so a
                            // reader never sees a half-filled list.
                            weathers = newWeathers;
                        }
                    }

                    notifyActivityAttached();
                }
            }
        }).start();
    }

    public void requestWeather()
    {
        // The fixed action string is the key for the duplicate check, the query itself and its
        // cancellation, so all three must stay identical.
        if (hasQuery("PlaneCityWeatherActModel.HttpPlaneCityWeather_QueryAction"))
            return;

        weathers.clear();
        // Notifies right after clearing, so an attached view shows an empty list until the
        // response arrives.
        notifyActivityAttached();

        QueryInfoImpl q = new QueryInfoImpl();
        q.setAction("PlaneCityWeatherActModel.HttpPlaneCityWeather_QueryAction");
        q.setUrl(buildUrlPrefix("getTrainWeather"));

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("appname", getAppName());
        paramsMap.put("deviceid", getDefaultChannel());
        UserInfo info = PlaneLoginModel.loadSavedUser(app);
        // The token is sent only when a saved user is found; otherwise the request goes without
        // it.
        if (info != null)
            paramsMap.put("token", info.getToken());
        paramsMap.put("city", getCity());
        q.setParams(paramsMap);

        addQuery(q);
    }

    public void cancelWeather()
    {
        if (hasQuery("PlaneCityWeatherActModel.HttpPlaneCityWeather_QueryAction"))
            removeQuery("PlaneCityWeatherActModel.HttpPlaneCityWeather_QueryAction");
    }
}
