package com.symevik.remes.update.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

/**
 * Answer of /system/checkVersion: whether a newer version is out (is_top "1"), its version name,
 * change log, apk size and download url.
 */
public class UpdateBean extends BaseBean implements Serializable {

    public UpdateData data;

    public class UpdateData implements Serializable {
        /**
         * All values stay strings, is_top and size included; nothing here parses or checks them.
         */
        public String is_top;
        public String version;
        public String log;
        public String size;
        public String download_url;
    }
}
