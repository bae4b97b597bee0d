// Stand-in for the app's backend, which can't be had: a small NanoHTTPD server with one route per
// interfaces.Constant URL (POST or GET /api/<lowercase name>), the ad route, the trace routes that the
// com.baidu.trace stand-in calls, the operator routes (what other parties do in the real system) and
// /files/<name>. Every answer is computed from the state in Store (seeded from seed.json) and the request.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

import stubserver.Store.Driver;
import stubserver.Store.Msg;
import stubserver.Store.Order;

public class StubServer extends NanoHTTPD {
    /** Orders within this many metres of the driver are "near". */
    static final double NEAR = 20000;
    /** data where the callers expect a string on success and test `instanceof List` on failure. */
    static final List<Object> NONE = Collections.emptyList();
    static final List<String> STATES = Arrays.asList("approved", "pending", "rejected", "blocked");
    /** Order statuses of the "in progress" tab (taken, to be paid, on trip) and of the "finished" tab. */
    static final List<String> IN_PROGRESS = Arrays.asList("3", "5", "6"), FINISHED = Arrays.asList("4", "7", "9");

    private Store s = Store.load();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();

    public StubServer(int port) {
        super(port);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("stub server on http://127.0.0.1:" + server.getListeningPort());
        Thread.currentThread().join();
    }

    /** One request: its form / query parameters, uploaded files (temp paths) and the base URL it came to. */
    static class Req {
        Map<String, String> p;
        Map<String, String> files = new HashMap<>();
        String base;

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public Response serve(IHTTPSession session) {
        Req r = new Req();
        try {
            if (session.getMethod() == Method.POST) {
                // multipart text parts are read as US-ASCII unless a charset is named; the app sends UTF-8
                String ct = session.getHeaders().get("content-type");
                if (ct != null && ct.startsWith("multipart/") && !ct.contains("charset")) {
                    session.getHeaders().put("content-type", ct + "; charset=UTF-8");
                }
                session.parseBody(r.files);
            }
            r.p = session.getParms();
            // NanoHTTPD 2.3.1 appends a running number to the name of every file part after the first
            for (String k : new ArrayList<>(r.files.keySet())) {
                String field = k.replaceAll("\\d+$", "");
                if (!field.equals(k) && !field.isEmpty()) {
                    r.files.put(field, r.files.remove(k));
                    r.p.put(field, r.p.remove(k));
                }
            }
            r.base = "http://" + session.getHeaders().get("host");
            String uri = session.getUri();
            if (uri.startsWith("/files/")) {
                return file(uri.substring(7));
            }
            Object answer;
            synchronized (s) {
                if (uri.startsWith("/api/")) answer = api(uri.substring(5), r);
                else if (uri.equals("/index.php") && "/App/App/ad".equals(r.get("s"))) answer = ad(r);
                else if (uri.startsWith("/trace/")) answer = trace(uri.substring(7), r);
                else if (uri.startsWith("/operator/")) answer = operator(uri.substring(10), r);
                else answer = null;
            }
            if (answer == null) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found: " + uri);
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", gson.toJson(answer));
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
    }

    // ---- JSON answers ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> code(String code) {
        return obj("code", code);
    }

    static Map<String, Object> code(String code, Object data) {
        return obj("code", code, "data", data);
    }

    static String url(String base, String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : base + path;
    }

    static Map<String, Object> order(Order o) {
        return obj("id", "" + o.id, "nmber", o.nmber, "account", o.account, "addresses", o.addresses, "down", o.down,
                "gotime", o.gotime, "numpeo", o.numpeo, "routes", o.routes, "rid", o.routes, "status", o.status,
                "latitude", "" + o.latitude, "longitude", "" + o.longitude,
                "latitudel", "" + o.latitudel, "longitudel", "" + o.longitudel,
                "overtime", o.overtime, "actual_time", o.actual_time, "price", Store.money(o.price),
                "lirun", Store.money(o.lirun), "distance", o.distance, "pd", o.pd, "comment_u", o.comment_u,
                "score_u", o.score_u, "comment_content", o.comment_content, "comment_score", o.comment_score);
    }

    static Map<String, Object> msg(Msg m, Driver d) {
        return obj("id", "" + m.id, "did", "" + m.did, "uid", "0", "title", m.title, "content", m.content,
                "status", d.read.contains(m.id) ? "1" : "0", "propellingtime", m.time);
    }

    // ---- the app's routes ----

    /** The driver whose phone and token match, else null (the callers answer 201 "非法请求"). */
    Driver auth(Req r) {
        Driver d = s.driver(r.get("phone"));
        return d != null && Store.token(d).equals(r.get("token")) ? d : null;
    }

    Object api(String name, Req r) throws Exception {
        Driver d;
        Order o;
        switch (name) {
            // -- account --
            case "login":
                d = s.driver(r.get("phone"));
                if (d == null) return code("202", NONE);
                if (!d.password.equals(r.get("password"))) return code("203", NONE);
                if (!Store.token(d).equals(r.get("token"))) return code("201", NONE);
                if (d.state.equals("pending")) return code("204", NONE);
                if (d.state.equals("rejected")) return code("205", NONE);
                return code("200", "登陆成功");
            case "regiyzm":
                if (!r.get("phone").matches("\\d{11}")) return code("201", NONE);
                if (s.driver(r.get("phone")) != null) return code("203", NONE);
                return code("200", smsCode(r.get("phone")));
            case "register":
                if (!r.get("phone").matches("\\d{11}") || r.get("password").isEmpty() || s.driver(r.get("phone")) != null) {
                    return code("201", NONE);
                }
                newDriver(r);
                return code("200", "注册成功");
            case "draiverregin": {
                if (s.driver(r.get("phone")) != null) return code("206", NONE);
                for (String k : new String[]{"phone", "password", "routes", "username", "card", "carnum"}) {
                    if (r.get(k).isEmpty()) return code("205", NONE);
                }
                String[] photos = {"myphoto", "driving", "license", "number", "cardn", "cardy"};
                for (String k : photos) if (!r.files.containsKey(k)) return code("204", NONE);
                d = newDriver(r);
                d.username = r.get("username");
                d.card = r.get("card");
                d.brand = r.get("brand");
                d.carnum = r.get("carnum");
                d.carcolor = r.get("carcolor");
                d.drivingn = r.get("drivingn");
                d.licensen = r.get("licensen");
                d.routes = r.get("routes");
                for (String k : photos) d.photos.put(k, save(r, k, "d" + d.id + "-" + k));
                d.photo = d.photos.get("myphoto");
                return code("200", "注册成功，等待审核");
            }
            case "retrpasswordyzm":
                if (s.driver(r.get("phone")) == null) return code("202", NONE);
                return code("200", smsCode(r.get("phone")));
            case "retrpassword":
                d = s.driver(r.get("phone"));
                if (d == null || r.get("password").isEmpty() || !r.get("yzm").equals(s.codes.get(d.phone))) return code("201", NONE);
                d.password = r.get("password");
                return code("200", "修改成功");
            case "xiugaimima":
                if ((d = auth(r)) == null) return code("201", NONE);
                if (!d.password.equals(r.get("password"))) return code("202", NONE);
                if (r.get("newpassword").isEmpty()) return code("204", NONE);
                d.password = r.get("newpassword");
                return code("200", "修改成功");
            case "changephoneyzm":
                if ((d = auth(r)) == null) return code("202", NONE);
                if (!r.get("newphone").matches("\\d{11}")) return code("201", NONE);
                if (s.driver(r.get("newphone")) != null) return code("204", NONE);
                return code("200", smsCode(r.get("newphone")));
            case "qrmodify":
                if ((d = auth(r)) == null) return code("201", NONE);
                if (!r.get("yzm").equals(s.codes.get(r.get("newphone"))) || s.driver(r.get("newphone")) != null) {
                    return code("202", NONE);
                }
                d.phone = r.get("newphone");
                return code("200", "修改成功");
            case "getpersoninfopath":
                if ((d = auth(r)) == null) return code("201");
                return code("200", obj("id", "" + d.id, "username", d.username, "sex", d.sex, "age", d.age,
                        "photo", url(r.base, d.photo)));
            case "xiugaiziliao":
                if ((d = auth(r)) == null) return code("201", NONE);
                if (r.get("username").isEmpty() || !r.files.containsKey("photo")) return code("202", NONE);
                d.username = r.get("username");
                d.age = r.get("age");
                d.sex = r.get("sex");
                d.photo = save(r, "photo", "d" + d.id + "-photo-" + System.currentTimeMillis());
                return code("200", "修改成功");

            // -- driving and orders --
            case "senddriver":
                if ((d = s.driver(r.get("phone"))) == null) return code("201");
                d.lat = Double.parseDouble(r.get("dlat"));
                d.lng = Double.parseDouble(r.get("dlng"));
                d.direction = r.get("direction");
                return code("200");
            case "statequery":
                if ((d = s.driver(r.get("phone"))) == null) return code("201");
                return code("200", obj("status", d.out));
            case "closecar":
                d = s.driver(r.get("phone"));
                if (d == null || !r.get("type").matches("[01]")) return code("201");
                d.out = r.get("type");
                return code("200");
            case "orderrequest": {
                if ((d = auth(r)) == null) return code("201", NONE);
                if (d.state.equals("blocked")) return code("208", NONE);
                if (!d.state.equals("approved")) return code("209", NONE);
                double lat = Double.parseDouble(r.get("lat")), lng = Double.parseDouble(r.get("lng"));
                if (lat == 0 && lng == 0) return code("206", NONE);
                List<Object> mine = new ArrayList<>();
                for (Order x : s.orders) {
                    if (x.did == d.id && (x.status.equals("3") || x.status.equals("6"))) mine.add(order(x));
                }
                if (!mine.isEmpty()) return code("205", mine);
                List<Object> near = near(lat, lng, d);
                return near.isEmpty() ? code("203", NONE) : code("200", near);
            }
            case "nearorders": {
                if ((d = auth(r)) == null) return code("201");
                List<Object> near = near(Double.parseDouble(r.get("lat")), Double.parseDouble(r.get("lng")), null);
                return code(near.isEmpty() ? "203" : "200", near);
            }
            case "ordereciverequestpath":
                if ((d = auth(r)) == null) return code("201", NONE);
                if ((o = s.order(r.get("id"))) == null) return code("203", NONE);
                if (o.status.equals("1")) {
                    o.status = "3";
                    o.did = d.id;
                    d.refused.remove(o.id);
                    return code("200", "接单成功");
                }
                return code(o.did != 0 && o.did != d.id ? "222" : "203", NONE);
            case "orderfuserequestpath":
            case "orderfuserequestpathss":
                if ((d = auth(r)) == null) return code("201", NONE);
                if ((o = s.order(r.get("id"))) == null) return code("203", NONE);
                d.refused.add(o.id);
                if (o.did == d.id && o.status.equals("3")) {
                    o.status = "1";
                    o.did = 0;
                }
                return code("200", "拒绝成功");
            case "soundsplay":
                o = s.order(r.get("id"));
                if (o == null || !(o.status.equals("3") || o.status.equals("6"))) return code("201");
                o.status = "6";
                if (o.actual_time.isEmpty()) o.actual_time = Store.now();
                return code("200");
            case "driversenddistance":
                if ((o = s.order(r.get("id"))) == null) return code("201");
                o.distance = r.get("distance");
                return code("200");
            case "orderwholerequestpath": {
                if ((d = auth(r)) == null) return code("201", NONE);
                String which = r.get("status");
                List<Object> list = new ArrayList<>();
                for (int i = s.orders.size() - 1; i >= 0; i--) {
                    Order x = s.orders.get(i);
                    boolean in = which.equals("3") ? IN_PROGRESS.contains(x.status) : !which.equals("4") || FINISHED.contains(x.status);
                    if (x.did == d.id && in) list.add(order(x));
                }
                return code("200", list);
            }
            case "userpingjia":
                if ((o = s.order(r.get("id"))) == null) return code("201");
                o.score_u = r.get("score_u");
                o.comment_u = r.get("comment_u");
                o.pd = "1";
                return code("200");

            // -- me and money --
            case "bindaccountgetdatarequestcode":
                if ((d = auth(r)) == null) return code("201");
                return code("200", obj("playzfb", d.playzfb, "playwx", d.playwx, "bank_account", d.bank_account,
                        "kaihuhang", d.kaihuhang, "xingming", d.xingming));
            case "zhifubaobangding":
            case "weixinbangding": {
                if ((d = auth(r)) == null) return code("201", NONE);
                boolean zfb = name.startsWith("zhifubao");
                String account = r.get(zfb ? "playzfb" : "playwx");
                if (account.isEmpty()) return code("203", NONE);
                for (Driver x : s.drivers) {
                    if (x != d && account.equals(zfb ? x.playzfb : x.playwx)) return code("202", NONE);
                }
                if (zfb) d.playzfb = account;
                else d.playwx = account;
                return code("200", "绑定成功");
            }
            case "bindyinhangka":
                if ((d = auth(r)) == null) return code("201");
                if (r.get("bank_account").isEmpty() || r.get("xingming").isEmpty()) return code("202");
                d.xingming = r.get("xingming");
                d.bank_account = r.get("bank_account");
                d.kaihuhang = r.get("kaihuhang");
                return code("200");
            case "sijiyue":
                if ((d = auth(r)) == null) return code("201");
                return code("200", Store.money(d.balance));
            case "sijitixian1": {
                if ((d = auth(r)) == null) return code("201", NONE);
                if (d.playzfb.equals("0") && d.playwx.equals("0") && d.bank_account.equals("0")) return code("203", NONE);
                for (Store.Withdrawal w : s.withdrawals) if (w.did == d.id && w.status.equals("0")) return code("205", NONE);
                double amount;
                try {
                    amount = Double.parseDouble(r.get("balance"));
                } catch (NumberFormatException e) {
                    return code("202", NONE);
                }
                if (amount <= 0 || amount > d.balance) return code("202", NONE);
                Store.Withdrawal w = new Store.Withdrawal();
                w.did = d.id;
                w.amount = amount;
                w.time = Store.now();
                s.withdrawals.add(w);
                d.balance -= amount;
                s.tx(d, "提现", amount, "2");
                return code("200", "提现申请已提交");
            }
            case "translationrecord": {
                try {
                    d = s.driverById(Integer.parseInt(r.get("aid")));
                } catch (NumberFormatException e) {
                    d = null;
                }
                if (d == null) return code("201", NONE);
                List<Object> list = new ArrayList<>();
                for (int i = s.transactions.size() - 1; i >= 0; i--) {
                    Store.Tx t = s.transactions.get(i);
                    if (t.did == d.id) list.add(obj("content", t.content, "balance", Store.money(t.balance), "ad", t.ad, "time", t.time));
                }
                return code("200", list);
            }
            case "mymsginfohavedriverrequestpath": {
                if ((d = auth(r)) == null) return code("201", NONE);
                List<Object> list = new ArrayList<>();
                for (int i = s.messages.size() - 1; i >= 0; i--) {
                    Msg m = s.messages.get(i);
                    if ((m.did == 0 || m.did == d.id) && !d.cleared.contains(m.id)) {
                        list.add(msg(m, d));
                        d.read.add(m.id);
                    }
                }
                return code("200", list);
            }
            case "mymsgcleardriverrequestpath":
                if ((d = auth(r)) == null) return code("201");
                for (Msg m : s.messages) if (m.did == 0 || m.did == d.id) d.cleared.add(m.id);
                return code("200");
            case "personmsgdriverrequestpath": {
                if ((d = auth(r)) == null) return code("201", NONE);
                List<Object> list = new ArrayList<>();
                for (int i = s.messages.size() - 1; i >= 0; i--) {
                    Msg m = s.messages.get(i);
                    if (m.did == 0 && !d.read.contains(m.id) && !d.cleared.contains(m.id)) {
                        list.add(msg(m, d));
                        d.read.add(m.id);
                    }
                }
                return code(list.isEmpty() ? "203" : "200", list);
            }
            case "diaphonerequestpath":
                return code("200", Collections.singletonList(obj("call", s.phone)));
            case "aboutstring":
                return code("200", Collections.singletonList(obj("driver_about", s.about)));
            case "shemhming":
                return code("200", Collections.singletonList(obj("driver_agreement", s.statement)));
            case "appupdatecheckpath": {
                Store.Version v = null;
                for (Store.Version x : s.versions) if (x.app_id.equals(r.get("app_id"))) v = x;
                if (v == null) return code("402", NONE);
                return code("200", Collections.singletonList(obj("version_id", v.version_id, "upgrade_point", v.upgrade_point,
                        "apk_url", url(r.base, v.apk_url), "is_upload", v.is_upload)));
            }
            case "shenshuzhongxin": {
                if (r.get("content").isEmpty()) return code("201", NONE);
                if (!r.files.containsKey("pic")) return code("203", NONE);
                Store.Complaint c = new Store.Complaint();
                c.content = r.get("content");
                c.phone = r.get("phone");
                c.email = r.get("email");
                c.time = Store.now();
                c.pic = save(r, "pic", "complaint-" + (s.complaints.size() + 1));
                s.complaints.add(c);
                return code("200", "反馈成功");
            }
            case "code": {
                if ((d = s.driver(r.get("phone"))) == null) return obj("code", "201", "msg", "非法请求");
                String file = "qr-" + d.code + ".png";
                s.files.put(file, qr(inviteLink(r, d)));
                return obj("code", "200", "msg", r.base + "/files/" + file);
            }
            case "share":
                if ((d = s.driver(r.get("phone"))) == null) return code("201");
                return code("200", obj("url", inviteLink(r, d), "title", s.share.title, "describe", s.share.describe,
                        "logourl", url(r.base, s.share.logourl)));

            // -- referrals --
            case "userreturn": {
                if ((d = s.driver(r.get("phone"))) == null) return code("201", NONE);
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                double sum = 0;
                for (Store.Tx t : s.transactions) if (t.did == d.id && t.fx && t.time.startsWith(today)) sum += t.balance;
                return code("200", sum == 0 ? NONE : Collections.singletonList(obj("fxfl", Store.money(sum))));
            }
            case "threefenxiao": {
                if ((d = s.driver(r.get("account"))) == null) return code("201");
                List<String> one = s.invitedBy(Collections.singletonList(d.code)), two = s.invitedBy(one), three = s.invitedBy(two);
                return code("200", obj("one", "" + one.size(), "two", "" + two.size(), "three", "" + three.size()));
            }
            case "threeyao":
                if ((d = s.driver(r.get("account"))) == null) return code("201", NONE);
                return code("200", Collections.singletonList(s.invitedBy(Collections.singletonList(d.code))));
            case "twofen": {
                if (s.driverByCode(r.get("iid")) == null) return code("201", NONE);
                List<Object> list = new ArrayList<>();
                for (Driver x : s.drivers) {
                    if (x.inviter.equals(r.get("iid"))) list.add(obj("invitation_code", x.code, "username", x.username, "phone", x.phone));
                }
                return code("200", list);
            }
            case "mytwo":
            case "mythree": {
                if ((d = s.driver(r.get("phone"))) == null) return code("201", NONE);
                List<String> level = s.invitedBy(s.invitedBy(Collections.singletonList(d.code)));
                return code("200", name.equals("mytwo") ? level : s.invitedBy(level));
            }
            default:
                return null;
        }
    }

    /** Placed orders within NEAR of the position, nearest first; without those that driver refused. */
    List<Object> near(final double lat, final double lng, Driver d) {
        List<Order> list = new ArrayList<>();
        for (Order o : s.orders) {
            if (o.status.equals("1") && (d == null || !d.refused.contains(o.id))
                    && Store.metres(lat, lng, o.latitude, o.longitude) <= NEAR) list.add(o);
        }
        list.sort(Comparator.comparingDouble(o -> Store.metres(lat, lng, o.latitude, o.longitude)));
        List<Object> out = new ArrayList<>();
        // placed orders go out without a status: PushOrders opens a row without one as a new order
        for (Order o : list) {
            Map<String, Object> m = order(o);
            m.remove("status");
            out.add(m);
        }
        return out;
    }

    Object ad(Req r) {
        List<Object> list = new ArrayList<>();
        for (Store.Ad a : s.ads) {
            if (a.com.equals(r.get("com"))) list.add(obj("pic", a.pic, "url", url(r.base, a.url), "text", a.text));
        }
        return code(list.isEmpty() ? "203" : "200", list);
    }

    Driver newDriver(Req r) {
        Driver d = new Driver();
        for (Driver x : s.drivers) d.id = Math.max(d.id, x.id);
        d.id++;
        d.phone = r.get("phone");
        d.password = r.get("password");
        do {
            d.code = "YQ" + (100000 + random.nextInt(900000));
        } while (s.driverByCode(d.code) != null);
        s.drivers.add(d);
        return d;
    }

    /** A new code sent by SMS to the phone; the routes that take one check it against the last sent. */
    String smsCode(String phone) {
        s.codes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return s.codes.get(phone);
    }

    static String inviteLink(Req r, Driver d) {
        return r.base + "/invite?code=" + d.code;
    }

    /** Keeps an uploaded file's bytes, served at the returned path /files/<name><extension>. */
    String save(Req r, String field, String name) throws Exception {
        String original = r.get(field);
        String file = name + (original.contains(".") ? original.substring(original.lastIndexOf('.')) : "");
        s.files.put(file, Files.readAllBytes(Paths.get(r.files.get(field))));
        return "/files/" + file;
    }

    /** A PNG of the QR code of the text. */
    static byte[] qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    Response file(String name) throws Exception {
        byte[] bytes;
        synchronized (s) {
            bytes = s.files.get(name);
        }
        if (bytes == null && !name.contains("..")) {
            try (InputStream in = StubServer.class.getResourceAsStream("/files/" + name)) {
                if (in != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    bytes = out.toByteArray();
                }
            }
        }
        if (bytes == null) return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found: " + name);
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String mime = ext.equals("png") ? "image/png" : ext.matches("jpe?g") ? "image/jpeg"
                : ext.equals("html") ? "text/html; charset=utf-8" : "application/octet-stream";
        return newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(bytes), bytes.length);
    }

    // ---- trace routes (the com.baidu.trace stand-in) ----

    Object trace(String name, Req r) {
        String prefix = r.get("service_id") + "/";
        switch (name) {
            case "addpoints": {
                List<double[]> list = s.points.computeIfAbsent(prefix + r.get("entity_name"), k -> new ArrayList<>());
                list.addAll(Arrays.asList(gson.fromJson(r.get("points"), double[][].class)));
                list.sort(Comparator.comparingDouble(p -> p[0]));
                return obj("status", 0, "message", "成功");
            }
            // Distance is the sum of great-circle metres between consecutive stored points whose
            // loc_time lies in the range; Baidu's track distance service can also denoise, bind to
            // roads or fill gaps when asked with is_processed or supplement_mode, but this stub
            // reads no such option and always returns the raw straight-line sum.
            case "distance": {
                double start = Double.parseDouble(r.get("start_time")), end = Double.parseDouble(r.get("end_time"));
                double sum = 0;
                double[] last = null;
                for (double[] p : s.points.getOrDefault(prefix + r.get("entity_name"), Collections.<double[]>emptyList())) {
                    if (p[0] < start || p[0] > end) continue;
                    if (last != null) sum += Store.metres(last[1], last[2], p[1], p[2]);
                    last = p;
                }
                return obj("status", 0, "message", "成功", "distance", sum);
            }
            case "entitylist": {
                List<Object> entities = new ArrayList<>();
                for (String entity : r.get("entity_names").split(",")) {
                    List<double[]> list = s.points.get(prefix + entity.trim());
                    if (list == null || list.isEmpty()) continue;
                    double[] p = list.get(list.size() - 1);
                    entities.add(obj("entity_name", entity.trim(),
                            "realtime_point", obj("location", new double[]{p[2], p[1]}, "loc_time", (long) p[0])));
                }
                return obj("status", 0, "message", "成功", "size", entities.size(), "entities", entities);
            }
            default:
                return null;
        }
    }

    // ---- operator routes: what other parties do in the real system ----

    Object operator(String name, Req r) {
        switch (name) {
            case "reset": // back to the seed (the tests start each case from it)
                s = Store.load();
                return code("200");
            case "review": {
                Driver d = s.driver(r.get("phone"));
                if (d == null || !STATES.contains(r.get("state"))) return code("201");
                d.state = r.get("state");
                return obj("code", "200", "phone", d.phone, "state", d.state);
            }
            case "driver": { // a driver as the passenger side sees it: last position, heading, out "1" or in "0"
                Driver d = s.driver(r.get("phone"));
                return d == null ? code("201") : obj("code", "200", "lat", d.lat, "lng", d.lng, "direction", d.direction, "out", d.out);
            }
            case "order": {
                if (!r.get("route").matches("[124]")) return code("201");
                Order o = new Order();
                for (Order x : s.orders) o.id = Math.max(o.id, x.id);
                o.id++;
                o.nmber = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.id;
                o.account = r.get("phone");
                o.name = r.get("name");
                o.addresses = r.get("start");
                o.down = r.get("end");
                o.latitude = Double.parseDouble(r.get("start_lat"));
                o.longitude = Double.parseDouble(r.get("start_lng"));
                o.latitudel = Double.parseDouble(r.get("end_lat"));
                o.longitudel = Double.parseDouble(r.get("end_lng"));
                o.routes = r.get("route");
                o.price = Double.parseDouble(r.get("price"));
                o.lirun = r.get("lirun").isEmpty() ? 0 : Double.parseDouble(r.get("lirun"));
                if (!r.get("numpeo").isEmpty()) o.numpeo = r.get("numpeo");
                o.gotime = Store.now();
                s.orders.add(o);
                return obj("code", "200", "id", "" + o.id);
            }
            case "pay": {
                Order o = s.order(r.get("id"));
                if (o == null || o.did == 0 || !IN_PROGRESS.contains(o.status)) return code("201");
                Driver d = s.driverById(o.did);
                double income = o.price - o.lirun;
                o.status = "4";
                o.overtime = Store.now();
                d.balance += income;
                s.tx(d, "订单收入 " + o.nmber, income, "1");
                return obj("code", "200", "income", Store.money(income));
            }
            case "rebate": { // the platform pays a driver a referral rebate today (income, counted by USERRETURN)
                Driver d = s.driver(r.get("phone"));
                if (d == null) return code("201");
                double amount = Double.parseDouble(r.get("amount"));
                d.balance += amount;
                s.tx(d, "邀请返利", amount, "1");
                s.transactions.get(s.transactions.size() - 1).fx = true;
                return code("200");
            }
            case "message": {
                Msg m = new Msg();
                for (Msg x : s.messages) m.id = Math.max(m.id, x.id);
                m.id++;
                m.title = r.get("title");
                m.content = r.get("content");
                m.time = Store.now();
                s.messages.add(m);
                return obj("code", "200", "id", "" + m.id);
            }
            case "version": {
                Store.Version v = new Store.Version();
                v.app_id = r.get("app_id").isEmpty() ? "5" : r.get("app_id");
                v.version_id = r.get("version_id");
                v.upgrade_point = r.get("upgrade_point");
                v.apk_url = r.get("apk_url");
                v.is_upload = "1";
                s.versions.add(v);
                return code("200");
            }
            default:
                return null;
        }
    }
}
