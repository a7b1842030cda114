// Part of the stub server (stand-in for the app's backend): groups (群组) — members and roles, hot
// groups, join / quit / pull in, the message board, backgrounds, remembered persons, face-to-face.
package com.symevik.remes.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.symevik.remes.server.FriendApi.id;
import static com.symevik.remes.server.FriendApi.ids;
import static com.symevik.remes.server.FriendApi.map;
import static com.symevik.remes.server.FriendApi.name;
import static com.symevik.remes.server.FriendApi.page;
import static com.symevik.remes.server.FriendApi.s;
import static com.symevik.remes.server.StubServer.Fail;
import static com.symevik.remes.server.StubServer.ok;

/**
 * Tables: "group" {user_id (owner), name, notice, remembrance}; "group_user" {group_id, user_id,
 * role "owner"|"member"}; "group_commet" {group_id, user_id, content, pid ("0" = top), created_at,
 * commet_at (latest reply)}; "group_commet_praise" {commet_id, user_id}; "group_star" {group_id,
 * star_id, user_id}; "group_user_bg" {group_id, user_id, bg_id}; "face" {number, user_id, group_id}.
 * Roles as the app reads them: getGroupDetail.identity "3" owner / "1" member; getGroupUser.identity
 * "1" owner / "2" member.
 */
public class GroupApi {

    static void register(StubServer s) {
        Store st = s.store;
        FriendApi.servePngs(st, st.seedList("group_bgs"), "little_img");

        // 我的群组（word 按群名或成员名搜索）
        s.on("/api/contact/getGroupList", req -> {
            String me = id(req.user());
            String word = req.p("word").trim();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> g : myGroups(st, me)) {
                List<Map<String, Object>> users = users(st, id(g));
                boolean hit = word.isEmpty() || s(g.get("name")).contains(word);
                for (Map<String, Object> u : users) {
                    hit |= s(u.get("name")).contains(word);
                }
                if (hit) {
                    Map<String, Object> owner = st.find("user", "id", g.get("user_id"));
                    out.add(map("id", id(g), "group_name", s(g.get("name")), "user_id", s(g.get("user_id")),
                            "user_name", name(owner), "users", users));
                }
            }
            return ok(page(out, req, 1000));
        });
        // 热门群组：人数多的在前
        s.on("/api/contact/hotGroup", req -> {
            String me = id(req.user());
            List<Map<String, Object>> groups = new ArrayList<>(st.table("group"));
            Collections.reverse(groups);
            groups.sort(Comparator.comparingInt(g -> -users(st, id(g)).size()));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> g : groups.subList(0, Math.min(10, groups.size()))) {
                Map<String, Object> owner = st.find("user", "id", g.get("user_id"));
                out.add(map("id", id(g), "group_name", s(g.get("name")), "group_notice", s(g.get("notice")),
                        "user_id", s(g.get("user_id")), "user_name", name(owner),
                        "is_member", member(st, id(g), me) != null, "users", users(st, id(g))));
            }
            return ok(out);
        });
        // 加入群组（热门群组、扫群二维码）
        s.on("/api/contact/addGroup", req -> {
            String me = id(req.user());
            Map<String, Object> g = group(st, req);
            if (member(st, id(g), me) == null) {
                st.insert("group_user", "group_id", id(g), "user_id", me, "role", "member");
            }
            return ok();
        });
        // 用选中的亲友建群，建群人为群主
        s.on("/api/contact/createNewGroup", req -> {
            String me = id(req.user());
            List<String> userIds = ids(req.p("user_ids"));
            userIds.remove(me);
            if (userIds.isEmpty()) {
                throw new Fail("400", "请先选择亲友，再创建群组");
            }
            Map<String, Object> g = st.insert("group", "user_id", me, "name", "", "notice", "", "remembrance", "",
                    "created_at", Store.now());
            st.insert("group_user", "group_id", id(g), "user_id", me, "role", "owner");
            for (String uid : userIds) {
                if (st.find("user", "id", uid) != null && member(st, id(g), uid) == null) {
                    st.insert("group_user", "group_id", id(g), "user_id", uid, "role", "member");
                }
            }
            return ok(map("group_id", id(g)));
        });
        s.on("/api/contact/getGroupDetail", req -> {
            String me = id(req.user());
            Map<String, Object> g = group(st, req);
            Map<String, Object> m = needMember(st, id(g), me);
            return ok(map("id", id(g), "name", s(g.get("name")), "notice", s(g.get("notice")),
                    "remembrance", s(g.get("remembrance")), "qr_code", FriendApi.SHARE_HOST + "/#/twoCode?gid=" + id(g),
                    "identity", "owner".equals(m.get("role")) ? "3" : "1"));
        });
        // 群成员：群主总在列表中，其余按 word 过滤
        s.on("/api/contact/getGroupUser", req -> {
            String me = id(req.user());
            Map<String, Object> g = group(st, req);
            needMember(st, id(g), me);
            String word = req.p("word").trim();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : st.where("group_user", r -> id(g).equals(s(r.get("group_id"))))) {
                Map<String, Object> u = st.find("user", "id", m.get("user_id"));
                boolean owner = "owner".equals(m.get("role"));
                if (u == null || !(owner || word.isEmpty() || name(u).contains(word))) {
                    continue;
                }
                Map<String, Object> row = map("id", id(u), "name", name(u), "avatr", s(u.get("avatr")),
                        "mobile", s(u.get("mobile")), "identity", owner ? "1" : "2",
                        "relation_type", FriendApi.relationType(st, me, id(u)));
                if (owner) {
                    out.add(0, row);
                } else {
                    out.add(row);
                }
            }
            return ok(page(out, req, 1000));
        });
        // 群主移除成员
        s.on("/api/contact/deleteGroupUser", req -> {
            String me = id(req.user());
            Map<String, Object> g = group(st, req);
            needOwner(st, id(g), me);
            String uid = req.need("group_user_id", "请选择成员");
            Map<String, Object> m = member(st, id(g), uid);
            if (m == null) {
                throw new Fail("400", "该用户不在群组中");
            }
            if ("owner".equals(m.get("role"))) {
                throw new Fail("400", "不能删除群主");
            }
            st.table("group_user").remove(m);
            return ok();
        });
        // 邀请亲友进群
        s.on("/api/contact/pullInGroup", req -> {
            String me = id(req.user());
            Map<String, Object> g = group(st, req);
            needMember(st, id(g), me);
            List<String> userIds = ids(req.p("user_ids"));
            if (userIds.isEmpty()) {
                throw new Fail("400", "请选择邀请的亲友");
            }
            for (String uid : userIds) {
                if (st.find("user", "id", uid) != null && member(st, id(g), uid) == null) {
                    st.insert("group_user", "group_id", id(g), "user_id", uid, "role", "member");
                }
            }
            return ok();
        });
        // 成员退出；群主退出即删除群组
        s.on("/api/contact/quitGroup", req -> {
            String me = id(req.user());
            Map<String, Object> g = group(st, req);
            Map<String, Object> m = needMember(st, id(g), me);
            if ("owner".equals(m.get("role"))) {
                String gid = id(g);
                st.table("group").remove(g);
                for (String t : new String[]{"group_user", "group_commet", "group_star", "group_user_bg"}) {
                    st.table(t).removeIf(r -> gid.equals(s(r.get("group_id"))));
                }
            } else {
                st.table("group_user").remove(m);
            }
            return ok();
        });
        // 群主修改群名 / 公告 / 悼念词（只改传来的项）
        s.on("/api/contact/editGroup", req -> {
            String me = id(req.user());
            Map<String, Object> g = group(st, req);
            needOwner(st, id(g), me);
            for (String k : new String[]{"name", "notice", "remembrance"}) {
                if (req.params.containsKey(k)) {
                    g.put(k, req.p(k).trim());
                }
            }
            return ok();
        });

        // ---- 留言板 ----
        s.on("/api/contact/createGroupCommet", req -> {
            String me = id(req.user());
            Map<String, Object> g = group(st, req);
            needMember(st, id(g), me);
            String content = req.need("content", "请输入留言内容");
            String pid = req.p("commet_pid");
            if (!pid.isEmpty()) {
                Map<String, Object> parent = st.get("group_commet", pid);
                if (!id(g).equals(s(parent.get("group_id")))) {
                    throw new Fail("404", "留言不存在");
                }
                parent.put("commet_at", Store.now());
            }
            String now = Store.now();
            st.insert("group_commet", "group_id", id(g), "user_id", me, "content", content,
                    "pid", pid.isEmpty() ? "0" : pid, "created_at", now, "commet_at", now);
            return ok();
        });
        // order 1 发布时间，2 评论时间，3 热度
        s.on("/api/contact/getGroupCommet", req -> {
            String me = id(req.user());
            Map<String, Object> g = group(st, req);
            needMember(st, id(g), me);
            List<Map<String, Object>> rows = st.where("group_commet",
                    r -> id(g).equals(s(r.get("group_id"))) && "0".equals(r.get("pid")));
            Collections.reverse(rows);
            String order = req.p("order");
            if (order.equals("2")) {
                rows.sort((a, b) -> s(b.get("commet_at")).compareTo(s(a.get("commet_at"))));
            } else if (order.equals("3")) {
                rows.sort(Comparator.comparingInt(r -> -praises(st, id(r)).size()));
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : page(rows, req, 20)) {
                List<Map<String, Object>> replies = replies(st, id(r));
                Map<String, Object> c = comment(st, r, me);
                c.put("commet_reply_count", String.valueOf(replies.size()));
                List<Map<String, Object>> shown = new ArrayList<>();
                for (Map<String, Object> reply : replies.subList(Math.max(0, replies.size() - 3), replies.size())) {
                    shown.add(comment(st, reply, me));
                }
                c.put("commet_reply", shown);
                out.add(c);
            }
            return ok(out);
        });
        s.on("/api/contact/getGroupCommetReply", req -> {
            String me = id(req.user());
            Map<String, Object> g = group(st, req);
            needMember(st, id(g), me);
            Map<String, Object> top = st.get("group_commet", req.need("commet_id", "留言不存在"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : page(replies(st, id(top)), req, 1000)) {
                out.add(comment(st, r, me));
            }
            return ok(out);
        });
        // 点赞 / 取消点赞
        s.on("/api/contact/createGroupCommetPraise", req -> {
            String me = id(req.user());
            Map<String, Object> g = group(st, req);
            needMember(st, id(g), me);
            Map<String, Object> c = st.get("group_commet", req.need("commet_id", "留言不存在"));
            List<Map<String, Object>> mine = st.where("group_commet_praise",
                    r -> id(c).equals(s(r.get("commet_id"))) && me.equals(s(r.get("user_id"))));
            if (mine.isEmpty()) {
                st.insert("group_commet_praise", "commet_id", id(c), "user_id", me);
            } else {
                st.table("group_commet_praise").removeAll(mine);
            }
            return ok();
        });
        // 作者、被回复留言的作者或群主可删除；删除留言连同其回复
        s.on("/api/contact/deleteGroupCommet", req -> {
            String me = id(req.user());
            Map<String, Object> g = group(st, req);
            Map<String, Object> m = needMember(st, id(g), me);
            Map<String, Object> c = st.get("group_commet", req.need("commet_id", "留言不存在"));
            Map<String, Object> parent = st.find("group_commet", "id", c.get("pid"));
            boolean allowed = me.equals(s(c.get("user_id"))) || "owner".equals(m.get("role"))
                    || (parent != null && me.equals(s(parent.get("user_id"))));
            if (!allowed) {
                throw new Fail("403", "只能删除自己的留言");
            }
            String cid = id(c);
            st.table("group_commet").removeIf(r -> cid.equals(id(r)) || cid.equals(s(r.get("pid"))));
            st.table("group_commet_praise").removeIf(r -> st.find("group_commet", "id", r.get("commet_id")) == null);
            return ok();
        });

        // ---- 群背景（目录在 seed: group_bgs）----
        s.on("/api/contact/group/bg/getList", req -> {
            req.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> bg : st.seedList("group_bgs")) {
                out.add(bgRow(s, bg));
            }
            return ok(out);
        });
        s.on("/api/contact/group/bg/getBg", req -> {
            String me = id(req.user());
            Map<String, Object> g = group(st, req);
            needMember(st, id(g), me);
            List<Map<String, Object>> bgs = st.seedList("group_bgs");
            if (bgs.isEmpty()) {
                throw new Fail("404", "暂无群背景");
            }
            Map<String, Object> chosen = bgs.get(0);
            Map<String, Object> sel = userBg(st, id(g), me);
            if (sel != null) {
                for (Map<String, Object> bg : bgs) {
                    if (s(bg.get("id")).equals(s(sel.get("bg_id")))) {
                        chosen = bg;
                    }
                }
            }
            return ok(bgRow(s, chosen));
        });
        s.on("/api/contact/group/bg/selectBg", req -> {
            String me = id(req.user());
            Map<String, Object> g = group(st, req);
            needMember(st, id(g), me);
            String bgId = req.need("bg_id", "请选择群背景");
            if (st.seedList("group_bgs").stream().noneMatch(bg -> bgId.equals(s(bg.get("id"))))) {
                throw new Fail("404", "群背景不存在");
            }
            Map<String, Object> sel = userBg(st, id(g), me);
            if (sel == null) {
                st.insert("group_user_bg", "group_id", id(g), "user_id", me, "bg_id", bgId);
            } else {
                sel.put("bg_id", bgId);
            }
            return ok();
        });

        // ---- 群故人 ----
        s.on("/api/contact/group/star/getList", req -> {
            String me = id(req.user());
            Map<String, Object> g = group(st, req);
            needMember(st, id(g), me);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> gs : st.where("group_star", r -> id(g).equals(s(r.get("group_id"))))) {
                Map<String, Object> star = st.find("galaxy", "id", gs.get("star_id"));
                if (star != null) {
                    out.add(galaxyData(st, star, me));
                }
            }
            return ok(page(out, req, 1000));
        });
        // 可加入群的故人：我建的和我追忆的纪念馆，去掉已在群里的
        s.on("/api/contact/group/star/getMyStar", req -> {
            String me = id(req.user());
            Map<String, Object> g = group(st, req);
            needMember(st, id(g), me);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> star : myStars(st, me)) {
                if (groupStar(st, id(g), id(star)) == null) {
                    out.add(galaxyData(st, star, me));
                }
            }
            return ok(page(out, req, 1000));
        });
        s.on("/api/contact/group/star/create", req -> {
            String me = id(req.user());
            Map<String, Object> g = group(st, req);
            needOwner(st, id(g), me);
            List<String> starIds = ids(req.p("star_id"));
            if (starIds.isEmpty()) {
                throw new Fail("400", "请选择故人");
            }
            for (String sid : starIds) {
                st.get("galaxy", sid);
            }
            for (String sid : starIds) {
                if (groupStar(st, id(g), sid) == null) {
                    st.insert("group_star", "group_id", id(g), "star_id", sid, "user_id", me);
                }
            }
            return ok();
        });
        s.on("/api/contact/group/star/delete", req -> {
            String me = id(req.user());
            Map<String, Object> g = group(st, req);
            needOwner(st, id(g), me);
            Map<String, Object> gs = groupStar(st, id(g), req.need("star_id", "请选择故人"));
            if (gs == null) {
                throw new Fail("404", "该故人不在群组中");
            }
            st.table("group_star").remove(gs);
            return ok();
        });

        // ---- 面对面建群：同一个数字的人进同一个房间，任何一人可建群 ----
        s.on("/api/contact/group/face/joinFace", req -> {
            String me = id(req.user());
            String number = req.p("number").isEmpty() ? req.need("code", "请输入数字") : req.p("number");
            Map<String, Object> face = null;
            for (Map<String, Object> f : st.where("face", r -> number.equals(r.get("number")) && s(r.get("group_id")).isEmpty())) {
                face = f;
            }
            if (face == null) {
                face = st.insert("face", "number", number, "group_id", "", "users", new ArrayList<String>());
            }
            @SuppressWarnings("unchecked")
            List<String> users = (List<String>) face.get("users");
            if (!users.contains(me)) {
                users.add(me);
            }
            return ok(map("face_id", id(face)));
        });
        s.on("/api/contact/group/face/getUsers", req -> {
            req.user();
            Map<String, Object> face = st.get("face", req.need("face_id", "房间不存在"));
            List<Map<String, Object>> out = new ArrayList<>();
            @SuppressWarnings("unchecked")
            List<String> users = (List<String>) face.get("users");
            for (String uid : users) {
                Map<String, Object> u = st.find("user", "id", uid);
                out.add(map("user_id", uid, "user_name", name(u), "user_avatr", u == null ? "" : s(u.get("avatr"))));
            }
            return ok(out);
        });
        s.on("/api/contact/group/face/joinGroup", req -> {
            String me = id(req.user());
            Map<String, Object> face = st.get("face", req.need("face_id", "房间不存在"));
            @SuppressWarnings("unchecked")
            List<String> users = (List<String>) face.get("users");
            if (!users.contains(me)) {
                throw new Fail("403", "你不在该房间中");
            }
            if (s(face.get("group_id")).isEmpty()) {
                Map<String, Object> g = st.insert("group", "user_id", me, "name", "", "notice", "", "remembrance", "",
                        "created_at", Store.now());
                st.insert("group_user", "group_id", id(g), "user_id", me, "role", "owner");
                face.put("group_id", id(g));
            }
            String gid = s(face.get("group_id"));
            for (String uid : users) {
                if (member(st, gid, uid) == null) {
                    st.insert("group_user", "group_id", gid, "user_id", uid, "role", "member");
                }
            }
            return ok(map("group_id", gid));
        });
    }

    // ---- helpers ----

    static Map<String, Object> group(Store st, StubServer.Req req) {
        String gid = req.need("group_id", "群组不存在");
        Map<String, Object> g = st.find("group", "id", gid);
        if (g == null) {
            throw new Fail("404", "群组不存在");
        }
        return g;
    }

    /** The membership row of a user in a group, or null. */
    public static Map<String, Object> member(Store st, String groupId, String userId) {
        for (Map<String, Object> m : st.table("group_user")) {
            if (groupId.equals(s(m.get("group_id"))) && userId.equals(s(m.get("user_id")))) {
                return m;
            }
        }
        return null;
    }

    static Map<String, Object> needMember(Store st, String groupId, String userId) {
        Map<String, Object> m = member(st, groupId, userId);
        if (m == null) {
            throw new Fail("403", "你已不在该群组中");
        }
        return m;
    }

    static void needOwner(Store st, String groupId, String userId) {
        if (!"owner".equals(needMember(st, groupId, userId).get("role"))) {
            throw new Fail("403", "只有群主可以操作");
        }
    }

    static List<Map<String, Object>> myGroups(Store st, String me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : st.where("group_user", r -> me.equals(s(r.get("user_id"))))) {
            Map<String, Object> g = st.find("group", "id", m.get("group_id"));
            if (g != null) {
                out.add(0, g);
            }
        }
        return out;
    }

    /** Members as GroupBean.UserData {id, name, avatr}, owner first. */
    static List<Map<String, Object>> users(Store st, String groupId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : st.where("group_user", r -> groupId.equals(s(r.get("group_id"))))) {
            Map<String, Object> u = st.find("user", "id", m.get("user_id"));
            if (u != null) {
                Map<String, Object> row = map("id", id(u), "name", name(u), "avatr", s(u.get("avatr")));
                if ("owner".equals(m.get("role"))) {
                    out.add(0, row);
                } else {
                    out.add(row);
                }
            }
        }
        return out;
    }

    static List<Map<String, Object>> replies(Store st, String commetId) {
        return st.where("group_commet", r -> commetId.equals(s(r.get("pid"))));
    }

    static List<Map<String, Object>> praises(Store st, String commetId) {
        return st.where("group_commet_praise", r -> commetId.equals(s(r.get("commet_id"))));
    }

    /** A message or reply as GalaxyDetailBean.CommentData / ReplyData. */
    static Map<String, Object> comment(Store st, Map<String, Object> r, String me) {
        Map<String, Object> u = st.find("user", "id", r.get("user_id"));
        List<Map<String, Object>> ps = praises(st, id(r));
        boolean mine = ps.stream().anyMatch(p -> me.equals(s(p.get("user_id"))));
        String avatr = u == null ? "" : s(u.get("avatr"));
        return map("id", id(r), "user_id", s(r.get("user_id")), "user_name", name(u), "user_avatr", avatr,
                "user_avatar", avatr, "content", s(r.get("content")), "created_at", s(r.get("created_at")),
                "commet_at", s(r.get("commet_at")), "parent_id", s(r.get("pid")),
                "praise_count", String.valueOf(ps.size()), "praise_num", String.valueOf(ps.size()),
                "is_praise", mine ? "1" : "2");
    }

    static Map<String, Object> userBg(Store st, String groupId, String me) {
        for (Map<String, Object> r : st.table("group_user_bg")) {
            if (groupId.equals(s(r.get("group_id"))) && me.equals(s(r.get("user_id")))) {
                return r;
            }
        }
        return null;
    }

    static Map<String, Object> bgRow(StubServer s, Map<String, Object> bg) {
        return map("id", s(bg.get("id")), "title", s(bg.get("title")), "name", s(bg.get("title")),
                "little_img", FriendApi.fileUrl(s, s(bg.get("little_img"))), "img_url", FriendApi.fileUrl(s, s(bg.get("little_img"))),
                "big_img", FriendApi.fileUrl(s, s(bg.get("big_img"))), "order", s(bg.get("order")), "status", "1",
                "created_at", "");
    }

    static Map<String, Object> groupStar(Store st, String groupId, String starId) {
        for (Map<String, Object> r : st.table("group_star")) {
            if (groupId.equals(s(r.get("group_id"))) && starId.equals(s(r.get("star_id")))) {
                return r;
            }
        }
        return null;
    }


    /** A memorial row as GalaxyBean.GalaxyData seen by user me (the galaxy area's view). */
    static Map<String, Object> galaxyData(Store st, Map<String, Object> star, String me) {
        return GalaxyApi.view(st, star, me);
    }

    /** Published memorials I built, then those I keep in remembrance (追忆: "moving" rows of type galaxy). */
    static List<Map<String, Object>> myStars(Store st, String me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : st.where("galaxy", r -> me.equals(s(r.get("user_id"))) && GalaxyApi.PUBLISHED.equals(r.get("status")))) {
            out.add(0, g);
        }
        for (Map<String, Object> m : st.where("moving", r -> "galaxy".equals(r.get("type")) && me.equals(s(r.get("user_id"))))) {
            Map<String, Object> g = st.find("galaxy", "id", m.get("target_id"));
            if (g != null && !out.contains(g) && GalaxyApi.canRead(st, g, me)) {
                out.add(g);
            }
        }
        return out;
    }
}
