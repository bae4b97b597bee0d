// Stand-in for the app's backend, which can't be had: its in-memory state, loaded from seed.json, and the
// plain helpers (md5, token, distance, time) that the routes in StubServer compute with.
package stubserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {
    /** A driver: account, review state (approved / pending / rejected / blocked), profile, car, money, referrals. */
    static class Driver {
        int id;
        String phone, password, state = "pending";
        String username = "", sex = "1", age = "", photo = "";
        String card = "", brand = "", carnum = "", carcolor = "", drivingn = "", licensen = "", routes = "1";
        Map<String, String> photos = new HashMap<>();
        String out = "0";
        double lat, lng;
        String direction = "0";
        String playzfb = "0", playwx = "0", bank_account = "0", kaihuhang = "0", xingming = "0";
        double balance;
        String code, inviter = "";
        Set<Integer> refused = new HashSet<>(), read = new HashSet<>(), cleared = new HashSet<>();
    }

    /** An order: status 1 placed, 3 taken, 6 on trip, 5 to be paid, 4/7 finished, 9 cancelled. */
    static class Order {
        int id, did;
        String nmber, account, name = "", addresses, down, routes = "1", status = "1", numpeo = "1";
        double latitude, longitude, latitudel, longitudel, price, lirun;
        String distance = "0", gotime = "", overtime = "", actual_time = "";
        String pd = "0", score_u = "", comment_u = "", comment_score = "", comment_content = "";
    }

    /** A message: did 0 is a system message for every driver, else it is for that driver. */
    static class Msg {
        int id, did;
        String title = "", content, time;
    }

    /** A transaction of a driver: ad 1 income, 2 expense; fx marks a referral rebate. */
    static class Tx {
        int did;
        String content, ad, time;
        double balance;
        boolean fx;
    }

    static class Withdrawal {
        int did;
        double amount;
        String time, status = "0";
    }

    static class Complaint {
        String content, phone, email, pic, time;
    }

    static class Version {
        String app_id, version_id, upgrade_point, apk_url, is_upload;
    }

    static class Ad {
        String com, pic, url, text;
    }

    static class Share {
        String title, describe, logourl;
    }

    List<Driver> drivers = new ArrayList<>();
    List<Order> orders = new ArrayList<>();
    List<Msg> messages = new ArrayList<>();
    List<Tx> transactions = new ArrayList<>();
    List<Withdrawal> withdrawals = new ArrayList<>();
    List<Complaint> complaints = new ArrayList<>();
    List<Version> versions = new ArrayList<>();
    List<Ad> ads = new ArrayList<>();
    Share share = new Share();
    String about, statement, phone;
    /** Uploaded and generated files, served at /files/<name>. */
    transient Map<String, byte[]> files = new HashMap<>();
    /** Trace points per "service_id/entity_name": each {loc_time, lat, lng}. */
    transient Map<String, List<double[]>> points = new HashMap<>();
    /** The last code sent by SMS to each phone. */
    transient Map<String, String> codes = new HashMap<>();

    static Store load() {
        try (InputStreamReader r = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            Store s = new Gson().fromJson(r, Store.class);
            s.files = new HashMap<>();
            s.points = new HashMap<>();
            s.codes = new HashMap<>();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    Driver driver(String phone) {
        for (Driver d : drivers) if (d.phone.equals(phone)) return d;
        return null;
    }

    Driver driverById(int id) {
        for (Driver d : drivers) if (d.id == id) return d;
        return null;
    }

    Driver driverByCode(String code) {
        for (Driver d : drivers) if (d.code.equals(code)) return d;
        return null;
    }

    Order order(String id) {
        for (Order o : orders) if (String.valueOf(o.id).equals(id)) return o;
        return null;
    }

    /** Invitation codes of the drivers invited by any of the given codes. */
    List<String> invitedBy(List<String> codes) {
        List<String> r = new ArrayList<>();
        for (Driver d : drivers) if (codes.contains(d.inviter)) r.add(d.code);
        return r;
    }

    void tx(Driver d, String content, double amount, String ad) {
        Tx t = new Tx();
        t.did = d.id;
        t.content = content;
        t.balance = amount;
        t.ad = ad;
        t.time = now();
        transactions.add(t);
    }

    /** The app's token: MD5("SALT_PREFIX" + phone + "SALT_MIDDLE" + md5(password) + "SALT_SUFFIX"). */
    static String token(Driver d) {
        return md5("SALT_PREFIX" + d.phone + "SALT_MIDDLE" + d.password + "SALT_SUFFIX");
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }
}
