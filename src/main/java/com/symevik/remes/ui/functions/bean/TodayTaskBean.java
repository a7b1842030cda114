/*
 * Response wrapping one user's daily counters, with one string per action and the record's
 * created_at. The actions cover moving, share, garden_speak, flower, recall, commet, star and
 * memoir creation, invites, family applications and album uploads.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class TodayTaskBean extends BaseBean implements Serializable {
    public TodayTaskData data;

    public class TodayTaskData implements Serializable {
        public String id;
        public String user_id;
        /**
         * Every counter is a string, so it must be parsed before comparison or arithmetic; for
         * example, Integer.parseInt("3") gives 3 before checking it against a limit.
         */
        public String moving_count;
        public String share_count;
        public String garden_speak_count;
        public String flower_count;
        public String recall_count;
        public String commet_count;
        public String create_star_count;
        public String create_memoir_count;
        public String invite_register_count;
        public String family_apply_count;
        public String upload_album_count;

        public String created_at;
    }
}
