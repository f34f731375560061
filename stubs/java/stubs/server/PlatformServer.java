// 平台服务器的替身（stand-in for the app's platform server）：HttpRequester 的各接口、文章页、图片和验证码，只绑定本机回环地址，状态在内存中。
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * 路由只看路径（主机名不论）；参数取自查询串和请求体（表单或 multipart）；令牌头为 "Authorization: Token &lt;token&gt;"。
 * 回答 ret 0 为成功，拒绝时 ret 1 并带中文 msg。
 */
public class PlatformServer {

    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private final HttpServer server;
    private final Random random = new SecureRandom();
    private int seq = 1000;
    private final List<User> users = new ArrayList<>();
    private final List<JSONObject> auths, categories, articles, words;
    private final List<JSONObject> favorites = new ArrayList<>();  // {id, user_id, data_id, created}
    private final List<JSONObject> wxMsgs = new ArrayList<>();     // 用户自己的文章
    private final List<JSONObject> medias = new ArrayList<>();     // 群发素材 {user_id, wxid, media_id, created, update_time, content}
    private final List<JSONObject> broads = new ArrayList<>();     // 群发记录（立即或定时）
    private final List<JSONObject> feedbacks = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();

    private static class User {
        String id, mobile, password, token, username, description = "", sex = "0", avatar = "", created;
        final List<JSONObject> binds = new ArrayList<>();
        final List<JSONObject> auths = new ArrayList<>();
    }

    private static class Req {
        String path, host, token;
        final Map<String, List<String>> params = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();  // 带文件名的部分：部分名 -> 内容
        final Map<String, String> fileNames = new HashMap<>();

        String p(String key) {
            List<String> v = params.get(key);
            return v == null || v.isEmpty() || v.get(0) == null ? "" : v.get(0);
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(p(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private static class Raw {
        final int code;
        final String type;
        final byte[] body;

        Raw(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private PlatformServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        String text = resource("/platform-data.json");
        JSONObject data = JSON.parseObject(text.startsWith("//") ? text.substring(text.indexOf('\n') + 1) : text);
        auths = list(data, "auths");
        categories = list(data, "categories");
        articles = list(data, "articles");
        words = list(data, "searchWords");
        for (JSONObject s : list(data, "users")) {
            User u = newUser(s.getString("mobile"), s.getString("password"), s.getString("username"));
            u.description = s.getString("description");
            u.sex = s.getString("sex");
            for (JSONObject m : list(s, "wxMsgs")) {
                m.put("id", next());
                m.put("creator", u.id);
                m.put("created", now());
                m.put("updated", now());
                m.put("view_nums", "0");
                wxMsgs.add(m);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    // ---------------------------------------------------------------- 给测试用的方法

    public static PlatformServer start(int port) {
        try {
            return new PlatformServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        String host = server.getAddress().getAddress().getHostAddress();
        return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String captchaOf(String mobile) {
        return captchas.get(mobile);
    }

    public synchronized String smsCodeOf(String mobile) {
        return smsCodes.get(mobile);
    }

    public static void main(String[] args) {
        PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        Object answer;
        try {
            answer = route(parse(ex));
        } catch (Exception e) {
            e.printStackTrace();
            answer = fail("服务器错误");
        }
        Raw raw = answer instanceof Raw ? (Raw) answer
                : new Raw(200, "application/json; charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.code, raw.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw.body);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.path = ex.getRequestURI().getRawPath();
        r.host = ex.getRequestHeaders().getFirst("Host");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        r.token = auth != null && auth.startsWith("Token ") ? auth.substring(6).trim() : "";
        form(r, ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            form(r, new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    private static void form(Req r, String text) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            r.params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    /** 按 ISO-8859-1 把字节一一对应成字符来切分，文件内容原样取回。 */
    private static void multipart(Req r, byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = all.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (all.startsWith("--", start)) break;
            int next = all.indexOf("\r\n" + delimiter, start);
            if (next < 0) break;
            String part = all.substring(start + 2, next);
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String head = part.substring(0, split);
                byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                String key = name.find() ? name.group(1) : "";
                if (file.find()) {
                    r.files.put(key, content);
                    r.fileNames.put(key, file.group(1));
                } else {
                    r.params.computeIfAbsent(key, k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next + 2;
        }
    }

    private Object route(Req r) throws IOException {
        String p = r.path;
        switch (p) {
            case "/users/captcha": return captcha(r);
            case "/users/login": return login(r);
            case "/users/sendMsg": return sendMsg(r);
            case "/users/register": return register(r);
            case "/users/resetByMobile": return resetByMobile(r);
            case "/oauth/qq/loginCallback": return oauth(r, "qq", r.p("openid"), r.p("access_token"));
            case "/oauth/wechat/loginCallback":
                return oauth(r, "weixin", r.p("code").isEmpty() ? "" : "wx_" + r.p("code"), r.p("code"));
            case "/feedbacks/add": return feedback(r);
            case "/Iosdroid/lists/ModelCate": return modelCate();
            case "/Iosdroid/lists/Essence": return essenceList(r);
            case "/Iosdroid/lists/SearchWord": return searchWords(r);
        }
        if (p.startsWith("/Essence/view/")) return essencePage(r);
        if (p.startsWith("/WxMsg/view/")) return wxMsgPage(r);
        if (p.equals("/ios/editor.php") || p.equals("/ios/style.php")) return iosPage(p.substring(5, p.length() - 4));
        if (p.startsWith("/files/")) return file(p.substring(7));
        User u = userOf(r);
        if (u == null) return fail("请先登录");
        switch (p) {
            case "/users/info": return userInfo(u);
            case "/users/editUsername": return editUsername(u, r);
            case "/users/editDescription": u.description = r.p("description"); return edited(u);
            case "/users/editSex": return editSex(u, r);
            case "/users/editpassword": return editPassword(u, r);
            case "/users/uploadAvatar": return uploadAvatar(u, r);
            case "/uploadfiles/upload": return upload(r);
            case "/wxes/myauth.json": return ok("", "content", auths(u, r));
            case "/favorites/add": return addFavorite(u, r);
            case "/favorites/mine": return myFavorites(u, r);
            case "/wxMsgs/save": return saveWxMsg(u, r);
            case "/Iosdroid/mine/WxMsg": return myWxMsgs(u, r);
            case "/Iosdroid/wxMsgs/view": return viewWxMsg(u, r);
            case "/wxMsgs/sync": return sync(u, r);
            case "/wxMsgs/wechat": return wechatList(u, r);
            case "/wxTimingBroads/send": return broad(u, r, false);
            case "/wxTimingBroads/add": return broad(u, r, true);
        }
        if (p.startsWith("/favorites/delete/")) return deleteFavorite(u, p.substring(18));
        if (p.startsWith("/wxMsgs/delete/")) return deleteWxMsg(u, p.substring(15));
        return new Raw(404, "application/json; charset=utf-8",
                JSON.toJSONString(fail("接口不存在")).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- 用户

    private Object captcha(Req r) throws IOException {
        String code = digits(4);
        captchas.put(r.p("mobile"), code);
        System.out.println("CAPTCHA " + r.p("mobile") + ": " + code);
        return png(code, 100, 40, Color.WHITE, new Color(0x33, 0x33, 0x66));
    }

    private Object login(Req r) {
        String account = r.p("account");
        if (account.isEmpty() || r.p("password").isEmpty()) return fail("请输入账号和密码");
        User u = null;
        for (User each : users) {
            if (account.equals(each.mobile) || account.equals(each.username)) u = each;
        }
        if (u == null) return fail("用户不存在");
        if (!u.password.equals(r.p("password"))) return fail("密码错误");
        return ok("登录成功", "userinfo", userinfo(u));
    }

    private Object sendMsg(Req r) {
        String mobile = r.p("mobile"), type = r.p("type");
        if (!mobile.matches("\\d{11}")) return fail("手机号格式不正确");
        if (!type.equals("0") && !type.equals("1")) return fail("参数错误");
        String captcha = captchas.get(mobile);
        if (captcha == null || !captcha.equals(r.p("captcha"))) return fail("图片验证码错误");
        User u = byMobile(mobile);
        if (type.equals("0") && u != null) return fail("该手机号已注册");
        if (type.equals("1") && u == null) return fail("该手机号未注册");
        String code = digits(6);
        smsCodes.put(mobile, code);
        System.out.println("SMS " + mobile + ": " + code);
        return ok("验证码已发送");
    }

    private Object register(Req r) {
        String mobile = r.p("mobile"), password = r.p("password");
        if (byMobile(mobile) != null) return fail("该手机号已注册");
        if (!smsOk(mobile, r.p("code"))) return fail("短信验证码错误");
        if (password.isEmpty()) return fail("密码不能为空");
        if (!password.equals(r.p("password2"))) return fail("两次输入的密码不一致");
        smsCodes.remove(mobile);
        User u = newUser(mobile, password, "用户" + mobile.substring(mobile.length() - 4));
        return ok("注册成功", "userinfo", userinfo(u));
    }

    private Object resetByMobile(Req r) {
        String mobile = r.p("mobile");
        User u = byMobile(mobile);
        if (u == null) return fail("该手机号未注册");
        if (!smsOk(mobile, r.p("code"))) return fail("短信验证码错误");
        if (r.p("password").isEmpty()) return fail("密码不能为空");
        smsCodes.remove(mobile);
        u.password = r.p("password");
        return ok("密码已重置", "userinfo", userinfo(u));
    }

    /** 第三方登录：找到或建立绑定该 openid 的用户；带有效令牌时绑定到当前用户。 */
    private Object oauth(Req r, String source, String openid, String oauthToken) {
        if (openid.isEmpty()) return fail("授权失败");
        User owner = null;
        for (User each : users) {
            for (JSONObject b : each.binds) {
                if (source.equals(b.getString("source")) && openid.equals(b.getString("oauth_openid"))) owner = each;
            }
        }
        User me = userOf(r);
        boolean isNew = false;
        if (me != null) {
            if (owner != null && owner != me) return fail("该账号已绑定其他用户");
            owner = me;
        } else if (owner == null) {
            owner = newUser("", "", (source.equals("qq") ? "QQ用户" : "微信用户") + (seq + 1));
            isNew = true;
        }
        owner.binds.removeIf(b -> source.equals(b.getString("source")));
        owner.binds.add(o("id", next(), "source", source, "user_id", owner.id, "oauth_openid", openid,
                "oauth_token", oauthToken, "refresh_token", "", "oauth_name", source.equals("qq") ? "QQ用户" : "微信用户",
                "expires", String.valueOf(System.currentTimeMillis() / 1000 + 7776000)));
        JSONObject info = userinfo(owner);
        info.put("is_new_user", isNew);
        return ok(me != null ? "绑定成功" : "登录成功", "userinfo", info);
    }

    private Object userInfo(User u) {
        return ok("", "uid", u.id, "User", userJson(u), "Oauthbind", u.binds);
    }

    private Object editUsername(User u, Req r) {
        if (r.p("username").trim().isEmpty()) return fail("昵称不能为空");
        u.username = r.p("username").trim();
        return edited(u);
    }

    private Object editSex(User u, Req r) {
        if (!r.p("sex").matches("[012]")) return fail("性别错误");
        u.sex = r.p("sex");
        return edited(u);
    }

    private Object edited(User u) {
        return ok("修改成功", "data", o("id", u.id, "username", u.username, "avatar", u.avatar, "mobile", u.mobile,
                "sex", u.sex, "description", u.description));
    }

    private Object editPassword(User u, Req r) {
        if (!u.password.equals(r.p("oldpassword"))) return fail("原密码错误");
        if (r.p("password").isEmpty()) return fail("新密码不能为空");
        if (!r.p("password").equals(r.p("password2"))) return fail("两次输入的密码不一致");
        u.password = r.p("password");
        return ok("密码修改成功");
    }

    private Object uploadAvatar(User u, Req r) {
        String key = r.files.containsKey("avatar") ? "avatar" : first(r.files.keySet());
        if (key == null) return fail("请选择图片");
        u.avatar = store(r, key)[1];
        return ok("上传成功", "url", u.avatar);
    }

    private Object upload(Req r) {
        String key = first(r.files.keySet());
        if (key == null) return fail("请选择文件");
        String[] stored = store(r, key);
        return ok("上传成功", "data", o("id", stored[0], "url", stored[1]));
    }

    private Object feedback(Req r) {
        if (r.p("content").trim().isEmpty()) return fail("反馈内容不能为空");
        User u = userOf(r);
        List<String> pics = r.params.getOrDefault("pic_ids[]", Collections.emptyList());
        feedbacks.add(o("id", next(), "user_id", u == null ? "" : u.id, "content", r.p("content"),
                "contact", r.p("contact"), "pic_ids", pics, "created", now()));
        return ok("感谢您的反馈");
    }

    // ---------------------------------------------------------------- 文章库与收藏

    private Object modelCate() {
        JSONArray list = new JSONArray();
        for (JSONObject c : categories) {
            list.add(o("id", c.getString("id"), "name", c.getString("name"), "model", "Essence", "slug", c.getString("slug"),
                    "url", "/Iosdroid/lists/Essence?cate_id=" + c.getString("id"), "visible", "1", "has_split", "0",
                    "favorited", false));
        }
        return ok("", "total", list.size(), "content", o("datalist", list));
    }

    private Object essenceList(Req r) {
        User u = userOf(r);
        String cate = r.p("cate_id"), name = r.p("name");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject a : articles) {
            if ((cate.isEmpty() || cate.equals(a.getString("cate_id"))) && a.getString("name").contains(name)) hits.add(a);
        }
        JSONArray list = new JSONArray();
        for (JSONObject a : page(hits, r, 10)) {
            JSONObject item = essence(a, r);
            item.remove("content");
            item.put("favorited", u != null && favorite(u, a.getString("id")) != null);
            list.add(item);
        }
        return ok("", "total", hits.size(), "content", o("datalist", list));
    }

    private Object searchWords(Req r) {
        JSONArray list = new JSONArray();
        for (JSONObject w : page(words, r, 20)) {
            list.add(o("id", w.getString("id"), "word", w.getString("word"), "model", "Essence",
                    "url", "/Iosdroid/lists/Essence?name=" + w.getString("word"), "created", "2026-12-01 10:00:00",
                    "search_nums", w.getString("search_nums"), "favorited", false));
        }
        return ok("", "total", words.size(), "content", o("datalist", list));
    }

    private Object essencePage(Req r) {
        JSONObject a = article(r.path.replaceAll("^/Essence/view/|\\.html$", ""));
        if (a == null) return html(404, "文章不存在", "<p>文章不存在</p>");
        a.put("view_nums", String.valueOf(a.getIntValue("view_nums") + 1));
        return html(200, a.getString("name"), "<h1>" + a.getString("name") + "</h1><p>" + a.getString("created")
                + "</p><img src=\"" + abs(r, a.getString("coverimg")) + "\">" + a.getString("content"));
    }

    private Object addFavorite(User u, Req r) {
        JSONObject a = article(r.p("data_id"));
        if (!"Essence".equals(r.p("model")) || a == null) return fail("文章不存在");
        JSONObject f = favorite(u, a.getString("id"));
        if (f == null) {
            f = o("id", next(), "user_id", u.id, "data_id", a.getString("id"), "created", now());
            favorites.add(f);
            a.put("favor_nums", String.valueOf(a.getIntValue("favor_nums") + 1));
        }
        JSONArray list = new JSONArray();
        list.add(collection(f, r));
        return ok("收藏成功", "total", 1, "datalist", list);
    }

    /** id 是文章 id（详情页和收藏列表传的都是它），也接受收藏记录的 id。 */
    private Object deleteFavorite(User u, String id) {
        JSONObject f = favorite(u, id);
        for (JSONObject each : favorites) {
            if (f == null && u.id.equals(each.getString("user_id")) && id.equals(each.getString("id"))) f = each;
        }
        if (f == null) return fail("未收藏该文章");
        favorites.remove(f);
        JSONObject a = article(f.getString("data_id"));
        a.put("favor_nums", String.valueOf(Math.max(0, a.getIntValue("favor_nums") - 1)));
        return ok("已取消收藏");
    }

    private Object myFavorites(User u, Req r) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject f : favorites) {
            if (u.id.equals(f.getString("user_id"))) mine.add(0, f);
        }
        JSONArray list = new JSONArray();
        for (JSONObject f : page(mine, r, 10)) list.add(collection(f, r));
        return ok("", "total", mine.size(), "datalist", list);
    }

    private JSONObject collection(JSONObject f, Req r) {
        JSONObject a = article(f.getString("data_id"));
        JSONObject essence = essence(a, r);
        essence.put("authorname", "");
        essence.put("creator", "");
        essence.put("published", "1");
        return o("Favorite", o("id", f.getString("id"), "name", a.getString("name"), "creator_id", f.getString("user_id"),
                        "model", "Essence", "data_id", a.getString("id"), "cate_id", a.getString("cate_id"), "click_nums", "0",
                        "created", f.getString("created"), "updated", f.getString("created"), "deleted", "0",
                        "status", "1", "published", "1"),
                "Essence", essence, "Tag", new JSONArray());
    }

    // ---------------------------------------------------------------- 用户自己的文章、公众号与群发

    private Object saveWxMsg(User u, Req r) {
        if (r.p("name").trim().isEmpty()) return fail("请输入标题");
        String id = r.p("id");
        JSONObject m;
        if (id.isEmpty() || id.equals("0")) {
            m = o("id", next(), "creator", u.id, "created", now(), "view_nums", "0");
            wxMsgs.add(m);
        } else if ((m = wxMsg(u, id)) == null) {
            return fail("文章不存在");
        }
        for (String key : new String[]{"name", "author", "summary", "content", "coverimg", "cate_id"}) {
            m.put(key, r.p(key));
        }
        m.put("updated", now());
        return ok("保存成功", "id", m.getIntValue("id"));
    }

    private Object myWxMsgs(User u, Req r) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject m : wxMsgs) {
            if (u.id.equals(m.getString("creator"))) mine.add(0, m);
        }
        JSONArray list = new JSONArray();
        for (JSONObject m : page(mine, r, 20)) {
            JSONObject item = wxMsgJson(m, r);
            item.remove("content");
            list.add(item);
        }
        return ok("", "total", mine.size(), "content", o("datalist", list));
    }

    private Object viewWxMsg(User u, Req r) {
        JSONObject m = wxMsg(u, r.p("id"));
        if (m == null || !(r.p("creator").isEmpty() || r.p("creator").equals(m.getString("creator")))) {
            return fail("文章不存在");
        }
        return ok("", "data", o("WxMsg", wxMsgJson(m, r), "Tag", new JSONArray()));
    }

    private Object wxMsgPage(Req r) {
        JSONObject m = null;
        for (JSONObject each : wxMsgs) {
            if (r.path.equals("/WxMsg/view/" + each.getString("id") + ".html")) m = each;
        }
        if (m == null) return html(404, "文章不存在", "<p>文章不存在</p>");
        m.put("view_nums", String.valueOf(m.getIntValue("view_nums") + 1));
        return html(200, m.getString("name"), "<h1>" + m.getString("name") + "</h1><p>" + m.getString("author")
                + "</p>" + m.getString("content"));
    }

    private Object deleteWxMsg(User u, String id) {
        JSONObject m = wxMsg(u, id);
        if (m == null) return fail("文章不存在");
        wxMsgs.remove(m);
        return ok("删除成功");
    }

    private Object sync(User u, Req r) {
        JSONObject account = auth(u, r.p("wxid"));
        if (account == null) return fail("请选择公众号");
        JSONArray content = new JSONArray();
        for (String id : r.p("ids").split(",")) {
            if (id.trim().isEmpty()) continue;
            JSONObject m = wxMsg(u, id.trim());
            if (m == null) return fail("文章不存在");
            content.add(o("title", m.getString("name"), "thumb_media_id", "", "show_cover_pic", 1,
                    "author", m.getString("author"), "digest", m.getString("summary"), "content", m.getString("content"),
                    "url", abs(r, "/WxMsg/view/" + m.getString("id") + ".html"), "content_source_url", "",
                    "thumb_url", abs(r, m.getString("coverimg")), "need_open_comment", 0, "only_fans_can_comment", 0));
        }
        if (content.isEmpty()) return fail("请选择要同步的文章");
        medias.add(o("user_id", u.id, "wxid", account.getString("oauth_appid"), "media_id", "media_" + next(),
                "created", now(), "update_time", String.valueOf(System.currentTimeMillis() / 1000), "content", content));
        return ok("同步成功");
    }

    private Object wechatList(User u, Req r) {
        JSONObject account = auth(u, r.p("wxid"));
        if (account == null) return fail("公众号不存在");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject m : medias) {
            if (u.id.equals(m.getString("user_id")) && account.getString("oauth_appid").equals(m.getString("wxid"))) {
                mine.add(0, m);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject m : page(mine, r, 20)) {
            list.add(o("created", m.getString("created"), "media_id", m.getString("media_id"),
                    "update_time", m.getString("update_time"), "content", m.get("content")));
        }
        return ok("", "total", mine.size(), "medialist", list);
    }

    private Object broad(User u, Req r, boolean timing) {
        JSONObject media = null;
        for (JSONObject m : medias) {
            if (u.id.equals(m.getString("user_id")) && m.getString("media_id").equals(r.p("media_id"))) media = m;
        }
        if (media == null) return fail("素材不存在");
        if (!r.p("appid").isEmpty() && !r.p("appid").equals(media.getString("wxid"))) return fail("素材不属于该公众号");
        long now = System.currentTimeMillis() / 1000;
        if (timing && !r.p("send_time").matches("\\d+")) return fail("请选择群发时间");
        broads.add(o("id", next(), "user_id", u.id, "appid", media.getString("wxid"), "msgtype", r.p("msgtype"),
                "media_id", r.p("media_id"), "is_to_all", r.p("is_to_all"),
                "send_time", timing ? r.p("send_time") : String.valueOf(now), "status", timing ? "waiting" : "sent"));
        return ok(timing ? "定时群发已设置" : "群发成功");
    }

    // ---------------------------------------------------------------- 小工具

    private User newUser(String mobile, String password, String username) {
        User u = new User();
        u.id = next();
        u.mobile = mobile;
        u.password = password;
        u.username = username;
        u.token = digits(8) + Long.toHexString(random.nextLong());
        u.created = now();
        for (JSONObject a : auths) {
            u.auths.add(o("id", next(), "name", a.getString("name"), "coverimg", a.getString("coverimg"),
                    "oauth_appid", a.getString("oauth_appid")));
        }
        users.add(u);
        return u;
    }

    private User userOf(Req r) {
        for (User u : users) {
            if (!r.token.isEmpty() && r.token.equals(u.token)) return u;
        }
        return null;
    }

    private User byMobile(String mobile) {
        for (User u : users) {
            if (!mobile.isEmpty() && mobile.equals(u.mobile)) return u;
        }
        return null;
    }

    private boolean smsOk(String mobile, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(mobile));
    }

    private JSONObject userJson(User u) {
        return o("id", u.id, "username", u.username, "mobile", u.mobile, "avatar", u.avatar,
                "description", u.description, "sex", u.sex, "wechat", u.auths.get(0).getString("oauth_appid"),
                "status", "1", "created", u.created);
    }

    private JSONObject userinfo(User u) {
        JSONObject info = userJson(u);
        info.put("token", u.token);
        info.put("Oauthbind", u.binds);
        info.put("is_new_user", false);
        return info;
    }

    private JSONArray auths(User u, Req r) {
        JSONArray list = new JSONArray();
        for (JSONObject a : u.auths) {
            JSONObject item = (JSONObject) a.clone();
            item.put("coverimg", abs(r, a.getString("coverimg")));
            list.add(item);
        }
        return list;
    }

    /** 空 wxid 即当前用户的第一个公众号。 */
    private JSONObject auth(User u, String appid) {
        for (JSONObject a : u.auths) {
            if (appid.isEmpty() || appid.equals(a.getString("oauth_appid"))) return a;
        }
        return null;
    }

    private JSONObject article(String id) {
        for (JSONObject a : articles) {
            if (a.getString("id").equals(id)) return a;
        }
        return null;
    }

    private JSONObject essence(JSONObject a, Req r) {
        JSONObject item = new JSONObject(true);
        item.putAll(a);
        item.put("coverimg", abs(r, a.getString("coverimg")));
        return item;
    }

    private JSONObject favorite(User u, String articleId) {
        for (JSONObject f : favorites) {
            if (u.id.equals(f.getString("user_id")) && f.getString("data_id").equals(articleId)) return f;
        }
        return null;
    }

    private JSONObject wxMsg(User u, String id) {
        for (JSONObject m : wxMsgs) {
            if (m.getString("id").equals(id) && u.id.equals(m.getString("creator"))) return m;
        }
        return null;
    }

    private JSONObject wxMsgJson(JSONObject m, Req r) {
        JSONObject item = new JSONObject(true);
        item.putAll(m);
        item.put("coverimg", abs(r, m.getString("coverimg")));
        item.put("url", abs(r, "/WxMsg/view/" + m.getString("id") + ".html"));
        item.put("wx_id", "");
        item.put("msg_type", "news");
        item.put("priority", "0");
        item.put("status", "1");
        return item;
    }

    private String[] store(Req r, String key) {
        String name = r.fileNames.get(key);
        String ext = name != null && name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
        String id = next();
        files.put(id + ext, r.files.get(key));
        return new String[]{id, abs(r, "/files/" + id + ext)};
    }

    private Object file(String name) throws IOException {
        byte[] data = files.get(name);
        if (data != null) {
            String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                    : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
            return new Raw(200, type, data);
        }
        Matcher m = Pattern.compile("[a-z]+(\\d+)\\.png").matcher(name);
        if (!m.matches()) return html(404, "文件不存在", "<p>文件不存在</p>");
        int n = Integer.parseInt(m.group(1));
        return png(m.group(1), 160, 100, Color.getHSBColor(n * 0.13f, 0.5f, 0.85f), Color.WHITE);
    }

    /** 在图上用实心矩形画七段数码管样式的数字。 */
    private static Raw png(String text, int width, int height, Color background, Color foreground) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        g.setColor(foreground);
        int cell = width / text.length(), w = cell * 3 / 5, h = height * 7 / 10, t = Math.max(2, w / 6);
        for (int i = 0; i < text.length(); i++) {
            int bits = SEGMENTS[text.charAt(i) - '0'], x = i * cell + (cell - w) / 2, y = (height - h) / 2;
            int[][] rects = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2}, {x, y + h - t, w, t},
                    {x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + h / 2 - t / 2, w, t}};
            for (int s = 0; s < 7; s++) {
                if ((bits & (1 << s)) != 0) g.fillRect(rects[s][0], rects[s][1], rects[s][2], rects[s][3]);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Raw(200, "image/png", out.toByteArray());
    }

    private static Raw html(int code, String title, String body) {
        return new Raw(code, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // 编辑器页、样式页：stubs/data 里的 ios-editor.html、ios-style.html，占位的 /*WVJB*/ 换成桥脚本（与 WVJBWebView 共用）。
    private static Raw iosPage(String name) throws IOException {
        String page = resource("/ios-" + name + ".html").replace("/*WVJB*/", resource("/wvjb-bridge.js"));
        return new Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = PlatformServer.class.getResourceAsStream(name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    /** 以 "/" 开头的地址按请求的 Host 补成本服务器的完整地址。 */
    private String abs(Req r, String path) {
        if (path == null || !path.startsWith("/")) return path;
        return (r.host != null ? "http://" + r.host : url()) + path;
    }

    private static <T> List<T> page(List<T> all, Req r, int defaultLimit) {
        int limit = r.i("limit", defaultLimit), page = r.i("page", 1);
        if (limit <= 0) limit = defaultLimit;
        int from = (Math.max(page, 1) - 1) * limit;
        return from >= all.size() ? Collections.emptyList() : all.subList(from, Math.min(all.size(), from + limit));
    }

    private static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = o.getJSONArray(key);
        for (int i = 0; array != null && i < array.size(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    private String next() {
        return String.valueOf(++seq);
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String first(Iterable<String> keys) {
        for (String k : keys) return k;
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    private static JSONObject ok(String msg, Object... kv) {
        JSONObject j = o("ret", 0, "msg", msg);
        j.putAll(o(kv));
        return j;
    }

    private static JSONObject fail(String msg) {
        return o("ret", 1, "msg", msg);
    }
}
