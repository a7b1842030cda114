/*
 * Response listing person profiles. Each profile holds names, dates and places, texts and settings
 * as strings, plus two local boolean flags.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class GalaxyFootBean extends BaseBean implements Serializable {
    public List<GalaxyFootData> data;

    /**
     * Non-static inner class. is_read, is_share and is_comment are strings, so any test on them
     * has to compare text rather than booleans.
     */
    public class GalaxyFootData implements Serializable {
        public String id;
        public String user_id;
        public String status;
        public String name;
        public String is_read;
        public String is_share;
        public String is_comment;
        public String avatr;
        public String gender;
        public String dateOfBirth;
        public String dateOfDeath;
        public String placeOfBirth;
        public String placeOfDeath;
        public String occupation;
        public String introduction;
        public String recallingType;
        public String recallingPlace;
        public String recallingCoordinate;
        public String star_id;
        public String riefIntroduction;
        public String epitaph;
        public String created_at;
        public String salutation;
        public String bgm_id;

        /**
         * Both flags start false. They mirror the isSelected and isCanOption pair that
         * StoryFootAdapter reads on StoryFootData to show and check its selection icon.
         */
        public boolean isSelected = false;
        public boolean isCanOption = false;
    }
}
