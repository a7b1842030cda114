/*
 * Carries a list of friend-application entries in data. Each entry holds the applicant's id, name,
 * mobile and avatar, the content text, and two status strings.
 */
package com.symevik.remes.ui.friend.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class FriendApplyListBean extends BaseBean implements Serializable {

    public List<FriendApplyData> data;

    public class FriendApplyData implements Serializable {
        public String id;
        public String user_id;
        public String user_name;
        public String user_mobile;
        public String user_avatr;
        public String content;
        /**
         * Status values are strings, so compare them with equals rather than ==.
         */
        public String apply_status;
        public String read_status;
    }
}
