/*
 * Collects string values into separate lists, one list per kind of value, and groups broker names
 * by firm in an insertion-ordered map. Every list field is null until CreateInstances runs, so it
 * must be called before any add-style setter. The getters hand back the live lists rather than
 * copies, so anything a caller adds or removes through them changes this model. The firm-to-broker
 * map is created with the object, and CreateInstances does not clear it.
 */
package com.vj.android.mm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public  class DataModel {

    /**
     * Each list only grows through its matching setter, which appends one value per call; nothing
     * in this class removes or replaces single entries.
     */
    private List<String> brokerName,apmcName,goodsName,weight,firmName,apmcTime,avgSetting,mobileNo,purchaseSettings,
            farmerName,farmerPlace,farmerContactNo,farmerSetting,gradeLabel;
    /**
     * Keys keep the order in which firms were first seen; values are raw lists that hold broker
     * name strings added by setBrokerNameFirmWise.
     */
    LinkedHashMap<String, List> mFirmwiseBrokerNameListMap = new LinkedHashMap<String, List>();


    public List<String> getPurchaseSettings() {return purchaseSettings;}
    public void setPurchaseSettings(String purchasePrice) { this.purchaseSettings.add(purchasePrice);}

    public List<String> getGoodsName() {return goodsName;}
    public void setGoodsName(String goodsName) { this.goodsName.add(goodsName);}

    public List<String> getWeight() {return weight;}
    public void setWeight(String weight) { this.weight.add(weight);}

    /* -------------- SET Broker Info List ---------------- */
    public void setAPMCName(String apmcName) {
        this.apmcName.add(apmcName);
    }
    public void setBrokerName(String brokerName) {
        this.brokerName.add(brokerName);
    }
    public void setFirmName(String firmName) {
        this.firmName.add(firmName);
    }
    public void setApmcTime(String apmcTime) {
        this.apmcTime.add(apmcTime);
    }
    public void setAvgSetting(String avgSetting) {
        this.avgSetting.add(avgSetting);
    }
    public void setFarmerSetting(String farmerSetting) {
        this.farmerSetting.add(farmerSetting);
    }
    public void setGradeLabel(String gradeLabel) {
        this.gradeLabel.add(gradeLabel);
    }
    public void setMobileNo(String mobileNo) {
        this.mobileNo.add(mobileNo);
    }

    public void setFarmerName(String farmerName) {
        this.farmerName.add(farmerName);
    }
    public void setFarmerPlace(String farmerPlace) {
        this.farmerPlace.add(farmerPlace);
    }
    public void setFarmerContactNo(String farmerContactNo) {
        this.farmerContactNo.add(farmerContactNo);
    }


    /* -------------- GET Broker Info List ---------------- */
    public List<String> getAPMCName() {
        return apmcName;
    }
    public  List<String> getBrokerName() {
        return brokerName;
    }
    public  List<String> getFirmName() {
        return firmName;
    }
    public List<String> getApmcTime() {
        return apmcTime;
    }
    public List<String> getAvgSetting() {
        return avgSetting;
    }
    public List<String> getFarmerSetting() {
        return farmerSetting;
    }
    public List<String> getGradeLabel() {
        return gradeLabel;
    }
    public List<String> getMobileNo() {
        return mobileNo;
    }
    public List<String> getFarmerName() {
        return farmerName;
    }
    public List<String> getFarmerPlace() {
        return farmerPlace;
    }
    public List<String> getFarmerContactNo() {
        return farmerContactNo;
    }

    /**
     * Creates an empty list the first time a firm appears, then appends the broker, keeping
     * duplicates. For example, ("A","x"), ("B","y"), ("A","z") gives {A=[x, z], B=[y]}.
     */
    public void setBrokerNameFirmWise(String firmName,String brokerName)
    {
        if(!mFirmwiseBrokerNameListMap.keySet().contains(firmName))
        {
            mFirmwiseBrokerNameListMap.put(firmName,new ArrayList<String>());
        }
        mFirmwiseBrokerNameListMap.get(firmName).add(brokerName);
    }

    public LinkedHashMap<String, List> getBrokerNameFirmWise() {
        return mFirmwiseBrokerNameListMap;
    }

    /**
     * Replaces all fourteen lists with new empty ones, so calling it again drops every value added
     * so far except the firm-wise broker map.
     */
    public void CreateInstances(){
        this.goodsName = new ArrayList<String>();
        this.weight = new ArrayList<String>();
        this.apmcName = new ArrayList<String>();
        this.brokerName = new ArrayList<String>();
        this.firmName = new ArrayList<String>();
        this.apmcTime = new ArrayList<String>();
        this.avgSetting = new ArrayList<String>();
        this.gradeLabel = new ArrayList<String>();
        this.mobileNo = new ArrayList<String>();
        this.purchaseSettings = new ArrayList<String>();
        this.farmerName = new ArrayList<String>();
        this.farmerPlace = new ArrayList<String>();
        this.farmerContactNo = new ArrayList<String>();
        this.farmerSetting = new ArrayList<String>();
    }

}
