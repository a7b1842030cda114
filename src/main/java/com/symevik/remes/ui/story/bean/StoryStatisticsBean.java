/*
 * Holds one StoryStatisticsData. It carries candle, comment, repeat and moving counts as strings,
 * each paired with a matching *_type field, the same way StoryData pairs candles with
 * candles_type.
 */
package com.symevik.remes.ui.story.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class StoryStatisticsBean extends BaseBean implements Serializable {

    public StoryStatisticsData data;//对应data数据

    /*-----------------------内部类开始-----------------*/
    public class StoryStatisticsData implements Serializable {
        public String candles;
        public String comments;
        public String repeats;
        public String movings_type;
        public String commets_type;
        public String repeats_type;
        public String movings;
        public String candles_type;
    }
}
