// Stand-in for the app's backend (test code): every path of APIManage that IGSPithy declares, served
// in-process over HTTP on 127.0.0.1 with in-memory state (Store). Replies are {"code","message","data"}.
package com.ps.gsp.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ps.gsp.stubserver.Store.Agency;
import com.ps.gsp.stubserver.Store.Child;
import com.ps.gsp.stubserver.Store.Lesson;
import com.ps.gsp.stubserver.Store.Order;
import com.ps.gsp.stubserver.Store.Region;
import com.ps.gsp.stubserver.Store.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: the JSON body (or the raw multipart bytes) and the user of the accessToken header, if any. */
    static class Req {
        final HttpExchange ex;
        final byte[] raw;
        final User user;
        JsonObject body = new JsonObject();

        Req(HttpExchange ex, byte[] raw, User user) {
            this.ex = ex;
            this.raw = raw;
            this.user = user;
        }

        boolean has(String k) {
            return body.has(k);
        }

        String s(String k) {
            JsonElement e = body.get(k);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        /** Numbers may come as 1, 1.0 or "1"; "" or absent gives def. */
        int i(String k, int def) {
            String v = s(k).trim();
            try {
                return v.isEmpty() ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    private final Store st = Store.load();
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.createContext("/share/help", this::shareHelp);
        routes();
        http.start();
    }

    public static StubServer start() {
        try {
            return new StubServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to this phone, or null. */
    public String lastCode(String phone) {
        synchronized (st) {
            return st.codes.get(phone);
        }
    }

    /** "userId yyyy-MM-dd" (or "guest yyyy-MM-dd") per recordUserActiveNumber call. */
    public List<String> activeRecords() {
        synchronized (st) {
            return new ArrayList<>(st.active);
        }
    }

    /** All orders by orderCode (group-buy T001 and help T002); tests may set {@code status}. */
    public Map<String, Order> orders() {
        return st.orders;
    }

    /** Wish-list entries: userId, lessonCategoryId, price, phone. */
    public List<Map<String, Object>> needs() {
        synchronized (st) {
            return new ArrayList<>(st.needs);
        }
    }

    /** Uploaded bytes by returned url. */
    public Map<String, byte[]> uploads() {
        return st.uploads;
    }

    // ---------------------------------------------------------------- http

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        System.out.println("[stub-server] " + ex.getRequestMethod() + " /" + path);
        byte[] raw = readAll(ex.getRequestBody());
        Map<String, Object> reply = new LinkedHashMap<>();
        synchronized (st) {
            try {
                Handler h = routes.get(path);
                if (h == null) throw new Fail("404", "接口不存在");
                Req r = new Req(ex, raw, st.tokens.get(ex.getRequestHeaders().getFirst("accessToken")));
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (raw.length > 0 && (type == null || !type.startsWith("multipart/"))) {
                    JsonObject o = GSON.fromJson(new String(raw, UTF_8), JsonObject.class);
                    if (o != null) r.body = o;
                }
                st.expire();
                Object data = h.handle(r);
                reply.put("code", "200");
                reply.put("message", "成功");
                reply.put("data", data);
            } catch (Fail f) {
                reply.put("code", f.code);
                reply.put("message", f.getMessage());
                reply.put("data", null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply.put("code", "500");
                reply.put("message", String.valueOf(e));
                reply.put("data", null);
            }
        }
        send(ex, "application/json;charset=utf-8", GSON.toJson(reply));
    }

    /** The share page (url?helpId=..&lessonId=..): opening it helps that help order once. */
    private void shareHelp(HttpExchange ex) throws IOException {
        System.out.println("[stub-server] " + ex.getRequestMethod() + " " + ex.getRequestURI());
        Matcher m = Pattern.compile("helpId=(\\d+)").matcher(String.valueOf(ex.getRequestURI().getQuery()));
        String text = "助力链接无效";
        synchronized (st) {
            st.expire();
            int helpId = m.find() ? Integer.parseInt(m.group(1)) : -1;
            for (Order o : st.orders.values()) {
                if (o.orderId != helpId || !o.type.equals("T002")) continue;
                if (o.status.equals("S01")) {
                    o.helpers.add(st.tokens.get(ex.getRequestHeaders().getFirst("accessToken")));
                    if (st.needed(o) == 0) o.status = "S0A";
                    text = "助力成功";
                } else {
                    text = "助力已结束";
                }
            }
        }
        send(ex, "text/html;charset=utf-8", "<html><body><h3>" + text + "</h3></body></html>");
    }

    private static void send(HttpExchange ex, String type, String text) throws IOException {
        byte[] out = text.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static List<Object> each(List<String> list, String key) {
        return list.stream().map(s -> m(key, s)).collect(Collectors.toList());
    }

    static String formatTime(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    private void pub(String path, Handler h) {
        routes.put(path, h);
    }

    /** A route that needs a logged-in user. */
    private void usr(String path, Handler h) {
        routes.put(path, r -> {
            if (r.user == null) throw new Fail("401", "请先登录");
            return h.handle(r);
        });
    }

    private Child child(User u, int studentId) {
        return u.children.stream().filter(c -> c.studentId == studentId).findFirst().orElseThrow(() -> Store.bad("学生不存在"));
    }

    private void fillChild(Req r, Child c) {
        c.studentName = r.s("studentName");
        c.phone = r.s("phone");
        c.age = r.i("age", 0);
        c.address = r.s("address");
        c.province = r.i("province", 0);
        c.city = r.i("city", 0);
        c.area = r.i("area", 0);
        c.isDefault = r.i("isDefault", 0) == 1;
        if (c.isDefault) for (Child o : r.user.children) o.isDefault = o == c;
    }

    private Map<String, Object> city(Region c) {
        return m("code", c.code, "name", c.name, "fullName", c.fullName, "initial", c.initial, "areaList",
                c.list.stream().map(d -> m("code", d.code, "name", d.name, "fullName", d.fullName)).collect(Collectors.toList()));
    }

    private List<Object> pcd(List<Region> list) {
        return list.stream().map(x -> m("code", x.code, "fullName", x.fullName, "list", pcd(x.list))).collect(Collectors.toList());
    }

    private long payTime(Order o) {
        return o.status.equals("S01") || o.status.equals("S02") ? o.left() : 0;
    }

    private String helpUrl() {
        return baseUrl() + "share/help";
    }

    private List<Object> helpers(Order o) {
        return o.helpers.stream().map(u -> m("headImgUrl", u == null ? "" : u.headImgUrl,
                "parentId", u == null ? 0 : Integer.parseInt(u.userId))).collect(Collectors.toList());
    }

    private Object upload(Req r) {
        String boundary = "--" + r.ex.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=\"?([^\";]+).*", "$1");
        for (String part : new String(r.raw, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !part.substring(0, h).contains("name=\"file\"")) continue;
            Matcher ext = Pattern.compile("filename=\"[^\"]*\\.(\\w+)\"").matcher(part.substring(0, h));
            String url = "/upload/" + (st.uploads.size() + 1) + "." + (ext.find() ? ext.group(1) : "bin");
            st.uploads.put(url, part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1));
            return m("url", url);
        }
        throw Store.bad("缺少文件");
    }

    // ---------------------------------------------------------------- endpoints

    private void routes() {
        // account
        pub("app/userLoginController/insertUserLogin.do", r -> {
            st.active.add((r.user == null ? "guest" : r.user.userId) + " " + formatTime("yyyy-MM-dd", System.currentTimeMillis()));
            return m();
        });
        pub("app/smsVerifyController/getVerifyCode.do", r -> {
            String phone = r.s("phone");
            if (!phone.matches("\\d{11}")) throw Store.bad("手机号格式错误");
            String code = String.format("%06d", st.random.nextInt(1000000));
            st.codes.put(phone, code);
            // The code is only printed here and no text message is sent, so tests read it back
            // through lastCode.
            System.out.println("SMS to " + phone + ": " + code);
            return m();
        });
        pub("app/userController/parentVerifyCodeLogin.do", r -> {
            String phone = r.s("phone");
            if (!r.s("verify").equals(st.codes.get(phone))) throw Store.bad("验证码错误");
            String token = st.login(phone);
            User u = st.tokens.get(token);
            return m("userId", u.userId, "headImgUrl", u.headImgUrl, "parentName", u.parentName, "accessToken", token);
        });
        usr("app/userParentDetailController/getUserParentDetail.do", r -> m("headImgUrl", r.user.headImgUrl, "parentName", r.user.parentName));
        usr("app/userParentDetailController/updateUserParentDetail.do", r -> {
            if (r.has("headImgUrl")) r.user.headImgUrl = r.s("headImgUrl");
            if (r.has("parentName")) r.user.parentName = r.s("parentName");
            return m();
        });
        usr("uploadFileController/uploadAgencyImage.do", this::upload);
        usr("uploadFileController/uploadLessonVideo.do", this::upload);

        // home, lessons, agencies, search
        pub("app/lessonCategoryController/getLessonCategoryList.do", r -> m("lessonCategoryList", st.categories));
        pub("app/bannerController/findBannerList.do", r -> m("bannerList", st.banners));
        pub("app/lessonController/findParentLessonByCategoryIdList.do", r -> {
            int cat = r.i("lessonCategoryId", 0), grade = r.i("grade", 0);
            String code = r.s("code");
            return m("lessonList", st.lessons.stream()
                    .filter(l -> (cat == 0 || l.lessonCategoryId == cat) && (grade == 0 || l.grade == grade) && (code.isEmpty() || l.code.equals(code)))
                    .map(l -> m("lessonImg", l.lessonImg, "lessonName", l.lessonName,
                            "price", l.type.equals("T001") ? l.lessonCost : l.lessonPrice, "browseNumber", String.valueOf(l.browseNumber),
                            "lessonType", l.type, "collageNumber", l.collageNumber, "lessonId", l.lessonId))
                    .collect(Collectors.toList()));
        });
        pub("app/labelController/getHotLabels.do", r -> m("hotLabelList", each(st.hotLabels, "labelName")));
        pub("app/labelController/getAgencyLabelSortList.do", r -> m("labelList",
                each(st.agencies.stream().flatMap(a -> a.labels.stream()).distinct().collect(Collectors.toList()), "labelName")));
        pub("app/homepageController/homepageSearch.do", r -> {
            String name = r.s("name");
            List<Object> list = new ArrayList<>();
            for (Agency a : st.agencies)
                if (a.agencyName.contains(name)) list.add(m("image", a.agencyImg, "name", a.agencyName, "type", "A", "id", a.agencyId));
            for (Lesson l : st.lessons)
                if (l.lessonName.contains(name))
                    list.add(m("image", l.lessonImg, "name", l.lessonName, "type", l.type.equals("T001") ? "P" : "Z", "id", l.lessonId));
            return m("resultList", list);
        });
        pub("app/regionController/getRegionAll.do", r -> {
            List<Region> cities = st.regions.stream().flatMap(p -> p.list.stream()).collect(Collectors.toList());
            List<Object> groups = new ArrayList<>();
            groups.add(m("initial", "热门", "list", cities.stream().filter(c -> c.hot).map(this::city).collect(Collectors.toList())));
            cities.stream().map(c -> c.initial).distinct().sorted().forEach(i -> groups.add(m("initial", i,
                    "list", cities.stream().filter(c -> c.initial.equals(i)).map(this::city).collect(Collectors.toList()))));
            return m("resultList", groups);
        });
        pub("app/regionController/getRegionThreeLevel.do", r -> m("resultList", pcd(st.regions)));
        pub("app/agencyController/findParentAgencyList.do", r -> {
            String name = r.s("agencyName");
            return m("parentAgencyList", st.agencies.stream().filter(a -> a.agencyName.contains(name))
                    .map(a -> m("agencyImg", a.agencyImg, "agencyName", a.agencyName, "agencyDesc", a.agencyDesc,
                            "agencyLabelList", each(a.labels, "labelName"), "agencyId", a.agencyId))
                    .collect(Collectors.toList()));
        });
        pub("app/agencyController/getParentAgencyDetail.do", r -> {
            Agency a = st.agency(r.i("agencyId", -1));
            return m("agencyBannerImgUrl", a.agencyBannerImgUrl, "agencyName", a.agencyName, "agencyDesc", a.agencyDesc,
                    "agencyTeacherDesc", a.agencyTeacherDesc, "phone", a.phone, "address", a.address, "status", a.status,
                    "agencyImageList", each(a.images, "bannerImgUrl"), "agencyTeacherImageList", each(a.teacherImages, "bannerImgUrl"));
        });
        pub("app/lessonController/findParentLessonByAgencyIdList.do", r -> {
            Agency a = st.agency(r.i("agencyId", -1));
            String type = r.s("lessonType");
            return m("lessonList", st.lessons.stream()
                    .filter(l -> l.agencyId == a.agencyId && (type.equals("T000") || l.type.equals(type)))
                    .map(l -> m("lessonImg", l.lessonImg, "lessonName", l.lessonName, "type", l.type, "lessonId", l.lessonId))
                    .collect(Collectors.toList()));
        });
        pub("app/lessonController/getParentLessonDetail.do", r -> {
            Lesson l = st.lesson(r.i("lessonId", -1));
            Agency a = st.agency(l.agencyId);
            l.browseNumber++;
            Map<String, Object> d = m("lessonName", l.lessonName, "lessonPrice", l.lessonPrice, "isPress", 0,
                    "lessonDesc", l.lessonDesc, "agencyDesc", a.agencyDesc, "descImageList", each(l.descImages, "imageUrl"),
                    "imageList", each(l.images, "imageUrl"), "lessonId", l.lessonId, "phone", a.phone, "agencyId", a.agencyId);
            if (l.type.equals("T002")) {
                d.put("number", "已有" + st.drawn(l) + "人领取");
                d.put("message", "免费领取");
                return m("lessonCollage", null, "helpLesson", d);
            }
            Order unpaid = r.user == null ? null : st.ordersOf(r.user, "T001").stream()
                    .filter(o -> o.lesson == l && o.status.equals("S01")).findFirst().orElse(null);
            List<Order> groups = st.leaders(l);
            long full = groups.stream().filter(g -> st.needed(g) == 0).count();
            d.put("lessonCost", l.lessonCost);
            d.put("collageNumber", String.valueOf(l.collageNumber));
            d.put("groupSpellNumber", String.valueOf(groups.stream().mapToInt(g -> st.members(g.orderId).size()).sum()));
            d.put("groupActualNumber", String.valueOf(full));
            d.put("openGroupNumber", String.valueOf(groups.size() - full));
            d.put("message", "发起拼团 ¥" + l.lessonCost);
            d.put("orderCode", unpaid == null ? "" : unpaid.orderCode);
            d.put("payTime", unpaid == null ? 0 : payTime(unpaid));
            d.put("coverImageUrl", l.lessonImg);
            d.put("agencyName", a.agencyName);
            return m("lessonCollage", d, "helpLesson", null);
        });
        pub("app/lessonCollageController/openGroupList.do", r -> {
            Lesson l = st.lesson(r.i("lessonId", -1));
            List<Object> list = new ArrayList<>();
            for (Order g : st.leaders(l)) {
                int needed = st.needed(g);
                if (needed == 0) continue;
                Order mine = st.members(g.orderId).stream().filter(o -> o.user == r.user && o.status.equals("S01")).findFirst().orElse(null);
                list.add(m("headImgUrl", g.user.headImgUrl, "teamName", g.user.parentName, "number", needed,
                        "collageId", g.orderId, "orderCode", mine == null ? "" : mine.orderCode));
            }
            return m("openGroupList", list);
        });
        pub("app/lessonHelpController/getLessonHelpList.do", r -> m("lessonHelpList", st.lessons.stream()
                .filter(l -> l.type.equals("T002"))
                .map(l -> m("lessonImg", l.lessonImg, "lessonName", l.lessonName, "drawNumber", st.drawn(l), "lessonId", l.lessonId))
                .collect(Collectors.toList())));

        // wish list
        pub("app/feedbackController/getRequiredCourses.do", r -> m("priceList", st.needPrices, "lessonCategoryList", st.categories));
        usr("app/feedbackController/feedbackDetail.do", r -> {
            st.needs.add(m("userId", r.user.userId, "lessonCategoryId", r.i("lessonCategoryId", -1), "price", r.s("price"), "phone", r.s("phone")));
            return m();
        });

        // children
        usr("app/userStudentDetailController/myChildList.do", r -> m("myChildList", r.user.children.stream()
                .map(c -> m("studentId", c.studentId, "studentName", c.studentName, "phone", c.phone, "age", c.age, "isDefault", c.isDefault ? "1" : "0"))
                .collect(Collectors.toList())));
        usr("app/userStudentDetailController/insertUserStudentDetail.do", r -> {
            Child c = new Child();
            c.studentId = ++st.seq;
            r.user.children.add(c);
            fillChild(r, c);
            return m();
        });
        usr("app/userStudentDetailController/getUserStudentDetailByStudentId.do", r -> {
            Child c = child(r.user, r.i("studentId", -1));
            return m("studentName", c.studentName, "phone", c.phone, "address", c.address, "age", c.age,
                    "isDefault", c.isDefault ? "1" : "0", "province", c.province, "city", c.city, "area", c.area,
                    "provinceName", st.regionName(c.province), "cityName", st.regionName(c.city), "areaName", st.regionName(c.area));
        });
        usr("app/userStudentDetailController/updateUserStudentDetail.do", r -> {
            fillChild(r, child(r.user, r.i("studentId", -1)));
            return m();
        });
        usr("app/userStudentDetailController/deleteUserStudentDetailByStudentId.do", r -> {
            r.user.children.remove(child(r.user, r.i("studentId", -1)));
            return m();
        });

        // group-buy orders and payment
        usr("app/orderController/order.do", r -> {
            Lesson l = st.lesson(r.i("lessonId", -1));
            if (l.type.equals("T002")) { // shareHelpFreeOrder: the user's help order for this lesson
                Order o = st.ordersOf(r.user, "T002").stream().filter(x -> x.lesson == l && x.status.equals("S01")).findFirst()
                        .orElseGet(() -> st.newOrder(r.user, l));
                return m("orderCode", o.orderCode, "helpId", o.orderId, "url", helpUrl());
            }
            Child c = child(r.user, r.i("studentId", -1));
            int collageId = r.i("collageId", -1);
            if (collageId != -1) {
                Order g = st.leaders(l).stream().filter(o -> o.orderId == collageId).findFirst().orElseThrow(() -> Store.bad("拼团不存在"));
                if (st.needed(g) == 0) throw Store.bad("该团已满");
            }
            Order o = st.newOrder(r.user, l);
            o.collageId = collageId == -1 ? o.orderId : collageId;
            o.studentName = c.studentName;
            o.studentPhone = c.phone;
            o.remark = r.s("remark");
            return m("orderCode", o.orderCode, "helpId", 0, "url", "");
        });
        usr("app/orderController/getParentCollageOrderDetailByOrderCode.do", r -> {
            Order o = st.order(r.user, r.s("orderCode"));
            Agency a = st.agency(o.lesson.agencyId);
            return m("status", o.status, "tradeType", o.tradeType, "payTime", payTime(o), "lessonImg", o.lesson.lessonImg,
                    "agencyName", a.agencyName, "agencyPhone", a.phone, "lessonName", o.lesson.lessonName,
                    "lessonCost", o.lesson.lessonCost, "lessonPrice", o.lesson.lessonPrice, "collageNumber", o.lesson.collageNumber,
                    "studentName", o.studentName, "studentPhone", o.studentPhone, "remark", o.remark,
                    "orderCode", o.orderCode, "orderDate", formatTime("yyyy-MM-dd HH:mm", o.created));
        });
        usr("app/alipayController/alipayIos.do", r -> {
            Order o = st.order(r.user, r.s("orderCode"));
            if (!o.status.equals("S01")) throw Store.bad("订单不是待支付状态");
            o.status = "S02";
            o.tradeType = "支付宝";
            // Unlike an Alipay order string, which carries the app id and a signature, this one
            // holds only the order code, amount and lesson name.
            return m("orderString", "out_trade_no=" + o.orderCode + "&total_amount=" + o.lesson.lessonCost + "&subject=" + o.lesson.lessonName);
        });
        usr("app/orderController/rollBackOrderStatusByS02.do", r -> {
            Order o = st.order(r.user, r.s("orderCode"));
            if (!o.status.equals("S02")) throw Store.bad("订单不是支付中状态");
            o.status = "S01";
            return m();
        });
        usr("app/payController/afterPay.do", r -> {
            Order o = st.order(r.user, r.s("orderCode"));
            return m("orderString", "out_trade_no=" + o.orderCode + "&status=" + o.status);
        });
        usr("app/orderController/getParentCollageOrderList.do", r -> {
            String status = r.s("status");
            return m("orderList", st.ordersOf(r.user, "T001").stream()
                    .filter(o -> status.isEmpty() || o.status.equals(status) || status.equals("S0R") && o.status.startsWith("R"))
                    .map(o -> m("orderDate", formatTime("yyyy-MM-dd HH:mm", o.created), "lessonName", o.lesson.lessonName,
                            "studentName", o.studentName, "studentPhone", o.studentPhone, "lessonCost", o.lesson.lessonCost,
                            "lessonPrice", o.lesson.lessonPrice, "lessonImg", o.lesson.lessonImg, "status", o.status,
                            "payTime", payTime(o), "lessonId", o.lesson.lessonId, "orderCode", o.orderCode, "orderId", o.orderId,
                            "agencyPhone", st.agency(o.lesson.agencyId).phone))
                    .collect(Collectors.toList()));
        });
        usr("app/orderController/cancelOrder.do", r -> {
            Order o = st.order(r.user, r.s("orderCode"));
            if (!o.status.equals("S01")) throw Store.bad("订单不是待支付状态");
            o.status = "S00";
            return m();
        });
        usr("app/orderController/deleteOrderByOrderId.do", r -> {
            int id = r.i("orderId", -1);
            Order o = st.orders.values().stream().filter(x -> x.orderId == id && x.user == r.user).findFirst()
                    .orElseThrow(() -> Store.bad("订单不存在"));
            st.orders.remove(o.orderCode);
            return m();
        });
        usr("app/refundController/insertRefund.do", r -> {
            Order o = st.order(r.user, r.s("orderCode"));
            if (!o.status.equals("S0A")) throw Store.bad("该订单不能申请退款");
            o.status = "R01";
            o.refund = r.s("body") + "：" + r.s("subject");
            return m("orderList", new ArrayList<>());
        });
        usr("app/lessonController/myOrderLessonImformation.do", r -> {
            Lesson l = st.order(r.user, r.s("orderCode")).lesson;
            return m("lessonId", l.lessonId, "lessonName", l.lessonName, "agencyName", st.agency(l.agencyId).agencyName,
                    "lessonImg", l.lessonImg, "lessonCost", l.lessonCost, "collageNumber", l.collageNumber);
        });

        // help (free-by-sharing) orders
        usr("app/lessonHelpController/myHelpFreeOrdersList.do", r -> {
            int page = r.i("page", 1);
            return m("myHelpFreeOrdersList", st.ordersOf(r.user, "T002").stream().filter(o -> o.status.equals("S01"))
                    .skip((page - 1) * 5L).limit(5)
                    .map(o -> m("lessonImg", o.lesson.lessonImg, "lessonName", o.lesson.lessonName, "lessonPrice", o.lesson.lessonPrice,
                            "number", st.needed(o), "helpId", o.orderId, "lessonId", o.lesson.lessonId, "url", helpUrl()))
                    .collect(Collectors.toList()));
        });
        usr("app/orderController/getParentHelpOrderList.do", r -> {
            String status = r.s("status");
            return m("helpOrderList", st.ordersOf(r.user, "T002").stream().filter(o -> status.isEmpty() || o.status.equals(status))
                    .map(o -> m("orderDate", formatTime("yyyy-MM-dd HH:mm", o.created), "lessonName", o.lesson.lessonName,
                            "lessonCost", o.lesson.lessonPrice, "lessonImg", o.lesson.lessonImg, "lessonId", o.lesson.lessonId,
                            "status", o.status, "number", st.needed(o), "helpId", o.orderId, "url", helpUrl(),
                            "agencyPhone", st.agency(o.lesson.agencyId).phone, "orderId", o.orderId, "parentDetailList", helpers(o)))
                    .collect(Collectors.toList()));
        });
        usr("app/orderController/getParentHelpOrderDetail.do", r -> {
            int id = r.i("helpId", -1);
            Order o = st.ordersOf(r.user, "T002").stream().filter(x -> x.orderId == id).findFirst().orElseThrow(() -> Store.bad("订单不存在"));
            return m("status", o.status, "number", st.needed(o), "surplusTime", o.status.equals("S01") ? o.left() : 0,
                    "lessonImg", o.lesson.lessonImg, "lessonName", o.lesson.lessonName, "lessonCost", o.lesson.lessonPrice,
                    "parentDetailList", helpers(o), "phone", st.agency(o.lesson.agencyId).phone, "helpId", o.orderId,
                    "lessonId", o.lesson.lessonId, "url", helpUrl());
        });
    }
}
