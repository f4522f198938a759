package example.gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the game's account and payment server (http://api.gameserver.example:8093): a
 * plain HTTP server on 127.0.0.1 that answers the paths the SDK's NetWorkMgr uses, in the JSON
 * forms EGParserJson reads, from what it was sent and what it holds: accounts with their md5
 * passwords, guests (device and Facebook users), access tokens, bound e-mail addresses and
 * phones, the codes it "sends" to phones, point balances, goods prices, orders and the server
 * params. It holds no Google key. start() points the JVM's http.proxyHost / http.proxyPort at
 * it, so the app's URLs reach it unchanged. It is run by the tests and the start command; it is
 * not part of the app.
 */
public class GameServer {
    public static final int OK = 0;
    public static final int PARAM_ERROR = -2;
    public static final int USER_NO_EXISTS = 2002;
    public static final int USERNAME_EXISTS = 2004;
    public static final int EMAIL_EXISTS = 2006;
    public static final int PASSWORD_ERROR = 2007;
    public static final int ALREADY_BOUND = 2009;
    public static final int NOT_BIND_EGACCOUNT = 2010;
    public static final int NOT_BIND_PHONE = 2014;
    public static final int PHONE_NUMBER_ERROR = 2015;
    public static final int NOT_BIND_EMAIL = 2016;
    public static final int EMAIL_ERROR = 2017;
    public static final int ACCESS_TOKEN_ERROR = 3000;
    public static final int NO_SUCH_ORDER = 4001;
    public static final int ORDER_STATUS_ERROR = 4002;
    public static final int EG_NOT_ENOUGH = 4003;
    public static final int NO_SUCH_APPINFO = 4008;
    public static final int GOODS_PRICE_NOT_SET = 4017;
    public static final int PHONE_CODE_ERROR = 6001;

    /** An answer sent as a 200 with an empty body: how the Google notify path refuses. */
    private static final JSONObject EMPTY = new JSONObject();

    /**
     * A user: an account (username and md5 password) or a guest of a device or Facebook user.
     */
    public static class User {
        public final String uid;
        public final String shortUid;
        public String token;
        public String username;
        public String password;
        public String phone;
        public String email;
        public int points;
        private String thirdPassword;

        User(String uid, String shortUid) {
            this.uid = uid;
            this.shortUid = shortUid;
        }
    }

    private static class Order {
        final User user;
        final String goodsId;
        final int points;
        boolean paid;

        Order(User user, String goodsId, int points) {
            this.user = user;
            this.goodsId = goodsId;
            this.points = points;
        }
    }

    private final HttpServer mServer;
    private final Random mRandom = new Random();
    private final List<User> mUsers = new ArrayList<User>();
    private final Map<String, User> mGuests = new HashMap<String, User>();
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();
    private final Map<String, String> mPrices = new HashMap<String, String>();
    private final Map<String, String> mCodes = new HashMap<String, String>();
    private final Map<String, Order> mOrders = new HashMap<String, Order>();
    private final List<String> mGooglePurchases = new ArrayList<String>();
    private final List<String> mRequests = new ArrayList<String>();

    private GameServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /**
     * Starts the server on a free loopback port and points the JVM's HTTP proxy at it.
     */
    public static GameServer start() throws IOException {
        GameServer server = new GameServer();
        server.mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    // ---- What the starter sets and reads ----

    /**
     * A server param that param/confirm hands out, e.g. "thirdpay".
     */
    public synchronized void setParam(String key, String value) {
        mParams.put(key, value);
    }

    public synchronized void setPrice(String goodsId, String price) {
        mPrices.put(goodsId, price);
    }

    public synchronized User addAccount(String username, String md5Password) {
        User user = newUser();
        user.username = username;
        user.password = md5Password;
        return user;
    }

    public synchronized User findAccount(String username) {
        for (User u : mUsers) {
            if (username.equals(u.username)) {
                return u;
            }
        }
        return null;
    }

    public synchronized List<User> users() {
        return new ArrayList<User>(mUsers);
    }

    /**
     * The last code sent to a phone, as the phone shows it.
     */
    public synchronized String codeSentTo(String phone) {
        return mCodes.get(phone);
    }

    public synchronized List<String> googlePurchases() {
        return new ArrayList<String>(mGooglePurchases);
    }

    /**
     * "METHOD path" of each request answered, in order.
     */
    public synchronized List<String> requests() {
        return new ArrayList<String>(mRequests);
    }

    // ---- Serving ----

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> in = parseForm(exchange.getRequestURI().getRawQuery());
        in.putAll(parseForm(readBody(exchange.getRequestBody())));
        JSONObject answer;
        synchronized (this) {
            mRequests.add(exchange.getRequestMethod() + " " + path);
            try {
                answer = answer(path, in);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        byte[] body = answer == null || answer == EMPTY ? new byte[0] : answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject answer(String path, Map<String, String> in) throws JSONException {
        switch (path) {
            case "/gameusersdk/param/confirm":
                return paramConfirm();
            case "/gamepaysdk/pay/sdk/google_key/get":
                return fail(NO_SUCH_APPINFO, "no Google key is set for this app");
            case "/gameusersdk/user/fast_login":
                return fastLogin(in);
            case "/gameusersdk/user/regist":
                return register(in);
            case "/gameusersdk/user/login":
                return login(in);
            case "/gameusersdk/user/regist_bind":
                return registerBind(in);
            case "/gameusersdk/code/get_code":
                return getCode(in);
            case "/gameusersdk/user/check_code":
                return checkCode(in.get("phone_num"), in.get("code"));
            case "/gameusersdk/user/phonenum_reset_password":
                return phoneResetPassword(in);
            case "/gameusersdk/user/email_reset_password":
                return emailResetPassword(in);
            case "/gameusersdk/email/get":
                return getEmail(in);
            case "/gameusersdk/email/bind":
                return bindEmail(in);
            case "/gamepaysdk/pay/sdk/get_egpoint":
                return getPoints(in);
            case "/gamepaysdk/pay/sdk/good/price":
                return getPrice(in);
            case "/gamepaysdk/purchase_order/create":
                return createOrder(in);
            case "/gamepaysdk/pay/sdk/purchase_order/eg_pay":
                return payOrder(in);
            case "/gamepaysdk/pay/sdk/google/notify":
                return googleNotify(in);
            default:
                return null;
        }
    }

    private JSONObject paramConfirm() throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> e : mParams.entrySet()) {
            list.put(new JSONObject().put("paramKey", e.getKey()).put("paramValue", encode(e.getValue())));
        }
        return ok(new JSONObject().put("paramInfoList", list));
    }

    private JSONObject fastLogin(Map<String, String> in) throws JSONException {
        String thirdUid = in.get("third_uid");
        if (isEmpty(thirdUid) || isEmpty(in.get("third_password"))) {
            return fail(PARAM_ERROR, "third_uid and third_password are needed");
        }
        String key = in.get("third_type") + ":" + thirdUid;
        User user = mGuests.get(key);
        if (user == null) {
            user = newUser();
            user.thirdPassword = in.get("third_password");
            mGuests.put(key, user);
        } else if (!user.thirdPassword.equals(in.get("third_password"))) {
            return fail(PASSWORD_ERROR, "wrong password");
        }
        return loggedIn(user);
    }

    private JSONObject register(Map<String, String> in) throws JSONException {
        String username = in.get("username");
        if (isEmpty(username) || isEmpty(in.get("password"))) {
            return fail(PARAM_ERROR, "username and password are needed");
        }
        if (findAccount(username) != null) {
            return fail(USERNAME_EXISTS, "the username is taken");
        }
        addAccount(username, in.get("password"));
        return ok("registered");
    }

    /**
     * Type 0 logs in by username, 1 by phone and 2 by e-mail.
     */
    private JSONObject login(Map<String, String> in) throws JSONException {
        String name = in.get("login_name");
        User user = null;
        for (User u : mUsers) {
            String id = "1".equals(in.get("type")) ? u.phone : "2".equals(in.get("type")) ? u.email : u.username;
            if (name != null && name.equals(id) && u.username != null) {
                user = u;
            }
        }
        if (user == null) {
            return fail(USER_NO_EXISTS, "no such user");
        }
        if (!user.password.equals(in.get("password"))) {
            return fail(PASSWORD_ERROR, "wrong password");
        }
        return loggedIn(user);
    }

    /**
     * Gives a guest a username and password.
     */
    private JSONObject registerBind(Map<String, String> in) throws JSONException {
        User user = authorised(in);
        if (user == null) {
            return fail(ACCESS_TOKEN_ERROR, "access token error");
        }
        if (user.username != null) {
            return fail(ALREADY_BOUND, "already bound to an account");
        }
        if (isEmpty(in.get("username")) || isEmpty(in.get("password"))) {
            return fail(PARAM_ERROR, "username and password are needed");
        }
        if (findAccount(in.get("username")) != null) {
            return fail(USERNAME_EXISTS, "the username is taken");
        }
        user.username = in.get("username");
        user.password = in.get("password");
        return ok("bound");
    }

    private JSONObject getCode(Map<String, String> in) throws JSONException {
        User user = findAccount(String.valueOf(in.get("username")));
        if (user == null) {
            return fail(USER_NO_EXISTS, "no such user");
        }
        if (user.phone == null) {
            return fail(NOT_BIND_PHONE, "no phone is bound");
        }
        if (!user.phone.equals(in.get("phone_number"))) {
            return fail(PHONE_NUMBER_ERROR, "not the bound phone");
        }
        mCodes.put(user.phone, String.format("%06d", mRandom.nextInt(1000000)));
        return ok("code sent");
    }

    private JSONObject checkCode(String phone, String code) throws JSONException {
        String sent = mCodes.get(phone);
        if (sent == null || !sent.equals(code)) {
            return fail(PHONE_CODE_ERROR, "wrong code");
        }
        return ok("code ok");
    }

    private JSONObject phoneResetPassword(Map<String, String> in) throws JSONException {
        String phone = in.get("phonenum");
        JSONObject check = checkCode(phone, in.get("code"));
        if (check.getInt("code") != OK) {
            return check;
        }
        if (isEmpty(in.get("new_password"))) {
            return fail(PARAM_ERROR, "new_password is needed");
        }
        for (User u : mUsers) {
            if (phone.equals(u.phone)) {
                u.password = in.get("new_password");
                mCodes.remove(phone);
                return ok("password changed");
            }
        }
        return fail(NOT_BIND_PHONE, "no account has this phone");
    }

    private JSONObject emailResetPassword(Map<String, String> in) throws JSONException {
        User user = findAccount(String.valueOf(in.get("username")));
        if (user == null) {
            return fail(USER_NO_EXISTS, "no such user");
        }
        if (user.email == null) {
            return fail(NOT_BIND_EMAIL, "no e-mail is bound");
        }
        if (!user.email.equalsIgnoreCase(in.get("email"))) {
            return fail(EMAIL_ERROR, "not the bound e-mail");
        }
        return ok("reset link sent to " + user.email);
    }

    private JSONObject getEmail(Map<String, String> in) throws JSONException {
        User user = byUid(in.get("uid"));
        if (user == null) {
            return fail(USER_NO_EXISTS, "no such user");
        }
        if (user.username == null) {
            return fail(NOT_BIND_EGACCOUNT, "bind an account first");
        }
        if (user.email == null) {
            return fail(NOT_BIND_EMAIL, "no e-mail is bound");
        }
        return ok(new JSONObject().put("email", user.email));
    }

    private JSONObject bindEmail(Map<String, String> in) throws JSONException {
        User user = byUid(in.get("uid"));
        String email = in.get("email");
        if (user == null) {
            return fail(USER_NO_EXISTS, "no such user");
        }
        if (user.username == null) {
            return fail(NOT_BIND_EGACCOUNT, "bind an account first");
        }
        if (user.email != null) {
            return fail(ALREADY_BOUND, "an e-mail is bound already");
        }
        if (isEmpty(email)) {
            return fail(PARAM_ERROR, "email is needed");
        }
        for (User u : mUsers) {
            if (email.equalsIgnoreCase(u.email)) {
                return fail(EMAIL_EXISTS, "the e-mail belongs to another account");
            }
        }
        user.email = email;
        return ok("bound");
    }

    private JSONObject getPoints(Map<String, String> in) throws JSONException {
        User user = authorised(in);
        if (user == null) {
            return fail(ACCESS_TOKEN_ERROR, "access token error");
        }
        return ok(new JSONObject().put("egPoint", String.valueOf(user.points)));
    }

    private JSONObject getPrice(Map<String, String> in) throws JSONException {
        String price = mPrices.get(in.get("good_id"));
        if (price == null) {
            return fail(GOODS_PRICE_NOT_SET, "no price for these goods");
        }
        return ok(new JSONObject().put("price", price));
    }

    private JSONObject createOrder(Map<String, String> in) throws JSONException {
        User user = byUid(in.get("uid"));
        if (user == null) {
            return fail(USER_NO_EXISTS, "no such user");
        }
        String price = mPrices.get(in.get("goods_id"));
        if (price == null) {
            return fail(GOODS_PRICE_NOT_SET, "no price for these goods");
        }
        String orderId = "EG" + (100000 + mOrders.size());
        int points = new BigDecimal(price).movePointRight(2).intValue();
        mOrders.put(orderId, new Order(user, in.get("goods_id"), points));
        return ok(new JSONObject().put("orderId", orderId));
    }

    /**
     * Pays an order with the user's points, after the account password.
     */
    private JSONObject payOrder(Map<String, String> in) throws JSONException {
        User user = authorised(in);
        if (user == null) {
            return fail(ACCESS_TOKEN_ERROR, "access token error");
        }
        Order order = mOrders.get(in.get("order_id"));
        if (order == null || order.user != user) {
            return fail(NO_SUCH_ORDER, "no such order");
        }
        if (order.paid) {
            return fail(ORDER_STATUS_ERROR, "the order is paid already");
        }
        if (!user.password.equals(in.get("password"))) {
            return fail(PASSWORD_ERROR, "wrong password");
        }
        if (user.points < order.points) {
            return fail(EG_NOT_ENOUGH, "not enough points");
        }
        user.points -= order.points;
        order.paid = true;
        return ok("paid " + order.goodsId);
    }

    private JSONObject googleNotify(Map<String, String> in) throws JSONException {
        // The SDK counts any non-empty answer as delivered, so a refusal is an empty body.
        if (authorised(in) == null || isEmpty(in.get("signed_data")) || isEmpty(in.get("google_signature"))) {
            return EMPTY;
        }
        mGooglePurchases.add(in.get("signed_data"));
        return ok("delivered");
    }

    // ---- Helpers ----

    private User newUser() {
        int n = mUsers.size() + 1;
        User user = new User(String.valueOf(1000000000L + n), String.valueOf(10000 + n));
        mUsers.add(user);
        return user;
    }

    private User byUid(String uid) {
        for (User u : mUsers) {
            if (u.uid.equals(uid)) {
                return u;
            }
        }
        return null;
    }

    private User authorised(Map<String, String> in) {
        User user = byUid(in.get("uid"));
        return user != null && user.token != null && user.token.equals(in.get("access_token")) ? user : null;
    }

    private JSONObject loggedIn(User user) throws JSONException {
        user.token = UUID.randomUUID().toString();
        JSONObject info = new JSONObject()
                .put("uid", user.uid)
                .put("shortUid", user.shortUid)
                .put("username", user.username == null ? "" : user.username)
                .put("accessToken", user.token)
                .put("isBindEgAccount", user.username == null ? "0" : "1")
                .put("isBindPhone", user.phone == null ? "0" : "1")
                .put("isBindEmail", user.email == null ? "0" : "1");
        return ok(new JSONObject().put("userinfo", info));
    }

    private static JSONObject ok(Object result) throws JSONException {
        JSONObject answer = new JSONObject().put("code", OK).put("reason", "success");
        return result instanceof JSONObject ? answer.put("result", result) : answer.put("reason", result);
    }

    private static JSONObject fail(int code, String reason) throws JSONException {
        return new JSONObject().put("code", code).put("reason", reason);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        if (form == null) {
            return map;
        }
        for (String pair : form.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                map.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"),
                        URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
