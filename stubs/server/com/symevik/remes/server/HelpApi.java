// Part of the stub server (stand-in for the app's backend): public good (公益) — types, the
// campaigns (seeded ones plus help applications users send), detail, contributions, contributors.
package com.symevik.remes.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.symevik.remes.server.FriendApi.id;
import static com.symevik.remes.server.FriendApi.map;
import static com.symevik.remes.server.FriendApi.n;
import static com.symevik.remes.server.FriendApi.name;
import static com.symevik.remes.server.FriendApi.page;
import static com.symevik.remes.server.FriendApi.s;
import static com.symevik.remes.server.StubServer.Fail;
import static com.symevik.remes.server.StubServer.ok;

/**
 * Tables: "public_good" {type_id, title, sub_title, name, avatr, content, explain, images,
 * target_amount, current_amount, target_integral, status, user_id, mobile, created_at} — the seed
 * campaigns (seed "public_goods") are loaded into it at start, applications come from /create;
 * "contribution" {public_good_id, user_id, money_amount, pay_type, is_anonymous, created_at}.
 * A contribution is only recorded (with the pay_type the app sends); the app calls no payment SDK.
 */
public class HelpApi {

    static void register(StubServer s) {
        Store st = s.store;
        FriendApi.servePngs(st, st.seedList("public_goods"), "avatr");
        for (Map<String, Object> g : st.seedList("public_goods")) {
            Map<String, Object> row = st.insert("public_good", "user_id", "", "mobile", "", "status", "1",
                    "created_at", Store.now());
            for (Map.Entry<String, Object> e : g.entrySet()) {
                if (!e.getKey().equals("id")) {
                    row.put(e.getKey(), e.getValue() instanceof List ? e.getValue() : s(e.getValue()));
                }
            }
        }

        // 我的公益积分与捐助次数
        s.on("/api/public_good/getUser", req -> {
            Map<String, Object> user = req.user();
            int times = st.where("contribution", r -> id(user).equals(s(r.get("user_id")))).size();
            return ok(map("id", id(user), "user_id", id(user), "integral", String.valueOf(n(user.get("integral"))),
                    "times", String.valueOf(times)));
        });
        s.on("/api/public_good/getType", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : st.seedList("help_types")) {
                out.add(map("id", s(t.get("id")), "name", s(t.get("name")), "status", s(t.get("status"))));
            }
            return ok(out);
        });
        // 某类的公益项目，新的在前（offset/limit 可选）
        s.on("/api/public_good/getList", req -> {
            String type = req.need("type_id", "请选择类型");
            List<Map<String, Object>> rows = st.where("public_good", r -> type.equals(s(r.get("type_id"))));
            Collections.reverse(rows);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : page(rows, req, 1000)) {
                out.add(listRow(s, st, r));
            }
            return ok(out);
        });
        // 申请帮助：type 1 爱心帮助 / 2 疾病救助
        s.on("/api/public_good/create", req -> {
            Map<String, Object> user = req.user();
            String name = req.need("name", "请输入姓名");
            String mobile = req.need("mobile", "请输入联系电话");
            String type = req.need("type", "请选择求助类型");
            String content = req.need("content", "请输入求助说明");
            String typeName = type.equals("2") ? "疾病救助" : "爱心帮助";
            st.insert("public_good", "type_id", type, "type", type, "title", name + "的" + typeName, "sub_title", typeName,
                    "name", name, "mobile", mobile, "avatr", s(user.get("avatr")), "content", content, "explain", "",
                    "images", new ArrayList<String>(), "target_amount", "", "current_amount", "0", "target_integral", "",
                    "status", "1", "user_id", id(user), "created_at", Store.now());
            return ok();
        });
        s.on("/api/public_good/getDetail", req -> {
            Map<String, Object> g = good(st, req);
            List<String> images = new ArrayList<>();
            if (g.get("images") instanceof List) {
                for (Object o : (List<?>) g.get("images")) {
                    images.add(FriendApi.fileUrl(s, s(o)));
                }
            }
            return ok(map("id", id(g), "title", s(g.get("title")), "target_amount", s(g.get("target_amount")),
                    "current_amount", current(st, g), "explain", s(g.get("explain")), "content", s(g.get("content")),
                    "help_times", String.valueOf(contributions(st, id(g)).size()), "images", images));
        });
        // 捐助：只记录金额、支付方式和是否匿名（应用不调用支付）
        s.on("/api/public_good/contribute", req -> {
            Map<String, Object> user = req.user();
            Map<String, Object> g = good(st, req);
            int money;
            try {
                money = Integer.parseInt(req.need("money_amount", "请输入捐助金额").trim());
            } catch (NumberFormatException e) {
                throw new Fail("400", "请输入正确的捐助金额");
            }
            if (money <= 0) {
                throw new Fail("400", "请输入正确的捐助金额");
            }
            st.insert("contribution", "public_good_id", id(g), "user_id", id(user), "money_amount", String.valueOf(money),
                    "pay_type", req.p("pay_type"), "is_anonymous", req.p("is_anonymous").equals("2") ? "2" : "1",
                    "created_at", Store.now());
            return ok();
        });
        // 捐助者，新的在前
        s.on("/api/public_good/geContributetUsers", req -> {
            Map<String, Object> g = good(st, req);
            List<Map<String, Object>> rows = contributions(st, id(g));
            Collections.reverse(rows);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : page(rows, req, 1000)) {
                boolean anonymous = "2".equals(c.get("is_anonymous"));
                Map<String, Object> u = st.find("user", "id", c.get("user_id"));
                out.add(map("user_id", anonymous ? "" : s(c.get("user_id")), "user_name", anonymous ? "匿名" : name(u),
                        "user_avatr", anonymous || u == null ? "" : s(u.get("avatr")), "is_anonymous", s(c.get("is_anonymous")),
                        "money_amount", s(c.get("money_amount")), "pay_type", s(c.get("pay_type")),
                        "created_at", s(c.get("created_at"))));
            }
            return ok(out);
        });
    }

    static Map<String, Object> good(Store st, StubServer.Req req) {
        Map<String, Object> g = st.find("public_good", "id", req.need("public_good_id", "公益项目不存在"));
        if (g == null) {
            throw new Fail("404", "公益项目不存在");
        }
        return g;
    }

    static List<Map<String, Object>> contributions(Store st, String goodId) {
        return st.where("contribution", r -> goodId.equals(s(r.get("public_good_id"))));
    }

    static String current(Store st, Map<String, Object> g) {
        int total = n(g.get("current_amount"));
        for (Map<String, Object> c : contributions(st, id(g))) {
            total += n(c.get("money_amount"));
        }
        return String.valueOf(total);
    }

    /** A list row; it carries the fields of both HelpSubListData and HelpData. */
    static Map<String, Object> listRow(StubServer s, Store st, Map<String, Object> r) {
        return map("id", id(r), "user_id", s(r.get("user_id")), "type_id", s(r.get("type_id")), "type", s(r.get("type_id")),
                "title", s(r.get("title")), "sub_title", s(r.get("sub_title")), "name", s(r.get("name")),
                "avatr", FriendApi.fileUrl(s, s(r.get("avatr"))), "content", s(r.get("content")),
                "explain", s(r.get("explain")), "target_amount", s(r.get("target_amount")),
                "current_amount", current(st, r), "target_integral", s(r.get("target_integral")),
                "status", s(r.get("status")), "mobile", "", "created_at", s(r.get("created_at")));
    }
}
