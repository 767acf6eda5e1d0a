/*
 * Stand-in for the app's backend (not available): the reference data of the stand-in server, read once
 * from data.txt beside this class on the class path: areas (the same codes as the app's db_area.sql),
 * schools with their colleges, departments and majors, and the hot tags. Each school's badge is drawn
 * from its colour in the data and served as /files/xiaohui_<id>.png.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RefData {

    /** One row of the data: an area, school, college, department or major. */
    public static final class Item {
        public final String id, parent, name;
        /** Schools only (the lower levels take their school's suffix). */
        public String email_suffix = "", province = "", city = "", color = "#336699";
        public double lat, lng;
        public boolean recommend;

        Item(String id, String parent, String name) {
            this.id = id;
            this.parent = parent;
            this.name = name;
        }
    }

    public static final Map<String, Item> AREAS = new LinkedHashMap<>();
    public static final Map<String, Item> SCHOOLS = new LinkedHashMap<>();
    public static final Map<String, Item> COLLEGES = new LinkedHashMap<>();
    public static final Map<String, Item> DEPARTMENTS = new LinkedHashMap<>();
    public static final Map<String, Item> MAJORS = new LinkedHashMap<>();
    public static final List<String> HOT_TAGS = new ArrayList<>();
    private static final Map<String, byte[]> BADGES = new LinkedHashMap<>();

    static {
        try (InputStream in = RefData.class.getResourceAsStream("data.txt")) {
            if (in == null) {
                throw new IllegalStateException("standin/server/data.txt not on the class path");
            }
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = r.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\s+");
                switch (f[0]) {
                    case "area":
                        AREAS.put(f[1], new Item(f[1], f[3], f[2]));
                        break;
                    case "school":
                        Item s = new Item(f[1], "", f[2]);
                        s.email_suffix = f[3];
                        s.province = f[4];
                        s.city = f[5];
                        s.lat = Double.parseDouble(f[6]);
                        s.lng = Double.parseDouble(f[7]);
                        s.recommend = "1".equals(f[8]);
                        s.color = f[9];
                        SCHOOLS.put(s.id, s);
                        break;
                    case "college":
                        COLLEGES.put(f[1], new Item(f[1], f[2], f[3]));
                        break;
                    case "department":
                        DEPARTMENTS.put(f[1], new Item(f[1], f[2], f[3]));
                        break;
                    case "major":
                        MAJORS.put(f[1], new Item(f[1], f[2], f[3]));
                        break;
                    case "hottag":
                        HOT_TAGS.addAll(Arrays.asList(f).subList(1, f.length));
                        break;
                    default:
                        throw new IllegalStateException("data.txt: unknown row " + line);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private RefData() {
    }

    /** The rows of a level whose parent is parentId, in file order. */
    public static List<Item> children(Map<String, Item> level, String parentId) {
        List<Item> list = new ArrayList<>();
        for (Item i : level.values()) {
            if (i.parent.equals(parentId)) {
                list.add(i);
            }
        }
        return list;
    }

    /** The school a college, department or major belongs to; the school itself for a school. */
    public static Item schoolOf(Item item) {
        if (MAJORS.containsValue(item)) {
            item = DEPARTMENTS.get(item.parent);
        }
        if (DEPARTMENTS.containsValue(item)) {
            item = COLLEGES.get(item.parent);
        }
        if (COLLEGES.containsValue(item)) {
            item = SCHOOLS.get(item.parent);
        }
        return item;
    }

    public static String areaName(String code) {
        Item a = AREAS.get(code);
        return a == null ? "" : a.name;
    }

    /** Schools within km of the point, nearest first; none when the point is not a number. */
    public static List<Item> nearby(String lat, String lng, double km) {
        final double la, lo;
        try {
            la = Double.parseDouble(lat);
            lo = Double.parseDouble(lng);
        } catch (NumberFormatException | NullPointerException e) {
            return Collections.emptyList();
        }
        List<Item> list = new ArrayList<>();
        for (Item s : SCHOOLS.values()) {
            if (distanceKm(la, lo, s.lat, s.lng) <= km) {
                list.add(s);
            }
        }
        list.sort((a, b) -> Double.compare(distanceKm(la, lo, a.lat, a.lng), distanceKm(la, lo, b.lat, b.lng)));
        return list;
    }

    public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** {id, name, email_suffix, xiaohui} as the app's School bean reads it, for any level. */
    public static JsonObject json(Item item) {
        Item school = schoolOf(item);
        JsonObject o = new JsonObject();
        o.addProperty("id", item.id);
        o.addProperty("name", item.name);
        o.addProperty("email_suffix", school == null ? "" : school.email_suffix);
        if (item == school) {
            o.addProperty("xiaohui", badgeUrl(school));
        }
        return o;
    }

    public static JsonArray json(List<Item> items) {
        JsonArray a = new JsonArray();
        for (Item i : items) {
            a.add(json(i));
        }
        return a;
    }

    public static String badgeUrl(Item school) {
        return StandInServer.url("files/xiaohui_" + school.id + ".png");
    }

    /** The badge PNG of a school: a disc in the school's colour with a white ring; null if unknown. */
    static synchronized byte[] badge(String schoolId) {
        Item s = SCHOOLS.get(schoolId);
        if (s == null) {
            return null;
        }
        byte[] png = BADGES.get(schoolId);
        if (png == null) {
            int size = 96, c = 0xFF000000 | Integer.parseInt(s.color.substring(1), 16);
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    double d = Math.hypot(x - size / 2.0 + 0.5, y - size / 2.0 + 0.5);
                    img.setRGB(x, y, d > 47 ? 0 : d > 40 ? c : d > 36 ? 0xFFFFFFFF : c);
                }
            }
            png = StandInServer.png(img);
            BADGES.put(schoolId, png);
        }
        return png;
    }
}
