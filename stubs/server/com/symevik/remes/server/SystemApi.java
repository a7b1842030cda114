// Part of the stub server (stand-in for the app's backend): start-up and system paths.
package com.symevik.remes.server;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.symevik.remes.server.StubServer.ok;
import static com.symevik.remes.server.StubServer.result;

class SystemApi {
    static void register(StubServer s) {
        Store st = s.store;
        // 背景音乐列表：每首一段一秒的静音 WAV
        for (Map<String, Object> song : st.seedList("bgm")) {
            st.files.put(((String) song.get("url")).substring(7), silentWav());
        }
        s.on("/api/galaxy/bgm", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> song : st.seedList("bgm")) {
                Map<String, Object> copy = new LinkedHashMap<>(song);
                copy.put("url", FriendApi.fileUrl(s, (String) song.get("url")));
                list.add(copy);
            }
            return ok(list);
        });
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

    /** One second of 8 kHz 8-bit mono silence. */
    static byte[] silentWav() {
        int rate = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + rate).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + rate).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(rate);
        while (b.hasRemaining()) {
            b.put((byte) 128);
        }
        return b.array();
    }
}
