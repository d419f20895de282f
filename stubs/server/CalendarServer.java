/*
 * Stand-in for the app's server, which can't be had here. Run it with
 *     java stubs/server/CalendarServer.java PORT
 * and start the app with -Dcalendar.server=http://127.0.0.1:PORT. It serves only the endpoints the
 * app calls, answering in the envelope the app's converters read ({"code", "msg", "data"}); its
 * data lives in stubs/server/data.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarServer {
    private static final Path DATA = Path.of(System.getProperty("calendar.data", "stubs/server/data"));
    private static final Pattern VERSION = Pattern.compile("\"version\"\\s*:\\s*\"([^\"]*)\"");
    /** Request field -> section of /api/calender/baseinfo, each kept in DATA/<section>.json. */
    private static final String[][] SECTIONS = {
            {"ver_holiday", "holiday"}, {"ver_solar_term", "solar_term"}, {"ver_fes_common", "fes_common"},
            {"ver_fes_extra", "fes_extra"}, {"ver_lunar_info", "lunar_info"},
            {"ver_daily_yi_ji", "daily_yiji"}, {"ver_hourly_yi_ji", "hourly_yiji"}};
    private static final String[] CONDITIONS = {"晴", "多云", "阴", "雾", "沙尘暴", "霾", "小雨", "中雨", "大雨", "暴雨",
            "冰雹", "雨夹雪", "小雪", "中雪", "大雪", "大风", "雷阵雨", "冻雨", "大暴雨", "暴雪", "大暴雪", "浮尘", "扬沙"};
    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
            "处女座", "天秤座", "天蝎座", "射手座"};
    private static final int[] SIGN_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String[] ITEMS = {"钥匙扣", "红绳", "书签", "香囊", "手表", "围巾", "钢笔", "玉坠"};
    private static final String[] COLORS = {"红色", "金色", "白色", "绿色", "蓝色", "紫色", "黄色", "黑色"};
    private static final String[] WEEK_DAYS = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    private static final String[] SUMMARIES = {"诸事平顺，宜按部就班。", "贵人相助，适合推进计划。",
            "心浮气躁，宜静不宜动。", "财气渐旺，可留意新机会。", "精力充沛，适合学习与运动。"};

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", CalendarServer::handle);
        server.start();
        System.out.println("calendar server on http://127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            System.out.println(exchange.getRequestMethod() + " " + path);
            if (path.startsWith("/download/")) {
                Path file = DATA.resolve(path.substring("/download/".length())).normalize();
                if (!file.startsWith(DATA) || !Files.isRegularFile(file)) {
                    send(exchange, 404, "application/octet-stream", new byte[0]);
                } else {
                    String name = file.getFileName().toString();
                    String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                            : name.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
                    send(exchange, 200, type, Files.readAllBytes(file));
                }
                return;
            }
            if (path.equals("/weather")) {
                Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                String text = "<html><head><meta charset=\"utf-8\"><title>天气</title></head><body><h3>天气预报</h3><p>"
                        + forecast(query).replace("\"", "").replace(",", "，") + "</p></body></html>";
                send(exchange, 200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String timestamp = exchange.getRequestHeaders().getFirst("timestamp");
            if (timestamp != null && Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(timestamp)) > 300) {
                reply(exchange, 2, "time not match", "null");
                return;
            }
            Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            switch (path) {
                case "/api/calender/baseinfo":
                    reply(exchange, 0, "success", baseInfo(params));
                    break;
                case "/api/operations/all":
                    reply(exchange, 0, "success", operations(params, host));
                    break;
                case "/api/switches":
                    reply(exchange, 0, "success", "{\"ad\":false}");
                    break;
                case "/api/fortune/tell":
                    String birthday = params.get("birthday");
                    if (birthday == null || !birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
                        reply(exchange, 1, "birthday required", "null");
                    } else {
                        reply(exchange, 0, "success", fortune(LocalDate.parse(birthday)));
                    }
                    break;
                case "/api/weather/forecast":
                    String lat = params.getOrDefault("lat", ""), lon = params.getOrDefault("lon", "");
                    reply(exchange, 0, "success", "{\"weather\":{" + forecast(params) + "},\"url\":\"" + host
                            + "/weather?lat=" + lat + "&lon=" + lon + "\"}");
                    break;
                case "/api/apk/check-upgrade":
                    reply(exchange, 0, "success", upgrade(host));
                    break;
                default:
                    reply(exchange, 404, "not found", "null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 1002, String.valueOf(e.getMessage()), "null");
        } finally {
            exchange.close();
        }
    }

    /** Each section whose version differs from the one the app sent. */
    private static String baseInfo(Map<String, String> params) throws IOException {
        List<String> parts = new ArrayList<>();
        for (String[] section : SECTIONS) {
            String json = Files.readString(DATA.resolve(section[1] + ".json")).trim();
            if (!version(json).equals(params.getOrDefault(section[0], ""))) {
                parts.add("\"" + section[1] + "\":" + json);
            }
        }
        return "{" + String.join(",", parts) + "}";
    }

    /** Tools and ads, each only when its version differs from the one the app sent. */
    private static String operations(Map<String, String> params, String host) throws IOException {
        List<String> parts = new ArrayList<>();
        for (String[] section : new String[][]{{"ver_tools", "tools"}, {"ver_adver", "ads"}}) {
            String json = Files.readString(DATA.resolve("operations_" + section[1] + ".json")).trim();
            if (!version(json).equals(params.getOrDefault(section[0], ""))) {
                parts.add("\"" + section[1] + "\":" + json.replace("{server}", host));
            }
        }
        return "{" + String.join(",", parts) + "}";
    }

    /** Scores and lucky things drawn from the birthday and the day, the same every time for both. */
    private static String fortune(LocalDate birthday) {
        LocalDate today = LocalDate.now();
        int seed = birthday.getYear() * 372 + birthday.getMonthValue() * 31 + birthday.getDayOfMonth();
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < 15; i++) {
            LocalDate day = today.plusDays(i);
            days.append(i == 0 ? "" : ",").append("{\"day\":").append(seconds(day))
                    .append(",\"score\":").append(score(seed, day, 0)).append("}");
        }
        return "{\"today\":" + detail(birthday, seed, today) + ",\"tomorrow\":" + detail(birthday, seed, today.plusDays(1))
                + ",\"days\":[" + days + "]}";
    }

    private static String detail(LocalDate birthday, int seed, LocalDate day) {
        int total = score(seed, day, 0);
        int pick = Math.floorMod(seed + (int) day.toEpochDay(), 8);
        return "{\"day\":" + seconds(day) + ",\"presummary\":\"" + SUMMARIES[Math.floorMod(seed + (int) day.toEpochDay(), 5)]
                + "\",\"astro\":\"" + sign(birthday) + "\",\"number\":\"" + (1 + Math.floorMod(seed * 7 + (int) day.toEpochDay(), 9))
                + "\",\"lucky_item\":\"" + ITEMS[pick] + "\",\"color\":\"" + COLORS[Math.floorMod(pick + 3, 8)]
                + "\",\"lucky_week_day\":\"" + WEEK_DAYS[Math.floorMod(seed, 7)] + "\",\"lucky_level\":\"" + "★".repeat(1 + total / 20)
                + "\",\"score\":" + total + ",\"career\":" + score(seed, day, 1) + ",\"health\":" + score(seed, day, 2)
                + ",\"love\":" + score(seed, day, 3) + ",\"money\":" + score(seed, day, 4) + "}";
    }

    /** 40..99 for the whole day (part 0) and each of its four sides. */
    private static int score(int seed, LocalDate day, int part) {
        return 40 + Math.floorMod(seed * 31 + (int) day.toEpochDay() * 17 + part * 13, 60);
    }

    private static String sign(LocalDate birthday) {
        int month = birthday.getMonthValue() - 1;
        return SIGNS[birthday.getDayOfMonth() >= SIGN_START[month] ? (month + 1) % 12 : month];
    }

    private static long seconds(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /** A day's weather drawn from the position: warmer near the equator, the sky from the place and date. */
    private static String forecast(Map<String, String> params) {
        double lat = parse(params.get("lat")), lon = parse(params.get("lon"));
        LocalDate today = LocalDate.now();
        int condition = Math.floorMod((int) Math.abs(lat * 7 + lon * 3) + today.getDayOfYear(), CONDITIONS.length);
        int day = (int) Math.round(34 - Math.abs(lat) * 0.6 - Math.abs(today.getMonthValue() - 7) * 2);
        return "\"time\":" + seconds(today) + ",\"condition_id\":\"" + condition + "\",\"condition\":\"" + CONDITIONS[condition]
                + "\",\"temp_day\":\"" + day + "\",\"temp_night\":\"" + (day - 8) + "\"";
    }

    /** The apk it holds: version from update.json, md5 and size from the file itself. */
    private static String upgrade(String host) throws Exception {
        byte[] apk = Files.readAllBytes(DATA.resolve("update.apk"));
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(apk)) {
            md5.append(String.format("%02x", b));
        }
        String info = Files.readString(DATA.resolve("update.json")).trim();
        return info.substring(0, info.lastIndexOf('}')) + ",\"url\":\"" + host + "/download/update.apk\",\"md5\":\""
                + md5 + "\",\"size\":" + apk.length + ",\"open\":1,\"update_flag\":1}";
    }

    private static String version(String json) {
        Matcher matcher = VERSION.matcher(json);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static double parse(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        if (body == null || body.isEmpty()) {
            return params;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int code, String msg, String data) throws IOException {
        String body = "{\"code\":" + code + ",\"msg\":\"" + msg.replace("\"", "'") + "\",\"data\":" + data + "}";
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
