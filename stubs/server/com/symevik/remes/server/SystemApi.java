// Part of the stub server (stand-in for the app's backend): start-up and system paths.
package com.symevik.remes.server;

import java.util.Map;

import static com.symevik.remes.server.StubServer.ok;
import static com.symevik.remes.server.StubServer.result;

class SystemApi {
    static void register(StubServer s) {
        Store st = s.store;
        // 背景音乐列表
        s.on("/api/galaxy/bgm", req -> ok(st.seedList("bgm")));
        // 每日打卡：每人每天一次
        s.on("/api/user/clockIn", req -> {
            Map<String, Object> user = req.user();
            String today = Store.today();
            if (st.find("clockin", "key", user.get("id") + "/" + today) != null) {
                return result("201", "今日已打卡", null);
            }
            st.insert("clockin", "key", user.get("id") + "/" + today, "user_id", user.get("id"), "date", today);
            return ok();
        });
    }
}
