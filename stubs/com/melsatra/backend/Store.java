/*
 * Holds all of the backend's state in plain in-memory maps and lists, and turns it into the JSON
 * objects that are sent back as replies. Every rejected request is thrown as a Fail that carries a
 * numeric code, so callers only handle the success path. Accounts, comments, notices and the
 * numeric suffix of post ids all take their numbers from the single nextId counter. Every account
 * is registered with the IM server when it is made, and again when its profile changes.
 */
package com.melsatra.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NimServer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for the app backend's data (README, "Stand-ins"): accounts, third-party binds, captchas,
 * posts, likes, comments, follows, notices, uploads and device activations, kept in memory, plus
 * what the operator holds for the app (upgrades, splash, translation, web pages, samples, banners,
 * TURN servers, locations). Used by LocalBackend, which answers the app's requests with it.
 */
class Store {

    /** A request the backend refuses: the code and message go back in the reply envelope. */
    static class Fail extends RuntimeException {
        final int code;
        final JSONObject errorData;

        Fail(int code, String msg) {
            this(code, msg, null);
        }

        Fail(int code, String msg, JSONObject errorData) {
            super(msg);
            this.code = code;
            this.errorData = errorData;
        }
    }

    static class Account {
        int id;
        String username, password, nickname, avatar, description, source, email, passwordTag;
        int gender = -1;
        boolean official;
        long created = now();
        final Map<Integer, Long> follows = new LinkedHashMap<>();
    }

    static class Bind {
        String platform, bindName;
        int uid;
        long created = now();
    }

    static class Comment {
        int id, uid;
        Integer toUid;
        String postId, content;
        long created = now();
    }

    static class Post {
        String id;
        int uid;
        JSONObject body;
        boolean isPublic, deleted;
        long created = now();
        final Map<Integer, Long> likes = new LinkedHashMap<>();
        final List<Comment> comments = new ArrayList<>();
        int visits, clicks, peeks;
        final Set<String> tags = new LinkedHashSet<>();
    }

    static class Notice {
        int id, uid;
        String action, target;
        JSONObject data;
        long created = now();
        boolean read;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    private int mNextId = 1;
    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, Bind> binds = new LinkedHashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<String, String> uploads = new HashMap<>();
    final Map<String, JSONObject> activations = new HashMap<>();
    final List<JSONObject> records = new ArrayList<>();
    /** What the operator holds, by kind and app: "upgrade/one_android", "splash/one_android"... */
    final Map<String, Object> holdings = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Account officialAccount;

    Store() {
        officialAccount = newAccount("official@panocam.example", null, "official");
        officialAccount.official = true;
        officialAccount.nickname = "Panocam";
        registerIm(officialAccount);
    }

    synchronized int nextId() {
        return mNextId++;
    }

    // ---- accounts

    private Account newAccount(String username, String password, String source) {
        Account a = new Account();
        a.id = nextId();
        a.username = username;
        a.email = username;
        a.password = password;
        a.source = source;
        a.nickname = username == null ? "user" + a.id : username.split("@")[0];
        a.passwordTag = password == null ? null : UUID.randomUUID().toString();
        accounts.put(a.id, a);
        registerIm(a);
        return a;
    }

    /** The account's IM account ("user_" + id), registered with its name, avatar and official flag. */
    private static void registerIm(Account a) {
        JSONObject extension = new JSONObject();
        extension.put("is_official", a.official);
        NimServer.get().register("user_" + a.id, a.nickname, a.avatar, extension.toJSONString());
    }

    Account byName(String username) {
        for (Account a : accounts.values()) {
            if (username != null && username.equalsIgnoreCase(a.username)) {
                return a;
            }
        }
        return null;
    }

    Account account(int id) {
        Account a = accounts.get(id);
        if (a == null) {
            throw new Fail(1001, "account not exist");
        }
        return a;
    }

    Bind bindOf(int uid) {
        for (Bind b : binds.values()) {
            if (b.uid == uid) {
                return b;
            }
        }
        return null;
    }

    JSONObject session(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.id);
        JSONObject data = new JSONObject();
        data.put("token", token);
        data.put("account", accountJson(a, a));
        return data;
    }

    JSONObject checkType(String username) {
        Account a = byName(username);
        if (a == null) {
            throw new Fail(1001, "account not exist");
        }
        JSONObject data = new JSONObject();
        Bind bind = bindOf(a.id);
        // An account made through a third-party login has no password of its own.
        if (a.password == null && bind != null) {
            data.put("type", "bind");
            data.put("bind", bindJson(bind));
        } else {
            data.put("type", "signup");
        }
        return data;
    }

    JSONObject signup(String username, String password, String source) {
        if (byName(username) != null) {
            throw new Fail(1000, "account exist");
        }
        return session(newAccount(username, password, source));
    }

    JSONObject signin(String username, String password) {
        Account a = byName(username);
        if (a == null) {
            throw new Fail(1001, "account not exist");
        }
        if (a.password == null || !a.password.equals(password)) {
            throw new Fail(1002, "password error");
        }
        return session(a);
    }

    JSONObject sendCaptcha(String email, String type) {
        if (byName(email) == null) {
            throw new Fail(1001, "account not exist");
        }
        String code = String.format("%06d", (int) (Math.random() * 1000000));
        captchas.put(email.toLowerCase() + "/" + type, code);
        captchas.put(email.toLowerCase(), code);
        return new JSONObject();
    }

    JSONObject resetPassword(String username, String password, String captcha) {
        Account a = byName(username);
        if (a == null) {
            throw new Fail(1001, "account not exist");
        }
        String code = captchas.get(username.toLowerCase());
        if (code == null || !code.equals(captcha)) {
            throw new Fail(1004, "captcha invalid");
        }
        captchas.remove(username.toLowerCase());
        a.password = password;
        a.passwordTag = UUID.randomUUID().toString();
        // Sessions that knew the old password end.
        tokens.values().removeIf(uid -> uid == a.id);
        return session(a);
    }

    JSONObject bindSignIn(String platform, String token) {
        Bind bind = binds.get(platform + "/" + token);
        if (bind == null) {
            throw new Fail(1001, "not bound");
        }
        return session(account(bind.uid));
    }

    JSONObject doBind(String platform, String token, String bindName, String username, String source,
                      String password, String avatar) {
        if (binds.containsKey(platform + "/" + token)) {
            JSONObject errorData = new JSONObject();
            errorData.put("bind", bindJson(binds.get(platform + "/" + token)));
            throw new Fail(1009, "third-party account already bound", errorData);
        }
        Account a = byName(username);
        if (a != null && bindOf(a.id) != null) {
            JSONObject errorData = new JSONObject();
            errorData.put("bind", bindJson(bindOf(a.id)));
            throw new Fail(1009, "email already bound", errorData);
        }
        if (a != null && a.password != null && !a.password.equals(password)) {
            // The email holds a password account: the bind needs its password.
            throw new Fail(1002, "password needed");
        }
        if (a == null) {
            a = newAccount(username, null, source);
            a.avatar = avatar;
            if (bindName != null) {
                a.nickname = bindName;
            }
            registerIm(a);
        }
        Bind bind = new Bind();
        bind.platform = platform;
        bind.bindName = bindName;
        bind.uid = a.id;
        binds.put(platform + "/" + token, bind);
        return session(a);
    }

    JSONObject setProfile(Account a, JSONObject p) {
        if (p.containsKey("gender")) {
            a.gender = p.getIntValue("gender");
        }
        if (p.getString("nickname") != null) {
            a.nickname = p.getString("nickname");
        }
        if (p.getString("description") != null) {
            a.description = p.getString("description");
        }
        if (p.getString("avatar") != null) {
            a.avatar = p.getString("avatar");
        }
        if (p.getString("email") != null) {
            a.email = p.getString("email");
        }
        // the IM card follows the profile's name and avatar
        registerIm(a);
        JSONObject data = new JSONObject();
        data.put("account", accountJson(a, a));
        return data;
    }

    JSONObject profile(Account me, int uid) {
        Account a = account(uid);
        JSONObject data = new JSONObject();
        data.put("account", accountJson(a, me));
        data.put("counts", counts(a));
        data.put("followed", me != null && me.follows.containsKey(uid));
        Bind bind = bindOf(uid);
        if (bind != null) {
            data.put("bind", bindJson(bind));
        }
        return data;
    }

    JSONObject counts(Account a) {
        JSONObject c = new JSONObject();
        c.put("follower", followers(a.id).size());
        c.put("follows", a.follows.size());
        c.put("post", postsOf(a.id, false).size());
        c.put("public_post", postsOf(a.id, true).size());
        c.put("like", posts.values().stream().filter(p -> !p.deleted && p.likes.containsKey(a.id)).count());
        c.put("got_like", postsOf(a.id, false).stream().mapToInt(p -> p.likes.size()).sum());
        return c;
    }

    JSONObject accountJson(Account a, Account me) {
        JSONObject j = new JSONObject();
        j.put("id", a.id);
        j.put("username", a.username);
        j.put("email", a.email);
        j.put("nickname", a.nickname);
        j.put("avatar", a.avatar);
        j.put("description", a.description);
        j.put("gender", a.gender);
        j.put("source", a.source);
        j.put("create_time", a.created);
        j.put("is_official", a.official);
        if (me != null && me.id == a.id) {
            j.put("password_tag", a.passwordTag);
        }
        boolean followed = me != null && me.follows.containsKey(a.id);
        j.put("followed", followed);
        // 0: neither way, 1: followed, 2: follows me, 3: both ways (FollowView's states)
        j.put("follow_state", (followed ? 1 : 0) + (me != null && a.follows.containsKey(me.id) ? 2 : 0));
        j.put("counts", counts(a));
        return j;
    }

    JSONObject bindJson(Bind b) {
        JSONObject j = new JSONObject();
        j.put("platform", b.platform);
        j.put("bind_name", b.bindName);
        j.put("account", b.uid);
        j.put("create_time", b.created);
        return j;
    }

    List<Account> search(String value, Account me, int size) {
        return accounts.values().stream()
                .filter(a -> me == null || a.id != me.id)
                .filter(a -> value == null || (a.nickname != null && a.nickname.toLowerCase().contains(value.toLowerCase())))
                .sorted(Comparator.comparingInt((Account a) -> -followers(a.id).size()))
                .limit(size).collect(Collectors.toList());
    }

    JSONArray accountsJson(Collection<Account> list, Account me) {
        JSONArray arr = new JSONArray();
        for (Account a : list) {
            arr.add(accountJson(a, me));
        }
        return arr;
    }

    // ---- follows

    List<Integer> followers(int uid) {
        List<Integer> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.follows.containsKey(uid)) {
                list.add(a.id);
            }
        }
        return list;
    }

    JSONObject doFollow(Account me, int uid) {
        Account other = account(uid);
        if (!me.follows.containsKey(uid)) {
            me.follows.put(uid, now());
            JSONObject data = new JSONObject();
            data.put("account", accountJson(me, other));
            notice(uid, "follow_user", String.valueOf(me.id), data);
        }
        JSONObject follow = new JSONObject();
        follow.put("uid", me.id);
        follow.put("follow_uid", uid);
        follow.put("create_time", me.follows.get(uid));
        JSONObject data = new JSONObject();
        data.put("follow", follow);
        return data;
    }

    JSONObject follows(Account me, Account of, boolean followers, int page, int size) {
        List<Object[]> list = new ArrayList<>();
        if (followers) {
            for (int id : followers(of.id)) {
                list.add(new Object[]{account(id), account(id).follows.get(of.id)});
            }
        } else {
            for (Map.Entry<Integer, Long> e : of.follows.entrySet()) {
                list.add(new Object[]{account(e.getKey()), e.getValue()});
            }
        }
        list.sort(Comparator.comparingLong(o -> -(Long) o[1]));
        JSONObject data = page(list, page, size);
        JSONArray arr = new JSONArray();
        for (Object o : data.getJSONArray("list")) {
            Object[] row = (Object[]) o;
            JSONObject f = new JSONObject();
            f.put("account", accountJson((Account) row[0], me));
            f.put("create_time", row[1]);
            arr.add(f);
        }
        data.put("list", arr);
        return data;
    }

    static JSONObject page(List<?> all, int page, int size) {
        int p = Math.max(page, 1);
        int s = Math.max(size, 1);
        JSONObject data = new JSONObject();
        data.put("page_number", p);
        data.put("page_size", s);
        data.put("total_count", all.size());
        data.put("total_page", (all.size() + s - 1) / s);
        data.put("list", new JSONArray(new ArrayList<>(
                all.subList(Math.min((p - 1) * s, all.size()), Math.min(p * s, all.size())))));
        return data;
    }

    // ---- posts

    private static final Pattern TAG = Pattern.compile("#([^#\\s]+)");

    Post post(String id) {
        Post p = posts.get(id);
        if (p == null || p.deleted) {
            throw new Fail(3001, "post not exist");
        }
        return p;
    }

    List<Post> postsOf(int uid, boolean publicOnly) {
        return select(p -> p.uid == uid && (!publicOnly || p.isPublic));
    }

    List<Post> select(Predicate<Post> filter) {
        List<Post> list = posts.values().stream().filter(p -> !p.deleted).filter(filter)
                .collect(Collectors.toList());
        list.sort(Comparator.comparingLong(p -> -p.created));
        return list;
    }

    Post createPost(Account me, JSONObject body) {
        Post p = new Post();
        p.id = Long.toString(now(), 36) + nextId();
        p.uid = me.id;
        p.body = body;
        p.isPublic = body.getBooleanValue("public");
        String title = body.getString("title");
        if (title != null) {
            Matcher m = TAG.matcher(title);
            while (m.find()) {
                p.tags.add(m.group(1));
            }
        }
        posts.put(p.id, p);
        return p;
    }

    JSONObject postJson(Post p, Account me) {
        JSONObject j = new JSONObject();
        j.put("id", p.id);
        j.put("account", accountJson(account(p.uid), me));
        for (String key : new String[]{"title", "cover", "cover_data", "platform", "bgm", "share_source"}) {
            if (p.body.containsKey(key)) {
                j.put(key, p.body.get(key));
            }
        }
        // the app posts one title, in whatever language it was written; it reads title_en outside Chinese
        j.put("title_en", p.body.get("title"));
        j.put("app_cover_shape", p.body.get("cover_shape"));
        j.put("public", p.isPublic);
        j.put("create_time", p.created);
        j.put("like_count", (long) p.likes.size());
        j.put("like", me != null && p.likes.containsKey(me.id));
        j.put("comment_count", (long) p.comments.size());
        j.put("visit_count", (long) p.visits);
        j.put("self_share", me != null && me.id == p.uid);
        j.put("delete", p.deleted);
        j.put("url", LocalBackend.baseUrl() + "share/v1/info/" + p.id);
        JSONArray works = new JSONArray();
        JSONArray items = p.body.getJSONArray("items");
        int photos = 0;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject w = new JSONObject();
                w.put("id", item.getString("identifier"));
                w.put("type", item.getString("type"));
                w.put("storage", item.getString("storage"));
                w.put("size", item.getIntValue("size"));
                w.put("rotate_x", item.getIntValue("rotate_x"));
                w.put("rotate_y", item.getIntValue("rotate_y"));
                w.put("source_device_serial", item.getString("device_serial"));
                w.put("source_device_type", item.getString("device_type"));
                w.put("create_time", item.getLongValue("capture_time"));
                w.put("uid", p.uid);
                // what the uploads left in the storage, under the keys uploadKeys handed out
                JSONObject urls = new JSONObject();
                for (String k : new String[]{"origin_image", "origin_video", "star_image", "ball_image",
                        "thumb2d_image", "video_preview"}) {
                    String key = "works/" + item.getString("identifier") + "/" + k;
                    if (files.containsKey(key)) {
                        urls.put(k, LocalBackend.baseUrl() + key);
                    }
                }
                w.put("urls", urls);
                if (i == 0) {
                    j.put("thumb", urls);
                }
                works.add(w);
                if (!"video".equals(item.getString("type"))) {
                    photos++;
                }
            }
            j.put("work_type", items.size() > 0 ? items.getJSONObject(0).getString("type") : null);
            // the type the feeds tell posts by, from the items sent: 1 photo, 2 video, 3 flat photo, 4 flat video, 5 album
            j.put("post_type", items.isEmpty() ? 0 : items.size() > 1 ? 5
                    : 1 + java.util.Arrays.asList("photo", "video", "photo2d", "video2d").indexOf(items.getJSONObject(0).getString("type")));
        }
        j.put("works", works);
        j.put("photo_count", photos);
        JSONArray comments = new JSONArray();
        for (Comment c : p.comments.subList(Math.max(0, p.comments.size() - 3), p.comments.size())) {
            comments.add(commentJson(c, me));
        }
        j.put("comments", comments);
        return j;
    }

    JSONArray postsJson(List<Post> list, Account me) {
        JSONArray arr = new JSONArray();
        for (Post p : list) {
            arr.add(postJson(p, me));
        }
        return arr;
    }

    /** The posts that come after the one with the given id, at most size of them. */
    static List<Post> after(List<Post> list, String postId, int size) {
        int from = 0;
        if (postId != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id.equals(postId)) {
                    from = i + 1;
                }
            }
        }
        return list.subList(Math.min(from, list.size()), Math.min(from + Math.max(size, 1), list.size()));
    }

    List<Post> popular(Predicate<Post> filter) {
        List<Post> list = select(p -> p.isPublic && filter.test(p));
        list.sort(Comparator.comparingInt((Post p) -> -(p.likes.size() * 3 + p.comments.size() * 2 + p.visits)));
        return list;
    }

    JSONObject like(Account me, String postId, boolean like) {
        Post p = post(postId);
        if (like && !p.likes.containsKey(me.id)) {
            p.likes.put(me.id, now());
            JSONObject data = new JSONObject();
            data.put("account", accountJson(me, account(p.uid)));
            data.put("share", postJson(p, account(p.uid)));
            notice(p.uid, "like_post", p.id, data);
        } else if (!like) {
            p.likes.remove(me.id);
        }
        JSONObject data = new JSONObject();
        data.put("count", (long) p.likes.size());
        return data;
    }

    JSONObject createComment(Account me, String postId, String content, Integer parentId) {
        Post p = post(postId);
        Comment c = new Comment();
        c.id = nextId();
        c.uid = me.id;
        c.postId = postId;
        c.content = content;
        if (parentId != null) {
            for (Comment parent : p.comments) {
                if (parent.id == parentId) {
                    c.toUid = parent.uid;
                }
            }
        }
        p.comments.add(c);
        JSONObject data = new JSONObject();
        data.put("account", accountJson(me, account(p.uid)));
        data.put("comment", commentJson(c, account(p.uid)));
        data.put("share", postJson(p, account(p.uid)));
        notice(p.uid, "comment_post", p.id, data);
        if (c.toUid != null) {
            notice(c.toUid, "comment_response", p.id, data);
        }
        JSONObject reply = new JSONObject();
        reply.put("comment", commentJson(c, me));
        return reply;
    }

    JSONObject commentJson(Comment c, Account me) {
        JSONObject j = new JSONObject();
        j.put("id", c.id);
        j.put("post_id", c.postId);
        j.put("content", c.content);
        j.put("create_time", c.created);
        j.put("account", accountJson(account(c.uid), me));
        if (c.toUid != null) {
            j.put("to_account", accountJson(account(c.toUid), me));
        }
        return j;
    }

    boolean deleteComment(Account me, int commentId) {
        for (Post p : posts.values()) {
            for (Comment c : p.comments) {
                if (c.id == commentId) {
                    if (c.uid != me.id && p.uid != me.id) {
                        throw new Fail(1003, "not allowed");
                    }
                    return p.comments.remove(c);
                }
            }
        }
        return false;
    }

    // ---- feeds, tags, notices

    JSONObject feeds(Account me, int size, long before) {
        List<JSONObject> items = new ArrayList<>();
        for (Post p : select(p -> p.uid == me.id || me.follows.containsKey(p.uid))) {
            if (p.uid != me.id && !p.isPublic) {
                continue;
            }
            JSONObject f = new JSONObject();
            f.put("action", "publish_post");
            f.put("key", "publish_post/" + p.id);
            f.put("subject", accountJson(account(p.uid), me));
            f.put("target", postJson(p, me));
            f.put("feed_time", p.created);
            items.add(f);
        }
        for (Post p : select(p -> p.isPublic)) {
            JSONArray likers = new JSONArray();
            long last = 0;
            for (Map.Entry<Integer, Long> e : p.likes.entrySet()) {
                if (me.follows.containsKey(e.getKey())) {
                    likers.add(accountJson(account(e.getKey()), me));
                    last = Math.max(last, e.getValue());
                }
            }
            if (!likers.isEmpty()) {
                JSONObject f = new JSONObject();
                f.put("action", "like_post");
                f.put("key", "like_post/" + p.id);
                f.put("subject", likers);
                f.put("target", postJson(p, me));
                f.put("feed_time", last);
                items.add(f);
            }
        }
        List<JSONObject> page = items.stream().filter(f -> before < 0 || f.getLongValue("feed_time") < before)
                .sorted(Comparator.comparingLong(f -> -f.getLongValue("feed_time")))
                .limit(Math.max(size, 1)).collect(Collectors.toList());
        JSONObject data = new JSONObject();
        data.put("list", new JSONArray(new ArrayList<>(page)));
        data.put("feeds_time", page.isEmpty() ? before : page.get(page.size() - 1).getLongValue("feed_time"));
        return data;
    }

    Map<String, List<Post>> tags() {
        Map<String, List<Post>> tags = new LinkedHashMap<>();
        for (Post p : select(p -> p.isPublic)) {
            for (String t : p.tags) {
                tags.computeIfAbsent(t, k -> new ArrayList<>()).add(p);
            }
        }
        return tags;
    }

    JSONObject tagJson(String tag, List<Post> list) {
        JSONObject j = new JSONObject();
        j.put("id", Math.abs(tag.hashCode()));
        j.put("value", tag);
        j.put("post_count", list.size());
        j.put("user_count", list.stream().map(p -> p.uid).distinct().count());
        Post first = list.get(list.size() - 1);
        j.put("initiator", first.uid);
        j.put("initiator_type", "user");
        j.put("create_time", first.created);
        return j;
    }

    JSONArray tagsJson(String value, int size) {
        JSONArray arr = new JSONArray();
        tags().entrySet().stream()
                .filter(e -> value == null || e.getKey().toLowerCase().contains(value.toLowerCase()))
                .sorted(Comparator.comparingInt(e -> -e.getValue().size()))
                .limit(Math.max(size, 1))
                .forEach(e -> arr.add(tagJson(e.getKey(), e.getValue())));
        return arr;
    }

    void notice(int uid, String action, String target, JSONObject data) {
        if (data.getJSONObject("account").getIntValue("id") == uid) {
            return; // no notice of one's own doings
        }
        Notice n = new Notice();
        n.id = nextId();
        n.uid = uid;
        n.action = action;
        n.target = target;
        n.data = data;
        notices.add(n);
    }

    List<Notice> noticesOf(Account me, boolean unreadOnly) {
        List<Notice> list = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            Notice n = notices.get(i);
            if (n.uid == me.id && (!unreadOnly || !n.read)) {
                list.add(n);
            }
        }
        return list;
    }

    JSONObject noticeJson(Notice n) {
        JSONObject j = new JSONObject();
        j.put("id", n.id);
        j.put("action", n.action);
        j.put("target", n.target);
        j.put("data", n.data);
        j.put("create_time", n.created);
        return j;
    }

    // ---- uploads and devices

    JSONObject uploadKeys(Account me, JSONArray md5s) {
        JSONObject results = new JSONObject(true);
        for (int i = 0; i < md5s.size(); i++) {
            String md5 = md5s.getString(i);
            JSONObject item = new JSONObject();
            boolean exist = uploads.containsKey(md5);
            if (!exist) {
                uploads.put(md5, "w" + me.id + "-" + md5);
                JSONObject keys = new JSONObject();
                for (String k : new String[]{"origin_image", "origin_video", "star_image", "ball_image",
                        "thumb2d_image", "video_preview"}) {
                    keys.put(k, "works/" + uploads.get(md5) + "/" + k);
                }
                item.put("upload_keys", keys);
            }
            item.put("exist", exist);
            item.put("identifier", uploads.get(md5));
            results.put(md5, item);
        }
        JSONObject storage = new JSONObject();
        storage.put("storageName", "local");
        storage.put("bucket", "works");
        storage.put("region", "local");
        storage.put("appKey", "user" + me.id);
        storage.put("secretKey", UUID.randomUUID().toString());
        storage.put("securityToken", UUID.randomUUID().toString());
        JSONObject data = new JSONObject();
        data.put("storage", storage);
        data.put("results", results);
        // where the post's cover image goes, and the address it is then read from
        JSONObject cover = new JSONObject();
        cover.put("key", "works/cover-" + UUID.randomUUID());
        cover.put("url", LocalBackend.baseUrl() + cover.getString("key"));
        data.put("cover", cover);
        return data;
    }

    int recoverable(String serial) {
        return (int) posts.values().stream().filter(p -> p.deleted && serialOf(p, serial)).count();
    }

    int recover(String serial) {
        int n = 0;
        for (Post p : posts.values()) {
            if (p.deleted && serialOf(p, serial)) {
                p.deleted = false;
                n++;
            }
        }
        return n;
    }

    private static boolean serialOf(Post p, String serial) {
        JSONArray items = p.body.getJSONArray("items");
        for (int i = 0; items != null && i < items.size(); i++) {
            if (serial != null && serial.equals(items.getJSONObject(i).getString("device_serial"))) {
                return true;
            }
        }
        return false;
    }
}
