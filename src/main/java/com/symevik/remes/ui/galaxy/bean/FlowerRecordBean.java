/*
 * Holds a list of FlowerRecordData rows in data. Each row pairs user fields with flower fields and
 * a created_at value. flower_num is a String, so arithmetic on it needs parsing first.
 */
package com.symevik.remes.ui.galaxy.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class FlowerRecordBean extends BaseBean implements Serializable {

    public List<FlowerRecordData> data;

    public class FlowerRecordData implements Serializable{

        public String user_id;
        public String user_name;
        public String user_avatr;
        public String flower_id;
        public String flower_num;
        public String flower_name;
        public String created_at;
    }
}
