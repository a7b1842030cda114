/*
 * Copies a Tip's name, point latitude and longitude into plain fields. The address joins district
 * and address with no separator. The no-argument constructor leaves every field at its default.
 */
package com.symevik.remes.ui.galaxy.bean;

import com.amap.api.services.help.Tip;

import java.io.Serializable;

public class TipBean implements Serializable{

    public String name;
    public String address;
    public double lat;
    public double lng;

    public TipBean(Tip tip){
        name = tip.getName();
        address = tip.getDistrict()+tip.getAddress();
        lat = tip.getPoint().getLatitude();
        lng = tip.getPoint().getLongitude();
    }

    public TipBean(){

    }
}
