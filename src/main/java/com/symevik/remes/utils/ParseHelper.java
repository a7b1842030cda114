/*
 * Parses the bundled city.json asset with Gson and fills three caller-supplied lists in parallel:
 * provinces, the city list of each province, and the district lists of each city. Index i of
 * cities and districts belongs to province i, and index j inside belongs to city j of that
 * province. childrenOf fills in missing levels, so every province has at least one city and every
 * city at least one district, as a three-column picker needs.
 */
package com.symevik.remes.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.symevik.remes.bean.CityEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取 assets/city.json 中的省、市、区三级数据，供城市选择器使用
 */
public class ParseHelper {

    private static final String CITY_ASSET = "city.json";

    /**
     * 省份放入 provinces，各省的城市放入 cities，各市的区县放入 districts（下标一一对应）。
     * 没有下级的条目以自身名称补一个下级，保证每一级都可选。
     */
    public static void initThreeLevelCityList(Context context, List<CityEntity> provinces,
                                              List<List<CityEntity>> cities,
                                              List<List<List<CityEntity>>> districts) {
        String json = AssetUtils.loadStringAsset(context, CITY_ASSET);
        List<CityEntity> data = null;
        // A parse exception is printed and treated like a null result, leaving the three lists
        // unchanged.
        try {
            data = new Gson().fromJson(json, new TypeToken<List<CityEntity>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null) {
            return;
        }
        for (CityEntity province : data) {
            provinces.add(province);
            List<CityEntity> cityList = childrenOf(province);
            cities.add(cityList);
            List<List<CityEntity>> districtLists = new ArrayList<>();
            for (CityEntity city : cityList) {
                districtLists.add(childrenOf(city));
            }
            districts.add(districtLists);
        }
    }

    /**
     * Returns the parent's children; when there are none, it creates a single child copying the
     * parent's name and code and stores it back on the parent. Example: a province "X" with no
     * cities gets city "X", which in turn gets district "X". Because the parent entity is
     * modified, the entries added to provinces carry these filled-in lists too.
     */
    private static List<CityEntity> childrenOf(CityEntity parent) {
        List<CityEntity> children = parent.getList();
        if (children == null || children.isEmpty()) {
            CityEntity self = new CityEntity();
            self.setName(parent.getName());
            self.setCode(parent.getCode());
            children = new ArrayList<>();
            children.add(self);
            parent.setList(children);
        }
        return children;
    }
}
