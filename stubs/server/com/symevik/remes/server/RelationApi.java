// Part of the stub server (stand-in for the app's backend): the family tree (relation network), a
// user's memorials and gardens as others see them (personal centre), and the friends' feed
// (亲友动态: friends' memorials and garden posts).
//
// Table "relation": user_id, relation_user_id, type ("1" parents, "2" spouse, "3" brothers and
// sisters, "4" children), salutation. Friends are FriendApi's "family" rows; the feed remembers
// when a user last opened it in "affection_seen" {user_id, time}.
package com.symevik.remes.server;

import com.symevik.remes.server.StubServer.Fail;
import com.symevik.remes.server.StubServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.symevik.remes.server.GalaxyApi.count;
import static com.symevik.remes.server.GalaxyApi.flowers;
import static com.symevik.remes.server.GalaxyApi.gaveFlower;
import static com.symevik.remes.server.GalaxyApi.has;
import static com.symevik.remes.server.GalaxyApi.ids;
import static com.symevik.remes.server.GalaxyApi.n;
import static com.symevik.remes.server.GalaxyApi.newestFirst;
import static com.symevik.remes.server.GalaxyApi.page;
import static com.symevik.remes.server.GalaxyApi.s;
import static com.symevik.remes.server.GalaxyApi.uid;
import static com.symevik.remes.server.GalaxyApi.userName;
import static com.symevik.remes.server.GalaxyApi.viewerId;
import static com.symevik.remes.server.StubServer.ok;

class RelationApi {
    static final String[] GROUPS = {"", "parents", "spouse", "brothers_and_sisters", "children"};
    static final String[] TYPE_NAMES = {"", "父母", "配偶", "兄弟姐妹", "子女"};

    static void register(StubServer s) {
        Store st = s.store;

        // ---------- family tree ----------
        s.on("/api/user/relation/network/getList", req -> {
            String userId = req.p("user_id").isEmpty() ? uid(req.user()) : req.p("user_id");
            Map<String, Object> user = st.get("user", userId);
            Map<String, Object> data = new LinkedHashMap<>();
            List<Map<String, Object>> me = new ArrayList<>();
            me.add(entry(user, "", "0"));
            data.put("me", me);
            for (int t = 1; t < GROUPS.length; t++) {
                data.put(GROUPS[t], relations(st, userId, String.valueOf(t)));
            }
            return ok(data);
        });
        s.on("/api/user/relation/network/getOne", req -> {
            String userId = req.p("user_id").isEmpty() ? uid(req.user()) : req.p("user_id");
            if (req.p("type").isEmpty()) {
                // 不分类型：全部直系亲人（父母、配偶、兄弟姐妹、子女）
                List<Map<String, Object>> all = new ArrayList<>();
                for (int t = 1; t < GROUPS.length; t++) {
                    all.addAll(relations(st, userId, String.valueOf(t)));
                }
                return ok(all);
            }
            return ok(relations(st, userId, type(req)));
        });
        // type 1 parents (at most 2), 2 spouse (at most 1), 3 siblings, 4 children; user_ids = JSON array
        s.on("/api/user/relation/network/create", req -> {
            String me = uid(req.user());
            String type = type(req);
            List<String> others = ids(req.p("user_ids").isEmpty() ? req.p("relation_user_id") : req.p("user_ids"));
            int max = "1".equals(type) ? 2 : "2".equals(type) ? 1 : Integer.MAX_VALUE;
            int have = st.where("relation", r -> me.equals(r.get("user_id")) && type.equals(r.get("type"))).size();
            for (String other : others) {
                st.get("user", other);
                if (other.equals(me) || st.find("relation", "key", me + "/" + other) != null) {
                    continue;
                }
                if (have >= max) {
                    throw new Fail("400", "1".equals(type) ? "最多添加两位父母" : "只能添加一位配偶");
                }
                st.insert("relation", "key", me + "/" + other, "user_id", me, "relation_user_id", other, "type", type,
                        "salutation", req.p("salutation"), "created_at", Store.now());
                have++;
            }
            return ok();
        });
        s.on("/api/user/relation/network/setRalutation", req -> {
            String me = uid(req.user());
            Map<String, Object> rel = st.find("relation", "key", me + "/" + req.need("relation_user_id", "缺少亲属"));
            if (rel == null) {
                throw new Fail("404", "该亲属不存在");
            }
            rel.put("salutation", req.p("salutation"));
            return ok();
        });
        s.on("/api/user/relation/network/delete", req -> {
            String me = uid(req.user());
            List<String> others = ids(req.need("relation_user_id", "缺少亲属"));
            st.table("relation").removeIf(r -> me.equals(r.get("user_id")) && others.contains(s(r.get("relation_user_id"))));
            return ok();
        });

        // ---------- a user's memorials and gardens (personal centre / relatives) ----------
        s.on("/api/user/center/getStar", req -> {
            String me = viewerId(req);
            String userId = req.p("user_id").isEmpty() ? me : req.p("user_id");
            List<Map<String, Object>> rows = newestFirst(st.where("galaxy", g -> userId.equals(g.get("user_id"))
                    && GalaxyApi.PUBLISHED.equals(g.get("status")) && GalaxyApi.canRead(st, g, me)));
            return ok(GalaxyApi.views(st, page(rows, req, 100), me));
        });
        s.on("/api/user/center/getGarden", req -> {
            String me = viewerId(req);
            String userId = req.p("user_id").isEmpty() ? me : req.p("user_id");
            List<Map<String, Object>> rows = newestFirst(st.where("garden", g -> userId.equals(g.get("user_id"))
                    && "2".equals(g.get("status")) && GardenApi.canRead(g, me)));
            return ok(GardenApi.views(st, page(rows, req, 100), me));
        });

        // ---------- friends' feed ----------
        s.on("/api/affection/status", req -> {
            String me = uid(req.user());
            Map<String, Object> seen = st.find("affection_seen", "user_id", me);
            int last = seen == null ? 0 : n(seen.get("last_id"));
            int num = 0;
            for (Map<String, Object> row : feed(st, me)) {
                if (n(row.get("id")) > last) {
                    num++;
                }
            }
            return ok(GalaxyApi.mapOf("num", String.valueOf(num)));
        });
        s.on("/api/affection/list", req -> {
            String me = uid(req.user());
            List<Map<String, Object>> rows = feed(st, me);
            if (req.i("offset", 1) <= 1) {
                Map<String, Object> seen = st.find("affection_seen", "user_id", me);
                if (seen == null) {
                    seen = st.insert("affection_seen", "user_id", me);
                }
                seen.put("time", Store.now());
                seen.put("last_id", rows.isEmpty() ? 0 : n(rows.get(0).get("id")));
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> row : page(rows, req, 20)) {
                out.add(row.containsKey("photo_url") ? gardenItem(st, row, me) : starItem(st, row, me));
            }
            return ok(out);
        });
    }

    private static String type(Req req) {
        String type = req.need("type", "缺少关系类型");
        int t = GalaxyApi.n(type);
        if (t < 1 || t > 4) {
            throw new Fail("400", "关系类型错误");
        }
        return String.valueOf(t);
    }

    private static List<Map<String, Object>> relations(Store st, String userId, String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : st.where("relation", r -> userId.equals(r.get("user_id")) && type.equals(r.get("type")))) {
            out.add(entry(st.find("user", "id", r.get("relation_user_id")), s(r.get("salutation")), type));
        }
        return out;
    }

    private static Map<String, Object> entry(Map<String, Object> u, String salutation, String type) {
        int t = n(type);
        return GalaxyApi.mapOf("relation_user_id", uid(u), "relation_user_name", userName(u),
                "relation_user_avatr", u == null ? "" : s(u.get("avatr")), "salutation", salutation,
                "type", type, "type_name", t > 0 && t < TYPE_NAMES.length ? TYPE_NAMES[t] : "我");
    }

    /** Friends' published memorials and garden posts the user may see, newest first (ids grow with time). */
    private static List<Map<String, Object>> feed(Store st, String me) {
        List<String> friends = new ArrayList<>();
        for (Map<String, Object> f : st.where("family", r -> me.equals(s(r.get("user_id"))))) {
            friends.add(s(f.get("family_user_id")));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.addAll(st.where("galaxy", g -> friends.contains(s(g.get("user_id"))) && GalaxyApi.PUBLISHED.equals(g.get("status"))
                && GalaxyApi.canRead(st, g, me)));
        rows.addAll(st.where("garden", g -> friends.contains(s(g.get("user_id"))) && "2".equals(g.get("status"))
                && GardenApi.canRead(g, me)));
        rows.sort((a, b) -> Integer.compare(n(b.get("id")), n(a.get("id"))));
        return rows;
    }

    private static Map<String, Object> starItem(Store st, Map<String, Object> g, String me) {
        String id = s(g.get("id"));
        Map<String, Object> u = st.find("user", "id", g.get("user_id"));
        Map<String, Object> d = GalaxyApi.mapOf("id", id, "type", "star", "star_user_id", s(g.get("user_id")),
                "star_user_name", userName(u), "star_user_avatar", u == null ? "" : s(u.get("avatr")),
                "star_avatar", s(g.get("avatr")), "star_name", s(g.get("name")), "star_placeOfBirth", s(g.get("placeOfBirth")),
                "star_dateOfBirth", s(g.get("dateOfBirth")), "star_dateOfDeath", s(g.get("dateOfDeath")),
                "star_epitaph", s(g.get("epitaph")), "star_flowers_num", String.valueOf(flowers(st, id)),
                "star_pageview_num", String.valueOf(n(g.get("pageviews"))), "star_candle_num", String.valueOf(count(st, "candle", "galaxy", id)),
                "candles_type", has(st, "candle", "galaxy", me, id) ? "1" : "2", "is_flower", gaveFlower(st, id, me),
                "is_praise", has(st, "candle", "galaxy", me, id), "is_move", has(st, "moving", "galaxy", me, id),
                "created_at", s(g.get("created_at")));
        d.put("photos", new ArrayList<String>());
        return d;
    }

    private static Map<String, Object> gardenItem(Store st, Map<String, Object> g, String me) {
        Map<String, Object> v = GardenApi.view(st, g, me);
        String id = s(g.get("id"));
        return GalaxyApi.mapOf("id", id, "type", "garden", "garden_user_id", v.get("user_id"), "garden_user_name", v.get("user_name"),
                "garden_user_avatar", v.get("user_avatr"), "garden_content", v.get("content"), "photos", v.get("photo_url"),
                "garden_comment_num", v.get("commets"), "garden_candles_num", v.get("candles"), "garden_share_num", v.get("shares"),
                "candles_type", v.get("candles_type"), "is_praise", "1".equals(v.get("candles_type")),
                "is_move", "1".equals(v.get("moving_type")), "is_flower", false, "star_name", v.get("star_name"),
                "garden_days", "", "created_at", v.get("created_at"));
    }
}
