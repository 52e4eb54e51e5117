/*
 * Gives city-picker screens one object over a CityDatabase2 instance. init and close only forward
 * open and close to it, and the city list getters and the search delegate straight to it. The two
 * setters announce a chosen city to the whole app by broadcast.
 */
package com.quavitia.model.plane;

import android.content.Intent;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxActivity;
import com.quavitia.core.KxApplication;
import com.quavitia.model.plane.bean.CityIndex;

import java.util.ArrayList;

public class CityDatabase extends KxActModel {

    /**
     * Created once in the constructor and never replaced, so every method here works on the same
     * open or closed data model.
     */
    private CityDatabase2 dataModel;

    public CityDatabase(KxApplication applicaton) {
        super(applicaton);
        dataModel = new CityDatabase2(applicaton);
    }

    @Override
    public KxActModel attachActivity(KxActivity activity) {
        return super.attachActivity(activity);
    }

    @Override
    public void detachActivity(KxActivity activity) {
        super.detachActivity(activity);
    }

    /**
     * Receivers read the flag and the city from the two extras; selectFlag is passed through
     * unchanged.
     */
    public void setFromCity(String city, int selectFlag){
        Intent intent = new Intent("PlaneSelectCityActModel.SelectedDepartCityBroadcast");
        intent.putExtra("PlaneSelectCityActModel.SelectedCityFlag", selectFlag);
        intent.putExtra("PlaneSelectCityActModel.SelectedCityName", city);
        app.sendBroadcast(intent);
    }

    /**
     * Uses the same extras as setFromCity but a different action string. Receivers must
     * use this string exactly as spelled.
     */
    public void setToCity(String city, int selectFlag){
        Intent intent = new Intent("PlaneSelectCityActModel.SelectedArraiveCityBroadcast");
        intent.putExtra("PlaneSelectCityActModel.SelectedCityFlag", selectFlag);
        intent.putExtra("PlaneSelectCityActModel.SelectedCityName", city);
        app.sendBroadcast(intent);
    }

    public void init(){
        dataModel.open();
    }

    public void close(){
        dataModel.close();
    }

    /**
     * 将城市存储在数据库中
     *
     * @param city
     * @param weightText
     */
    public void addRecentCity(String city, String weightText){
        // Only forwards to incrementCityCount, so what gets stored and how weightText is used are
        // decided there.
        dataModel.incrementCityCount(city, weightText);
    }

    /**
     * This calls getRecentCities, and each of the next three getters also calls a differently
     * named method, so check this mapping before swapping one getter for another.
     */
    public ArrayList<CityIndex> getHotCities(){
        return dataModel.getRecentCities();
    }

    public ArrayList<CityIndex> getDomesticCities(){
        return dataModel.getCommonCities();
    }

    public ArrayList<CityIndex> getTravelCities(){
        return dataModel.getHotCities();
    }

    public ArrayList<CityIndex> getTourCities(){
        return dataModel.getTravelCities();
    }

    public ArrayList<CityIndex> getAllCities(){
        return dataModel.getAllCities();
    }

    /**
     * 从指定的城市列表中检索城市
     *
     * @param cityList
     * @param cityKey
     * @return
     */
    public ArrayList<CityIndex> searchCities(ArrayList<CityIndex> cityList, String cityKey){
        // The caller supplies the list to search, so the same key can be run against any of the
        // lists returned above.
        return dataModel.searchCities(cityList, cityKey);
    }
}
