// Part of the stub server (stand-in for the app's backend): profile, security, real name, feedback,
// notices and version check.
package com.symevik.remes.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.symevik.remes.server.StubServer.Fail;
import static com.symevik.remes.server.StubServer.ok;

class MineApi {
    static final String[] PROFILE = {"name", "gender", "brithday", "area", "introduction", "is_open", "email"};

    static void register(StubServer s) {
        Store st = s.store;
        s.on("/api/user/modifyInfo", req -> {
            Map<String, Object> user = req.user();
            for (String key : PROFILE) {
                if (req.params.containsKey(key)) {
                    user.put(key, req.p(key));
                }
            }
            return ok();
        });
        s.on("/api/user/uploadAvatr", req -> {
            Map<String, Object> user = req.user();
            user.put("avatr", st.saveFile(req.fileNames.getOrDefault("file", "avatar.png"), req.files.get("file")));
            return ok(user.get("avatr"));
        });
        s.on("/api/user/center/uploadBg", req -> {
            Map<String, Object> user = req.user();
            user.put("center_bg", st.saveFile(req.fileNames.getOrDefault("file", "bg.png"), req.files.get("file")));
            return ok(user.get("center_bg"));
        });
        s.on("/api/user/center/resetBg", req -> {
            req.user().put("center_bg", "");
            return ok();
        });
        s.on("/api/user/center/getUserInfo", req -> {
            Map<String, Object> me = req.user();
            String id = req.p("user_id").isEmpty() ? (String) me.get("id") : req.p("user_id");
            Map<String, Object> user = AccountApi.publicUser(st.get("user", id));
            user.put("star_count", st.where("galaxy", g -> id.equals(g.get("user_id"))).size());
            return ok(user);
        });
        s.on("/api/sms/modifyMobile", req -> {
            String mobile = req.need("mobile", "请输入手机号");
            req.user();
            st.newSmsCode(mobile);
            return ok();
        });
        s.on("/api/user/modifyMobile", req -> {
            Map<String, Object> user = req.user();
            String mobile = req.need("mobile", "请输入手机号");
            AccountApi.checkCode(st, mobile, req.p("captcha"));
            Map<String, Object> other = st.find("user", "mobile", mobile);
            if (other != null && other != user) {
                throw new Fail("400", "该手机号已被使用");
            }
            user.put("mobile", mobile);
            user.put("account", mobile);
            return ok();
        });
        s.on("/api/user/modifyPwd", req -> {
            Map<String, Object> user = req.user();
            if (!req.p("oldPwd").equals(user.get("pwd"))) {
                throw new Fail("400", "原密码错误");
            }
            user.put("pwd", req.need("newPwd", "请输入新密码"));
            return ok();
        });
        // 实名认证：60秒内重复提交返回 -6
        s.on("/api/user/checkCertification", req -> {
            Map<String, Object> user = req.user();
            Object last = user.get("identity_time");
            if (last != null && System.currentTimeMillis() - (Long) last < 60000) {
                throw new Fail("-6", "提交过于频繁，请稍后再试");
            }
            user.put("identity_time", System.currentTimeMillis());
            String idNo = req.p("idNo");
            if (req.p("name").isEmpty() || !idNo.matches("\\d{17}[\\dXx]")) {
                throw new Fail("400", "姓名或身份证号不正确");
            }
            user.put("identity_name", req.p("name"));
            user.put("identity_idNo", idNo);
            user.put("identity_status", "1");
            return ok();
        });
        s.on("/api/user/feedback/commitContent", req -> {
            Map<String, Object> user = req.user();
            st.insert("feedback", "user_id", user.get("id"), "content", req.need("content", "请输入反馈内容"), "mobile", req.p("mobile"));
            return ok();
        });
        s.on("/api/user/third/getBindStatus", req -> {
            Map<String, Object> user = req.user();
            Map<String, Object> data = new LinkedHashMap<>();
            String[][] kinds = {{"2", "wechat"}, {"1", "qq"}, {"3", "sae"}};
            for (String[] kind : kinds) {
                Map<String, Object> bind = null;
                for (Map<String, Object> row : st.where("third", r -> user.get("id").equals(r.get("user_id")))) {
                    if (kind[0].equals(row.get("device_type"))) {
                        bind = row;
                    }
                }
                data.put(kind[1] + "_status", bind == null ? "0" : "1");
                data.put(kind[1] + "_name", bind == null ? "" : user.get("name"));
            }
            return ok(data);
        });
        // 通知开关：type 对应 notice_{type}_type
        s.on("/api/notice/getStatus", req -> {
            Map<String, Object> user = req.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (String type : new String[]{"all", "system", "star"}) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("type", type);
                row.put("is_open", user.get("notice_" + type + "_type"));
                list.add(row);
            }
            return ok(list);
        });
        s.on("/api/notice/control", req -> {
            req.user().put("notice_" + req.need("type", "type") + "_type", req.p("is_open"));
            return ok();
        });
        // 消息：type 1 系统通知，2 互动消息
        s.on("/api/notice/getList", req -> {
            Map<String, Object> user = req.user();
            List<Map<String, Object>> mine = st.where("notice", n -> user.get("id").equals(n.get("to_user_id")) && req.p("type").equals(n.get("type")));
            return ok(page(mine, req.i("offset", 0), req.i("limit", 20)));
        });
        s.on("/api/notice/read", req -> {
            Map<String, Object> user = req.user();
            for (Map<String, Object> n : st.where("notice", n -> user.get("id").equals(n.get("to_user_id")))) {
                if (req.p("type").isEmpty() || req.p("type").equals(n.get("type"))) {
                    n.put("is_read", "1");
                }
            }
            return ok();
        });
        s.on("/api/notice/delete", req -> {
            Map<String, Object> user = req.user();
            st.table("notice").removeIf(n -> user.get("id").equals(n.get("to_user_id"))
                    && ("2".equals(req.p("empty")) ? req.p("type").equals(n.get("type")) : req.p("notice_id").equals(n.get("id"))));
            return ok();
        });
        s.on("/api/system/checkVersion", req -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> latest = new LinkedHashMap<>((Map<String, Object>) st.seed.get("version"));
            int current = req.i("version", 0);
            int newest = Integer.parseInt((String) latest.get("version_code"));
            latest.put("is_top", newest > current ? latest.get("is_top") : "0");
            return ok(latest);
        });
    }

    /** Newest first, from offset, at most limit rows. */
    static List<Map<String, Object>> page(List<Map<String, Object>> rows, int offset, int limit) {
        List<Map<String, Object>> out = new ArrayList<>(rows);
        java.util.Collections.reverse(out);
        return new ArrayList<>(out.subList(Math.min(offset, out.size()), Math.min(offset + limit, out.size())));
    }
}
