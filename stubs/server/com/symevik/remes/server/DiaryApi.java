// Part of the stub server (stand-in for the app's backend): the diary's daily motto picture, my
// footprints (viewed memorials and stories), my drafts (garden posts, memoirs) and my collections
// (stories, garden posts). The diaries themselves stay on the phone (SQLite).
package com.symevik.remes.server;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.symevik.remes.server.FriendApi.id;
import static com.symevik.remes.server.FriendApi.ids;
import static com.symevik.remes.server.FriendApi.map;
import static com.symevik.remes.server.FriendApi.page;
import static com.symevik.remes.server.FriendApi.s;
import static com.symevik.remes.server.StubServer.Fail;
import static com.symevik.remes.server.StubServer.ok;

/**
 * Reads the galaxy/garden/story area's rows: "foot" {user_id, type galaxy|story, target_id,
 * created_at} (written when a detail is viewed), "moving" {type galaxy|garden|story, user_id,
 * target_id} (collections), "garden" (status "1" draft), "memoir" (status "1" draft), and the
 * "galaxy" / "story" rows they point to. Mottos: seed "diary_mottos" {title, author, image_url}.
 */
public class DiaryApi {

    static void register(StubServer s) {
        Store st = s.store;
        FriendApi.servePngs(st, st.seedList("diary_mottos"), "image_url");

        // 当天的日记寄语：按日期轮换
        s.on("/api/system/diary_motto/getOneByDate", req -> {
            List<Map<String, Object>> mottos = st.seedList("diary_mottos");
            if (mottos.isEmpty()) {
                throw new Fail("404", "暂无寄语");
            }
            LocalDate day;
            try {
                day = LocalDate.parse(req.p("datetime").trim());
            } catch (DateTimeParseException e) {
                day = LocalDate.now();
            }
            Map<String, Object> m = mottos.get((int) (day.toEpochDay() % mottos.size()));
            return ok(map("id", s(m.get("id")), "title", s(m.get("title")), "author", s(m.get("author")),
                    "datetime", day.toString(), "image_url", FriendApi.fileUrl(s, s(m.get("image_url"))),
                    "created_at", day + " 00:00:00"));
        });

        // 足迹：type 1 纪念馆，2 专题；最近看过的在前
        s.on("/api/foot/getList", req -> {
            String me = id(req.user());
            boolean galaxy = !req.p("type").equals("2");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : foots(st, me, galaxy ? "galaxy" : "story")) {
                if (galaxy) {
                    Map<String, Object> star = st.find("galaxy", "id", f.get("target_id"));
                    if (star != null && GalaxyApi.canRead(st, star, me)) {
                        Map<String, Object> d = GalaxyApi.view(st, star, me);
                        d.put("star_id", id(star));
                        d.put("introduction", s(star.get("briefIntroduction")));
                        d.put("created_at", s(f.get("created_at")));
                        out.add(d);
                    }
                } else {
                    Map<String, Object> story = st.find("story", "id", f.get("target_id"));
                    if (story != null) {
                        out.add(StoryApi.view(st, story, me));
                    }
                }
            }
            return ok(page(out, req, galaxy ? 100 : 20));
        });
        // empty=1 删除所选（star_id / story_id 为 JSON 数组），empty=2 清空该类
        s.on("/api/foot/delete", req -> {
            String me = id(req.user());
            String type = req.p("type").equals("2") ? "story" : "galaxy";
            if (req.p("empty").equals("2")) {
                st.table("foot").removeIf(f -> me.equals(s(f.get("user_id"))) && type.equals(f.get("type")));
                return ok();
            }
            List<String> targets = ids(req.p(type.equals("story") ? "story_id" : "star_id"));
            if (targets.isEmpty()) {
                throw new Fail("400", "请选择要删除的足迹");
            }
            st.table("foot").removeIf(f -> me.equals(s(f.get("user_id"))) && type.equals(f.get("type"))
                    && targets.contains(s(f.get("target_id"))));
            return ok();
        });

        // 草稿：type 2 花园草稿，不传为回忆录草稿
        s.on("/api/user/myDrafts", req -> {
            String me = id(req.user());
            List<Map<String, Object>> out = new ArrayList<>();
            if (req.p("type").equals("2")) {
                for (Map<String, Object> g : newest(st.where("garden", r -> me.equals(s(r.get("user_id"))) && "1".equals(s(r.get("status")))))) {
                    out.add(GardenApi.view(st, g, me));
                }
            } else {
                for (Map<String, Object> m : newest(st.where("memoir", r -> me.equals(s(r.get("user_id"))) && "1".equals(s(r.get("status")))))) {
                    Map<String, Object> star = st.find("galaxy", "id", m.get("star_id"));
                    out.add(map("id", id(m), "star_id", s(m.get("star_id")), "star_name", star == null ? "" : s(star.get("name")),
                            "title", s(m.get("title")), "content", s(m.get("content")), "status", s(m.get("status")),
                            "created_at", s(m.get("created_at"))));
                }
            }
            return ok(page(out, req, 100));
        });
        // 收藏：type 2 花园，其余为专题（故事）
        s.on("/api/user/myMoving", req -> {
            String me = id(req.user());
            boolean garden = req.p("type").equals("2");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : newest(st.where("moving", r -> me.equals(s(r.get("user_id")))
                    && (garden ? "garden" : "story").equals(r.get("type"))))) {
                if (garden) {
                    Map<String, Object> g = st.find("garden", "id", m.get("target_id"));
                    if (g != null && GardenApi.canRead(g, me)) {
                        out.add(GardenApi.view(st, g, me));
                    }
                } else {
                    Map<String, Object> story = st.find("story", "id", m.get("target_id"));
                    if (story != null) {
                        out.add(StoryApi.view(st, story, me));
                    }
                }
            }
            return ok(page(out, req, garden ? 100 : 20));
        });
    }

    private static List<Map<String, Object>> foots(Store st, String me, String type) {
        return newest(st.where("foot", f -> me.equals(s(f.get("user_id"))) && type.equals(f.get("type"))));
    }

    private static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>(rows);
        Collections.reverse(out);
        return out;
    }
}
