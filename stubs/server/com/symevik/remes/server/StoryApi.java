// Part of the stub server (stand-in for the app's backend): stories (故事/思绪, articles an
// administrator enters: seed "story_nav" and "stories") — list by category, detail and counters
// (views, candles, collections, shares), related memorials, comments, comment threads (/api/comment)
// and praises.
//
// Table "story": the seed stories (id kept), plus pageviews and shares. Candles and collections are
// "candle" / "moving" rows with type "story"; comments are "comment" rows with type "story"; replies
// in a thread are "reply" rows (comment_id = the story comment, parent_id = the reply answered, ""
// for a direct reply).
package com.symevik.remes.server;

import com.symevik.remes.server.StubServer.Fail;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.symevik.remes.server.GalaxyApi.commentView;
import static com.symevik.remes.server.GalaxyApi.comments;
import static com.symevik.remes.server.GalaxyApi.count;
import static com.symevik.remes.server.GalaxyApi.has;
import static com.symevik.remes.server.GalaxyApi.mapOf;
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

class StoryApi {
    static void register(StubServer s) {
        Store st = s.store;
        for (Map<String, Object> seed : st.seedList("stories")) {
            Map<String, Object> row = st.insert("story", "pageviews", 0, "shares", 0);
            row.putAll(seed);
            GalaxyApi.counters(st, row, "story");
        }

        s.on("/api/story/getNav", req -> ok(st.seedList("story_nav")));
        s.on("/api/story/getList", req -> {
            String me = viewerId(req);
            String cate = req.p("category_id");
            List<Map<String, Object>> rows = st.where("story", r -> cate.isEmpty() || cate.equals(s(r.get("cate_id"))));
            return ok(views(st, page(rows, req, 20), me));
        });
        s.on("/api/story/getDetail", req -> {
            String me = viewerId(req);
            Map<String, Object> story = st.get("story", req.need("story_id", "缺少故事"));
            String id = s(story.get("id"));
            List<Map<String, Object>> stars = new ArrayList<>();
            for (Map<String, Object> star : stars(st, story, me)) {
                Map<String, Object> d = mapOf("type", 1);
                for (String key : new String[]{"id", "name", "avatr", "epitaph", "dateOfBirth", "dateOfDeath", "placeOfBirth", "placeOfDeath"}) {
                    d.put(key, s(star.get(key)));
                }
                stars.add(d);
            }
            List<Map<String, Object>> comments = comments(st, "story", id, me);
            return ok(mapOf("id", id, "title", s(story.get("title")), "content", s(story.get("content")),
                    "img_url", s(story.get("img_url")), "video_url", s(story.get("video_url")),
                    "created_at", s(story.get("created_at")), "article_stars", stars,
                    "article_commets", new ArrayList<>(comments.subList(0, Math.min(5, comments.size())))));
        });
        // Called once by a detail screen when it opens: counts the view and leaves a footprint.
        s.on("/api/story/getDetailStatistics", req -> {
            String me = viewerId(req);
            Map<String, Object> story = st.get("story", req.need("story_id", "缺少故事"));
            String id = s(story.get("id"));
            story.put("pageviews", n(story.get("pageviews")) + 1);
            GalaxyApi.foot(st, me, "story", id);
            Map<String, Object> v = view(st, story, me);
            return ok(mapOf("candles", v.get("candles"), "candles_type", v.get("candles_type"),
                    "movings", v.get("movings"), "movings_type", v.get("movings_type"),
                    "comments", v.get("comments"), "commets_type", v.get("commets_type"),
                    "repeats", String.valueOf(n(story.get("shares"))), "repeats_type", "2"));
        });
        s.on("/api/story/createPraise", req -> {
            String me = uid(req.user());
            Map<String, Object> story = st.get("story", req.need("story_id", "缺少故事"));
            toggle(st, "candle", "story", me, s(story.get("id")));
            GalaxyApi.counters(st, story, "story");
            return ok();
        });
        s.on("/api/story/createMoving", req -> {
            String me = uid(req.user());
            Map<String, Object> story = st.get("story", req.need("story_id", "缺少故事"));
            toggle(st, "moving", "story", me, s(story.get("id")));
            GalaxyApi.counters(st, story, "story");
            return ok();
        });
        s.on("/api/story/share", req -> {
            Map<String, Object> story = st.get("story", req.need("story_id", "缺少故事"));
            story.put("shares", n(story.get("shares")) + 1);
            return ok();
        });
        s.on("/api/story/getMoreStar", req -> {
            String me = viewerId(req);
            Map<String, Object> story = st.get("story", req.need("story_id", "缺少故事"));
            return ok(GalaxyApi.views(st, stars(st, story, me), me));
        });

        // ---------- comments ----------
        s.on("/api/story/createCommet", req -> {
            String me = uid(req.user());
            Map<String, Object> story = st.get("story", req.need("story_id", "缺少故事"));
            st.insert("comment", "type", "story", "target_id", s(story.get("id")), "user_id", me,
                    "content", req.need("content", "请输入评论内容"), "shares", 0, "created_at", Store.now());
            GalaxyApi.counters(st, story, "story");
            return ok();
        });
        s.on("/api/story/getMoreCommet", req -> {
            String me = viewerId(req);
            Map<String, Object> story = st.get("story", req.need("story_id", "缺少故事"));
            return ok(pageList(comments(st, "story", s(story.get("id")), me), req, 20));
        });
        s.on("/api/story/createCommetPraise", req -> {
            String me = uid(req.user());
            toggle(st, "praise", "comment", me, s(st.get("comment", req.need("commet_id", "缺少评论")).get("id")));
            return ok();
        });
        s.on("/api/story/commentDetail", req -> {
            Map<String, Object> c = st.get("comment", req.need("id", "缺少评论"));
            return ok(commentView(st, c, viewerId(req)));
        });
        s.on("/api/story/shareComment", req -> {
            Map<String, Object> c = st.get("comment", req.need("article_comment_id", "缺少评论"));
            c.put("shares", n(c.get("shares")) + 1);
            return ok();
        });
        // A story comment's thread, by scene: article_comment (list when no content is sent, else a
        // reply to the comment param_id), comment_comment (a reply to the reply param_id),
        // praise_article_comment_comment (toggle a praise on a reply), delete (own comment or reply).
        s.on("/api/comment", req -> {
            String scene = req.need("scene", "缺少 scene");
            String paramId = req.need("param_id", "缺少 param_id");
            if ("article_comment".equals(scene) && !req.params.containsKey("content")) {
                return ok(thread(st, paramId, req.p("sort"), viewerId(req)));
            }
            String me = uid(req.user());
            switch (scene) {
                case "article_comment": {
                    Map<String, Object> c = st.get("comment", paramId);
                    st.insert("reply", "comment_id", s(c.get("id")), "parent_id", "", "user_id", me,
                            "content", req.need("content", "请输入回复内容"), "created_at", Store.now());
                    return ok();
                }
                case "comment_comment": {
                    Map<String, Object> parent = st.get("reply", paramId);
                    st.insert("reply", "comment_id", s(parent.get("comment_id")), "parent_id", s(parent.get("id")), "user_id", me,
                            "content", req.need("content", "请输入回复内容"), "created_at", Store.now());
                    return ok();
                }
                case "praise_article_comment_comment":
                    toggle(st, "praise", "comment", me, s(st.get("reply", paramId).get("id")));
                    return ok();
                case "delete": {
                    Map<String, Object> row = st.find("comment", "id", paramId);
                    String table = row != null ? "comment" : "reply";
                    row = row != null ? row : st.get("reply", paramId);
                    if (!me.equals(row.get("user_id"))) {
                        throw new Fail("403", "只能删除自己的留言");
                    }
                    st.table(table).remove(row);
                    st.table("reply").removeIf(r -> paramId.equals(r.get("comment_id")) || paramId.equals(r.get("parent_id")));
                    Map<String, Object> story = "comment".equals(table) ? st.find("story", "id", row.get("target_id")) : null;
                    if (story != null) {
                        GalaxyApi.counters(st, story, "story");
                    }
                    return ok();
                }
                default:
                    throw new Fail("400", "不支持的操作");
            }
        });
    }

    /** The replies to a story comment (StoryCommentListBean.SubCommentData), each with its own replies as children. */
    private static List<Map<String, Object>> thread(Store st, String commentId, String sort, String me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : newestFirst(st.where("reply", r -> commentId.equals(r.get("comment_id")) && s(r.get("parent_id")).isEmpty()))) {
            Map<String, Object> d = replyView(st, r, me);
            d.put("is_praise", "1".equals(d.get("is_praise")));
            String id = s(r.get("id"));
            List<Map<String, Object>> children = new ArrayList<>();
            for (Map<String, Object> child : st.where("reply", c -> id.equals(c.get("parent_id")))) {
                children.add(replyView(st, child, me));
            }
            d.put("children", children);
            d.put("commet_reply", children);
            d.put("commet_reply_count", String.valueOf(children.size()));
            out.add(d);
        }
        if ("praise_num".equals(sort)) {
            out.sort(Comparator.comparingInt((Map<String, Object> d) -> n(d.get("praise_num"))).reversed());
        }
        return out;
    }

    /** One reply in the GalaxyDetailBean.ReplyData shape (is_praise "1"/"2"). */
    private static Map<String, Object> replyView(Store st, Map<String, Object> r, String me) {
        String id = s(r.get("id"));
        Map<String, Object> u = st.find("user", "id", r.get("user_id"));
        String avatar = u == null ? "" : s(u.get("avatr"));
        String praises = String.valueOf(count(st, "praise", "comment", id));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", id);
        d.put("user_id", s(r.get("user_id")));
        d.put("user_name", userName(u));
        d.put("name", userName(u));
        d.put("user_avatr", avatar);
        d.put("user_avatar", avatar);
        d.put("avatr", avatar);
        d.put("content", s(r.get("content")));
        d.put("created_at", s(r.get("created_at")));
        d.put("create_at", s(r.get("created_at")));
        d.put("praise_num", praises);
        d.put("praise_count", praises);
        d.put("is_praise", has(st, "praise", "comment", me, id) ? "1" : "2");
        d.put("article_comment_id", s(r.get("comment_id")));
        d.put("parent_id", s(r.get("parent_id")));
        return d;
    }

    /** Published memorials of the people a story is about (seed "people": names), readable by the viewer. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> stars(Store st, Map<String, Object> story, String viewer) {
        Object people = story.get("people");
        List<Object> names = people instanceof List ? (List<Object>) people : new ArrayList<>();
        return st.where("galaxy", g -> GalaxyApi.PUBLISHED.equals(g.get("status")) && names.contains(g.get("name"))
                && GalaxyApi.canRead(st, g, viewer));
    }

    /** A story in the StoryListBean.StoryData / StorySearchData shape, with the viewer's state. */
    static Map<String, Object> view(Store st, Map<String, Object> story, String viewer) {
        String id = s(story.get("id"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", id);
        d.put("story_id", id);
        d.put("article_id", id);
        for (String key : new String[]{"cate_id", "type", "title", "content", "img_url", "video_url", "created_at"}) {
            d.put(key, s(story.get(key)));
        }
        d.put("user_id", "");
        d.put("is_open", "1");
        d.put("is_family", "2");
        d.put("status", "1");
        d.put("pageviews", String.valueOf(n(story.get("pageviews"))));
        d.put("candles", String.valueOf(count(st, "candle", "story", id)));
        d.put("candles_type", has(st, "candle", "story", viewer, id) ? "1" : "2");
        d.put("movings", String.valueOf(count(st, "moving", "story", id)));
        d.put("movings_type", has(st, "moving", "story", viewer, id) ? "1" : "2");
        d.put("comments", String.valueOf(count(st, "comment", "story", id)));
        d.put("commets_type", viewer.isEmpty() || st.where("comment", c -> "story".equals(c.get("type"))
                && id.equals(c.get("target_id")) && viewer.equals(c.get("user_id"))).isEmpty() ? "2" : "1");
        return d;
    }

    static List<Map<String, Object>> views(Store st, List<Map<String, Object>> stories, String viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> story : stories) {
            out.add(view(st, story, viewer));
        }
        return out;
    }
}
