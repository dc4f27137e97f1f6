// Stand-in for the app's backend (test code): the in-memory state of StubServer, seeded from /seed.json.
package com.ps.gsp.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class Store {
    static final long PAY_SECONDS = 900, HELP_SECONDS = 24 * 3600;

    static class Category {
        int id;
        String categoryName;
    }

    static class Agency {
        int agencyId;
        String agencyName, agencyImg, agencyBannerImgUrl, agencyDesc, agencyTeacherDesc, phone, address, status;
        List<String> labels, images, teacherImages;
    }

    /** T001 group-buy (lessonCost = group price, collageNumber = group size) or T002 help lesson (helpNumber helpers needed). */
    static class Lesson {
        int lessonId, agencyId, lessonCategoryId, grade, collageNumber, helpNumber, browseNumber;
        String type, code, lessonName, lessonImg, lessonPrice, lessonCost = "0.00", lessonDesc;
        List<String> images, descImages;
    }

    /** Province → city → district. */
    static class Region {
        int code;
        String name, fullName, initial;
        boolean hot;
        List<Region> list = new ArrayList<>();
    }

    public static class User {
        public String userId, phone, parentName, headImgUrl = "";
        final List<Child> children = new ArrayList<>();
    }

    static class Child {
        int studentId, age, province, city, area;
        String studentName, phone, address;
        boolean isDefault;
    }

    /** A group-buy order (type T001) or a help order (type T002, helpId = orderId). */
    public static class Order {
        public int orderId;
        public String orderCode, type;
        public volatile String status = "S01";
        User user;
        Lesson lesson;
        public long created = System.currentTimeMillis(); // tests may age an order
        String studentName = "", studentPhone = "", remark = "", tradeType = "", refund = "";
        int collageId; // group id = orderId of the order that opened the group
        final List<User> helpers = new ArrayList<>(); // null = a helper who was not logged in

        /** Seconds left of the pay window (T001) or the sharing window (T002). */
        long left() {
            long window = "T001".equals(type) ? PAY_SECONDS : HELP_SECONDS;
            return Math.max(0, window - (System.currentTimeMillis() - created) / 1000);
        }

        boolean active() {
            return status.equals("S01") || status.equals("S02") || status.equals("S0A");
        }
    }

    List<Category> categories;
    List<Agency> agencies;
    List<Lesson> lessons;
    JsonArray banners;
    List<Region> regions;
    List<String> hotLabels, needPrices;

    // runtime state (transient: Gson leaves it out of the seed)
    final transient Random random = new Random();
    final transient Map<String, String> codes = new HashMap<>(); // phone → last SMS code
    final transient Map<String, User> users = new HashMap<>(); // phone → user
    final transient Map<String, User> tokens = new HashMap<>();
    final transient Map<String, Order> orders = new ConcurrentHashMap<>(); // orderCode → order
    final transient List<String> active = new ArrayList<>();
    final transient List<Map<String, Object>> needs = new ArrayList<>();
    final transient Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    transient int seq = 1000;

    static Store load() {
        return new Gson().fromJson(new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8), Store.class);
    }

    static StubServer.Fail bad(String msg) {
        return new StubServer.Fail("400", msg);
    }

    Agency agency(int id) {
        return agencies.stream().filter(a -> a.agencyId == id).findFirst().orElseThrow(() -> bad("机构不存在"));
    }

    Lesson lesson(int id) {
        return lessons.stream().filter(l -> l.lessonId == id).findFirst().orElseThrow(() -> bad("课程不存在"));
    }

    /** Full name of a province, city or district code, "" if unknown. */
    String regionName(int code) {
        for (Region p : regions) {
            if (p.code == code) return p.fullName;
            for (Region c : p.list) {
                if (c.code == code) return c.fullName;
                for (Region d : c.list) if (d.code == code) return d.fullName;
            }
        }
        return "";
    }

    /**
     * Returns a new access token of the phone's user, creating the user on first login.
     * Rule for help orders: every new user gets one S01 help order per T002 lesson, its 24 h counted from then.
     */
    String login(String phone) {
        User u = users.get(phone);
        if (u == null) {
            u = new User();
            u.userId = String.valueOf(++seq);
            u.phone = phone;
            u.parentName = "用户" + phone.substring(phone.length() - 4);
            users.put(phone, u);
            for (Lesson l : lessons) if (l.type.equals("T002")) newOrder(u, l);
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, u);
        return token;
    }

    Order newOrder(User u, Lesson l) {
        Order o = new Order();
        o.orderId = ++seq;
        o.orderCode = String.valueOf(o.created) + o.orderId;
        o.type = l.type;
        o.user = u;
        o.lesson = l;
        orders.put(o.orderCode, o);
        return o;
    }

    /** Unpaid orders and unfinished help orders expire when their window has passed. */
    void expire() {
        for (Order o : orders.values()) if (o.status.equals("S01") && o.left() == 0) o.status = "S00";
    }

    /** The user's orders of one type, newest first. */
    List<Order> ordersOf(User u, String type) {
        return orders.values().stream().filter(o -> o.user == u && o.type.equals(type))
                .sorted((a, b) -> b.orderId - a.orderId).collect(Collectors.toList());
    }

    Order order(User u, String code) {
        Order o = orders.get(code);
        if (o == null || o.user != u) throw bad("订单不存在");
        return o;
    }

    /** Active orders in a group. */
    List<Order> members(int collageId) {
        return orders.values().stream().filter(o -> o.type.equals("T001") && o.collageId == collageId && o.active())
                .collect(Collectors.toList());
    }

    /** Groups of a lesson whose opening order is active. */
    List<Order> leaders(Lesson l) {
        return orders.values().stream().filter(o -> o.lesson == l && o.type.equals("T001") && o.collageId == o.orderId && o.active())
                .sorted((a, b) -> a.orderId - b.orderId).collect(Collectors.toList());
    }

    int needed(Order o) {
        return o.type.equals("T001") ? Math.max(0, o.lesson.collageNumber - members(o.collageId).size())
                : Math.max(0, o.lesson.helpNumber - o.helpers.size());
    }

    /** How many users got this help lesson free. */
    long drawn(Lesson l) {
        return orders.values().stream().filter(o -> o.lesson == l && o.status.equals("S0A")).count();
    }
}
