/*
 * Abstract holder of start-up values for the deprecated start(Application, CreateParam). Four
 * getters must be supplied; the location and sver getters default to empty strings and getMap to
 * null.
 */
package com.welvotro.sdk;

import java.util.Map;

@Deprecated
public abstract class CreateParam {
    public abstract String getAppKey();
    public abstract String getUtdid();
    public abstract String getAId();
    public abstract String getChannal();
    public String getCityCode(){
        return "";
    }
    public String getProvince(){
        return "";
    }
    public String getCountry(){
        return "";
    }
    public String getSver(){
        return "";
    }
    public Map getMap(){
        return null;
    }
}
