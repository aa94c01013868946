// Stand-in for the OASTH web server (https://oasth.gr): answers the app's acts from the data files in stubs/server/data.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

public class OasthServer {

    /** Minutes a bus takes from one stop to the next. */
    static final int MIN_PER_STOP = 4;
    /** Walking speed in metres per second. */
    static final double WALK_SPEED = 1.3;
    static final String[] TABLES = {"LINES", "STOPS", "ROUTES", "ROUTE STOPS", "MASTERLINES", "MASTERLINES_DETAIL",
            "SCHED_CATS", "SCHED_SERIES", "SCHED_ENTRIES"};
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    static HttpServer server;
    static final List<Map<String, Object>> reminders = new ArrayList<>();
    static int reminderIds;

    // the data files, reloaded for every request
    static Map<Integer, String[]> stops, lines, masterlines, cats, news;
    static Map<Integer, Route> routes;
    static List<String[]> timetable;

    static class Route {
        int id, line, type;
        int[] stops;
    }

    static class Trip {
        Route route;
        LocalDateTime start;
        int veh;

        LocalDateTime at(int stopIndex) {
            // Each stop comes MIN_PER_STOP after the one before, from the timetable alone; the
            // live OASTH service reports arrivals from its tracked buses.
            return start.plusMinutes((long) stopIndex * MIN_PER_STOP);
        }
    }

    public static void main(String[] args) {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("OASTH stand-in server on http://127.0.0.1:" + port + " (data: " + dataDir() + ")");
    }

    /** Starts the server on the port (0 = any free port) and returns the bound port. */
    public static synchronized int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", OasthServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    static String dataDir() {
        return System.getProperty("oasth.data", "stubs/server/data");
    }

    // ---------------------------------------------------------------- requests

    static synchronized void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if (ex.getRequestMethod().equals("POST"))
                q.putAll(params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            // canonical /{lang}/api/{act}/[{p1}/]?a=1, or legacy ?lang=..&act=..&p1=..
            String[] path = ex.getRequestURI().getPath().split("/");
            String lang = q.getOrDefault("lang", "el"), act = q.get("act"), p1 = q.get("p1");
            if (path.length >= 4 && path[2].equals("api")) {
                lang = path[1];
                act = path[3];
                p1 = path.length > 4 ? path[4] : p1;
            }
            boolean en = lang.equals("en");
            load();
            String table = tableOf(act == null ? "" : act);
            if (table != null) {
                send(ex, 200, "application/octet-stream", gzip(dump(table)));
                return;
            }
            Object res;
            switch (act == null ? "" : act) {
                case "getUVersions": res = versions(); break;
                case "getStopArrivals": res = arrivals(Integer.parseInt(p1)); break;
                case "getBusLocation": res = busLocations(routes.get(Integer.parseInt(p1))); break;
                case "getRouteDetailPerRoute": res = shape(routes.get(Integer.parseInt(p1))); break;
                case "getSchedules": res = schedules(routes.get(Integer.parseInt(p1)), en); break;
                case "getEsavlDirections": res = directions(q, en); break;
                case "getNewsList":
                    send(ex, 200, "application/octet-stream", gzip(json(newsList(en))));
                    return;
                case "getNews":
                    send(ex, 200, "application/octet-stream", gzip(json(newsItem(Integer.parseInt(p1), en))));
                    return;
                case "addReminder": res = addReminder(q); break;
                case "deleteReminders": res = deleteReminders(q); break;
                default:
                    sendJson(ex, 404, obj("error", "unknown act " + act));
                    return;
            }
            if (res == null)
                sendJson(ex, 404, obj("error", "not found"));
            else
                sendJson(ex, 200, res);
        } catch (RuntimeException e) {
            sendJson(ex, 400, obj("error", String.valueOf(e)));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    static Map<String, String> params(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s != null)
            for (String kv : s.split("&"))
                if (!kv.isEmpty()) {
                    int i = kv.indexOf('=');
                    m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                            i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
        return m;
    }

    static void sendJson(HttpExchange ex, int code, Object o) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json(o).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static byte[] gzip(String s) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(s.getBytes(StandardCharsets.UTF_8));
        }
        return bos.toByteArray();
    }

    // ---------------------------------------------------------------- data files

    static List<String[]> read(String name) {
        try {
            List<String[]> rows = new ArrayList<>();
            for (String l : Files.readAllLines(Paths.get(dataDir(), name), StandardCharsets.UTF_8))
                if (!l.trim().isEmpty() && !l.startsWith("#"))
                    rows.add(l.split("\t", -1));
            return rows;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Map<Integer, String[]> byId(String name) {
        Map<Integer, String[]> m = new LinkedHashMap<>();
        for (String[] r : read(name))
            m.put(Integer.parseInt(r[0]), r);
        return m;
    }

    static void load() {
        stops = byId("stops.tsv");
        lines = byId("lines.tsv");
        masterlines = byId("masterlines.tsv");
        cats = byId("schedcats.tsv");
        news = byId("news.tsv");
        timetable = read("timetable.tsv");
        routes = new LinkedHashMap<>();
        for (String[] r : read("routes.tsv")) {
            Route route = new Route();
            route.id = Integer.parseInt(r[0]);
            route.line = Integer.parseInt(r[1]);
            route.type = Integer.parseInt(r[2]);
            route.stops = Arrays.stream(r[3].split(",")).mapToInt(Integer::parseInt).toArray();
            routes.put(route.id, route);
        }
    }

    static double lat(int stop) {
        return Double.parseDouble(stops.get(stop)[6]);
    }

    static double lng(int stop) {
        return Double.parseDouble(stops.get(stop)[7]);
    }

    static String stopName(int stop, boolean en) {
        return stops.get(stop)[en ? 3 : 2];
    }

    static Route routeOf(int line, int type) {
        for (Route r : routes.values())
            if (r.line == line && r.type == type)
                return r;
        return null;
    }

    /** Metres between two points. */
    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double rideDist(Route r, int from, int to) {
        double d = 0;
        for (int i = from; i < to; i++)
            d += dist(lat(r.stops[i]), lng(r.stops[i]), lat(r.stops[i + 1]), lng(r.stops[i + 1]));
        return d;
    }

    // ---------------------------------------------------------------- table dumps (SQL value tuples)

    static String tableOf(String act) {
        switch (act) {
            case "getLines": return "LINES";
            case "getStopsB": return "STOPS";
            case "getRoutes": return "ROUTES";
            case "getRouteStops": return "ROUTE STOPS";
            case "getMasterlines": return "MASTERLINES";
            case "getMasterlinesDetails": return "MASTERLINES_DETAIL";
            case "getSched_Cats": return "SCHED_CATS";
            case "getSched_series": return "SCHED_SERIES";
            case "getSched_line_cats": return "SCHED_LINE_CATS";
            case "getSched_entries": return "SCHED_ENTRIES";
            default: return null;
        }
    }

    static String q(String s) {
        return "\"" + s.replace("\"", "\"\"") + "\"";
    }

    static String tuples(List<List<Object>> rows) {
        StringBuilder sb = new StringBuilder();
        for (List<Object> row : rows) {
            sb.append(sb.length() == 0 ? "(" : ",(");
            for (int i = 0; i < row.size(); i++)
                sb.append(i == 0 ? "" : ",").append(row.get(i) instanceof String ? q((String) row.get(i)) : row.get(i));
            sb.append(")");
        }
        return sb.toString();
    }

    /** The rows of a table, in the column order of DatabaseManager.insertOrUpdate*. */
    static String dump(String table) {
        List<List<Object>> rows = new ArrayList<>();
        switch (table) {
            case "LINES": // Line_ID, Line_Code, Line_Descr, Line_Descr_Eng, Route_ID_DAY1_1 .. Route_ID_DAY7_2
                for (String[] l : lines.values()) {
                    int id = Integer.parseInt(l[0]);
                    List<Object> row = new ArrayList<>(Arrays.asList(id, l[1], l[2], l[3]));
                    for (int day = 1; day <= 7; day++)
                        for (int type = 1; type <= 2; type++)
                            row.add(routeOf(id, type) == null ? 0 : routeOf(id, type).id);
                    rows.add(row);
                }
                break;
            case "STOPS": // Stop_ID, Code, Descr, Descr_Eng, Street, Street_Eng, Heading, Lng, Lat, Type, Amea, To_Terminal, To_Terminal_Eng
                for (String[] s : stops.values()) {
                    int id = Integer.parseInt(s[0]);
                    Set<Integer> terminals = new LinkedHashSet<>();
                    int heading = -1;
                    for (Route r : routes.values())
                        for (int i = 0; i < r.stops.length - 1; i++)
                            if (r.stops[i] == id) {
                                terminals.add(r.stops[r.stops.length - 1]);
                                if (heading < 0)
                                    heading = bearing(id, r.stops[i + 1]);
                            }
                    StringBuilder to = new StringBuilder(), toEn = new StringBuilder();
                    for (int t : terminals) {
                        to.append("|").append(stopName(t, false));
                        toEn.append("|").append(stopName(t, true));
                    }
                    rows.add(Arrays.<Object>asList(id, s[1], s[2], s[3], s[4], s[5], Math.max(heading, 0), lng(id), lat(id),
                            Integer.parseInt(s[8]), Integer.parseInt(s[9]), to.toString(), toEn.toString()));
                }
                break;
            case "ROUTES": // route_id, line_id, route_descr, route_descr_eng, route_type, route_distance
                for (Route r : routes.values()) {
                    int first = r.stops[0], last = r.stops[r.stops.length - 1];
                    rows.add(Arrays.<Object>asList(r.id, r.line, stopName(first, false) + " - " + stopName(last, false),
                            stopName(first, true) + " - " + stopName(last, true), r.type,
                            Math.round(rideDist(r, 0, r.stops.length - 1))));
                }
                break;
            case "ROUTE STOPS": // RoutesStop_ID, route_id, stop_id, RoutesStop_Order
                for (Route r : routes.values())
                    for (int i = 0; i < r.stops.length; i++)
                        rows.add(Arrays.<Object>asList(rows.size() + 1, r.id, r.stops[i], i + 1));
                break;
            case "MASTERLINES": // ml_id, ml_code, ml_descr, ml_descr_eng, ml_complex
                for (String[] m : masterlines.values())
                    rows.add(Arrays.<Object>asList(Integer.parseInt(m[0]), m[1], m[2], m[3], Integer.parseInt(m[4])));
                break;
            case "MASTERLINES_DETAIL": // mld_id, ml_id, line_id, mld_master
                for (String[] l : lines.values())
                    rows.add(Arrays.<Object>asList(rows.size() + 1, Integer.parseInt(l[4]), Integer.parseInt(l[0]), Integer.parseInt(l[5])));
                break;
            case "SCHED_CATS": // sdc_id, sdc_descr, sdc_descr_eng, sdc_weekvalid, sdc_monthvalid
                for (String[] c : cats.values())
                    rows.add(Arrays.<Object>asList(Integer.parseInt(c[0]), c[1], c[2], c[3], c[4]));
                break;
            case "SCHED_SERIES": // sds_id, sds_code, ml_code (the masterline id): one series per masterline
                for (String[] m : masterlines.values())
                    rows.add(Arrays.<Object>asList(Integer.parseInt(m[0]), Integer.parseInt(m[0]), Integer.parseInt(m[0])));
                break;
            case "SCHED_LINE_CATS": // ml_id, sdc_id, month_valid
                Set<String> seen = new LinkedHashSet<>();
                for (String[] t : timetable)
                    if (seen.add(t[0] + "/" + t[1]))
                        rows.add(Arrays.<Object>asList(Integer.parseInt(t[0]), Integer.parseInt(t[1]), cats.get(Integer.parseInt(t[1]))[4]));
                break;
            case "SCHED_ENTRIES": // sde_id, sdc_id, sds_id, sde_aa, line1, kp1, start1, end1, line2, kp2, start2, end2, sde_sort
                for (int ml : masterlines.keySet())
                    for (int sdc : cats.keySet()) {
                        List<Object[]> out = departures(ml, sdc, 0, 1), back = departures(ml, sdc, 0, 2);
                        for (int k = 0; k < Math.max(out.size(), back.size()); k++) {
                            Object[] a = k < out.size() ? out.get(k) : null, b = k < back.size() ? back.get(k) : null;
                            int line1 = a != null ? (Integer) a[0] : (Integer) b[0], line2 = b != null ? (Integer) b[0] : line1;
                            rows.add(Arrays.<Object>asList(rows.size() + 1, sdc, ml, k + 1, line1, 0, hm(a, 0), hm(a, 1), line2, 0,
                                    hm(b, 0), hm(b, 1), k + 1));
                        }
                    }
                break;
        }
        return tuples(rows);
    }

    static int bearing(int from, int to) {
        double f1 = Math.toRadians(lat(from)), f2 = Math.toRadians(lat(to)), dl = Math.toRadians(lng(to) - lng(from));
        double y = Math.sin(dl) * Math.cos(f2), x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
        return (int) Math.round((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    /** "HH:mm" of a departure's start (which 0) or end (which 1), "null" when there is none. */
    static String hm(Object[] dep, int which) {
        if (dep == null)
            return "null";
        LocalTime t = (LocalTime) dep[1];
        return (which == 0 ? t : t.plusMinutes((long) (routeOf((Integer) dep[0], (Integer) dep[2]).stops.length - 1) * MIN_PER_STOP)).format(HM);
    }

    /**
     * The departures {line_id, LocalTime, direction} of a masterline in a schedule category (line 0 = every line),
     * in service order (the service day starts at 05:00).
     */
    static List<Object[]> departures(int ml, int sdc, int line, int direction) {
        List<Object[]> res = new ArrayList<>();
        for (String[] t : timetable) {
            if (Integer.parseInt(t[0]) != ml || Integer.parseInt(t[1]) != sdc || Integer.parseInt(t[3]) != direction
                    || (line != 0 && Integer.parseInt(t[2]) != line))
                continue;
            LocalTime first = LocalTime.parse(t[4]), last = LocalTime.parse(t[5]);
            int every = Integer.parseInt(t[6]);
            long span = Duration.between(first, last).toMinutes();
            if (span < 0)
                span += 24 * 60;
            for (long m = 0; m <= span; m += every)
                res.add(new Object[]{Integer.parseInt(t[2]), first.plusMinutes(m), direction});
        }
        res.sort(Comparator.comparing(d -> ((LocalTime) d[1]).minusHours(5)));
        return res;
    }

    static boolean valid(String[] cat, LocalDate date) {
        return cat[3].charAt(date.getDayOfWeek().getValue() % 7) == '1' && cat[4].charAt(date.getMonthValue() - 1) == '1';
    }

    /** The trips of a route on a date: its line's departures in the categories valid on that date. */
    static List<Trip> trips(Route r, LocalDate date) {
        List<Trip> res = new ArrayList<>();
        int ml = Integer.parseInt(lines.get(r.line)[4]);
        for (String[] cat : cats.values())
            if (valid(cat, date)) {
                List<Object[]> deps = departures(ml, Integer.parseInt(cat[0]), r.line, r.type);
                for (int k = 0; k < deps.size(); k++) {
                    Trip t = new Trip();
                    t.route = r;
                    t.start = date.atTime((LocalTime) deps.get(k)[1]);
                    // Vehicle codes come from the line, direction and departure index, not from
                    // real bus numbers.
                    t.veh = r.line * 100 + (r.type - 1) * 50 + k % 50;
                    res.add(t);
                }
            }
        return res;
    }

    /** The trips of a route from yesterday to tomorrow, by start time. */
    static List<Trip> trips(Route r, LocalDateTime now) {
        List<Trip> res = new ArrayList<>();
        for (int d = -1; d <= 1; d++)
            res.addAll(trips(r, now.toLocalDate().plusDays(d)));
        res.sort(Comparator.comparing(t -> t.start));
        return res;
    }

    static LocalDateTime now() {
        return LocalDateTime.now(ZoneId.systemDefault()).withNano(0);
    }

    // ---------------------------------------------------------------- acts

    static List<Object> versions() {
        List<Object> res = new ArrayList<>();
        for (String t : TABLES) {
            CRC32 crc = new CRC32();
            crc.update(dump(t).getBytes(StandardCharsets.UTF_8));
            res.add(obj("UV_DESCR", t, "UV_LASTUPDATELONG", crc.getValue()));
        }
        return res;
    }

    /** Buses on their way to the stop: departed from their terminus and not yet past the stop. */
    static List<Object> arrivals(int stop) {
        LocalDateTime now = now();
        List<Object[]> found = new ArrayList<>();
        for (Route r : routes.values())
            for (int i = 0; i < r.stops.length; i++)
                if (r.stops[i] == stop)
                    for (Trip t : trips(r, now))
                        if (!t.start.isAfter(now) && !t.at(i).isBefore(now))
                            found.add(new Object[]{r.id, t.veh, (int) ((Duration.between(now, t.at(i)).getSeconds() + 59) / 60)});
        found.sort(Comparator.comparing(f -> (Integer) f[2]));
        List<Object> res = new ArrayList<>();
        for (Object[] f : found)
            res.add(obj("route_code", f[0], "veh_code", f[1], "btime2", f[2]));
        return res;
    }

    /** Where the buses of a route are now, between the stops they left and the next ones. */
    static List<Object> busLocations(Route r) {
        if (r == null)
            return null;
        LocalDateTime now = now();
        List<Object> res = new ArrayList<>();
        for (Trip t : trips(r, now)) {
            double min = Duration.between(t.start, now).getSeconds() / 60.0;
            if (min < 0 || min >= (r.stops.length - 1) * MIN_PER_STOP)
                continue;
            int i = (int) (min / MIN_PER_STOP);
            double f = min / MIN_PER_STOP - i;
            int a = r.stops[i], b = r.stops[i + 1];
            res.add(obj("CS_LAT", lat(a) + (lat(b) - lat(a)) * f, "CS_LNG", lng(a) + (lng(b) - lng(a)) * f,
                    "VEH_NO", String.valueOf(t.veh)));
        }
        return res;
    }

    /** The route's shape: x = longitude, y = latitude, through its stops. */
    static List<Object> shape(Route r) {
        if (r == null)
            return null;
        List<Object> res = new ArrayList<>();
        for (int s : r.stops)
            res.add(obj("x", lng(s), "y", lat(s)));
        return res;
    }

    /** The departures of a route from its first stop, in every schedule category of its masterline. */
    static List<Object> schedules(Route r, boolean en) {
        if (r == null)
            return null;
        String[] line = lines.get(r.line);
        List<Object> res = new ArrayList<>();
        for (String[] cat : cats.values())
            for (Object[] d : departures(Integer.parseInt(line[4]), Integer.parseInt(cat[0]), r.line, r.type))
                res.add(obj("line_id_gr", line[1], "line_code", r.line, "sdc_code", Integer.parseInt(cat[0]),
                        "sdc_desc", cat[en ? 2 : 1], "cd", valid(cat, now().toLocalDate()) ? 1 : 0,
                        "sde_start1", ((LocalTime) d[1]).format(HM)));
        return res;
    }

    static List<Object> newsList(boolean en) {
        List<Object> res = new ArrayList<>();
        for (String[] n : news.values())
            res.add(obj("n_code", Integer.parseInt(n[0]), "n_title", n[en ? 3 : 2], "n_date_added",
                    LocalDateTime.parse(n[1], DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
                            .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
        res.sort(Comparator.comparing(o -> -(Long) ((Map<?, ?>) o).get("n_date_added")));
        return res;
    }

    static List<Object> newsItem(int code, boolean en) {
        List<Object> res = new ArrayList<>();
        String[] n = news.get(code);
        if (n != null)
            res.add(obj("n_code", code, "n_title", n[en ? 3 : 2], "n_summary", n[en ? 5 : 4], "n_content", n[en ? 7 : 6]));
        return res;
    }

    /**
     * Walk to a stop within maxwalk, ride one route, walk from a stop within maxwalk to the end. The best trip by
     * distance (method 2, values in metres) or by time (otherwise, values in seconds); [] when there is none.
     */
    static List<Object> directions(Map<String, String> q, boolean en) {
        double sLat = Double.parseDouble(q.get("start_lat")), sLng = Double.parseDouble(q.get("start_lng"));
        double eLat = Double.parseDouble(q.get("end_lat")), eLng = Double.parseDouble(q.get("end_lng"));
        int maxwalk = Integer.parseInt(q.get("maxwalk")), method = Integer.parseInt(q.get("method"));
        boolean leaveAt = "1".equals(q.get("isDepartureTime"));
        LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochSecond(Long.parseLong(q.get("routing_time"))),
                ZoneId.systemDefault());
        double best = Double.MAX_VALUE;
        Object[] choice = null;
        for (Route r : routes.values()) {
            List<Trip> trips = trips(r, time);
            for (int i = 0; i < r.stops.length; i++) {
                double walk1 = dist(sLat, sLng, lat(r.stops[i]), lng(r.stops[i]));
                if (walk1 > maxwalk)
                    continue;
                for (int j = i + 1; j < r.stops.length; j++) {
                    double walk2 = dist(lat(r.stops[j]), lng(r.stops[j]), eLat, eLng);
                    if (walk2 > maxwalk)
                        continue;
                    long w1 = Math.round(walk1 / WALK_SPEED), w2 = Math.round(walk2 / WALK_SPEED), wait = 0, total = -1;
                    Trip trip = null;
                    for (Trip t : trips) {
                        if (leaveAt && !t.at(i).isBefore(time.plusSeconds(w1))) {
                            trip = t;
                            wait = Duration.between(time.plusSeconds(w1), t.at(i)).getSeconds();
                            total = Duration.between(time, t.at(j).plusSeconds(w2)).getSeconds();
                            break;
                        }
                        if (!leaveAt && !t.at(j).plusSeconds(w2).isAfter(time)) {
                            trip = t;
                            total = Duration.between(t.at(i).minusSeconds(w1), time).getSeconds();
                        }
                    }
                    if (trip == null)
                        continue;
                    double ride = rideDist(r, i, j), score = method == 2 ? walk1 + ride + walk2 : total;
                    if (score < best) {
                        best = score;
                        choice = new Object[]{r, i, j, walk1, ride, walk2, w1, wait, (long) (j - i) * MIN_PER_STOP * 60, w2};
                    }
                }
            }
        }
        List<Object> res = new ArrayList<>();
        if (choice == null)
            return res;
        Route r = (Route) choice[0];
        int i = (Integer) choice[1], j = (Integer) choice[2], from = r.stops[i], to = r.stops[j];
        boolean byDist = method == 2;
        long d1 = byDist ? Math.round((Double) choice[3]) : (Long) choice[6];
        long d2 = byDist ? Math.round((Double) choice[4]) : (Long) choice[8];
        long d3 = byDist ? Math.round((Double) choice[5]) : (Long) choice[9];
        long sum2 = d1 + d2 + (byDist ? 0 : (Long) choice[7]);
        String line = lines.get(r.line)[1], routeName = stopName(r.stops[r.stops.length - 1], en);
        res.add(segment(2, d1, d1, en ? "Walk " + Math.round((Double) choice[3]) + " m to the stop " + stopName(from, en)
                        : "Περπατήστε " + Math.round((Double) choice[3]) + " μ. έως τη στάση " + stopName(from, en),
                0, from, null, null, sLat, sLng, lat(from), lng(from)));
        res.add(segment(1, d2, sum2, en ? "Take line " + line + " towards " + routeName + " from " + stopName(from, en)
                        + " to " + stopName(to, en) + " (" + (j - i) + " stops)"
                        : "Πάρτε τη γραμμή " + line + " προς " + routeName + " από " + stopName(from, en) + " έως "
                        + stopName(to, en) + " (" + (j - i) + " στάσεις)",
                from, to, r.id, choice[7], lat(from), lng(from), lat(to), lng(to)));
        res.add(segment(2, d3, sum2 + d3, en ? "Walk " + Math.round((Double) choice[5]) + " m to your destination"
                        : "Περπατήστε " + Math.round((Double) choice[5]) + " μ. έως τον προορισμό σας",
                to, 0, null, null, lat(to), lng(to), eLat, eLng));
        return res;
    }

    static Map<String, Object> segment(int type, long distance, long sum, String guide, int stop1, int stop2,
                                       Object route, Object wait, double fLat, double fLng, double tLat, double tLng) {
        return obj("conn_type", type, "distance", distance, "sumdistance", sum, "stepguide", guide, "stopcode1", stop1,
                "stopcode2", stop2, "route_code", route, "wait", wait, "stepfrom_x", comma(fLng), "stepfrom_y", comma(fLat),
                "stepto_x", comma(tLng), "stepto_y", comma(tLat));
    }

    static String comma(double d) {
        return String.valueOf(d).replace('.', ',');
    }

    static Map<String, Object> reminder(Map<String, String> q) {
        Route r = routes.get(Integer.parseInt(q.get("route_id")));
        int stop = Integer.parseInt(q.get("stop_id"));
        if (r == null || !stops.containsKey(stop) || q.getOrDefault("reminder_unique", "").isEmpty())
            return null;
        List<Integer> days = new ArrayList<>();
        for (String d : q.get("day").split(","))
            days.add(Integer.parseInt(d.trim()));
        return obj("mobileapp_arrival_reminder_id", ++reminderIds, "reminder_unique", q.get("reminder_unique"),
                "pntoken", q.getOrDefault("pntoken", ""), "platform", Integer.parseInt(q.getOrDefault("platform", "0")),
                "stop_id", stop, "route_id", r.id, "hour", Integer.parseInt(q.get("hour")),
                "minute", Integer.parseInt(q.get("minute")), "minutes_before", Integer.parseInt(q.get("minutes_before")),
                "day", days);
    }

    static Object addReminder(Map<String, String> q) {
        // Reminders are kept only in this process's memory, and nothing here sends one when it
        // falls due.
        Map<String, Object> rem = reminder(q);
        if (rem != null) {
            reminders.removeIf(o -> o.get("reminder_unique").equals(rem.get("reminder_unique")));
            reminders.add(rem);
        }
        return rem;
    }

    /** Deletes the reminder; answers the reminders left for the same pntoken, or null (404) when there was none. */
    static Object deleteReminders(Map<String, String> q) {
        List<Object> left = new ArrayList<>();
        String token = null;
        for (Map<String, Object> o : reminders)
            if (o.get("reminder_unique").equals(q.get("reminder_unique")))
                token = (String) o.get("pntoken");
        if (token == null)
            return null;
        reminders.removeIf(o -> o.get("reminder_unique").equals(q.get("reminder_unique")));
        for (Map<String, Object> o : reminders)
            if (o.get("pntoken").equals(token))
                left.add(o);
        return left;
    }

    // ---------------------------------------------------------------- JSON

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        if (o == null)
            return "null";
        if (o instanceof Number || o instanceof Boolean)
            return o.toString();
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey().toString())).append(":").append(json(e.getValue()));
            return sb.append("}").toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object e : (List<?>) o)
                sb.append(sb.length() > 1 ? "," : "").append(json(e));
            return sb.append("]").toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : o.toString().toCharArray())
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return sb.append("\"").toString();
    }
}
