// Part of the stub server (stand-in for the app's backend): the group room (直播间) that
// GroupFlameActivity talks to over a plain TCP socket. The app writes JSON objects (no separator):
// {type:"login", user_id, group_id} when it connects, {type:"say"|"candle"|"flower", user_id,
// group_id, content}, {type:"remove", user_id (the removed member), group_id} and {type:"pong"}
// when it leaves. Each message is relayed to every connection in the group, the sender included,
// as one FlameBean {group_id, user_id, user_name, user_avatr, type, content} and a newline.
package com.symevik.remes.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import static com.symevik.remes.server.FriendApi.map;
import static com.symevik.remes.server.FriendApi.name;
import static com.symevik.remes.server.FriendApi.s;

public class GroupRoom {
    /** The system property that carries the room's port to the app. */
    public static final String PORT_PROPERTY = "remes.room.port";

    private final Store store;
    private final ServerSocket server;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final Gson gson = new Gson();
    private volatile boolean running = true;

    /** Starts the room on 127.0.0.1 (free port) for this server and sets remes.room.port. */
    public static GroupRoom start(StubServer s) throws IOException {
        GroupRoom room = new GroupRoom(s.store);
        System.setProperty(PORT_PROPERTY, String.valueOf(room.port()));
        System.out.println("stub group room at 127.0.0.1:" + room.port());
        return room;
    }

    private GroupRoom(Store store) throws IOException {
        this.store = store;
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        Thread t = new Thread(this::accept, "group-room");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Conn c : conns) {
            c.close();
        }
    }

    private void accept() {
        while (running) {
            try {
                Conn c = new Conn(server.accept());
                conns.add(c);
                c.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Conn c, JsonObject msg) {
        String type = str(msg, "type");
        if (type.equals("pong")) {
            c.close();
            return;
        }
        if (type.equals("login")) {
            String userId = str(msg, "user_id");
            String groupId = str(msg, "group_id");
            synchronized (store) {
                if (store.find("user", "id", userId) == null || GroupApi.member(store, groupId, userId) == null) {
                    c.close();
                    return;
                }
            }
            c.userId = userId;
            c.groupId = groupId;
            return;
        }
        if (c.userId == null || !(type.equals("say") || type.equals("candle") || type.equals("flower") || type.equals("remove"))) {
            return;
        }
        Map<String, Object> out;
        synchronized (store) {
            Map<String, Object> me = GroupApi.member(store, c.groupId, c.userId);
            if (me == null) {
                return;
            }
            if (type.equals("remove")) {
                // only the owner's room tells others who was removed (after /contact/deleteGroupUser)
                if (!"owner".equals(me.get("role"))) {
                    return;
                }
                out = map("group_id", c.groupId, "user_id", str(msg, "user_id"), "user_name", "", "user_avatr", "",
                        "type", "remove", "content", "");
            } else {
                Map<String, Object> u = store.find("user", "id", c.userId);
                out = map("group_id", c.groupId, "user_id", c.userId, "user_name", name(u),
                        "user_avatr", u == null ? "" : s(u.get("avatr")), "type", type, "content", str(msg, "content"));
            }
        }
        byte[] data = encode(out);
        for (Conn other : conns) {
            if (c.groupId.equals(other.groupId)) {
                other.send(data);
            }
        }
    }

    /** One JSON object plus a newline. */
    private byte[] encode(Map<String, Object> out) {
        return (gson.toJson(out) + "\n").getBytes(StandardCharsets.UTF_8);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** One app connection: a reader that splits the stream into JSON objects, a writer. */
    private class Conn {
        final Socket socket;
        final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        volatile String userId;
        volatile String groupId;
        volatile boolean open = true;

        Conn(Socket socket) {
            this.socket = socket;
        }

        void start() {
            Thread reader = new Thread(this::read, "group-room-read");
            reader.setDaemon(true);
            reader.start();
            Thread writer = new Thread(this::write, "group-room-write");
            writer.setDaemon(true);
            writer.start();
        }

        void send(byte[] data) {
            if (open) {
                queue.add(data);
            }
        }

        void close() {
            open = false;
            groupId = null;
            conns.remove(this);
            queue.add(new byte[0]);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        private void read() {
            try (Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)) {
                StringBuilder buf = new StringBuilder();
                int depth = 0;
                boolean inString = false;
                boolean escaped = false;
                int ch;
                while ((ch = in.read()) >= 0) {
                    char c = (char) ch;
                    if (depth == 0 && c != '{') {
                        continue; // separators between objects (newlines, spaces)
                    }
                    buf.append(c);
                    if (inString) {
                        if (escaped) {
                            escaped = false;
                        } else if (c == '\\') {
                            escaped = true;
                        } else if (c == '"') {
                            inString = false;
                        }
                    } else if (c == '"') {
                        inString = true;
                    } else if (c == '{') {
                        depth++;
                    } else if (c == '}' && --depth == 0) {
                        String text = buf.toString();
                        buf.setLength(0);
                        try {
                            handle(this, JsonParser.parseString(text).getAsJsonObject());
                        } catch (RuntimeException e) {
                            System.out.println("stub group room: bad message " + text);
                        }
                    }
                }
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }

        private void write() {
            try {
                OutputStream out = socket.getOutputStream();
                while (true) {
                    byte[] data = queue.take();
                    if (data.length == 0 || !open) {
                        return;
                    }
                    out.write(data);
                    out.flush();
                }
            } catch (IOException | InterruptedException ignored) {
            }
        }
    }
}
