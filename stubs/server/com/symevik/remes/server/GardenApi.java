// Part of the stub server (stand-in for the app's backend): the garden (花园) — posts of remembrance
// with photos, optionally published "in" one of the user's memorials: create / edit / drafts /
// delete, feed, detail, comments and their praises, candles, collections, shares, reports.
//
// Table "garden": user_id, star_id ("" = none), content, permission ("1" public, "2" private),
// status ("1" draft, "2" published), photo_url (list of urls), shares, created_at. Candles and
// collections are rows of "candle" / "moving" with type "garden"; comments are "comment" rows with
// type "garden".
package com.symevik.remes.server;

import com.symevik.remes.server.StubServer.Fail;
import com.symevik.remes.server.StubServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.symevik.remes.server.GalaxyApi.comments;
import static com.symevik.remes.server.GalaxyApi.count;
import static com.symevik.remes.server.GalaxyApi.has;
import static com.symevik.remes.server.GalaxyApi.ids;
import static com.symevik.remes.server.GalaxyApi.n;
import static com.symevik.remes.server.GalaxyApi.newestFirst;
import static com.symevik.remes.server.GalaxyApi.page;
import static com.symevik.remes.server.GalaxyApi.pageList;
import static com.symevik.remes.server.GalaxyApi.s;
import static com.symevik.remes.server.GalaxyApi.toggle;
import static com.symevik.remes.server.GalaxyApi.uid;
import static com.symevik.remes.server.GalaxyApi.userName;
import static com.symevik.remes.server.GalaxyApi.viewerId;
import static com.symevik.remes.server.StubServer.ok;

class GardenApi {
    static void register(StubServer s) {
        Store st = s.store;

        s.on("/api/garden/uploadPhoto", req -> {
            req.user();
            List<String> urls = new ArrayList<>();
            for (String field : req.files.keySet()) {
                urls.add(st.saveFile(req.fileNames.get(field), req.files.get(field)));
            }
            return ok(urls);
        });
        // The memorials a post can be attached to: the user's own published ones and those he is a relative of.
        s.on("/api/garden/getStar", req -> {
            String me = uid(req.user());
            List<Map<String, Object>> rows = newestFirst(st.where("galaxy", g -> GalaxyApi.PUBLISHED.equals(g.get("status"))
                    && !"3".equals(GalaxyApi.role(st, g, me))));
            return ok(GalaxyApi.views(st, rows, me));
        });
        s.on("/api/garden/create", req -> {
            Map<String, Object> user = req.user();
            Map<String, Object> garden = st.insert("garden", "user_id", uid(user), "shares", 0, "created_at", Store.now());
            applyFields(st, garden, req);
            GalaxyApi.counters(st, garden, "garden");
            return ok();
        });
        s.on("/api/garden/edit", req -> {
            Map<String, Object> garden = ownGarden(st, req, req.need("garden_id", "缺少花园"));
            applyFields(st, garden, req);
            return ok();
        });
        s.on("/api/garden/delete", req -> {
            for (String id : ids(req.p("garden_id"))) {
                st.table("garden").remove(ownGarden(st, req, id));
            }
            return ok();
        });
        s.on("/api/garden/getList", req -> {
            String me = viewerId(req);
            List<Map<String, Object>> rows = newestFirst(st.where("garden", g -> "2".equals(g.get("status")) && canRead(g, me)));
            return ok(views(st, page(rows, req, 10), me));
        });
        s.on("/api/garden/myCreate", req -> {
            String me = uid(req.user());
            List<Map<String, Object>> rows = newestFirst(st.where("garden", g -> me.equals(g.get("user_id")) && "2".equals(g.get("status"))));
            return ok(views(st, page(rows, req, 100), me));
        });
        s.on("/api/garden/getDetail", req -> {
            String me = viewerId(req);
            Map<String, Object> garden = readable(st, req.need("garden_id", "缺少花园"), me);
            Map<String, Object> d = view(st, garden, me);
            List<Map<String, Object>> comments = gardenComments(st, s(garden.get("id")), me);
            d.put("garden_commets", new ArrayList<>(comments.subList(0, Math.min(3, comments.size()))));
            return ok(d);
        });
        s.on("/api/garden/createPraise", req -> {
            String me = uid(req.user());
            Map<String, Object> garden = readable(st, req.need("garden_id", "缺少花园"), me);
            toggle(st, "candle", "garden", me, s(garden.get("id")));
            GalaxyApi.counters(st, garden, "garden");
            return ok();
        });
        s.on("/api/garden/createMoving", req -> {
            String me = uid(req.user());
            Map<String, Object> garden = readable(st, req.need("garden_id", "缺少花园"), me);
            toggle(st, "moving", "garden", me, s(garden.get("id")));
            GalaxyApi.counters(st, garden, "garden");
            return ok();
        });
        s.on("/api/garden/share", req -> {
            Map<String, Object> garden = st.get("garden", req.need("garden_id", "缺少花园"));
            garden.put("shares", n(garden.get("shares")) + 1);
            return ok();
        });
        s.on("/api/garden/tipOffs", req -> {
            Map<String, Object> user = req.user();
            st.get("garden", req.need("garden_id", "缺少花园"));
            st.insert("report", "type", "garden", "target_id", req.p("garden_id"), "user_id", uid(user),
                    "reason", req.p("type"), "content", req.p("content"), "created_at", Store.now());
            return ok();
        });
        s.on("/api/garden/createCommet", req -> {
            String me = uid(req.user());
            Map<String, Object> garden = readable(st, req.need("garden_id", "缺少花园"), me);
            st.insert("comment", "type", "garden", "target_id", s(garden.get("id")), "user_id", me,
                    "content", req.need("content", "请输入评论内容"), "created_at", Store.now());
            GalaxyApi.counters(st, garden, "garden");
            return ok();
        });
        s.on("/api/garden/getMoreCommet", req -> {
            String me = viewerId(req);
            Map<String, Object> garden = readable(st, req.need("garden_id", "缺少花园"), me);
            return ok(pageList(gardenComments(st, s(garden.get("id")), me), req, 20));
        });
        s.on("/api/garden/createCommetPraise", req -> {
            String me = uid(req.user());
            Map<String, Object> c = st.get("comment", req.need("commet_id", "缺少评论"));
            toggle(st, "praise", "comment", me, s(c.get("id")));
            return ok();
        });
    }

    /** Comments of a post; the count goes in praise_counts only (the screens update that one after a praise). */
    private static List<Map<String, Object>> gardenComments(Store st, String gardenId, String me) {
        List<Map<String, Object>> out = comments(st, "garden", gardenId, me);
        for (Map<String, Object> c : out) {
            c.remove("praises_count");
        }
        return out;
    }

    private static void applyFields(Store st, Map<String, Object> garden, Req req) {
        String starId = req.p("star_id");
        if (!starId.isEmpty() && !"0".equals(starId)) {
            st.get("galaxy", starId);
        }
        garden.put("star_id", "0".equals(starId) ? "" : starId);
        garden.put("content", req.p("content"));
        garden.put("permission", "2".equals(req.p("permission")) ? "2" : "1");
        garden.put("status", "1".equals(req.p("status")) ? "1" : "2");
        garden.put("photo_url", ids(req.p("imgList")));
    }

    private static Map<String, Object> ownGarden(Store st, Req req, String id) {
        String me = uid(req.user());
        Map<String, Object> garden = st.get("garden", id);
        if (!me.equals(garden.get("user_id"))) {
            throw new Fail("403", "仅发布者可以操作");
        }
        return garden;
    }

    /** Drafts and private posts only for their author. */
    static boolean canRead(Map<String, Object> garden, String userId) {
        return userId.equals(garden.get("user_id")) || ("2".equals(garden.get("status")) && !"2".equals(garden.get("permission")));
    }

    static Map<String, Object> readable(Store st, String id, String userId) {
        Map<String, Object> garden = st.get("garden", id);
        if (!canRead(garden, userId)) {
            throw new Fail("403", "该内容仅发布者可见");
        }
        return garden;
    }

    /** A post in the GardenBean.GardenData / GardenDetailBean shape, with the viewer's state. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> view(Store st, Map<String, Object> g, String viewer) {
        String id = s(g.get("id"));
        Map<String, Object> u = st.find("user", "id", g.get("user_id"));
        Map<String, Object> star = s(g.get("star_id")).isEmpty() ? null : st.find("galaxy", "id", g.get("star_id"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", id);
        d.put("user_id", s(g.get("user_id")));
        d.put("user_name", userName(u));
        d.put("user_avatr", u == null ? "" : s(u.get("avatr")));
        d.put("star_id", star == null ? "" : s(star.get("id")));
        d.put("star_name", star == null ? "" : s(star.get("name")));
        d.put("star_is_visible", star != null && GalaxyApi.canRead(st, star, viewer));
        d.put("content", s(g.get("content")));
        d.put("photo_url", g.getOrDefault("photo_url", new ArrayList<String>()));
        d.put("status", s(g.get("status")));
        d.put("permission", s(g.get("permission")));
        d.put("created_at", s(g.get("created_at")));
        d.put("candles", String.valueOf(count(st, "candle", "garden", id)));
        d.put("candles_type", has(st, "candle", "garden", viewer, id) ? "1" : "2");
        d.put("movings", String.valueOf(count(st, "moving", "garden", id)));
        d.put("moving_type", has(st, "moving", "garden", viewer, id) ? "1" : "2");
        d.put("commets", String.valueOf(count(st, "comment", "garden", id)));
        d.put("shares", String.valueOf(n(g.get("shares"))));
        d.put("flowers", "0");
        d.put("flowers_type", "2");
        d.put("pageviews", "0");
        return d;
    }

    static List<Map<String, Object>> views(Store st, List<Map<String, Object>> gardens, String viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : gardens) {
            out.add(view(st, g, viewer));
        }
        return out;
    }
}
