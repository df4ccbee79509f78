package stub.server;

import com.a.a.a.a.crypto.AesUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The endpoints of the stand-in API server (see StubServer) and their state, all in memory:
 * users, tokens, SMS codes, referrals, VIP deadlines, claimed rewards and cards, used redeem
 * codes, shares and page-open counters. Every request's parameters are the JSON object in its
 * {@code data} field (AES text, the app's own AesUtil); every answer is AES-encrypted JSON with
 * status 1 = done, 2 = unknown or expired token, 0 = refused with info. Files (seed pages and
 * images, the update APK, uploaded avatars) are raw bytes under /files/.
 * Tests may read and change the public state; every request runs under this object's lock.
 */
public class StubApi {
    static final long DAY = 86400;
    static final long CODE_LIFETIME = 600;
    /** Referrals needed for share rewards 1-5, and the days each is worth. */
    static final int[] REWARD_REFERRALS = {1, 3, 5, 7, 9};
    static final int[] REWARD_DAYS = {7, 30, 90, 180, 365};

    public static class User {
        public final int id;
        public String token;
        public String mobile = "";
        public String nick = "";
        public String headpic = "";
        public String qqOpenId;
        public String wechatCode;
        public String wechatName = "";
        /** Unix seconds; 0 = never had VIP. */
        public long vipDeadline;
        public int parentId;
        public int referrals;
        public final List<Integer> shares = new ArrayList<>();
        public final Set<Integer> rewardsClaimed = new HashSet<>();
        public final Set<Integer> cardsClaimed = new HashSet<>();

        User(int id) {
            this.id = id;
        }
    }

    public static class Sms {
        public final String mobile;
        public final String code;
        public final String type;
        public final long sentAt;
        public boolean used;

        Sms(String mobile, String code, String type, long sentAt) {
            this.mobile = mobile;
            this.code = code;
            this.type = type;
            this.sentAt = sentAt;
        }
    }

    public final JSONObject seed;
    public final List<User> users = new ArrayList<>();
    public final List<Sms> outbox = new ArrayList<>();
    public final Map<Integer, Integer> adOpens = new HashMap<>();
    /** Redeem code -> id of the user who used it. */
    public final Map<String, Integer> codesUsed = new HashMap<>();
    /** Paths of the requests that came over plain http, in order. */
    public final List<String> plainHttp = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    private final File projectDir;
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1001;
    private int uploads;

    StubApi(JSONObject seed, File projectDir) throws JSONException {
        this.seed = seed;
        this.projectDir = projectDir;
        JSONObject seedFiles = seed.getJSONObject("files");
        Iterator<String> names = seedFiles.keys();
        while (names.hasNext()) {
            String name = names.next();
            JSONObject f = seedFiles.getJSONObject(name);
            files.put(name, f.has("base64") ? Base64.getDecoder().decode(f.getString("base64"))
                    : f.getString("text").getBytes(StandardCharsets.UTF_8));
            fileTypes.put(name, f.getString("type"));
        }
    }

    public synchronized User userByToken(String token) {
        for (User u : users) {
            if (token != null && token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userById(int id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    /** The newest code sent to that number, or null. */
    public synchronized String lastCode(String mobile) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).mobile.equals(mobile)) {
                return outbox.get(i).code;
            }
        }
        return null;
    }

    long now() {
        return System.currentTimeMillis() / 1000;
    }

    synchronized StubServer.Response handle(StubServer.Request request) {
        String path = request.path;
        if (!request.secure) {
            plainHttp.add(path);
        }
        try {
            if (path.startsWith("/files/")) {
                return file(path.substring(7));
            }
            JSONObject in;
            String host = request.host;
            if (path.equals("/api/user/headpic")) {
                Map<String, byte[]> parts = request.multipart();
                in = new JSONObject();
                if (parts.containsKey("token")) {
                    in.put("token", AesUtil.decrypt(new String(parts.get("token"), StandardCharsets.ISO_8859_1)));
                }
                return encrypted(headpic(in, parts.get("file"), host));
            }
            in = params(request);
            if (in == null) {
                return StubServer.Response.text(400, "data is not the app's cipher text");
            }
            JSONObject out;
            switch (path) {
                case "/api/app/android/status": out = appStatus(in); break;
                case "/api/version": out = version(in, host); break;
                case "/api/user/checktoken": out = checkToken(in); break;
                case "/api/v2/ad/bottom": out = ok(null).put("data", seed.getJSONArray("ads")); break;
                case "/api/v2/ad/statistics": out = adStatistics(in); break;
                case "/api/app/findUrl": out = findUrl(); break;
                case "/api/app/shareUrl": out = shareUrl(); break;
                case "/api/code": out = sendCode(in); break;
                case "/api/login/mobile": out = loginMobile(in); break;
                case "/api/user/mobile": out = bindMobile(in); break;
                case "/api/login/qq": out = loginQq(in); break;
                case "/api/login/wechat": out = loginWechat(in); break;
                case "/api/user/nick": out = nick(in); break;
                case "/api/user/wechat": out = bindWechat(in); break;
                case "/api/v2/vipcard": out = shareRewards(in); break;
                case "/api/v2/vipcard/apply": out = claimShareReward(in); break;
                case "/api/app/shareok": out = shareOk(in); break;
                case "/api/v2/activity/users": out = ranking(in); break;
                case "/api/v2/message": out = messages(in); break;
                case "/api/v2/task": out = tasks(in); break;
                case "/api/v2/task/vipcard": out = cards(in); break;
                case "/api/v2/task/vipcard/apply": out = claimCard(in); break;
                case "/api/v2/activecode": out = redeem(in); break;
                default: return StubServer.Response.text(404, "no such endpoint");
            }
            return encrypted(out);
        } catch (JSONException e) {
            return StubServer.Response.text(500, String.valueOf(e));
        }
    }

    /** The decrypted {@code data} object; empty when there is none, null when it doesn't decrypt. */
    private static JSONObject params(StubServer.Request request) {
        String data = request.fields().get("data");
        if (data == null || data.isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(AesUtil.decrypt(data));
        } catch (JSONException e) {
            return null;
        }
    }

    private static StubServer.Response encrypted(JSONObject out) {
        return new StubServer.Response(200, "text/plain; charset=utf-8",
                AesUtil.encrypt(out.toString()).getBytes(StandardCharsets.UTF_8));
    }

    private StubServer.Response file(String name) {
        if ("update.apk".equals(name) && !files.containsKey(name)) {
            loadApk();
        }
        byte[] bytes = files.get(name);
        if (bytes == null) {
            return StubServer.Response.text(404, "no such file");
        }
        return new StubServer.Response(200, fileTypes.get(name), bytes);
    }

    /**
     * The update APK: the app's own resource package as built (its manifest names the app's
     * package; it carries no signature), found through Robolectric's test_config.properties or the
     * seed's source path.
     */
    private void loadApk() {
        try {
            String path = seed.getJSONObject("latest").getString("source");
            File apk = new File(projectDir, path);
            InputStream config = StubApi.class.getClassLoader()
                    .getResourceAsStream("com/android/tools/test_config.properties");
            if (config != null) {
                Properties p = new Properties();
                p.load(config);
                config.close();
                String built = p.getProperty("android_resource_apk");
                if (built != null && new File(built).isFile()) {
                    apk = new File(built);
                }
            }
            if (apk.isFile()) {
                files.put(seed.getJSONObject("latest").getString("file"), Files.readAllBytes(apk.toPath()));
                fileTypes.put("update.apk", "application/vnd.android.package-archive");
            }
        } catch (IOException | JSONException e) {
            // no APK to serve: 404
        }
    }

    private static JSONObject ok(String info) throws JSONException {
        JSONObject out = new JSONObject().put("status", 1);
        return info == null ? out : out.put("info", info);
    }

    private static JSONObject refuse(String info) throws JSONException {
        return new JSONObject().put("status", 0).put("info", info);
    }

    private static JSONObject expired() throws JSONException {
        return new JSONObject().put("status", 2).put("info", "登录已过期，请重新登录");
    }

    private JSONObject appStatus(JSONObject in) throws JSONException {
        JSONArray versions = seed.getJSONObject("review").optJSONArray(in.optString("type"));
        String version = in.optString("version");
        if (versions != null) {
            for (int i = 0; i < versions.length(); i++) {
                if (versions.optString(i).equals(version)) {
                    return ok(null);
                }
            }
        }
        return new JSONObject().put("status", 0);
    }

    private JSONObject version(JSONObject in, String host) throws JSONException {
        JSONObject latest = seed.getJSONObject("latest");
        if (latest.getInt("ver") > in.optInt("ver", Integer.MAX_VALUE)) {
            return ok(null).put("ver", latest.getInt("ver"))
                    .put("url", "http://" + host + "/files/" + latest.getString("file"));
        }
        return refuse("已是最新版本");
    }

    private int grade(User u) {
        int reached = 0;
        for (int n : REWARD_REFERRALS) {
            if (u.referrals >= n) {
                reached++;
            }
        }
        return 1 + reached;
    }

    /** 0 once expired, so the app sees no VIP. */
    private long deadline(User u) {
        return u.vipDeadline > now() ? u.vipDeadline : 0;
    }

    /** Days left, a started day counting as one; 0 once expired. */
    private int daysLeft(User u) {
        long left = u.vipDeadline - now();
        return left <= 0 ? 0 : (int) ((left + DAY - 1) / DAY);
    }

    private void addVip(User u, int days) {
        u.vipDeadline = Math.max(u.vipDeadline, now()) + days * DAY;
    }

    private JSONObject vipReply(User u, String info) throws JSONException {
        return ok(info).put("vip_deadline", deadline(u)).put("last_day", daysLeft(u));
    }

    private JSONObject checkToken(JSONObject in) throws JSONException {
        User u = userByToken(in.optString("token"));
        if (u == null) {
            return expired();
        }
        return vipReply(u, null).put("grade", grade(u));
    }

    private JSONObject adStatistics(JSONObject in) throws JSONException {
        int id = in.optInt("ad_id");
        JSONArray ads = seed.getJSONArray("ads");
        for (int i = 0; i < ads.length(); i++) {
            if (ads.getJSONObject(i).getInt("id") == id) {
                Integer count = adOpens.get(id);
                adOpens.put(id, count == null ? 1 : count + 1);
                return ok(null);
            }
        }
        return refuse("推荐页不存在");
    }

    private JSONObject findUrl() throws JSONException {
        JSONObject find = seed.getJSONObject("find");
        return ok(null).put("url", find.getString("url")).put("qqkey", find.getString("qqkey"));
    }

    private JSONObject shareUrl() throws JSONException {
        JSONObject share = seed.getJSONObject("share");
        return ok(null).put("url", share.getString("url")).put("title", share.getString("title"))
                .put("des", share.getString("des"));
    }

    private static boolean isMobile(String mobile) {
        return mobile.matches("1[1-9][0-9]{9}");
    }

    private JSONObject sendCode(JSONObject in) throws JSONException {
        String mobile = in.optString("mobile");
        String type = in.optString("type", "1");
        if (!isMobile(mobile)) {
            return refuse("手机号码格式错误");
        }
        if ("2".equals(type) && userByMobile(mobile) != null) {
            return refuse("该手机号已绑定其他账号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        outbox.add(new Sms(mobile, code, type, now()));
        System.out.println("[stub server] SMS to " + mobile + ": 验证码 " + code);
        return ok("验证码已发送");
    }

    /** Uses up the newest code sent to that number if it matches, is fresh and is of that kind. */
    private boolean takeCode(String mobile, String code, boolean forBinding) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            Sms sms = outbox.get(i);
            if (sms.mobile.equals(mobile)) {
                if (sms.used || !sms.code.equals(code) || now() - sms.sentAt > CODE_LIFETIME
                        || forBinding != "2".equals(sms.type)) {
                    return false;
                }
                sms.used = true;
                return true;
            }
        }
        return false;
    }

    private User userByMobile(String mobile) {
        for (User u : users) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    /** A new user; a parent_id naming an existing user counts as that user's referral. */
    private User newUser(JSONObject in) {
        User u = new User(nextUserId++);
        User parent = userById(in.optInt("parent_id"));
        if (parent != null) {
            u.parentId = parent.id;
            parent.referrals++;
        }
        users.add(u);
        return u;
    }

    private JSONObject userJson(User u) throws JSONException {
        return new JSONObject().put("id", u.id).put("nick", u.nick).put("mobile", u.mobile)
                .put("headpic", u.headpic).put("vip_deadline", deadline(u))
                .put("last_day", daysLeft(u)).put("grade", grade(u));
    }

    /** A fresh token (the user's earlier one stops working) and the user. */
    private JSONObject loginReply(User u) throws JSONException {
        u.token = String.format("%032x", new java.math.BigInteger(128, random));
        return ok("登录成功").put("token", u.token).put("wechat_name", u.wechatName)
                .put("user", userJson(u));
    }

    private JSONObject loginMobile(JSONObject in) throws JSONException {
        String mobile = in.optString("mobile");
        if (!takeCode(mobile, in.optString("code"), false)) {
            return refuse("验证码错误");
        }
        User u = userByMobile(mobile);
        if (u == null) {
            u = newUser(in);
            u.mobile = mobile;
        }
        return loginReply(u);
    }

    private JSONObject bindMobile(JSONObject in) throws JSONException {
        User u = userByToken(in.optString("token"));
        if (u == null) {
            return expired();
        }
        String mobile = in.optString("mobile");
        User holder = userByMobile(mobile);
        if (holder != null && holder != u) {
            return refuse("该手机号已绑定其他账号");
        }
        if (!takeCode(mobile, in.optString("code"), true)) {
            return refuse("验证码错误");
        }
        u.mobile = mobile;
        return ok("绑定成功");
    }

    private JSONObject loginQq(JSONObject in) throws JSONException {
        String openId = in.optString("openid");
        if (openId.isEmpty() || in.optString("access_token").isEmpty()) {
            return refuse("QQ授权失败");
        }
        for (User u : users) {
            if (openId.equals(u.qqOpenId)) {
                return loginReply(u);
            }
        }
        User u = newUser(in);
        u.qqOpenId = openId;
        u.nick = "QQ用户" + u.id;
        return loginReply(u);
    }

    /** The WeChat code stands for the WeChat account here: the same code is the same user. */
    private JSONObject loginWechat(JSONObject in) throws JSONException {
        String code = in.optString("code");
        if (code.isEmpty()) {
            return refuse("微信授权失败");
        }
        for (User u : users) {
            if (code.equals(u.wechatCode)) {
                return loginReply(u);
            }
        }
        User u = newUser(in);
        u.wechatCode = code;
        u.wechatName = "微信用户" + u.id;
        return loginReply(u);
    }

    private JSONObject bindWechat(JSONObject in) throws JSONException {
        User u = userByToken(in.optString("token"));
        if (u == null) {
            return expired();
        }
        String code = in.optString("code");
        if (code.isEmpty()) {
            return refuse("微信授权失败");
        }
        for (User other : users) {
            if (other != u && code.equals(other.wechatCode)) {
                return refuse("该微信已绑定其他账号");
            }
        }
        u.wechatCode = code;
        u.wechatName = "微信用户" + u.id;
        return ok("绑定成功").put("nick", u.wechatName);
    }

    private JSONObject nick(JSONObject in) throws JSONException {
        User u = userByToken(in.optString("token"));
        if (u == null) {
            return expired();
        }
        String nick = in.optString("nick").trim();
        if (nick.isEmpty()) {
            return refuse("昵称不能为空");
        }
        u.nick = nick;
        return ok("修改成功");
    }

    private JSONObject headpic(JSONObject in, byte[] image, String host) throws JSONException {
        User u = userByToken(in.optString("token"));
        if (u == null) {
            return expired();
        }
        if (image == null || image.length == 0) {
            return refuse("上传失败");
        }
        String name = "head/" + u.id + "_" + (++uploads) + ".png";
        files.put(name, image);
        fileTypes.put(name, "image/png");
        u.headpic = "http://" + host + "/files/" + name;
        return ok("上传成功").put("headpic", u.headpic);
    }

    private JSONObject shareRewards(JSONObject in) throws JSONException {
        User u = userByToken(in.optString("token"));
        if (u == null) {
            return expired();
        }
        JSONArray data = new JSONArray();
        for (int i = 0; i < REWARD_REFERRALS.length; i++) {
            data.put(new JSONObject().put("id", i + 1)
                    .put("can_use", u.referrals >= REWARD_REFERRALS[i] ? 1 : 0)
                    .put("is_use", u.rewardsClaimed.contains(i + 1) ? 1 : 0));
        }
        return ok(null).put("num", u.referrals).put("grade", grade(u)).put("data", data);
    }

    private JSONObject claimShareReward(JSONObject in) throws JSONException {
        User u = userByToken(in.optString("token"));
        if (u == null) {
            return expired();
        }
        int id = in.optInt("card_id");
        if (id < 1 || id > REWARD_REFERRALS.length) {
            return refuse("奖励不存在");
        }
        if (u.referrals < REWARD_REFERRALS[id - 1]) {
            return refuse("邀请人数未达到，不可领取");
        }
        if (!u.rewardsClaimed.add(id)) {
            return refuse("已经领取过了");
        }
        addVip(u, REWARD_DAYS[id - 1]);
        return vipReply(u, "领取成功");
    }

    private JSONObject shareOk(JSONObject in) throws JSONException {
        User u = userByToken(in.optString("token"));
        if (u == null) {
            return expired();
        }
        u.shares.add(in.optInt("type"));
        return ok("分享成功");
    }

    private static String displayName(User u) {
        if (!u.nick.isEmpty()) {
            return u.nick;
        }
        if (!u.wechatName.isEmpty()) {
            return u.wechatName;
        }
        return u.mobile.length() == 11 ? u.mobile.substring(0, 3) + "****" + u.mobile.substring(7) : "用户" + u.id;
    }

    private JSONObject ranking(JSONObject in) throws JSONException {
        User me = userByToken(in.optString("token"));
        if (me == null) {
            return expired();
        }
        List<User> ranked = new ArrayList<>(users);
        Collections.sort(ranked, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return a.referrals != b.referrals ? b.referrals - a.referrals : a.id - b.id;
            }
        });
        int page = Math.max(0, in.optInt("page"));
        JSONArray data = new JSONArray();
        for (int i = page * 20; i < Math.min(ranked.size(), page * 20 + 20); i++) {
            User u = ranked.get(i);
            data.put(new JSONObject().put("id", u.id).put("nick", displayName(u))
                    .put("headpic", u.headpic).put("grade", grade(u)));
        }
        return ok(null).put("total", ranked.size()).put("position", ranked.indexOf(me) + 1)
                .put("data", data);
    }

    /** The seed messages; for everyone, but a token that is given must be known. */
    private JSONObject messages(JSONObject in) throws JSONException {
        String token = in.optString("token");
        if (!token.isEmpty() && userByToken(token) == null) {
            return expired();
        }
        JSONObject m = seed.getJSONObject("messages");
        return ok(null).put("xitong", m.getJSONArray("xitong")).put("fulishe", m.getJSONArray("fulishe"))
                .put("kefu", m.getJSONArray("kefu"));
    }

    /** The seed cards this user has not claimed yet. */
    private List<JSONObject> openCards(User u) throws JSONException {
        List<JSONObject> open = new ArrayList<>();
        JSONArray cards = seed.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            if (!u.cardsClaimed.contains(card.getInt("id"))) {
                open.add(card);
            }
        }
        return open;
    }

    private JSONObject tasks(JSONObject in) throws JSONException {
        User u = userByToken(in.optString("token"));
        if (u == null) {
            return expired();
        }
        JSONArray data = new JSONArray();
        for (JSONObject card : openCards(u)) {
            data.put(new JSONObject().put("id", card.getInt("id")).put("type", card.getInt("type")));
        }
        return ok(null).put("data", data);
    }

    private JSONObject cards(JSONObject in) throws JSONException {
        User u = userByToken(in.optString("token"));
        if (u == null) {
            return expired();
        }
        return ok(null).put("data", new JSONArray(openCards(u)));
    }

    private JSONObject claimCard(JSONObject in) throws JSONException {
        User u = userByToken(in.optString("token"));
        if (u == null) {
            return expired();
        }
        int id = in.optInt("card_id");
        for (JSONObject card : openCards(u)) {
            if (card.getInt("id") == id) {
                if (card.getInt("type") != 1) {
                    return refuse("该券不可领取");
                }
                u.cardsClaimed.add(id);
                addVip(u, Integer.parseInt(card.getString("day")));
                return vipReply(u, "领取成功");
            }
        }
        return refuse(u.cardsClaimed.contains(id) ? "已经领取过了" : "VIP券不存在");
    }

    private JSONObject redeem(JSONObject in) throws JSONException {
        User u = userByToken(in.optString("token"));
        if (u == null) {
            return expired();
        }
        String code = in.optString("code").trim();
        JSONArray codes = seed.getJSONArray("codes");
        for (int i = 0; i < codes.length(); i++) {
            JSONObject c = codes.getJSONObject(i);
            if (c.getString("code").equalsIgnoreCase(code)) {
                if (codesUsed.containsKey(c.getString("code"))) {
                    return refuse("兑换码已被使用");
                }
                codesUsed.put(c.getString("code"), u.id);
                addVip(u, c.getInt("days"));
                return vipReply(u, "兑换成功，获得VIP" + c.getInt("days") + "天");
            }
        }
        return refuse("兑换码无效");
    }
}
