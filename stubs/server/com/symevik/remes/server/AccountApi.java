// Part of the stub server (stand-in for the app's backend): SMS codes, accounts, sign-in, third-party sign-in.
package com.symevik.remes.server;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.symevik.remes.server.StubServer.Fail;
import static com.symevik.remes.server.StubServer.ok;
import static com.symevik.remes.server.StubServer.result;

class AccountApi {
    static void register(StubServer s) {
        Store st = s.store;
        // 验证码：注册要求未注册，其余要求已注册
        s.on("/api/sms/register", req -> {
            String mobile = req.need("mobile", "请输入手机号");
            if (st.find("user", "mobile", mobile) != null) {
                throw new Fail("400", "该手机号已注册");
            }
            st.newSmsCode(mobile);
            return ok();
        });
        for (String path : new String[]{"/api/sms/login", "/api/sms/modifyPwd"}) {
            s.on(path, req -> {
                String mobile = req.need("mobile", "请输入手机号");
                if (st.find("user", "mobile", mobile) == null) {
                    throw new Fail("1001", "该手机号还未注册");
                }
                st.newSmsCode(mobile);
                return ok();
            });
        }
        s.on("/api/sms/user/bind", req -> {
            st.newSmsCode(req.need("mobile", "请输入手机号"));
            return ok();
        });
        s.on("/api/user/register", req -> {
            String mobile = req.need("mobile", "请输入手机号");
            checkCode(st, mobile, req.p("captcha"));
            if (st.find("user", "mobile", mobile) != null) {
                throw new Fail("400", "该手机号已注册");
            }
            return ok(st.newToken(newUser(st, mobile, req.p("pwd"), null, null)));
        });
        s.on("/api/user/login", req -> {
            Map<String, Object> user = st.find("user", "mobile", req.p("mobile"));
            if (user == null) {
                throw new Fail("400", "账号不存在");
            }
            if (!req.p("pwd").equals(user.get("pwd"))) {
                throw new Fail("400", "密码错误");
            }
            return ok(st.newToken(user));
        });
        s.on("/api/user/loginByCode", req -> {
            String mobile = req.need("mobile", "请输入手机号");
            Map<String, Object> user = st.find("user", "mobile", mobile);
            if (user == null) {
                throw new Fail("1001", "该手机号还未注册");
            }
            checkCode(st, mobile, req.p("captcha"));
            return ok(st.newToken(user));
        });
        s.on("/api/user/modifyPwdForget", req -> {
            String mobile = req.need("mobile", "请输入手机号");
            Map<String, Object> user = st.find("user", "mobile", mobile);
            if (user == null) {
                throw new Fail("1001", "该手机号还未注册");
            }
            checkCode(st, mobile, req.p("captcha"));
            user.put("pwd", req.need("pwd", "请输入密码"));
            return ok();
        });
        // 第三方登录：openid 未绑定手机号时 is_bind 为 "1"
        s.on("/api/user/third/checkLogin", req -> {
            String openid = req.p("openid").isEmpty() ? "wx_" + req.need("code", "授权失败") : req.p("openid");
            Map<String, Object> bind = st.find("third", "openid", openid);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("openid", openid);
            data.put("nickname", "用户" + openid.substring(Math.max(0, openid.length() - 4)));
            data.put("avatr", "");
            if (bind == null) {
                data.put("is_bind", "1");
                data.put("token", "");
            } else {
                data.put("is_bind", "0");
                data.put("token", st.newToken(st.get("user", (String) bind.get("user_id"))));
            }
            return ok(data);
        });
        s.on("/api/user/third/bindMobile", req -> {
            String mobile = req.need("mobile", "请输入手机号");
            checkCode(st, mobile, req.p("captcha"));
            Map<String, Object> user = st.find("user", "mobile", mobile);
            if (user == null) {
                user = newUser(st, mobile, req.p("pwd"), null, null);
            }
            st.insert("third", "openid", req.need("openid", "授权失败"), "device_type", req.p("device_type"), "user_id", user.get("id"));
            return ok(st.newToken(user));
        });
        s.on("/api/user/logout", req -> {
            st.dropTokens(req.user());
            return ok();
        });
        s.on("/api/user/delete", req -> {
            Map<String, Object> user = req.user();
            st.dropTokens(user);
            st.table("user").remove(user);
            st.table("third").removeIf(row -> user.get("id").equals(row.get("user_id")));
            return ok();
        });
        s.on("/api/user/info", req -> ok(publicUser(req.user())));
    }

    static void checkCode(Store st, String mobile, String captcha) {
        if (captcha.isEmpty() || !captcha.equals(st.smsCodes.get(mobile))) {
            throw new Fail("400", "验证码错误");
        }
        st.smsCodes.remove(mobile);
    }

    static Map<String, Object> newUser(Store st, String mobile, String pwd, String name, String avatr) {
        return st.insert("user", "account", mobile, "mobile", mobile, "pwd", pwd,
                "name", name != null ? name : "用户" + mobile.substring(Math.max(0, mobile.length() - 4)),
                "avatr", avatr != null ? avatr : "", "gender", "0", "acoin", 0, "integral", 0, "flower_count", 0,
                "area", "", "introduction", "", "moving_count", 0, "star_count", 0, "identity_status", "2",
                "identity_name", "", "identity_idNo", "", "email", "", "brithday", "", "center_bg", "",
                "created_at", Store.now(), "is_open", "1", "notice_all_type", "0", "notice_system_type", "1",
                "notice_star_type", "1", "relation_type", "0");
    }

    /** The user as others may see it: everything but the password. */
    static Map<String, Object> publicUser(Map<String, Object> user) {
        Map<String, Object> copy = new LinkedHashMap<>(user);
        copy.remove("pwd");
        return copy;
    }
}
