/*
 * Response wrapping one user's task record. It holds a status string each for app score,
 * certification, memoir creation, star creation, album upload and the new-user guide.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class NewTaskBean extends BaseBean implements Serializable {
    public NewTaskData data;

    public class NewTaskData implements Serializable {
        public String id;
        public String user_id;
        public String app_score_status;
        public String certification_status;
        public String create_memoir_status;
        public String create_star_status;
        public String upload_album_status;
        public String guide_new_status;
    }
}
