// Part of the stub server (stand-in for the app's backend): search — memorials and stories by
// keyword, the hot-word ranking (seed "hot_search" plus the words users search, counted in table
// "search_word" {type, word, count}), and users by name or mobile.
package com.symevik.remes.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.symevik.remes.server.GalaxyApi.mapOf;
import static com.symevik.remes.server.GalaxyApi.n;
import static com.symevik.remes.server.GalaxyApi.page;
import static com.symevik.remes.server.GalaxyApi.pageList;
import static com.symevik.remes.server.GalaxyApi.s;
import static com.symevik.remes.server.GalaxyApi.uid;
import static com.symevik.remes.server.GalaxyApi.userName;
import static com.symevik.remes.server.GalaxyApi.viewerId;
import static com.symevik.remes.server.StubServer.ok;

class SearchApi {
    static void register(StubServer s) {
        Store st = s.store;

        // type "1" memorials, "2" stories
        s.on("/api/search/hotSearchRank", req -> {
            String type = req.p("type").isEmpty() ? "1" : req.p("type");
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Map<String, Object> h : st.seedList("hot_search")) {
                if (type.equals(s(h.get("type")))) {
                    counts.merge(s(h.get("word")), n(h.get("search_count")), Integer::sum);
                }
            }
            for (Map<String, Object> w : st.where("search_word", w -> type.equals(w.get("type")))) {
                counts.merge(s(w.get("word")), n(w.get("count")), Integer::sum);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
                    .forEach(e -> out.add(mapOf("word", e.getKey(), "search_count", String.valueOf(e.getValue()))));
            return ok(pageList(out, req, 10));
        });
        s.on("/api/search/enter", req -> {
            String me = viewerId(req);
            String type = req.p("type").isEmpty() ? "1" : req.p("type");
            String word = req.p("word").trim();
            if (!word.isEmpty() && req.i("offset", 1) <= 1) {
                Map<String, Object> w = st.find("search_word", "key", type + "/" + word);
                if (w == null) {
                    w = st.insert("search_word", "key", type + "/" + word, "type", type, "word", word, "count", 0);
                }
                w.put("count", n(w.get("count")) + 1);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            if ("2".equals(type)) {
                for (Map<String, Object> story : st.where("story", r -> s(r.get("title")).contains(word) || s(r.get("content")).contains(word))) {
                    out.add(StoryApi.view(st, story, me));
                }
            } else {
                for (Map<String, Object> g : GalaxyApi.newestFirst(st.where("galaxy", g -> GalaxyApi.PUBLISHED.equals(g.get("status"))
                        && s(g.get("name")).contains(word)))) {
                    out.add(starItem(st, g, me));
                }
            }
            return ok(pageList(out, req, 20));
        });
        s.on("/api/search/getUsers", req -> {
            String me = viewerId(req);
            String word = req.p("word").trim();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> u : st.where("user", u -> !word.isEmpty() && (userName(u).contains(word) || s(u.get("mobile")).contains(word)))) {
                String id = uid(u);
                String relation = me.isEmpty() ? "2" : FriendApi.relationType(st, me, id);
                out.add(mapOf("id", id, "user_id", id, "name", userName(u), "user_name", userName(u),
                        "avatr", s(u.get("avatr")), "user_avatr", s(u.get("avatr")), "mobile", s(u.get("mobile")),
                        "user_mobile", s(u.get("mobile")), "relation_type", relation, "relation", relation));
            }
            return ok(page(out, req, 1000));
        });
    }

    /** A memorial in the GalaxySearchBean shape: is_family "1" for its owner and relatives, is_open "1" when the viewer may open it. */
    private static Map<String, Object> starItem(Store st, Map<String, Object> g, String me) {
        Map<String, Object> d = new LinkedHashMap<>();
        for (String key : new String[]{"id", "user_id", "salutation", "name", "gender", "dateOfBirth", "epitaph", "occupation",
                "placeOfBirth", "dateOfDeath", "placeOfDeath", "recallingPlace", "recallingType", "recallingCoordinate",
                "avatr", "created_at", "status", "bgm_id"}) {
            d.put(key, s(g.get(key)));
        }
        d.put("introduction", s(g.get("briefIntroduction")));
        d.put("riefIntroduction", s(g.get("briefIntroduction")));
        d.put("is_open", GalaxyApi.canRead(st, g, me) ? "1" : "2");
        d.put("is_read", s(g.get("read_type")));
        d.put("is_comment", s(g.get("commet_type")));
        d.put("is_share", "1");
        d.put("is_family", "3".equals(GalaxyApi.role(st, g, me)) ? "2" : "1");
        return d;
    }
}
