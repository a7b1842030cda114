// Part of the stub server (stand-in for the app's backend): tasks and clock-in streak, coin
// (思念值 acoin) combos and orders, my flowers, and exchanging coins for flowers.
package com.symevik.remes.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.symevik.remes.server.FriendApi.id;
import static com.symevik.remes.server.FriendApi.map;
import static com.symevik.remes.server.FriendApi.n;
import static com.symevik.remes.server.FriendApi.s;
import static com.symevik.remes.server.StubServer.Fail;
import static com.symevik.remes.server.StubServer.ok;

/**
 * Balances live in the "user" row: acoin (coins, int), flower_count and flowers (paid flowers in
 * stock, int, kept equal). Flowers acquired per kind: table "user_flower" {user_id, flower_id,
 * flower_num}; what was given is read from "flower_gift" (galaxy area). Orders: "order" {user_id,
 * out_trade_no, kind "acoin"|"flower", combo_id, flower_id, acoin, flower_num, total_price, status
 * "1" unpaid / "2" paid}: an order is created unpaid and credited only by the Alipay notify path.
 * Claimed new-user task rewards: "task_claim" {user_id, task_name}.
 */
public class TaskApi {
    /** New-user task → the status field getNew reports it under. */
    private static final String[][] NEW_TASKS = {
            {"certification_count", "certification_status"},
            {"new_guide_count", "guide_new_status"},
            {"create_star_count", "create_star_status"},
            {"upload_album_count", "upload_album_status"},
            {"create_memoir_count", "create_memoir_status"},
    };

    static void register(StubServer s) {
        Store st = s.store;

        // 连续打卡天数（1..7 循环），今日是否已打卡
        s.on("/api/user/getClockInDays", req -> {
            String me = id(req.user());
            LocalDate day = LocalDate.now();
            boolean today = clocked(st, me, day);
            if (!today) {
                day = day.minusDays(1);
            }
            int streak = 0;
            while (clocked(st, me, day)) {
                streak++;
                day = day.minusDays(1);
            }
            return ok(map("today", today ? "1" : "0", "days", streak == 0 ? "0" : String.valueOf((streak - 1) % 7 + 1)));
        });
        // 今日任务进度：各项今天做了几次
        s.on("/api/user/task/getToday", req -> {
            Map<String, Object> user = req.user();
            String me = id(user);
            Map<String, Object> out = map("id", me, "user_id", me, "created_at", Store.today());
            for (String[] d : DAILY) {
                out.put(d[0], String.valueOf(made(st, me, d[0], true)));
            }
            return ok(out);
        });
        // 新手任务：0 未完成，1 可领取，2 已领取
        s.on("/api/user/task/getNew", req -> {
            Map<String, Object> user = req.user();
            Map<String, Object> out = map("id", id(user), "user_id", id(user), "app_score_status", "0");
            for (String[] t : NEW_TASKS) {
                out.put(t[1], claimed(st, id(user), t[0]) ? "2" : done(st, user, t[0]) ? "1" : "0");
            }
            return ok(out);
        });
        s.on("/api/user/task/receiveByNew", req -> {
            Map<String, Object> user = req.user();
            String task = req.need("task_name", "任务不存在");
            Object reward = rewards(st).get(task);
            if (reward == null) {
                throw new Fail("400", "任务不存在");
            }
            if (claimed(st, id(user), task)) {
                throw new Fail("400", "奖励已领取");
            }
            if (!done(st, user, task)) {
                throw new Fail("400", "任务还未完成");
            }
            st.insert("task_claim", "user_id", id(user), "task_name", task);
            user.put("acoin", n(user.get("acoin")) + n(reward));
            return ok();
        });
        s.on("/api/user/task/finishNewGuide", req -> {
            req.user().put("guide_new", "1");
            return ok();
        });

        // ---- 思念值套餐与订单 ----
        s.on("/api/combo/acoin/getList", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : st.seedList("acoin_combos")) {
                out.add(map("id", s(c.get("id")), "name", s(c.get("name")), "acoin", s(c.get("acoin")),
                        "total_price", s(c.get("total_price"))));
            }
            return ok(out);
        });
        // 下单：只建未支付订单，返回支付宝订单串；到账只在支付宝异步通知里
        s.on("/api/user/order/buy_acoin", req -> {
            Map<String, Object> user = req.user();
            if (!req.p("type").equals("2")) {
                throw new Fail("400", "微信支付暂未开通，敬请期待");
            }
            Map<String, Object> combo = seedRow(st, "acoin_combos", req.need("combo_id", "请选择充值金额"));
            if (combo == null) {
                throw new Fail("404", "充值套餐不存在");
            }
            String price = s(combo.get("total_price"));
            if (!req.p("total_price").isEmpty() && Double.parseDouble(req.p("total_price")) != Double.parseDouble(price)) {
                throw new Fail("400", "订单金额不正确");
            }
            Map<String, Object> order = st.insert("order", "user_id", id(user), "out_trade_no", tradeNo(), "kind", "acoin",
                    "combo_id", s(combo.get("id")), "acoin", n(combo.get("acoin")), "total_price", price, "status", "1",
                    "created_at", Store.now());
            return ok(alipayOrder(s, order, "思念值" + s(combo.get("acoin"))));
        });
        // 用支付宝购买花束（ApiDefine.ALI_BUY_FLOWER；当前界面不调用）
        s.on("/api/user/order/buy_flower", req -> {
            Map<String, Object> user = req.user();
            Map<String, Object> flower = flower(st, req.need("flower_id", "请选择花束"));
            Map<String, Object> combo = seedRow(st, "flower_combos", req.need("combo_id", "请选择数量"));
            if (flower == null || combo == null || isFree(st, s(flower.get("id")))) {
                throw new Fail("404", "花束套餐不存在");
            }
            int num = n(combo.get("num"));
            String price = String.format("%.2f", num * Double.parseDouble(s(flower.get("price"))));
            Map<String, Object> order = st.insert("order", "user_id", id(user), "out_trade_no", tradeNo(), "kind", "flower",
                    "combo_id", s(combo.get("id")), "flower_id", s(flower.get("id")), "flower_num", num,
                    "total_price", price, "status", "1", "created_at", Store.now());
            return ok(alipayOrder(s, order, s(flower.get("name")) + num));
        });
        // 支付宝服务器的异步通知（notify_url）：订单置为已支付，此时才到账
        s.on("/api/user/order/alipay_notify", req -> {
            // Alipay's own asynchronous notifications carry a sign parameter and expect the plain
            // text "success" in reply; this stub handler reads only out_trade_no, trade_status and
            // total_amount, checks no signature, and answers with the usual JSON result.
            Map<String, Object> order = st.find("order", "out_trade_no", req.need("out_trade_no", "订单不存在"));
            if (order == null) {
                throw new Fail("404", "订单不存在");
            }
            String status = req.p("trade_status");
            if (!status.equals("TRADE_SUCCESS") && !status.equals("TRADE_FINISHED")) {
                return ok();
            }
            if (!req.p("total_amount").isEmpty()
                    && Double.parseDouble(req.p("total_amount")) != Double.parseDouble(s(order.get("total_price")))) {
                throw new Fail("400", "订单金额不正确");
            }
            if (!"2".equals(order.get("status"))) {
                order.put("status", "2");
                order.put("paid_at", Store.now());
                Map<String, Object> user = st.get("user", s(order.get("user_id")));
                if ("flower".equals(order.get("kind"))) {
                    addFlowers(st, user, s(order.get("flower_id")), n(order.get("flower_num")));
                } else {
                    user.put("acoin", n(user.get("acoin")) + n(order.get("acoin")));
                }
            }
            return ok();
        });

        // ---- 花束 ----
        // scene=all 含每日免费的花（在最前）；scene=pay 只有可兑换的花
        s.on("/api/user/myFlowers", req -> {
            Map<String, Object> user = req.user();
            syncTotals(st, user);
            boolean all = !req.p("scene").equals("pay");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : st.seedList("flowers")) {
                if (isFree(st, s(f.get("id"))) && !all) {
                    continue;
                }
                out.add(map("id", s(f.get("id")), "name", s(f.get("name")), "introduction", s(f.get("introduction")),
                        "unit", s(f.get("unit")), "flower_num", String.valueOf(flowerStock(st, id(user), s(f.get("id")))),
                        "img_for_star_url", "", "img_for_user_url", ""));
            }
            return ok(out);
        });
        // 一种花的兑换套餐（数量 × 单价 = 思念值）
        s.on("/api/garden/getFlowerCombo", req -> {
            Map<String, Object> f = flower(st, req.need("flower_id", "请选择花束"));
            if (f == null || isFree(st, s(f.get("id")))) {
                throw new Fail("404", "该花束不能兑换");
            }
            int price = n(f.get("acoin"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : st.seedList("flower_combos")) {
                int num = n(c.get("num"));
                out.add(map("id", s(c.get("id")), "flower_id", s(f.get("id")), "num", String.valueOf(num),
                        "price", String.valueOf(price), "acoin", String.valueOf(num * price),
                        "total_price", String.valueOf(num * price)));
            }
            return ok(out);
        });
        // 用思念值兑换花束
        s.on("/api/galaxy/exchangeFlower", req -> {
            Map<String, Object> user = req.user();
            Map<String, Object> f = flower(st, req.need("flower_id", "请选择花束"));
            Map<String, Object> combo = seedRow(st, "flower_combos", req.need("combo_id", "请选择兑换数量"));
            if (f == null || combo == null || isFree(st, s(f.get("id")))) {
                throw new Fail("404", "兑换套餐不存在");
            }
            int num = n(combo.get("num"));
            int cost = num * n(f.get("acoin"));
            if (n(user.get("acoin")) < cost) {
                throw new Fail("400", "思念值不足，请先充值");
            }
            user.put("acoin", n(user.get("acoin")) - cost);
            addFlowers(st, user, s(f.get("id")), num);
            return ok();
        });
    }

    // ---- flower stock (also for the giving of flowers, /galaxy/giveFlower) ----

    /**
     * How many of a flower kind the user can give: acquired ("user_flower") minus given (paid
     * "flower_gift" rows). The free flower (first of the catalogue) shows 1: one a day per memorial.
     */
    public static int flowerStock(Store st, String userId, String flowerId) {
        if (isFree(st, flowerId)) {
            return 1;
        }
        Map<String, Object> row = stockRow(st, userId, flowerId);
        int stock = row == null ? 0 : n(row.get("flower_num"));
        for (Map<String, Object> g : st.where("flower_gift", r -> userId.equals(s(r.get("user_id")))
                && flowerId.equals(s(r.get("flower_id"))) && !"1".equals(s(r.get("free"))))) {
            stock -= n(g.get("flower_num"));
        }
        return Math.max(0, stock);
    }

    /** Adds acquired flowers of one kind and brings the user's totals up to date. */
    public static void addFlowers(Store st, Map<String, Object> user, String flowerId, int num) {
        Map<String, Object> row = stockRow(st, id(user), flowerId);
        if (row == null) {
            row = st.insert("user_flower", "user_id", id(user), "flower_id", flowerId, "flower_num", 0);
        }
        row.put("flower_num", n(row.get("flower_num")) + num);
        syncTotals(st, user);
    }

    /** user.flowers / user.flower_count = the paid flowers the user can still give. */
    static void syncTotals(Store st, Map<String, Object> user) {
        int total = 0;
        for (Map<String, Object> f : st.seedList("flowers")) {
            if (!isFree(st, s(f.get("id")))) {
                total += flowerStock(st, id(user), s(f.get("id")));
            }
        }
        user.put("flowers", total);
        user.put("flower_count", total);
    }

    /** The free flower is the first of the catalogue (the app shows it at index 0). */
    static boolean isFree(Store st, String flowerId) {
        List<Map<String, Object>> list = st.seedList("flowers");
        return !list.isEmpty() && s(list.get(0).get("id")).equals(flowerId);
    }

    static Map<String, Object> flower(Store st, String flowerId) {
        return seedRow(st, "flowers", flowerId);
    }

    private static Map<String, Object> stockRow(Store st, String userId, String flowerId) {
        for (Map<String, Object> r : st.table("user_flower")) {
            if (userId.equals(s(r.get("user_id"))) && flowerId.equals(s(r.get("flower_id")))) {
                return r;
            }
        }
        return null;
    }

    static Map<String, Object> seedRow(Store st, String list, String id) {
        for (Map<String, Object> r : st.seedList(list)) {
            if (id.equals(s(r.get("id")))) {
                return r;
            }
        }
        return null;
    }

    // ---- tasks ----

    @SuppressWarnings("unchecked")
    private static Map<String, Object> rewards(Store st) {
        Object r = st.seed.get("new_task_rewards");
        return r instanceof Map ? (Map<String, Object>) r : map();
    }

    private static boolean claimed(Store st, String me, String task) {
        return !st.where("task_claim", r -> me.equals(s(r.get("user_id"))) && task.equals(r.get("task_name"))).isEmpty();
    }

    private static boolean done(Store st, Map<String, Object> user, String task) {
        String me = id(user);
        switch (task) {
            case "certification_count":
                return "1".equals(s(user.get("identity_status")));
            case "new_guide_count":
                return "1".equals(s(user.get("guide_new")));
            default:
                return made(st, me, task, false) > 0;
        }
    }

    private static boolean clocked(Store st, String me, LocalDate day) {
        return st.find("clockin", "key", me + "/" + day) != null;
    }

    private static String tradeNo() {
        return "R" + System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 6);
    }

    /** An Alipay app-pay order string (unsigned: the stub has no merchant key). */
    private static String alipayOrder(StubServer s, Map<String, Object> order, String subject) {
        String biz = "{\"out_trade_no\":\"" + s(order.get("out_trade_no")) + "\",\"total_amount\":\""
                + s(order.get("total_price")) + "\",\"subject\":\"" + subject + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
        return "app_id=stub&biz_content=" + enc(biz) + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&notify_url=" + enc(s.url() + "/api/user/order/alipay_notify") + "&sign_type=RSA2"
                + "&timestamp=" + enc(Store.now()) + "&version=1.0&sign=stub";
    }

    private static String enc(String v) {
        return URLEncoder.encode(v, StandardCharsets.UTF_8);
    }

    /**
     * Rows of other areas that count for the tasks: {field, table, type ("" = any), user key}.
     * Tables as the galaxy/garden/story area keeps them: "moving" / "comment" rows carry a type
     * (galaxy|garden|story), "flower_gift", "galaxy", "memoir" (user_id), "album" (upload_user_id).
     */
    private static final String[][] DAILY = {
            {"family_apply_count", "family_apply", "", "user_id"},
            {"invite_register_count", "recommend", "", "user_id"},
            {"recall_count", "moving", "galaxy", "user_id"},
            {"moving_count", "moving", "story", "user_id"},
            {"garden_speak_count", "comment", "garden", "user_id"},
            {"share_count", "share", "", "user_id"},
            {"commet_count", "comment", "galaxy", "user_id"},
            {"commet_count", "comment", "story", "user_id"},
            {"flower_count", "flower_gift", "", "user_id"},
            {"create_star_count", "galaxy", "", "user_id"},
            {"create_memoir_count", "memoir", "", "user_id"},
            {"upload_album_count", "album", "", "upload_user_id"},
    };

    /** How many rows of a kind the user made, today only or ever. */
    private static int made(Store st, String me, String field, boolean todayOnly) {
        String day = Store.today();
        int total = 0;
        for (String[] d : DAILY) {
            if (d[0].equals(field)) {
                total += st.where(d[1], r -> me.equals(s(r.get(d[3]))) && (d[2].isEmpty() || d[2].equals(r.get("type")))
                        && (!todayOnly || s(r.get("created_at")).startsWith(day) || s(r.get("create_time")).startsWith(day))).size();
            }
        }
        return total;
    }
}
