/*
 * Holds one transaction record as strings, with paired getters and setters used to read and fill
 * it. Most accessors pass values through unchanged. Three getters reshape what they return: the
 * transaction type label becomes an upper-case code, and the farmer and converted flags become the
 * strings "true" or "false". Some accessor names differ from their fields, so firm is set with
 * setFirmId and read with getFrimName, bagQuality is read and set through getQuality and
 * setQuality, and goodsId is set with setGoodId.
 */
package com.vj.android.mm;

public class ExportDataModel {
    /**
     * Every field is null until its setter is called.
     */
    String date,bagQuality,rate,grade,weight,rateList,looseWtList,gradeList,multipleEntryRecordId,brokerId,newBrokerName;
    String total,guid,receipt,transactionType,amount,customerId,goodsNameWeight, time, goodsId,place,mobileNo,farmerId;
    String isFarmer,brokerForFarmer,brokerage,firm,isConverted;

    // Getters in order to fetch data //
    public String getFrimName() {
       // Returns the value stored by setFirmId.
       return firm;
    }

    public void setFirmId(String firmId) {
        this.firm = firmId;
    }

    public String getRateList() {
        return rateList;
    }
    public void setRateList(String rateList) {
        this.rateList = rateList;
    }

    public String getLooseWtList() {
        return looseWtList;
    }

    public void setLooseWtList(String looseWtList) {
        this.looseWtList = looseWtList;
    }

    public String getGradeList() {
        return gradeList;
    }

    public void setGradeList(String gradeList) {
        this.gradeList = gradeList;
    }

    public String getMultipleEntryRecordId() {
        return multipleEntryRecordId;
    }

    public void setMultipleEntryRecordId(String multipleEntryRecordId) {
        this.multipleEntryRecordId = multipleEntryRecordId;
    }

    public String getBrokerId() {
        return brokerId;
    }

    public void setBrokerId(String brokerId) {
        this.brokerId = brokerId;
    }

    public String getNewBrokerName() {
        return newBrokerName;
    }

    public void setNewBrokerName(String newBrokerName) {
        this.newBrokerName = newBrokerName;
    }


    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }

    public String getQuality() {
        return bagQuality;
    }
    public void setQuality(String quality) {
        this.bagQuality = quality;
    }

    public String getRate() {
        return rate;
    }
    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getWeight() {
        return weight;
    }
    /**
     * The parameter is named rate, but the value is stored as the weight.
     */
    public void setWeight(String rate) {
        this.weight = rate;
    }

    public String getTotal() {
        return total;
    }
    public void setTotal(String total) {
        this.total = total;
    }

    public String getGrade() {
        return grade;
    }
    /**
     * Stores its argument as the grade, despite the parameter name.
     */
    public void setGrade(String total) {
        this.grade = total;
    }

    /**
     * Matches the stored label exactly and case-sensitively; for example, "Purchase w/o Grade"
     * gives "PURCHASE_WITHOUTGRADE", and any label not listed gives an empty string. The switch
     * throws NullPointerException if the type was never set.
     */
    public String getTransactionType() {
        switch (transactionType) {
            case "Auction w Grade": return "AUCTION_WITHGRADE";
            case "Auction w/o Grade": return "AUCTION_WITHOUTGRADE";
            case "Purchase w Grade": return "PURCHASE_WITHGRADE";
            case "Purchase w/o Grade": return "PURCHASE_WITHOUTGRADE";
            case "Auction w/o Broker w Grade": return "WITHOUT_BROKER_WITHGRADE";
            case "Auction w/o Broker w/o Grade": return "WITHOUT_BROKER_WITHOUTGRADE";
            default: return "";
        }
    }
    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getReceipt() {
        return receipt;
    }
    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public String getGoodsId() {
        return goodsId;
    }
    /**
     * Pairs with getGoodsId; both use the goodsId field.
     */
    public void setGoodId(String goodId) {
        this.goodsId = goodId;
    }

    public String getGoodsNameWeight() {
        return goodsNameWeight;
    }
    public void setGoodsNameWeight(String goodsNameWeight) {
        this.goodsNameWeight = goodsNameWeight;
    }

    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }

    public String getAmount() {
        return amount;
    }
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCustomerId() {
        return customerId;
    }
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getGUID() {return guid;}
    public void setGUID(String guid) {this.guid = guid;}

    public String getFarmerId() {return farmerId;}
    public void setFarmerId(String farmerId) {this.farmerId = farmerId;}

    public String getBrokerage() {return brokerage;}
    public void setBrokerage(String brokerage) {this.brokerage = brokerage;}

    public String getPlace() {return place;}
    public void setPlace(String place) {this.place = place;}

    public String getMobileNo() {return mobileNo;}
    public void setMobileNo(String mobileNo) {this.mobileNo = mobileNo;}

    /**
     * Null or "0" gives "false"; any other stored value, such as "1" or "no", gives "true".
     */
    public String getIsFarmer() {
        if(isFarmer !=null && !isFarmer.equals("0"))
            return "true";
        else
            return "false";
    }
    public void setIsFarmer(String isFarmer) {this.isFarmer = isFarmer;}


    public String getBrokerForFarmer() {return brokerForFarmer;}
    public void setBrokerForFarmer(String brokerForFarmer) {this.brokerForFarmer = brokerForFarmer;}

    /**
     * Tests only for null, so any stored value, even "0" or "false", reads back as "true".
     */
    public String getIsConverted() {
        if(isConverted ==null)
            return "false";
        else
            return "true";
    }
    public void setIsConverted(String isConverted) {this.isConverted = isConverted;}
}
