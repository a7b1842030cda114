/*
 * Response listing user records with name, id and user_avatr, an is_anonymous flag, money_amount,
 * pay_type and created_at, all kept as strings.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class HelpPeopleBean extends BaseBean implements Serializable {
    public List<HelpPeopleData> data;

    public static class HelpPeopleData implements Serializable {
        public String user_name;
        /**
         * is_anonymous is a string, not a boolean, so checks on it compare text.
         */
        public String user_id;
        public String is_anonymous;
        public String money_amount;
        public String pay_type;
        public String created_at;
        public String user_avatr;
    }
}
