/*
 * Holds one search response: the code and message inherited from BaseBean, plus a list of records
 * whose fields are all strings.
 */
package com.symevik.remes.ui.search.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class GalaxySearchBean extends BaseBean implements Serializable {
    public List<GalaxySearchData> data;

    public class GalaxySearchData implements Serializable {
        public String id;
        public String user_id;
        public String is_open;
        public String is_read;
        public String is_share;
        public String is_comment;
        public String salutation;
        public String name;
        public String gender;
        /**
         * GalaxySearchAdapter cuts the birth and death dates to the text before the first dash and
         * shows that as the year.
         */
        public String dateOfBirth;
        public String introduction;
        public String riefIntroduction;
        public String epitaph;
        public String occupation;
        public String placeOfBirth;
        public String dateOfDeath;
        public String placeOfDeath;
        public String recallingPlace;
        public String recallingType;
        public String recallingCoordinate;
        public String avatr;
        public String created_at;
        public String status;
        public String bgm_id;
        /**
         * The value "2" shows the apply button in GalaxySearchAdapter, and makes
         * SearchGalaxyFragment open the detail page only when is_open is "1".
         */
        public String is_family;
    }
}
