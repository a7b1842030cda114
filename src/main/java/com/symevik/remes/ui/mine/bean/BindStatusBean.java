/*
 * Carries binding status: BaseBean's fields plus a data object holding a status and a name, as
 * strings, for each of wechat, qq and sae.
 */
package com.symevik.remes.ui.mine.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class BindStatusBean extends BaseBean implements Serializable {
    public BindStatusData data;

    public class BindStatusData implements Serializable{
        public String wechat_status;
        public String qq_status;
        public String sae_status;
        public String wechat_name;
        public String qq_name;
        public String sae_name;
    }
}
