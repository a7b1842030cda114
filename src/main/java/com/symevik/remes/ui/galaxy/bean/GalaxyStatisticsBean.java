/*
 * Holds one set of counters in data, pairing each count (flowers, candles, recalls) with a *_type
 * String. The counts are Strings, so arithmetic needs parsing.
 */
package com.symevik.remes.ui.galaxy.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class GalaxyStatisticsBean extends BaseBean implements Serializable {

    public GalaxyStatisticsData data;

    public class GalaxyStatisticsData implements Serializable{

        public String flowers;
        public String flowers_type;
        public String candles;
        public String candles_type;
        public String recalls;
        public String recalls_type;
    }
}
