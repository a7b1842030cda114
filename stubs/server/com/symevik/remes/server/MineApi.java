// Part of the stub server (stand-in for the app's backend): profile, security, real name, feedback,
// linked accounts, notices (messages and their switches) and version check.
//
// Table "notice": to_user_id, type ("1" 系统通知, "2" 动态), from_user_id/_name/_avatr, scene, star_id,
// star_name, star_avatr, garden_id, article_id, comment_id, star_point, content, is_read, created_at.
// Notices of type "2" are made when another user comments on, lights a candle for or gives flowers to
// a user's memorial or garden (hooks after those paths, below); type "1" when a real-name review ends.
// The user row keeps the six switches of /notice/control as notice_open_<type> ("1" on, "2" off) and
// notice_all_type "1" while there are unread notices.
package com.symevik.remes.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.symevik.remes.server.GalaxyApi.s;
import static com.symevik.remes.server.StubServer.Fail;
import static com.symevik.remes.server.StubServer.ok;

class MineApi {
    static final String[] PROFILE = {"name", "gender", "brithday", "area", "introduction", "is_open", "email"};
    // 通知开关类型：1 系统 2 故事 3 收藏 4 蜡烛 5 鲜花 6 评论
    static final String SYSTEM = "1", CANDLE = "4", FLOWER = "5", COMMENT = "6";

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
        // 个人主页：relation_type "1" 表示已是亲友
        s.on("/api/user/center/getUserInfo", req -> {
            Map<String, Object> me = req.user();
            String id = req.p("user_id").isEmpty() ? (String) me.get("id") : req.p("user_id");
            Map<String, Object> user = AccountApi.publicUser(st.get("user", id));
            user.put("star_count", st.where("galaxy", g -> id.equals(g.get("user_id"))).size());
            user.put("relation_type", FriendApi.isFriend(st, s(me.get("id")), id) ? "1" : "0");
            return ok(user);
        });
        s.on("/api/sms/modifyMobile", req -> {
            String mobile = req.need("mobile", "请输入手机号");
            req.user();
            if (st.find("user", "mobile", mobile) != null) {
                throw new Fail("400", "该手机号已被使用");
            }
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
        // 实名认证：提交即审核，号码校验不过为 "3"（未通过）；未通过后 60 秒内再提交返回 -6
        s.on("/api/user/checkCertification", req -> {
            Map<String, Object> user = req.user();
            Object last = user.get("identity_time");
            if ("3".equals(user.get("identity_status")) && last != null && System.currentTimeMillis() - (Long) last < 60000) {
                throw new Fail("-6", "提交过于频繁，请稍后再试");
            }
            String name = req.need("name", "请输入您的真实姓名");
            String idNo = req.need("idNo", "请输入您的真实身份证号码").toUpperCase();
            boolean passed = validIdNo(idNo);
            user.put("identity_time", System.currentTimeMillis());
            user.put("identity_name", name);
            user.put("identity_idNo", idNo);
            user.put("identity_status", passed ? "1" : "3");
            notice(st, null, s(user.get("id")), SYSTEM, "identity", "content",
                    passed ? "您的实名认证已通过" : "您的实名认证未通过，请核对姓名与身份证号后重新提交");
            return ok();
        });
        s.on("/api/user/feedback/commitContent", req -> {
            Map<String, Object> user = req.user();
            st.insert("feedback", "user_id", user.get("id"), "content", req.need("content", "请输入反馈内容"), "mobile", req.p("mobile"));
            return ok();
        });
        // 第三方账号绑定情况（device_type 1 QQ、2 微信、3 微博，见 /user/third/bindMobile）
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
                String openid = bind == null ? "" : s(bind.get("openid"));
                data.put(kind[1] + "_status", bind == null ? "0" : "1");
                data.put(kind[1] + "_name", bind == null ? "" : "用户" + openid.substring(Math.max(0, openid.length() - 4)));
            }
            return ok(data);
        });
        s.on("/api/notice/getStatus", req -> {
            Map<String, Object> user = req.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (int type = 1; type <= 6; type++) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("type", String.valueOf(type));
                row.put("is_open", isOpen(user, String.valueOf(type)) ? "1" : "2");
                list.add(row);
            }
            return ok(list);
        });
        s.on("/api/notice/control", req -> {
            Map<String, Object> user = req.user();
            int type = req.i("type", 0);
            if (type < 1 || type > 6) {
                throw new Fail("400", "通知类型错误");
            }
            user.put("notice_open_" + type, "2".equals(req.p("is_open")) ? "2" : "1");
            return ok();
        });
        s.on("/api/notice/getList", req -> {
            Map<String, Object> user = req.user();
            List<Map<String, Object>> mine = st.where("notice", n -> user.get("id").equals(n.get("to_user_id")) && req.p("type").equals(n.get("type")));
            return ok(page(mine, req.i("offset", 1), req.i("limit", 20)));
        });
        s.on("/api/notice/read", req -> {
            Map<String, Object> user = req.user();
            for (Map<String, Object> n : st.where("notice", n -> user.get("id").equals(n.get("to_user_id")))) {
                if ((req.p("type").isEmpty() || req.p("type").equals(n.get("type")))
                        && (req.p("notice_id").isEmpty() || req.p("notice_id").equals(n.get("id")))) {
                    n.put("is_read", "1");
                }
            }
            boolean unread = !st.where("notice", n -> user.get("id").equals(n.get("to_user_id")) && "0".equals(n.get("is_read"))).isEmpty();
            user.put("notice_all_type", unread ? "1" : "0");
            return ok();
        });
        // empty "1" 删除 notice_id 一条，"2" 清空该类型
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

        // ---------- notices made by other users' actions on one's memorial or garden ----------
        s.after("/api/galaxy/createCommet", (req, answer) -> {
            Map<String, Object> star = st.get("galaxy", req.p("star_id"));
            starNotice(st, req, star, COMMENT, "comment_star", "评论了纪念馆「" + s(star.get("name")) + "」：" + req.p("content"));
        });
        s.after("/api/galaxy/createPraise", (req, answer) -> {
            Map<String, Object> star = st.get("galaxy", req.p("star_id"));
            if (GalaxyApi.has(st, "candle", "galaxy", s(req.user().get("id")), s(star.get("id")))) {
                starNotice(st, req, star, CANDLE, "praise_star", "为纪念馆「" + s(star.get("name")) + "」点亮了蜡烛");
            }
        });
        s.after("/api/galaxy/giveFlower", (req, answer) -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) ((Map<String, Object>) answer).get("data");
            Map<String, Object> star = st.get("galaxy", req.p("star_id"));
            if ("1".equals(data.get("type"))) {
                starNotice(st, req, star, FLOWER, "give_flower", "为纪念馆「" + s(star.get("name")) + "」献上了"
                        + Math.max(1, req.i("flower_num", 1)) + "束花");
            }
        });
        s.after("/api/garden/createCommet", (req, answer) -> {
            Map<String, Object> garden = st.get("garden", req.p("garden_id"));
            gardenNotice(st, req, garden, COMMENT, "comment_garden", "评论了你的花园：" + req.p("content"));
        });
        s.after("/api/garden/createPraise", (req, answer) -> {
            Map<String, Object> garden = st.get("garden", req.p("garden_id"));
            if (GalaxyApi.has(st, "candle", "garden", s(req.user().get("id")), s(garden.get("id")))) {
                gardenNotice(st, req, garden, CANDLE, "praise_garden", "为你的花园点亮了蜡烛");
            }
        });
    }

    private static void starNotice(Store st, StubServer.Req req, Map<String, Object> star, String kind, String scene, String content) {
        notice(st, req.user(), s(star.get("user_id")), kind, scene, "star_id", s(star.get("id")),
                "star_name", s(star.get("name")), "star_avatr", s(star.get("avatr")), "content", content);
    }

    private static void gardenNotice(Store st, StubServer.Req req, Map<String, Object> garden, String kind, String scene, String content) {
        notice(st, req.user(), s(garden.get("user_id")), kind, scene, "garden_id", s(garden.get("id")),
                "star_id", s(garden.get("star_id")), "content", content);
    }

    /**
     * Adds a notice for toUserId about what user "from" did (type "2"), or a system notice when from is
     * null (type "1"); nothing when users act on their own things or the receiver switched this kind off.
     * Other areas may call it too.
     */
    static void notice(Store st, Map<String, Object> from, String toUserId, String kind, String scene, String... fields) {
        Map<String, Object> to = st.find("user", "id", toUserId);
        if (to == null || (from != null && toUserId.equals(s(from.get("id")))) || !isOpen(to, kind)) {
            return;
        }
        Map<String, Object> row = st.insert("notice", "to_user_id", toUserId, "type", from == null ? "1" : "2",
                "from_user_id", from == null ? "" : s(from.get("id")), "from_user_name", from == null ? "" : s(from.get("name")),
                "from_user_avatr", from == null ? "" : s(from.get("avatr")), "scene", scene, "star_id", "",
                "star_name", from == null ? "系统通知" : "", "star_avatr", "", "garden_id", "", "article_id", "",
                "comment_id", "", "star_point", "", "content", "", "is_read", "0", "created_at", Store.now());
        for (int i = 0; i + 1 < fields.length; i += 2) {
            row.put(fields[i], fields[i + 1]);
        }
        to.put("notice_all_type", "1");
    }

    private static boolean isOpen(Map<String, Object> user, String type) {
        return !"2".equals(user.get("notice_open_" + type));
    }

    /** 18 位身份证号：前 17 位数字，末位为 ISO 7064 MOD 11-2 校验码。 */
    private static boolean validIdNo(String idNo) {
        if (!idNo.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNo.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == idNo.charAt(17);
    }

    /** Newest first, page number from 1, at most limit rows. */
    static List<Map<String, Object>> page(List<Map<String, Object>> rows, int page, int limit) {
        List<Map<String, Object>> out = new ArrayList<>(rows);
        java.util.Collections.reverse(out);
        int from = Math.max(0, page - 1) * limit;
        return new ArrayList<>(out.subList(Math.min(from, out.size()), Math.min(from + limit, out.size())));
    }
}
