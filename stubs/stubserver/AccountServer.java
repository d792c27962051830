// Stand-in for the game SDK's account server (a sign-in service), on 127.0.0.1: it keeps accounts,
// auth codes, tokens and user details in memory and answers the calls of com.beltevik.sdk with the
// envelope the SDK reads ({errno, errinfo, data}; errno 200 is success).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class AccountServer extends HttpStub {
    private int requests;
    /** Accounts by login name (user name, phone or e-mail), guests by "pid:" + device code. */
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    /** Auth code -> uid (used once), access token -> uid. */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    private int nextUid = 10001;
    /** Codes sent, by phone, e-mail address or user name (account screens). */
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Random random = new Random();

    /** The pack config's common_config, sent at init; a test may change it. */
    public final JSONObject commonConfig = new JSONObject();
    /** The pack config's wx_config (wx_appid, wx_pay), sent at init; a test may change it. */
    public final JSONObject wxConfig = new JSONObject();
    /** The pack config's game notice {imgUrl, url} (empty: none) and clock (realtime 0: now). */
    public final JSONObject active = new JSONObject();
    public long realtime;

    private AccountServer(int port) {
        super(port);
    }

    /** Listens on 127.0.0.1:port (0 = a free port). */
    public static AccountServer start(int port) {
        final AccountServer s = new AccountServer(port);
        s.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                s.handle(exchange);
            }
        });
        // user center: the avatar upload (multipart) and the uploaded avatars
        s.server.createContext("/Oauth/User/avatar", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                s.uploadAvatar(exchange);
            }
        });
        s.server.createContext("/avatar/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                s.avatar(exchange);
            }
        });
        s.server.start();
        return s;
    }

    /** The number of requests received so far. */
    public synchronized int requestCount() {
        return requests;
    }

    /** Adds an account (name is a user name, an 11-digit phone or an e-mail) and returns its uid. */
    public synchronized String addAccount(String name, String password) {
        JSONObject user = newUser("0");
        user.put("phone", name.matches("1\\d{10}") ? name : "");
        accounts.put(name, user);
        passwords.put(name, password);
        return user.getString("uid");
    }

    private JSONObject newUser(String userType) {
        String uid = String.valueOf(nextUid++);
        JSONObject user = new JSONObject();
        user.put("id", uid);
        user.put("uid", uid);
        user.put("phone", "");
        user.put("pay_password", "0");
        user.put("money", "0");
        user.put("verify", "0");
        user.put("idcard", "");
        user.put("user_type", userType);
        users.put(uid, user);
        return user;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(requestBody(exchange).readUtf8());
        if (exchange.getRequestURI().getRawQuery() != null) {
            form.putAll(form(exchange.getRequestURI().getRawQuery()));
        }
        form.put("remote_ip", exchange.getRemoteAddress().getAddress().getHostAddress());
        String answer = answer(exchange.getRequestURI().getPath(), form);
        byte[] out = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        send(exchange, answer == null ? 404 : 200, "application/json; charset=utf-8", out);
    }

    /** The JSON answer to a call, or null for an unknown path. */
    private synchronized String answer(String path, Map<String, String> form) {
        requests++;
        switch (path) {
            case "/Api/Sdk/init":
                return init();
            case "/Api/Oauth/quickLogin":
                return quickLogin(form.get("sign"), form);
            case "/account/user/session":
                return signIn(form.get("email"), form.get("password"), null);
            case "/Oauth/Token":
                return token(form.get("code"));
            case "/Oauth/User/detail":
                return detail(form.get("access_token"));
            case "/Oauth/User/realname":
                return realname(form.get("access_token"));
            case "/Oauth/User/setRealname":
                return setRealname(form.get("access_token"), form.get("realname"), form.get("idcard"));
            // account screens: codes sent, phone binding, password reset, guest upgrade
            case "/Api/Sms/send":
                return accounts.containsKey(form.get("mobile")) ? error(311, "mobile exists") : sendCode(form.get("mobile"));
            case "/Api/Email/send":
                return sendCode(form.get("email"));
            case "/Api/Email/verify":
                return codeMatches(form.get("email"), form.get("code")) ? ok(new JSONObject()) : codeError();
            case "/Api/Captcha":
                return captcha(form.get("username"));
            case "/Oauth/User/bindPhone":
                return bindPhone(form.get("access_token"), form.get("phone"), form.get("code"));
            case "/Api/User/resetPassword":
                return resetPassword(form.get("account"), form.get("code"), form.get("password"));
            case "/Oauth/User/upgrade":
                return upgrade(form.get("access_token"), form.get("account"), form.get("code"), form.get("password"));
            // pay
            case "/V201601/Order/game":
                return order(form);
            case "/V201601/User/checkPayPassword":
                return checkPayPassword(form.get("access_token"), form.get("pay_password"));
            case "/V201601/Pay/h5":
                return h5Order(form.get("out_trade_no"));
            // user center: home, profile and its edits
            case "/Oauth/User/centerHome":
                return centerHome(form.get("access_token"));
            case "/Oauth/User/info":
                return info(form.get("access_token"));
            case "/Oauth/User/safeHome":
                return safeHome(form.get("access_token"));
            case "/Oauth/User/setNickname":
            case "/Oauth/User/setUsername":
            case "/Oauth/User/setSex":
            case "/Oauth/User/setBirthday":
            case "/Oauth/User/setAddress":
                return editProfile(path.substring("/Oauth/User/set".length()), form);
            // user center: orders, devices, safety settings
            case "/Oauth/User/orders":
                return orderList(form.get("access_token"));
            case "/Oauth/User/devices":
                return deviceList(form.get("access_token"));
            case "/Oauth/User/delDevice":
                return deleteDevice(form.get("access_token"), form.get("id"));
            case "/Oauth/User/modifyPassword":
                return modifyPassword(form.get("access_token"), form.get("old_password"), form.get("password"));
            case "/Oauth/User/bindEmail":
                return bindEmail(form.get("access_token"), form.get("email"), form.get("code"));
            case "/Oauth/User/setPayPassword":
                return changePayPassword(form.get("access_token"), form.get("old_pay_password"), form.get("pay_password"));
            default:
                return null;
        }
    }

    private String init() {
        long now = System.currentTimeMillis() / 1000;
        JSONObject data = new JSONObject();
        data.put("common_config", commonConfig);
        data.put("wx_config", wxConfig);
        data.put("active", active);
        data.put("realtime", realtime == 0 ? now : realtime);
        data.put("server_time", now);
        data.put("is_holiday", 0);
        return ok(data);
    }

    /**
     * sign is Base64 of {"username", "password"} for an account or {"username", "pid"} for a guest; the code
     * records the device of the form (imei, brand, manufacturer).
     */
    private String quickLogin(String sign, Map<String, String> form) {
        JSONObject content;
        try {
            content = JSON.parseObject(new String(Base64.getDecoder().decode(sign), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return error(101, "sign error");
        }
        if (content == null) {
            return error(101, "sign error");
        }
        String pid = content.getString("pid");
        if (pid != null && !pid.isEmpty()) {
            JSONObject guest = accounts.get("pid:" + pid);
            if (guest == null) {
                guest = newUser("1");
                accounts.put("pid:" + pid, guest);
            }
            return code(guest, form);
        }
        return signIn(content.getString("username"), content.getString("password"), form);
    }

    /** device: the form whose device the code records (quickLogin), or null (e-mail login). */
    private String signIn(String name, String password, Map<String, String> device) {
        JSONObject user = name == null ? null : accounts.get(name);
        if (user == null) {
            return error(300, "no this user");
        }
        if (!passwords.get(name).equals(password)) {
            return error(301, "verification password error");
        }
        return code(user, device);
    }

    private String code(JSONObject user, Map<String, String> device) {
        String code = UUID.randomUUID().toString();
        codes.put(code, user.getString("uid"));
        if (device != null) {
            recordDevice(user.getString("uid"), code, device);
        }
        JSONObject data = new JSONObject();
        data.put("code", code);
        return ok(data);
    }

    /** What the game's server does with an auth code: trades it (once) for an access token. */
    private String token(String code) {
        String uid = code == null ? null : codes.remove(code);
        if (uid == null) {
            return error(308, "code invalid");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, uid);
        // the token is of the code's device
        String device = codeDevices.remove(code);
        if (device != null) {
            tokenDevices.put(token, device);
        }
        JSONObject data = new JSONObject();
        data.put("access_token", token);
        return ok(data);
    }

    private JSONObject user(String token) {
        String uid = token == null ? null : tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    private String detail(String token) {
        JSONObject user = user(token);
        return user == null ? error(303, "token invalid") : ok(user);
    }

    private String realname(String token) {
        JSONObject user = user(token);
        if (user == null) {
            return error(303, "token invalid");
        }
        JSONObject data = new JSONObject();
        data.put("idcard", user.getString("idcard"));
        return ok(data);
    }

    // ---- account screens: codes sent, phone binding, password reset, guest upgrade ----

    /** The last code sent to a phone or an e-mail address (or given for a user name), or null. */
    public synchronized String sentCode(String to) {
        return sentCodes.get(to);
    }

    private String issueCode(String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        sentCodes.put(to, code);
        return code;
    }

    private String sendCode(String to) {
        if (to == null || to.isEmpty()) {
            return error(100, "param error");
        }
        issueCode(to);
        return ok(new JSONObject());
    }

    /** The code of a user-name registration (a captcha: it goes back in the answer). */
    private String captcha(String name) {
        if (name == null || name.isEmpty()) {
            return error(100, "param error");
        }
        JSONObject data = new JSONObject();
        data.put("captcha", issueCode(name));
        return ok(data);
    }

    private boolean codeMatches(String to, String code) {
        return code != null && to != null && code.equals(sentCodes.get(to));
    }

    private static String codeError() {
        return error(312, "verification code error");
    }

    /** Every login name of user but its guest device entry. */
    private List<String> namesOf(JSONObject user) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, JSONObject> e : accounts.entrySet()) {
            if (e.getValue() == user && !e.getKey().startsWith("pid:")) {
                names.add(e.getKey());
            }
        }
        return names;
    }

    private String bindPhone(String token, String phone, String code) {
        JSONObject user = user(token);
        if (user == null) {
            return error(303, "token invalid");
        }
        if (!codeMatches(phone, code)) {
            return codeError();
        }
        if (accounts.containsKey(phone)) {
            return error(311, "mobile exists");
        }
        sentCodes.remove(phone);
        List<String> names = namesOf(user);
        String oldPhone = user.getString("phone");
        user.put("phone", phone);
        accounts.put(phone, user);
        if (!names.isEmpty()) {
            passwords.put(phone, passwords.get(names.get(0)));
        }
        // a changed phone (user center): the old one no longer signs in
        if (!oldPhone.isEmpty()) {
            accounts.remove(oldPhone);
            passwords.remove(oldPhone);
        }
        return ok(new JSONObject());
    }

    /** The new password holds for every login name of the account. */
    private String resetPassword(String account, String code, String password) {
        JSONObject user = account == null ? null : accounts.get(account);
        if (user == null || account.startsWith("pid:")) {
            return error(300, "no this user");
        }
        if (!codeMatches(account, code)) {
            return codeError();
        }
        sentCodes.remove(account);
        for (String name : namesOf(user)) {
            passwords.put(name, password);
        }
        return ok(new JSONObject());
    }

    /** The guest becomes a normal account with the login name (a phone, an e-mail or a user name). */
    private String upgrade(String token, String account, String code, String password) {
        JSONObject user = user(token);
        if (user == null) {
            return error(303, "token invalid");
        }
        if (!"1".equals(user.getString("user_type"))) {
            return error(120, "not a guest");
        }
        if (account == null || account.isEmpty() || accounts.containsKey(account)) {
            return error(115, "user exists");
        }
        if (!codeMatches(account, code)) {
            return codeError();
        }
        sentCodes.remove(account);
        accounts.values().removeIf(u -> u == user);
        accounts.put(account, user);
        passwords.put(account, password);
        user.put("user_type", "0");
        if (account.matches("1\\d{10}")) {
            user.put("phone", account);
        }
        return ok(new JSONObject());
    }

    // ---- pay: billing is not rebuilt. Every order is created unpaid and stays so; a balance
    // payment answers unpaid, unless a test's own call (markPaid) has set that order paid.

    /** Orders by creation, each with the fields it was created with, out_trade_no and status. */
    private final List<JSONObject> orders = new ArrayList<>();
    /** uid -> pay password. */
    private final Map<String, String> payPasswords = new HashMap<>();
    /** app_order_ids whose balance payment a test set paid. */
    private final Set<String> paidForTest = new HashSet<>();

    /** Sets the pay password of an account (its detail then has pay_password "1"). */
    public synchronized void setPayPassword(String uid, String password) {
        payPasswords.put(uid, password);
        users.get(uid).put("pay_password", "1");
    }

    /** Sets the balance of an account (the detail's money). */
    public synchronized void setMoney(String uid, String money) {
        users.get(uid).put("money", money);
    }

    /** Test hook: the balance payment of this app_order_id goes through. Nothing else calls it. */
    public synchronized void markPaid(String appOrderId) {
        paidForTest.add(appOrderId);
    }

    /** Copies of the orders received so far. */
    public synchronized List<JSONObject> orders() {
        List<JSONObject> copies = new ArrayList<>();
        for (JSONObject order : orders) {
            copies.add(new JSONObject(new HashMap<>(order)));
        }
        return copies;
    }

    /** /V201601/Order/game: a new unpaid order and what its channel pays with (pay_info). */
    private String order(Map<String, String> body) {
        JSONObject user = user(body.get("access_token"));
        if (user == null) {
            return error(303, "token invalid");
        }
        String channel = body.get("channel");
        if (channel == null) {
            return error(413, "pay type error");
        }
        String password = body.remove("pay_password");
        if (password != null && !password.equals(payPasswords.get(user.getString("uid")))) {
            return error(111, "pay password error");
        }
        JSONObject order = new JSONObject(new HashMap<String, Object>(body));
        order.remove("access_token");
        String tradeNo = "T" + (100001 + orders.size());
        order.put("out_trade_no", tradeNo);
        order.put("uid", user.getString("uid"));
        order.put("status", "unpaid");
        order.put("create_time", System.currentTimeMillis() / 1000);
        orders.add(order);
        String payInfo = "";
        if (channel.equals("alipayquick")) {
            payInfo = "out_trade_no=" + tradeNo + "&total_amount=" + body.get("amount") + "&subject=" + body.get("product_name");
        } else if (channel.equals("weixin")) {
            JSONObject wx = new JSONObject();
            wx.put("appid", wxConfig.getString("wx_appid"));
            wx.put("partnerid", "stand-in");
            wx.put("prepayid", tradeNo);
            wx.put("package", "Sign=WXPay");
            wx.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("sign", "");
            payInfo = wx.toJSONString();
        } else if (channel.equals("ilypay") && password != null) {
            if (!paidForTest.remove(body.get("app_order_id"))) {
                return error(412, "balance payment is not available here: the order stays unpaid");
            }
            order.put("status", "paid");
        }
        JSONObject data = new JSONObject();
        data.put("out_trade_no", tradeNo);
        data.put("pay_info", payInfo);
        return ok(data);
    }

    private String checkPayPassword(String token, String password) {
        JSONObject user = user(token);
        if (user == null) {
            return error(303, "token invalid");
        }
        String expected = payPasswords.get(user.getString("uid"));
        if (expected == null) {
            return error(316, "pay password not set");
        }
        return expected.equals(password) ? ok(new JSONObject()) : error(111, "pay password error");
    }

    /** The H5 pay page of an order: the order as it stands (always unpaid here). */
    private String h5Order(String tradeNo) {
        for (JSONObject order : orders) {
            if (order.getString("out_trade_no").equals(tradeNo)) {
                return ok(order);
            }
        }
        return error(420, "order not exist");
    }

    // ---- real-name check ----

    /** Real name: 2-20 Chinese characters; ID number: 15 digits, or 17 digits and a digit or X. */
    private String setRealname(String token, String realname, String idcard) {
        JSONObject user = user(token);
        if (user == null) {
            return error(303, "token invalid");
        }
        if (realname == null || !realname.matches("[\\u4e00-\\u9fa5]{2,20}")) {
            return error(104, "实名必须至少为2-20个中文字符");
        }
        if (idcard == null || !idcard.matches("\\d{15}|\\d{17}[0-9Xx]")) {
            return error(100, "idcard error");
        }
        recordRealname(user.getString("uid"), realname, idcard);
        return ok(new JSONObject());
    }

    /** Records a user's real name and ID number (as the real-name form does); the user is verified. */
    public synchronized void recordRealname(String uid, String realname, String idcard) {
        JSONObject user = users.get(uid);
        user.put("realname", realname);
        user.put("idcard", idcard);
        user.put("verify", "1");
    }

    /** A copy of a user's detail (uid, verify, idcard, realname ...). */
    public synchronized JSONObject userDetail(String uid) {
        return (JSONObject) users.get(uid).clone();
    }

    // ---- user center: home, profile and its edits, avatars ----

    /** Profiles by uid (made at the first look: user name, nickname, sex, birthday, address, avatar). */
    private final Map<String, JSONObject> profiles = new HashMap<>();
    /** Uploaded avatars by uid. */
    private final Map<String, byte[]> avatars = new HashMap<>();

    /** A copy of a user's profile, as the user-info call answers it. */
    public synchronized JSONObject profile(String uid) {
        return (JSONObject) profileOf(users.get(uid)).clone();
    }

    /** Sets a field of a user's profile (a test's own call, e.g. an empty nickname). */
    public synchronized void setProfile(String uid, String key, String value) {
        profileOf(users.get(uid)).put(key, value);
    }

    private JSONObject profileOf(JSONObject user) {
        String uid = user.getString("uid");
        JSONObject profile = profiles.get(uid);
        if (profile == null) {
            List<String> names = namesOf(user);
            profile = new JSONObject();
            if (names.isEmpty()) {
                // a guest: a given name until it chooses one
                StringBuilder name = new StringBuilder("ly");
                while (name.length() < 15) {
                    name.append("0123456789abcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(36)));
                }
                profile.put("userName", name.toString());
                profile.put("isNamed", "0");
            } else {
                profile.put("userName", names.get(0));
                profile.put("isNamed", "1");
            }
            profile.put("nickName", profile.getString("userName"));
            profile.put("uid", uid);
            profile.put("avatarPath", "");
            profile.put("sex", "0");
            profile.put("birthday", "");
            profile.put("province", "");
            profile.put("city", "");
            profile.put("level", "1");
            profiles.put(uid, profile);
        }
        return profile;
    }

    private String centerHome(String token) {
        JSONObject user = user(token);
        if (user == null) {
            return error(303, "token invalid");
        }
        JSONObject data = new JSONObject();
        data.put("money", user.getString("money"));
        return ok(data);
    }

    private String info(String token) {
        JSONObject user = user(token);
        return user == null ? error(303, "token invalid") : ok(profileOf(user));
    }

    private String safeHome(String token) {
        JSONObject user = user(token);
        if (user == null) {
            return error(303, "token invalid");
        }
        boolean email = false;
        for (String name : namesOf(user)) {
            email |= name.contains("@");
        }
        JSONObject data = new JSONObject();
        data.put("bindMobile", !user.getString("phone").isEmpty());
        data.put("bindEmail", email);
        data.put("bindQuestion", false);
        return ok(data);
    }

    /** what: Nickname, Username (once, a guest's given name only), Sex, Birthday or Address. */
    private String editProfile(String what, Map<String, String> form) {
        JSONObject user = user(form.get("access_token"));
        if (user == null) {
            return error(303, "token invalid");
        }
        JSONObject profile = profileOf(user);
        switch (what) {
            case "Nickname":
                String nickName = form.get("nickname");
                if (nickName == null || nickName.trim().isEmpty() || nickName.length() > 20) {
                    return error(100, "nickname error");
                }
                profile.put("nickName", nickName);
                break;
            case "Username":
                String userName = form.get("username");
                if (!"0".equals(profile.getString("isNamed"))) {
                    return error(116, "user name already set");
                }
                if (userName == null || !userName.matches("[A-Za-z][A-Za-z0-9_]{5,19}")) {
                    return error(100, "user name error");
                }
                if (accounts.containsKey(userName)) {
                    return error(115, "user exists");
                }
                List<String> names = namesOf(user);
                accounts.put(userName, user);
                if (!names.isEmpty()) {
                    passwords.put(userName, passwords.get(names.get(0)));
                }
                profile.put("userName", userName);
                profile.put("isNamed", "1");
                break;
            case "Sex":
                String sex = form.get("sex");
                if (sex == null || !sex.matches("[123]")) {
                    return error(100, "sex error");
                }
                profile.put("sex", sex);
                break;
            case "Birthday":
                String birthday = form.get("birthday");
                if (birthday == null || !birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
                    return error(100, "birthday error");
                }
                profile.put("birthday", birthday);
                break;
            default:
                String province = form.get("province"), city = form.get("city");
                if (province == null || province.isEmpty() || city == null || city.isEmpty()) {
                    return error(100, "address error");
                }
                profile.put("province", province);
                profile.put("city", city);
                break;
        }
        return ok(new JSONObject());
    }

    /** A multipart POST: access_token, and the image as the file field "avatar". */
    private void uploadAvatar(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = requestBody(exchange).readByteArray();
        String answer;
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            answer = error(100, "param error");
        } else {
            Map<String, byte[]> parts = multipart(body, type.substring(at + "boundary=".length()));
            byte[] token = parts.get("access_token");
            answer = storeAvatar(token == null ? null : new String(token, StandardCharsets.UTF_8), parts.get("avatar"));
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized String storeAvatar(String token, byte[] image) {
        requests++;
        JSONObject user = user(token);
        if (user == null) {
            return error(303, "token invalid");
        }
        if (image == null || image.length == 0) {
            return error(100, "avatar error");
        }
        String uid = user.getString("uid");
        avatars.put(uid, image);
        profileOf(user).put("avatarPath", url() + "/avatar/" + uid + ".jpg?v=" + requests);
        JSONObject data = new JSONObject();
        data.put("avatarPath", profileOf(user).getString("avatarPath"));
        return ok(data);
    }

    /** GET /avatar/{uid}.jpg: the uploaded image. */
    private void avatar(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/avatar/".length());
        byte[] image;
        synchronized (this) {
            image = avatars.get(name.replace(".jpg", ""));
        }
        if (image == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        } else {
            send(exchange, 200, "image/jpeg", image);
        }
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            String text = new String(body, headersStart, next - headersStart, StandardCharsets.ISO_8859_1);
            int split = text.indexOf("\r\n\r\n");
            if (split > 0) {
                String headers = text.substring(0, split);
                int nameAt = headers.indexOf("name=\"");
                if (nameAt >= 0) {
                    String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                    int from = headersStart + split + 4;
                    int to = next - 2; // the CRLF before the delimiter
                    byte[] value = new byte[Math.max(0, to - from)];
                    System.arraycopy(body, from, value, 0, value.length);
                    parts.put(name, value);
                }
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- user center: orders, devices, password, e-mail, pay password ----

    /** The game name the order list shows for every order. */
    public String gameName = "Flower Cards";
    /** uid -> devices by device id, the latest login last. */
    private final Map<String, Map<String, JSONObject>> devices = new HashMap<>();
    /** The device an auth code, then its access token, was signed in on. */
    private final Map<String, String> codeDevices = new HashMap<>();
    private final Map<String, String> tokenDevices = new HashMap<>();

    /** A quick login's auth code records the device it came from (the form's imei, brand, manufacturer). */
    private void recordDevice(String uid, String code, Map<String, String> form) {
        String id = form.get("imei") == null ? "" : form.get("imei");
        Map<String, JSONObject> known = devices.get(uid);
        if (known == null) {
            known = new java.util.LinkedHashMap<>();
            devices.put(uid, known);
        }
        JSONObject device = new JSONObject();
        device.put("id", id);
        device.put("deviceName", form.get("brand"));
        device.put("deviceModel", form.get("manufacturer"));
        device.put("address", form.get("remote_ip"));
        device.put("lastLoginTime", System.currentTimeMillis() / 1000);
        known.remove(id);
        known.put(id, device);
        codeDevices.put(code, id);
    }

    /** The user's orders, newest first; status 2 paid, 1 not (yet) paid. */
    private String orderList(String token) {
        JSONObject user = user(token);
        if (user == null) {
            return error(303, "token invalid");
        }
        com.alibaba.fastjson.JSONArray list = new com.alibaba.fastjson.JSONArray();
        for (JSONObject order : orders) {
            if (order.getString("uid").equals(user.getString("uid"))) {
                JSONObject row = new JSONObject();
                row.put("outTradeNo", order.getString("out_trade_no"));
                row.put("gameName", gameName);
                row.put("productName", order.getString("product_name"));
                row.put("channel", order.getString("channel"));
                row.put("status", "paid".equals(order.getString("status")) ? 2 : 1);
                row.put("amount", order.getLongValue("amount"));
                row.put("createTime", order.getLongValue("create_time"));
                list.add(0, row);
            }
        }
        return ok(list);
    }

    /** The user's devices, the latest login first; localDevice is the one this token signed in on. */
    private String deviceList(String token) {
        JSONObject user = user(token);
        if (user == null) {
            return error(303, "token invalid");
        }
        com.alibaba.fastjson.JSONArray list = new com.alibaba.fastjson.JSONArray();
        Map<String, JSONObject> known = devices.get(user.getString("uid"));
        if (known != null) {
            for (JSONObject device : known.values()) {
                JSONObject row = (JSONObject) device.clone();
                row.put("localDevice", device.getString("id").equals(tokenDevices.get(token)));
                list.add(0, row);
            }
        }
        return ok(list);
    }

    /** Drops another device of the user and signs the user out there (its tokens end). */
    private String deleteDevice(String token, String id) {
        JSONObject user = user(token);
        if (user == null) {
            return error(303, "token invalid");
        }
        Map<String, JSONObject> known = devices.get(user.getString("uid"));
        if (id == null || id.equals(tokenDevices.get(token)) || known == null || known.remove(id) == null) {
            return error(100, "param error");
        }
        for (Map.Entry<String, String> e : new HashMap<>(tokenDevices).entrySet()) {
            if (e.getValue().equals(id) && user.getString("uid").equals(tokens.get(e.getKey()))) {
                tokens.remove(e.getKey());
                tokenDevices.remove(e.getKey());
            }
        }
        return ok(new JSONObject());
    }

    /** The new password (6-16 characters) holds for every login name, given the old one. */
    private String modifyPassword(String token, String oldPassword, String password) {
        JSONObject user = user(token);
        if (user == null) {
            return error(303, "token invalid");
        }
        List<String> names = namesOf(user);
        if (names.isEmpty()) {
            return error(300, "no this user");
        }
        if (!passwords.get(names.get(0)).equals(oldPassword)) {
            return error(104, "old password error");
        }
        if (password == null || password.length() < 6 || password.length() > 16) {
            return error(100, "param error");
        }
        for (String name : names) {
            passwords.put(name, password);
        }
        return ok(new JSONObject());
    }

    /** The e-mail address (its code sent by /Api/Email/send) becomes a login name of the account, in place of an earlier one. */
    private String bindEmail(String token, String email, String code) {
        JSONObject user = user(token);
        if (user == null) {
            return error(303, "token invalid");
        }
        List<String> names = namesOf(user);
        if (names.isEmpty()) {
            return error(300, "no this user");
        }
        if (!codeMatches(email, code)) {
            return codeError();
        }
        if (accounts.containsKey(email)) {
            return error(115, "email exists");
        }
        sentCodes.remove(email);
        String password = passwords.get(names.get(0));
        for (String name : names) {
            if (name.contains("@")) {
                accounts.remove(name);
                passwords.remove(name);
            }
        }
        accounts.put(email, user);
        passwords.put(email, password);
        return ok(new JSONObject());
    }

    /** A 6-digit pay password; changing a set one needs the old one. */
    private String changePayPassword(String token, String oldPassword, String password) {
        JSONObject user = user(token);
        if (user == null) {
            return error(303, "token invalid");
        }
        String current = payPasswords.get(user.getString("uid"));
        if (current != null && !current.equals(oldPassword)) {
            return error(111, "pay password error");
        }
        if (password == null || !password.matches("\\d{6}")) {
            return error(100, "param error");
        }
        setPayPassword(user.getString("uid"), password);
        return ok(new JSONObject());
    }

    private static String ok(Object data) {
        JSONObject body = new JSONObject();
        body.put("errno", 200);
        body.put("errinfo", "");
        body.put("data", data);
        return body.toJSONString();
    }

    private static String error(int errno, String errinfo) {
        JSONObject body = new JSONObject();
        body.put("errno", errno);
        body.put("errinfo", errinfo);
        return body.toJSONString();
    }

    /** A form body or query; a JSON object body gives its fields as text. */
    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        if (body.startsWith("{")) {
            for (Map.Entry<String, Object> e : JSON.parseObject(body).entrySet()) {
                form.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return form;
    }
}
