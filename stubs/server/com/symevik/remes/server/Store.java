// Part of the stub server (stand-in for the app's backend): everything it keeps, in memory.
package com.symevik.remes.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class Store {
    private final StubServer server;
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** SMS codes by mobile, as sent; tests read them here. */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    /** Catalogue data an administrator would enter (seed.json beside the server). */
    public final Map<String, Object> seed;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    Store(StubServer server) {
        this.server = server;
        try {
            String json = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
            seed = new Gson().fromJson(json, new TypeToken<Map<String, Object>>() { }.getType());
        } catch (IOException e) {
            throw new IllegalStateException("stubs/server/seed.json not found", e);
        }
    }

    // The handlers run holding this store's lock; these reads take it too, so a test may read while the server writes.
    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Adds a row with a new "id" (and the given key/value pairs). */
    public Map<String, Object> insert(String table, Object... keyValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", String.valueOf(nextId++));
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        row.putIfAbsent("create_time", now());
        table(table).add(row);
        return row;
    }

    public synchronized List<Map<String, Object>> where(String table, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (test.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    public synchronized Map<String, Object> find(String table, String key, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (value != null && String.valueOf(value).equals(String.valueOf(row.get(key)))) {
                return row;
            }
        }
        return null;
    }

    /** The row with the given id, or answers with an error. */
    public Map<String, Object> get(String table, String id) {
        Map<String, Object> row = find(table, "id", id);
        if (row == null) {
            throw new StubServer.Fail("404", "内容不存在");
        }
        return row;
    }

    public synchronized Map<String, Object> userByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : find("user", "id", id);
    }

    public String newToken(Map<String, Object> user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, String.valueOf(user.get("id")));
        return token;
    }

    public void dropTokens(Map<String, Object> user) {
        tokens.values().removeIf(id -> id.equals(String.valueOf(user.get("id"))));
    }

    public String newSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("stub server: SMS code for " + mobile + " is " + code);
        return code;
    }

    /** Keeps an uploaded file and returns the URL it is served back at. */
    public String saveFile(String name, byte[] data) {
        String key = (nextId++) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(key, data);
        return server.url() + "/files/" + key;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> seedList(String name) {
        Object list = seed.get(name);
        return list == null ? new ArrayList<>() : (List<Map<String, Object>>) list;
    }
}
