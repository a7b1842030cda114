package com.symevik.remes.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of the province / city / district data: its name, its code and the entries below it
 * (cities of a province, districts of a city). Shown by the city pickers through getName().
 */
public class CityEntity implements Serializable {

    private String name;
    private String code;
    /**
     * Stays null until set or filled by deserialization.
     */
    private List<CityEntity> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<CityEntity> getList() {
        return list;
    }

    public void setList(List<CityEntity> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return name;
    }
}
