/*
 * Stand-in for the transport operator's web service (the "ivtr" JSON services the app's loaders in
 * ch.tpg.android.webservice.loaders and itineraire.webservice.DirectionsLoader call), which can't be
 * reached here. Plain JDK (com.sun.net.httpserver), no libraries. Every answer is computed from one
 * network data file (stubs/server/ivtr/network.txt, format described at its top) and the clock
 * (Europe/Zurich): next departures, trips (thermometer), timetables, nearest stops, journeys.
 *
 * Start from the project root:   java stubs/server/ivtr/IvtrServer.java 8280 [path/to/network.txt]
 *   (optional -Divtr.now=2024-05-02T08:00 before the file name starts the clock at that local time)
 * App server address:            http://127.0.0.1:8280/
 * From tests (in process):       IvtrServer s = IvtrServer.start(0); ... s.getPort(); ... s.stop();
 *
 * Base addresses (all under the one server):
 *   /                 service "ivtr"      - lines of transporters marked "ivtr" in the data file
 *   /ivtr_bis/        service "ivtr_bis"  - lines of transporters marked "ivtr_bis"
 *   /ivtr_ri/rest/    service "ivtr_iti"  - GetDirections only
 * The app sends the stop/departure requests to both "ivtr" and "ivtr_bis" and merges the answers,
 * so those are split by transporter (a stop served by both appears in both answers with its own
 * lines; a known stop a service has no line at gets a valid empty answer). Colours, disturbances,
 * tickets, trips and timetables are answered for the whole network on both bases.
 * Errors: unknown endpoint/stop/course -> HTTP 404, missing or malformed parameter -> HTTP 400
 * (the loaders' HttpURLConnection then throws and the loader reports a connection error);
 * GetDirections answers errors as {status != "OK", errorCode} as DirectionsLoader expects.
 * All bodies are gzip-encoded (the app always reads through GZIPInputStream).
 */
package ivtr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;

/**
 * One instance owns the parsed network and the HTTP server. load fills the maps and lists in the
 * constructor before the server starts; after that the request handlers only read them. The clock
 * is the one field that can change while requests are being served.
 */
public final class IvtrServer {

    /**
     * Every local time is taken in this zone. Course.time adds minutes to a LocalDateTime before
     * attaching the zone, so on a day when the clocks change, a course keeps its local clock time.
     */
    static final ZoneId ZONE = ZoneId.of("Europe/Zurich");
    static final String DEFAULT_DATA = "stubs/server/ivtr/network.txt";
    /**
     * Locale.UK fixes English day and month names and a zone abbreviation, whatever the JVM's
     * default locale is.
     */
    static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss zzz yyyy", Locale.UK);
    static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * XXX prints the offset with a colon, as in +02:00, or Z at offset zero.
     */
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    /**
     * yyyyMMdd with no separators, so a course reference can be split on '-' without clashing with
     * the date.
     */
    static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    /** Travel mode codes of the app's "modes" parameter, by index (ItineraireOptionsManager). */
    static final List<String> MODES = List.of("ICE", "IC", "IR_D", "RE_RB", "SHIP", "S", "BUS", "AERIAL", "METRO", "TRAM");
    /**
     * Added in earliest only when a stop was reached by a ride. Changing onto a course at a stop
     * reached on foot needs no margin.
     */
    static final int TRANSFER_SECONDS = 60;
    /**
     * walkSeconds divides by this and rounds up to whole minutes. For example, 250 m gives
     * ceil(3.125) = 4 min, which is 240 s.
     */
    static final double WALK_METERS_PER_MINUTE = 80;
    /**
     * WALK_RADIUS bounds the walk to or from a stop and the walk-only journey. WALK_RADIUS_MAX is
     * access's fallback when no stop is that close. NEARBY_* bound GetArretsProches.
     */
    static final int WALK_RADIUS = 1000, WALK_RADIUS_MAX = 3000, NEARBY_RADIUS = 3000, NEARBY_MAX = 10;
    // Area the journey planner accepts (the app's MapBounds).
    static final double LAT_MIN = 46.088110, LAT_MAX = 46.458079, LON_MIN = 5.943390, LON_MAX = 6.352013;

    // ------------------------------------------------------------------------------------------
    // Network model
    // ------------------------------------------------------------------------------------------
    static final class Transporter { String code, service, agency, url; }
    /**
     * bg and fg are hex colours without '#', which routeJson adds. pmr comes from an optional
     * ninth field of the line record.
     */
    static final class Line { String name, tech, transporter, vehicle, bg, fg, shape; boolean pmr; final List<Route> routes = new ArrayList<>(); }
    /**
     * index is the position in the stops map and serves as the array index in earliest. lat/lon
     * are the rounded mean of the stop's platforms, computed at the end of load.
     */
    static final class Stop { String code, name; int zone, index; double lat, lon; final List<Platform> platforms = new ArrayList<>(); }
    /**
     * A platform keeps its own coordinates, which the thermometer, walk legs and polylines use
     * instead of the stop's mean position.
     */
    static final class Platform { String id; Stop stop; double lat, lon; }
    /**
     * numero is the 1-based position among disruption records. dayOffset and minute are read
     * against today whenever a disruption is written out. deviated holds the stops that the
     * disruption's lines skip.
     */
    static final class Disruption { int id, numero, dayOffset, minute; List<Line> lines; String stop, lieu, nature, consequence; Set<Stop> deviated; }
    /**
     * The raw fields of the record, padded to 14 entries. Trailing fields missing from the file
     * are therefore null, not an error.
     */
    static final class Ticket { String[] f; }

    /**
     * platforms and minutes are parallel arrays: minutes[i] is the offset from the course's start
     * at platform i. starts holds the start minutes of every run in a day.
     */
    static final class Route {
        Line line; String dir; Platform[] platforms; int[] minutes; final List<Integer> starts = new ArrayList<>();
        /**
         * The stop of the i-th platform. A route can pass through two platforms of one stop.
         */
        Stop stop(int i) { return platforms[i].stop; }
        /**
         * The terminus index. A route always has at least two platforms, which load checks.
         */
        int last() { return platforms.length - 1; }
        /**
         * The headsign of the route is the name of its terminus stop.
         */
        String destination() { return stop(last()).name; }
        /** Index of the stop where a course of this route can be boarded, or -1. */
        int boardingIndex(Stop s) { for (int i = 0; i < last(); i++) if (stop(i) == s) return i; return -1; }
    }

    /** One run of a route on a service day; start = minutes after the day's midnight (may be >= 1440). */
    record Course(Route route, LocalDate date, int start) {
        /**
         * Epoch seconds at stop i. A start of 1450 rolls into the next day at 00:10, because
         * plusMinutes crosses midnight.
         */
        long time(int i) { return date.atStartOfDay().plusMinutes(start + route.minutes[i]).atZone(ZONE).toEpochSecond(); }
        /**
         * tech-dir-yyyyMMdd-HHmm, where the hour is start / 60 and can exceed 23: a start of 1450
         * gives 2410. course() parses it back as 24*60+10, and code() keeps '-' out of tech and
         * dir, so the split yields exactly four parts.
         */
        String ref() { return route.line.tech + "-" + route.dir + "-" + date.format(DAY) + "-" + String.format("%02d%02d", start / 60, start % 60); }
        /**
         * visit() splits at the last '-' to recover the course and the stop code.
         */
        String horaireRef(int i) { return ref() + "-" + route.stop(i).code; }
    }

    /** A course at one of its stops (what a horaireRef names). */
    record Visit(Course course, int index) {}

    /**
     * The LinkedHashMaps keep data-file order, and answers such as GetTousArrets list stops in
     * that order.
     */
    final Map<String, Transporter> transporters = new LinkedHashMap<>();
    final Map<String, Line> lines = new LinkedHashMap<>();
    final Map<String, Stop> stops = new LinkedHashMap<>();
    final Map<String, Platform> platforms = new LinkedHashMap<>();
    /**
     * routes holds every route of every line in file order. Line.routes holds the same objects
     * grouped by line.
     */
    final List<Route> routes = new ArrayList<>();
    /**
     * Disruptions are matched to lines by object identity in disruptionsOf.
     */
    final List<Disruption> disruptions = new ArrayList<>();
    final List<Ticket> tickets = new ArrayList<>();

    /**
     * Bound once in the constructor and stopped by stop().
     */
    private final HttpServer server;
    private final ExecutorService executor;
    /**
     * volatile so a clock set by setClock from a test thread is seen by the handler threads.
     */
    private volatile Clock clock = Clock.system(ZONE);
    /**
     * Set only by main, so in-process servers started from tests print nothing.
     */
    private boolean log;

    // ------------------------------------------------------------------------------------------
    // Start / stop
    // ------------------------------------------------------------------------------------------

    /** Starts on 127.0.0.1:port (0 = a free port) with the data file stubs/server/ivtr/network.txt. */
    public static IvtrServer start(int port) { return start(port, Path.of(DEFAULT_DATA)); }

    /**
     * The file on disk is preferred. If it is absent, the classpath resource /ivtr/network.txt is
     * read. IOExceptions leave as UncheckedIOException, and bad data leaves as the
     * IllegalArgumentException from load.
     */
    public static IvtrServer start(int port, Path dataFile) {
        try {
            List<String> text;
            if (Files.exists(dataFile)) {
                text = Files.readAllLines(dataFile, StandardCharsets.UTF_8);
            } else {
                // getResourceAsStream gives null rather than throwing when the resource is absent,
                // hence the explicit check.
                try (InputStream in = IvtrServer.class.getResourceAsStream("/ivtr/network.txt")) {
                    if (in == null) throw new IOException("network data file not found: " + dataFile.toAbsolutePath());
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().collect(Collectors.toList());
                }
            }
            return new IvtrServer(port, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * load runs before the socket is bound, so a data error fails start() without leaving a port
     * open.
     */
    private IvtrServer(int port, List<String> data) throws IOException {
        load(data);
        // Bound to the loopback address only. A backlog of 0 lets the system choose its default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // Four worker threads answer requests concurrently. They are daemon threads, so they do
        // not by themselves keep the JVM alive.
        executor = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "ivtr-stub"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        // A single root context. handle picks the base service and endpoint from the path itself.
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * With port 0 the system picks a free port, and this reports which one was bound.
     */
    public int getPort() { return server.getAddress().getPort(); }

    /**
     * stop(0) does not wait for exchanges in progress, and shutdownNow interrupts the workers.
     */
    public void stop() { server.stop(0); executor.shutdownNow(); }

    /** Replaces the clock the answers are computed from (default: system clock, Europe/Zurich). */
    public void setClock(Clock clock) { this.clock = clock; }

    /**
     * The first argument is the port (8280 by default) and the second the data file. A non-numeric
     * port throws NumberFormatException before anything starts.
     */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8280;
        IvtrServer s = start(port, Path.of(args.length > 1 ? args[1] : DEFAULT_DATA));
        s.log = true;
        String fake = System.getProperty("ivtr.now"); // e.g. -Divtr.now=2024-05-02T08:00 (local time; the clock then runs from there)
        if (fake != null) {
            // The offset is the gap between the real now and the given local time. The offset
            // clock therefore starts at that time and then keeps ticking in real time.
            s.setClock(Clock.offset(Clock.system(ZONE), java.time.Duration.between(Instant.now(), java.time.LocalDateTime.parse(fake).atZone(ZONE).toInstant())));
        }
        // main returns after this line. Serving continues on the server's own threads.
        System.out.println("IvtrServer: " + s.stops.size() + " stops, " + s.lines.size() + " lines, listening on http://127.0.0.1:" + s.getPort() + "/");
    }

    // ------------------------------------------------------------------------------------------
    // Data file
    // ------------------------------------------------------------------------------------------
    private void load(List<String> text) {
        // n counts every physical line, comments and blanks included, so error messages give the
        // line number in the file.
        int n = 0;
        for (String raw : text) {
            n++;
            // Everything from '#' onwards is dropped, so no field value can contain '#'.
            int hash = raw.indexOf('#');
            String s = (hash >= 0 ? raw.substring(0, hash) : raw).strip();
            if (s.isEmpty()) continue;
            // The -1 limit keeps trailing empty fields. "a|b|" gives three fields, the last one
            // empty, and each field is stripped.
            String[] f = Arrays.stream(s.split("\\|", -1)).map(String::strip).toArray(String[]::new);
            try {
                // A record with too few fields throws ArrayIndexOutOfBoundsException. The catch
                // below turns it into an error naming the line.
                switch (f[0]) {
                    // Record types refer only to keys defined on earlier lines, so the file must
                    // list transporters before lines, stops before platforms, and lines and
                    // platforms before routes.
                    case "transporter" -> {
                        Transporter t = new Transporter();
                        t.code = code(f[1]); t.service = f[2]; t.agency = f[3]; t.url = f[4];
                        // The service decides which base (ivtr or ivtr_bis) answers for the
                        // transporter's lines in the split requests.
                        if (!t.service.equals("ivtr") && !t.service.equals("ivtr_bis")) throw new IllegalArgumentException("service must be ivtr or ivtr_bis");
                        transporters.put(t.code, t);
                    }
                    case "line" -> {
                        Line l = new Line();
                        l.name = f[1]; l.tech = code(f[2]); l.transporter = f[3]; l.vehicle = f[4]; l.bg = f[5]; l.fg = f[6]; l.shape = f[7];
                        // The optional ninth field marks the line as accessible when it reads PMR,
                        // in any letter case.
                        l.pmr = f.length > 8 && f[8].equalsIgnoreCase("PMR");
                        if (!transporters.containsKey(l.transporter)) throw new IllegalArgumentException("unknown transporter " + l.transporter);
                        // The vehicle must be one of MODES, because the journey planner filters
                        // lines by its index in that list.
                        if (!MODES.contains(l.vehicle)) throw new IllegalArgumentException("unknown vehicle " + l.vehicle);
                        lines.put(l.tech, l);
                    }
                    case "stop" -> {
                        Stop st = new Stop();
                        // index is taken from the map size before the put, which gives 0, 1, 2…
                        // for distinct codes in file order.
                        st.code = code(f[1]); st.name = f[2]; st.zone = Integer.parseInt(f[3]); st.index = stops.size();
                        stops.put(st.code, st);
                    }
                    case "platform" -> {
                        Platform p = new Platform();
                        // Fields: id | stop code | latitude | longitude. The platform is attached
                        // to its stop, whose position is averaged at the end of load.
                        p.id = code(f[1]); p.stop = need(stops, f[2], "stop"); p.lat = Double.parseDouble(f[3]); p.lon = Double.parseDouble(f[4]);
                        p.stop.platforms.add(p);
                        platforms.put(p.id, p);
                    }
                    case "route" -> {
                        Route r = new Route();
                        r.line = need(lines, f[1], "line"); r.dir = code(f[2]);
                        // Each whitespace-separated period reads HH:MM-HH:MM/step, and the end is
                        // exclusive. "06:00-07:00/15" gives starts 360, 375, 390 and 405. Hours
                        // may exceed 23 for runs after midnight.
                        for (String period : f[3].split("\\s+")) {
                            String[] a = period.split("[-/]");
                            for (int m = minutes(a[0]); m < minutes(a[1]); m += Integer.parseInt(a[2])) r.starts.add(m);
                        }
                        // Each entry reads platformId:minuteOffset, in travel order.
                        String[] pts = f[4].split("\\s+");
                        r.platforms = new Platform[pts.length];
                        r.minutes = new int[pts.length];
                        for (int i = 0; i < pts.length; i++) {
                            String[] pm = pts[i].split(":");
                            r.platforms[i] = need(platforms, pm[0], "platform");
                            r.minutes[i] = Integer.parseInt(pm[1]);
                        }
                        // This check runs after parsing, but no route is registered before it
                        // passes.
                        if (pts.length < 2) throw new IllegalArgumentException("a route needs two platforms");
                        // Sorted so that courses() yields each day's runs in start order, even
                        // when periods overlap or are listed out of order.
                        Collections.sort(r.starts);
                        r.line.routes.add(r);
                        routes.add(r);
                    }
                    case "disruption" -> {
                        Disruption d = new Disruption();
                        // numero counts disruption records; id is whatever the file gives.
                        d.id = Integer.parseInt(f[1]); d.numero = disruptions.size() + 1;
                        // A comma-separated list of line tech codes, each required to exist
                        // already.
                        d.lines = Arrays.stream(f[2].split(",")).map(x -> need(lines, x.strip(), "line")).collect(Collectors.toList());
                        // The time field reads "dayOffset HH:MM". For example, "1 07:30" means
                        // tomorrow at 07:30 relative to the day of each request.
                        String[] when = f[3].split("\\s+");
                        d.dayOffset = Integer.parseInt(when[0]); d.minute = minutes(when[1]);
                        d.stop = f[4]; d.lieu = f[5]; d.nature = f[6]; d.consequence = f[7];
                        d.deviated = new HashSet<>();
                        // Optional comma-separated stop codes that the disruption's lines do not
                        // serve. An empty ninth field means no deviation.
                        if (f.length > 8 && !f[8].isEmpty()) for (String c : f[8].split(",")) d.deviated.add(need(stops, c.strip(), "stop"));
                        disruptions.add(d);
                    }
                    case "ticket" -> {
                        Ticket t = new Ticket();
                        // Fields used later: 1 id, 2–7 titles and descriptions (fr/en pairs), 8–9
                        // prices, 10–11 sale dates, 12 message, 13 colour.
                        t.f = Arrays.copyOf(f, 14);
                        // These parses only validate the record at load time. tickets() parses the
                        // same fields again for each request.
                        Integer.parseInt(f[1]); Double.parseDouble(f[8]); Double.parseDouble(f[9]); ticketDate(f[10]); ticketDate(f[11]);
                        tickets.add(t);
                    }
                    default -> throw new IllegalArgumentException("unknown record type " + f[0]);
                }
            } catch (RuntimeException e) {
                // The wrapped message carries the file line number; the original exception stays
                // as the cause.
                throw new IllegalArgumentException("network data line " + n + ": " + e.getMessage(), e);
            }
        }
        // Runs once all records are read: every stop needs a platform, and its position becomes
        // the mean of its platforms rounded to six decimals.
        for (Stop s : stops.values()) {
            if (s.platforms.isEmpty()) throw new IllegalArgumentException("stop " + s.code + " has no platform");
            s.lat = round(s.platforms.stream().mapToDouble(p -> p.lat).average().orElse(0));
            s.lon = round(s.platforms.stream().mapToDouble(p -> p.lon).average().orElse(0));
        }
    }

    /**
     * Only letters, digits and '_' are allowed. Keeping '-' out is what lets course and horaire
     * references be split back into their parts.
     */
    static String code(String c) {
        if (!c.matches("[A-Za-z0-9_]+")) throw new IllegalArgumentException("bad code '" + c + "'");
        return c;
    }

    /**
     * A reference must name a key already loaded. Otherwise the error names the kind of key and
     * the key.
     */
    static <T> T need(Map<String, T> map, String key, String what) {
        T t = map.get(key);
        if (t == null) throw new IllegalArgumentException("unknown " + what + " " + key);
        return t;
    }

    /**
     * "HH:MM" to minutes with no range check. "25:30" gives 1530, which is how runs after midnight
     * are written.
     */
    static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    // ------------------------------------------------------------------------------------------
    // HTTP
    // ------------------------------------------------------------------------------------------
    static final class HttpError extends RuntimeException {
        /**
         * Thrown anywhere in answer to choose the HTTP status. handle turns it into a JSON error
         * body.
         */
        private static final long serialVersionUID = 1L;
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    /**
     * Every answer, errors included, is JSON compressed with gzip.
     */
    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object body;
        // Repeated slashes are collapsed, so "//ivtr_bis//X" routes like "/ivtr_bis/X". The raw
        // path is not percent-decoded.
        String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
        try {
            if (path.startsWith("/")) path = path.substring(1);
            String base = "ivtr";
            // 9 and 13 are the lengths of "ivtr_bis/" and "ivtr_ri/rest/". Any other path belongs
            // to the base "ivtr".
            if (path.startsWith("ivtr_bis/")) { base = "ivtr_bis"; path = path.substring(9); }
            else if (path.startsWith("ivtr_ri/rest/")) { base = "ivtr_iti"; path = path.substring(13); }
            body = answer(base, path, query(ex.getRequestURI().getRawQuery()));
        } catch (HttpError e) {
            status = e.status;
            body = obj("error", e.getMessage(), "status", status);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = obj("error", String.valueOf(e), "status", status);
        }
        if (log) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The body is compressed into memory first, so its exact length is known when the headers
        // go out.
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) { gz.write(json(body).getBytes(StandardCharsets.UTF_8)); }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Content-Encoding", "gzip");
        // With a known length the exchange sends a Content-Length header instead of chunked
        // encoding.
        ex.sendResponseHeaders(status, bytes.size());
        try (OutputStream out = ex.getResponseBody()) { bytes.writeTo(out); }
    }

    /**
     * Keys and values are URL-decoded, so '+' becomes a space. A key without '=' maps to "". A
     * repeated key keeps its last value.
     */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            q.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8),
                  e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /**
     * GetDirections exists only on ivtr_iti. Every other endpoint is answered on both ivtr and
     * ivtr_bis.
     */
    Object answer(String base, String path, Map<String, String> q) {
        if (base.equals("ivtr_iti")) {
            if (path.equals("GetDirections")) return directions(q);
            throw new HttpError(404, "unknown endpoint ivtr_ri/rest/" + path);
        }
        // transporteur, when given and not "all", narrows the lines to one transporter code.
        String tr = q.get("transporteur");
        // Lines this base answers for in the merged (stop / departure) requests.
        Predicate<Line> part = l -> transporters.get(l.transporter).service.equals(base)
                && (blank(tr) || tr.equals("all") || tr.equals(l.transporter));
        // Colours, disruptions, tickets, thermometers and timetables ignore part and answer for
        // the whole network.
        return switch (path) {
            case "GetTousArrets.json" -> allStops(part);
            case "GetCouleursLignes.json" -> colours();
            case "GetProchainsDepartsTriHeure.json" -> departures(part, q);
            case "GetTousArretsPhysiques.json" -> allPlatforms(part);
            case "GetArretsPhysiquesParArret.json" -> platformsOfStops(part, q);
            case "GetArretsProches.json" -> nearbyStops(part, q);
            case "GetPerturbations.json" -> perturbations();
            case "GetTousTickets.json" -> tickets();
            case "GetThermometre.json" -> thermometer(q);
            case "GetThermometreArretsPhysiques.json" -> thermometerPlatforms(q);
            case "GetTousProchainsDeparts.json" -> timetable(q);
            case "GetTousArretsToutesLignesToutesDestinationsParNoms.json" -> connections(part, q);
            default -> throw new HttpError(404, "unknown endpoint " + path);
        };
    }

    /**
     * Null, empty and whitespace-only all count as absent.
     */
    static boolean blank(String s) { return s == null || s.isBlank(); }

    /**
     * A blank value counts as missing (400). The value comes back stripped.
     */
    static String req(Map<String, String> q, String key) {
        String v = q.get(key);
        if (blank(v)) throw new HttpError(400, "missing parameter " + key);
        return v.strip();
    }

    /**
     * The code is upper-cased before lookup, so only stop codes written in upper case in the data
     * file can be found here.
     */
    Stop stop(String code) {
        Stop s = stops.get(code.strip().toUpperCase(Locale.ROOT));
        if (s == null) throw new HttpError(404, "unknown stop " + code);
        return s;
    }

    // ------------------------------------------------------------------------------------------
    // Helpers for the JSON pieces the parsers read
    // ------------------------------------------------------------------------------------------
    long now() { return clock.instant().getEpochSecond(); }
    /**
     * Converts epoch seconds to local time in ZONE.
     */
    static ZonedDateTime at(long epoch) { return Instant.ofEpochSecond(epoch).atZone(ZONE); }
    static String hhmm(long epoch) { return at(epoch).format(HHMM); }
    static String timestamp(long epoch) { return at(epoch).format(TIMESTAMP); }
    /**
     * Today's date as seen by the current clock, so a fake or offset clock moves every relative
     * date with it.
     */
    LocalDate today() { return at(now()).toLocalDate(); }

    /**
     * Decomposes accented letters and drops the combining marks before upper-casing, so "Café"
     * becomes "CAFE". timetable and connections compare names through this.
     */
    static String upper(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase(Locale.ROOT);
    }

    /** Orders line names "3" < "12" < "71" < "A". */
    static final Comparator<Line> LINE_ORDER = Comparator
            .comparing((Line l) -> l.name.matches("\\d+") ? Integer.parseInt(l.name) : Integer.MAX_VALUE)
            .thenComparing(l -> l.name).thenComparing(l -> l.transporter);

    /**
     * Counts a route at any of its platforms, terminus included, unlike boardingIndex. Each line
     * appears once, in LINE_ORDER.
     */
    List<Line> linesAt(Stop s, Predicate<Line> filter) {
        return routes.stream().filter(r -> filter.test(r.line) && Arrays.stream(r.platforms).anyMatch(p -> p.stop == s))
                .map(r -> r.line).distinct().sorted(LINE_ORDER).collect(Collectors.toList());
    }

    /** Commercial stop as StopsLoader / StopsByLocationLoader / ThermometerLoader read it; null if no line. */
    Map<String, Object> stopJson(Stop s, Predicate<Line> filter) {
        // The same stop can have lines on both bases. filter decides which of them this answer
        // shows.
        List<Line> ls = linesAt(s, filter);
        // Null lets allStops and nearbyStops leave out stops this base has no line at.
        if (ls.isEmpty()) return null;
        return obj("codeArret", s.code, "nomArret", s.name,
                "lignes", ls.stream().map(l -> l.name).collect(Collectors.joining(",")),
                "lignesTech", ls.stream().map(l -> l.tech).collect(Collectors.joining(",")),
                "transporteurs", ls.stream().map(l -> l.transporter).collect(Collectors.joining(",")),
                "zoneTpg", s.zone);
    }

    /**
     * True if a route of a filtered line uses the platform at any position, terminus included.
     */
    boolean platformServed(Platform p, Predicate<Line> filter) {
        return routes.stream().anyMatch(r -> filter.test(r.line) && Arrays.asList(r.platforms).contains(p));
    }

    /** PhysicalStop: the line/destinations leaving from this platform. */
    Map<String, Object> platformJson(Platform p, Predicate<Line> filter) {
        // Destinations come only from positions before the terminus, so a platform where routes
        // only end gets an empty list.
        List<Object> dest = new ArrayList<>();
        for (Route r : routes) {
            if (!filter.test(r.line)) continue;
            for (int i = 0; i < r.last(); i++) {
                if (r.platforms[i] == p) dest.add(obj("ligne", r.line.name, "ligneTech", r.line.tech, "transporteur", r.line.transporter, "destination", r.destination()));
            }
        }
        // distinct compares the maps by content, which removes a line/destination listed twice by
        // two routes.
        return obj("codeArret", p.stop.code, "mnemol", p.id, "nomArret", p.stop.name,
                "coordonnees", obj("latitude", p.lat, "longitude", p.lon),
                "ligneDestinations", obj("ligneDestination", dest.stream().distinct().collect(Collectors.toList())));
    }

    /**
     * Identity match: the disruption's lines are the Line objects resolved at load.
     */
    List<Disruption> disruptionsOf(Line l) {
        return disruptions.stream().filter(d -> d.lines.contains(l)).collect(Collectors.toList());
    }

    /**
     * True if any disruption of the route's line lists the stop at position i as skipped.
     */
    boolean deviated(Route r, int i) {
        return disruptionsOf(r.line).stream().anyMatch(d -> d.deviated.contains(r.stop(i)));
    }

    /** Deviations of a route: {ref, from index, to index} around the stops it does not serve. */
    List<int[]> deviations(Route r) {
        // One triple per disruption affecting the route, widened to the served neighbours.
        // Deviated stops at indices 2 and 3 of a route 0..5 give {id, 1, 4}. The bounds are
        // clamped to 0 and last().
        List<int[]> out = new ArrayList<>();
        for (Disruption d : disruptionsOf(r.line)) {
            int first = -1, lastDev = -1;
            for (int i = 0; i <= r.last(); i++) if (d.deviated.contains(r.stop(i))) { if (first < 0) first = i; lastDev = i; }
            if (first >= 0) out.add(new int[]{d.id, Math.max(0, first - 1), Math.min(r.last(), lastDev + 1)});
        }
        return out;
    }

    /**
     * Comma-separated ids, or "" when the list is empty.
     */
    String joinIds(List<Integer> ids) { return ids.stream().map(String::valueOf).collect(Collectors.joining(",")); }

    /** Courses of a route on the given service days. */
    static List<Course> courses(Route r, LocalDate from, LocalDate to) {
        // Both days are inclusive. Each day yields one course per start, in start order.
        List<Course> out = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) for (int s : r.starts) out.add(new Course(r, d, s));
        return out;
    }

    /**
     * Returns null for anything that doesn't parse or match a route of that line and direction.
     * visit turns the null into a 404.
     */
    Course course(String courseRef) {
        String[] f = courseRef.split("-");
        // Four parts: tech, dir, date, HHmm. The code rule keeps '-' out of the first two.
        if (f.length != 4) return null;
        Line l = lines.get(f[0]);
        // The time part must be four digits, or substring below would not split hours and minutes
        // correctly.
        if (l == null || !f[3].matches("\\d{4}")) return null;
        try {
            LocalDate date = LocalDate.parse(f[2], DAY);
            // "2410" gives 1450, matching a start written as 24:10 in the data file.
            int start = Integer.parseInt(f[3].substring(0, 2)) * 60 + Integer.parseInt(f[3].substring(2));
            // A course exists only if the route really has that start. The date itself is not
            // checked against any range.
            for (Route r : l.routes) if (r.dir.equals(f[1]) && r.starts.contains(start)) return new Course(r, date, start);
        } catch (RuntimeException e) {
            // A date that doesn't parse (DateTimeParseException) counts as unknown.
            return null;
        }
        return null;
    }

    /**
     * The stop code follows the last '-'. If a course visits the stop twice, the first visit is
     * taken.
     */
    Visit visit(String horaireRef) {
        int dash = horaireRef.lastIndexOf('-');
        Course c = dash < 0 ? null : course(horaireRef.substring(0, dash));
        if (c != null) {
            for (int i = 0; i <= c.route().last(); i++) {
                if (c.route().stop(i).code.equals(horaireRef.substring(dash + 1))) return new Visit(c, i);
            }
        }
        // Covers a bad course part as well as a stop the course never reaches.
        throw new HttpError(404, "unknown horaireRef " + horaireRef);
    }

    /**
     * Minutes rounded down, and never negative: 119 s gives "1" and -30 s gives "0".
     */
    static String minutesText(long seconds) { return String.valueOf(Math.max(0, seconds) / 60); }

    // ------------------------------------------------------------------------------------------
    // Endpoints of the base services
    // ------------------------------------------------------------------------------------------

    /** GetTousArrets.json: stops with this base's lines (StopsLoader). */
    Object allStops(Predicate<Line> part) {
        // Only stops where this base has at least one line are listed.
        List<Object> list = stops.values().stream().map(s -> stopJson(s, part)).filter(Objects::nonNull).collect(Collectors.toList());
        return obj("connexions", obj("timestamp", timestamp(now()), "connexion", list));
    }

    /** GetCouleursLignes.json: colour of every line (LineColorsLoader). */
    Object colours() {
        // Ignores the base filter, so both bases return every line's colour.
        List<Object> list = lines.values().stream().sorted(LINE_ORDER).map(l -> obj("ligne", l.name, "ligneTech", l.tech,
                "transporteur", l.transporter, "backgroundColor", l.bg, "hexa", l.bg, "textColor", l.fg, "shape", l.shape))
                .collect(Collectors.toList());
        return obj("couleurs", obj("timestamp", timestamp(now()), "couleur", list));
    }

    /**
     * GetProchainsDepartsTriHeure.json: per line and destination leaving the stop, the departures of
     * the next hour (at least two, looking up to 24 h ahead), sorted by time. With horaireRef, the
     * list starts at the time of that course instead of now.
     */
    Object departures(Predicate<Line> part, Map<String, String> q) {
        // An unknown stop gives 404 and a missing codeArret gives 400.
        Stop s = stop(req(q, "codeArret"));
        long now = now(), from = now;
        if (!blank(q.get("horaireRef"))) {
            Visit v = visit(q.get("horaireRef").strip());
            // The list never starts before now, even when the horaireRef names a course that has
            // already left.
            from = Math.max(now, v.course().time(v.index()));
        }
        // The service day is the day of from, not of now.
        LocalDate day = at(from).toLocalDate();
        record Dep(long t, Course c, int i) {}
        List<Dep> all = new ArrayList<>();
        for (Route r : routes) {
            if (!part.test(r.line)) continue;
            // The stop must be boardable. A route that only ends here has no departures from it.
            int i = r.boardingIndex(s);
            if (i < 0) continue;
            final long f = from;
            // Three service days are needed because courses from yesterday can run past midnight
            // (start >= 1440) and tomorrow's can fall inside the 24-hour window. Departures up to
            // a minute ago are still listed.
            List<Dep> next = courses(r, day.minusDays(1), day.plusDays(1)).stream().map(c -> new Dep(c.time(i), c, i))
                    .filter(d -> d.t() > f - 60 && d.t() < f + 86400).sorted(Comparator.comparingLong(Dep::t)).collect(Collectors.toList());
            // For each route, up to 12 departures. The first two are always kept, the rest only
            // within the hour. Departures in 5, 25, 45 and 70 min keep the first three. Departures
            // in 80 and 150 min are both kept as the first two.
            for (int k = 0; k < next.size() && k < 12; k++) if (k < 2 || next.get(k).t() < from + 3600) all.add(next.get(k));
        }
        // Equal times are ordered by line name so the output is stable.
        all.sort(Comparator.comparingLong(Dep::t).thenComparing(d -> d.c().route().line.name));
        List<Object> list = new ArrayList<>();
        for (Dep d : all) {
            Route r = d.c().route();
            Line l = r.line;
            // Wait is measured from now, even when from was moved forward by a horaireRef.
            long wait = Math.max(0, d.t() - now);
            List<Integer> devs = deviations(r).stream().map(x -> x[0]).collect(Collectors.toList());
            // attente is ">1h" from 3600 s of waiting upwards. attenteMilli is capped at
            // Integer.MAX_VALUE, which its int cast needs.
            list.add(obj("ligne", l.name, "ligneTech", l.tech, "transporteur", l.transporter,
                    "destination", r.destination(), "destinationMajuscule", upper(r.destination()),
                    "courseRef", d.c().ref(), "horaireRef", d.c().horaireRef(d.i()),
                    // times are theoretical ("T") until the course has left its first stop
                    "fiabilite", d.c().time(0) > now ? "T" : "F",
                    "attente", wait >= 3600 ? ">1h" : minutesText(wait), "attenteMilli", (int) Math.min(Integer.MAX_VALUE, wait * 1000),
                    "deviation", deviated(r, d.i()) ? "O" : "N", "deviations", joinIds(devs),
                    "caracteristique", l.pmr ? "PMR" : "",
                    "heureArrivee", hhmm(d.t()), "heureDepart", hhmm(d.t()),
                    "perturbations", joinIds(disruptionsOf(l).stream().map(x -> x.id).collect(Collectors.toList()))));
        }
        // arretFinal is always "".
        return obj("prochainsDeparts", obj("timestamp", timestamp(now), "heure", hhmm(now), "codeArret", s.code,
                "nomArret", s.name, "arretFinal", "", "prochainDepart", list));
    }

    /** GetTousArretsPhysiques.json: platforms of this base's lines grouped by stop (PhysicalStopsLoader). */
    Object allPlatforms(Predicate<Line> part) {
        // Stops are grouped in data-file order. Stops where no platform is served by this base are
        // left out.
        List<Object> groups = new ArrayList<>();
        for (Stop s : stops.values()) {
            List<Object> ps = s.platforms.stream().filter(p -> platformServed(p, part)).map(p -> platformJson(p, part)).collect(Collectors.toList());
            if (!ps.isEmpty()) groups.add(obj("codeArret", s.code, "nomArret", s.name, "arretsPhysiques", ps));
        }
        // estajour is always 0.
        return obj("tousArretsPhysiques", obj("timestamp", timestamp(now()), "estajour", 0, "arretsPhysParArret", groups));
    }

    /** GetArretsPhysiquesParArret.json?codesArret=A,B: platforms of those stops (PhysicalStopsByStopLoader). */
    Object platformsOfStops(Predicate<Line> part, Map<String, String> q) {
        // Blank entries in codesArret are skipped. One unknown code makes the whole request a 404.
        List<Object> ps = new ArrayList<>();
        for (String code : req(q, "codesArret").split(",")) {
            if (code.isBlank()) continue;
            for (Platform p : stop(code).platforms) if (platformServed(p, part)) ps.add(platformJson(p, part));
        }
        return obj("arretsPhysiques", obj("timestamp", timestamp(now()), "arretPhysique", ps));
    }

    /** GetArretsProches.json: the nearest stops (at most 10, within 3 km or the given precision), "range" in metres. */
    Object nearbyStops(Predicate<Line> part, Map<String, String> q) {
        // Non-numeric coordinates give 400 through number().
        double lat = number(req(q, "latitude")), lon = number(req(q, "longitude"));
        // precision can only widen the 3 km radius, never shrink it.
        double radius = Math.max(NEARBY_RADIUS, blank(q.get("precision")) ? 0 : number(q.get("precision")));
        List<Object> list = new ArrayList<>();
        // Stops are taken by increasing distance. Those without this base's lines are skipped, and
        // the limit of 10 counts only the stops kept. range is the rounded distance in metres, as
        // a string.
        stops.values().stream().sorted(Comparator.comparingDouble(s -> distance(lat, lon, s.lat, s.lon)))
                .filter(s -> distance(lat, lon, s.lat, s.lon) <= radius).forEach(s -> {
                    Map<String, Object> m = stopJson(s, part);
                    if (m != null && list.size() < NEARBY_MAX) {
                        m.put("range", String.valueOf(Math.round(distance(lat, lon, s.lat, s.lon))));
                        list.add(m);
                    }
                });
        long now = now();
        return obj("arrets", obj("heure", hhmm(now), "timestamp", timestamp(now), "arret", list));
    }

    /**
     * Turns a parse failure into HTTP 400 instead of 500.
     */
    static double number(String s) {
        try { return Double.parseDouble(s); } catch (NumberFormatException e) { throw new HttpError(400, "not a number: " + s); }
    }

    /** GetPerturbations.json: the disturbances of the data file, dated relative to today (TrafficInformationsLoader). */
    Object perturbations() {
        // Disruptions are listed for every line, whatever the base or transporteur.
        List<Object> list = new ArrayList<>();
        for (Disruption d : disruptions) {
            // dayOffset is counted from today at each request, so a disruption listed as tomorrow
            // stays tomorrow as the clock runs.
            ZonedDateTime day = today().plusDays(d.dayOffset).atStartOfDay(ZONE);
            // tpgConcerne is 1 when any of the disruption's lines belongs to a transporter of the
            // "ivtr" service.
            list.add(obj("perturbation", obj("id", d.id, "numero", d.numero,
                    "date", day.format(ISO), "dateExploitation", day.format(ISO), "heure", day.plusMinutes(d.minute).format(ISO),
                    "arret", d.stop, "lieu", d.lieu, "nature", d.nature, "consequence", d.consequence, "infoInterne", "",
                    "tpgConcerne", d.lines.stream().anyMatch(l -> transporters.get(l.transporter).service.equals("ivtr")) ? 1 : 0),
                    "lignes", d.lines.stream().map(l -> obj("nom", longName(l), "mnemo", l.tech, "mnemoCom", l.name, "transporteur", l.transporter))
                            .collect(Collectors.toList())));
        }
        long now = now();
        return obj("perturbations", obj("timestamp", timestamp(now), "heure", hhmm(now), "perturbation", list));
    }

    /**
     * "first stop - terminus" of the line's first route. A line with no routes gets just its name.
     */
    String longName(Line l) {
        Route r = l.routes.isEmpty() ? null : l.routes.get(0);
        return r == null ? l.name : r.stop(0).name + " - " + r.destination();
    }

    /** GetTousTickets.json: SMS ticket types; "+N"/"-N" dates are days from today (SMSTicketsLoader). */
    Object tickets() {
        // Relative sale dates are worked out again for each request from the clock.
        List<Object> list = new ArrayList<>();
        for (Ticket t : tickets) {
            String[] f = t.f;
            // from and to are ISO dates that appear both in the text comments and as
            // dateDebut/dateFin.
            String from = ticketDate(f[10]), to = ticketDate(f[11]);
            list.add(obj("id", Integer.parseInt(f[1]), "image", picture(f[13]),
                    "titreFr", f[2], "descriptionCourteFr", f[4], "descriptionLongueFr", f[6], "commentaireFr", "Vente du " + from + " au " + to,
                    "titleEn", f[3], "descriptionCourteEn", f[5], "descriptionLongueEn", f[7], "commentaireEn", "On sale from " + from + " to " + to,
                    "message", f[12] == null ? "" : f[12], "dateDebut", from, "dateFin", to,
                    "prix", Double.parseDouble(f[8]), "prixEuro", Double.parseDouble(f[9])));
        }
        return obj("typesTickets", obj("timestamp", timestamp(now()), "typesTickets", list));
    }

    /**
     * Integer.parseInt accepts a leading '+': "+3" is three days after today and "-1" is
     * yesterday. Any other value must be an ISO date and comes back unchanged.
     */
    String ticketDate(String s) {
        return (s.startsWith("+") || s.startsWith("-")) ? today().plusDays(Integer.parseInt(s)).toString() : LocalDate.parse(s).toString();
    }

    /** A small PNG (base64) in the ticket's colour. */
    static String picture(String hex) {
        // A 48×48 white square with a 40×40 square of the ticket colour inside, a 4-pixel border.
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 48, 48);
        // A blank colour falls back to grey. new Color(int) ignores any alpha bits in the value.
        g.setColor(new Color(Integer.parseInt(blank(hex) ? "777777" : hex, 16)));
        g.fillRect(4, 4, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * GetThermometre.json?horaireRef=: the stops of the course; stops before the requested one are
     * "visible":"false" (already behind), later ones carry the minutes left (ThermometerLoader).
     */
    Object thermometer(Map<String, String> q) {
        // A missing horaireRef gives 400; an unknown one gives 404 from visit.
        Visit v = visit(req(q, "horaireRef"));
        Course c = v.course();
        Route r = c.route();
        long now = now();
        List<int[]> devs = deviations(r);
        List<Object> list = new ArrayList<>();
        // Every stop of the course is listed. Those before the requested one are only flagged as
        // not visible.
        for (int i = 0; i <= r.last(); i++) {
            long t = c.time(i);
            boolean visible = i >= v.index();
            final int at = i;
            // Always non-null here, because the filter accepts every line and this route itself
            // serves the stop.
            Map<String, Object> m = stopJson(r.stop(i), l -> true);
            // Two-digit minutes for stops still ahead and not passed more than a minute ago,
            // otherwise "". A stop 125 s away gives "02".
            m.put("tempsRestant", visible && t > now - 60 ? String.format("%02d", Math.max(0, t - now) / 60) : "");
            m.put("heureArrivee", hhmm(t));
            m.put("heureDepart", hhmm(t));
            m.put("horaireRef", c.horaireRef(i));
            // Each stop shows the same reliability, the one decided by whether the course has left
            // its first stop.
            m.put("fiabilite", c.time(0) > now ? "T" : "F");
            m.put("deviation", String.valueOf(deviated(r, i)));
            m.put("visible", String.valueOf(visible));
            // A deviation stays listed up to the stop before its end. The triple {id, 1, 4} is
            // listed at stops 0 to 3.
            m.put("deviationsVisibles", joinIds(devs.stream().filter(d -> d[2] > at).map(d -> d[0]).collect(Collectors.toList())));
            list.add(m);
        }
        // Each deviation is named by its bounding served stops, the ones before and after the
        // skipped run.
        List<Object> deviations = devs.stream().map(d -> obj("ref", String.valueOf(d[0]), "nomArretDebut", r.stop(d[1]).name,
                "nomArretFin", r.stop(d[2]).name)).collect(Collectors.toList());
        List<Object> perts = new ArrayList<>();
        // These entries carry only the time and texts. The id and line fields are not included
        // here, unlike GetPerturbations.
        for (Disruption d : disruptionsOf(r.line)) {
            perts.add(obj("heure", today().plusDays(d.dayOffset).atStartOfDay(ZONE).plusMinutes(d.minute).format(ISO),
                    "arret", d.stop, "lieu", d.lieu, "nature", d.nature, "consequence", d.consequence));
        }
        return obj("thermometre", obj("timestamp", timestamp(now), "heure", hhmm(now), "arret", list,
                "deviations", obj("deviation", deviations), "perturbations", obj("perturbation", perts)));
    }

    /** GetThermometreArretsPhysiques.json?horaireRef=: the course's platforms with minutes left (ThermometerPhysicalStopsLoader). */
    Object thermometerPlatforms(Map<String, String> q) {
        // Differs from thermometer in types: tempsRestant is an int, -1 when hidden, and visible
        // is a boolean.
        Visit v = visit(req(q, "horaireRef"));
        Course c = v.course();
        long now = now();
        List<Object> list = new ArrayList<>();
        for (int i = 0; i <= c.route().last(); i++) {
            long t = c.time(i);
            boolean visible = i >= v.index();
            Map<String, Object> m = platformJson(c.route().platforms[i], l -> true);
            // Minutes left are rounded down and never negative, as in thermometer.
            m.put("tempsRestant", visible && t > now - 60 ? (int) (Math.max(0, t - now) / 60) : -1);
            m.put("visible", visible);
            list.add(m);
        }
        return obj("thermometreArretsPhysiques", obj("timestamp", timestamp(now), "arretPhys", list));
    }

    /** GetTousProchainsDeparts.json: today's departures of a line/destination at a stop (TimetableLoader). */
    Object timetable(Map<String, String> q) {
        // line, destination and codeArret are all required.
        Stop s = stop(req(q, "codeArret"));
        String line = req(q, "ligne"), dest = upper(req(q, "destination")), tr = q.get("transporteur");
        // The destination is compared accent-free and upper-case. The first route of that line and
        // optional transporter where the stop can be boarded wins.
        Route r = routes.stream().filter(x -> x.line.name.equals(line) && (blank(tr) || x.line.transporter.equals(tr.strip()))
                && upper(x.destination()).equals(dest) && x.boardingIndex(s) >= 0).findFirst()
                .orElseThrow(() -> new HttpError(404, "no line " + line + " towards " + dest + " at " + s.code));
        int i = r.boardingIndex(s);
        long now = now();
        // Lists every course of today, past ones included. Runs with a start >= 1440 are listed
        // under today, though their clock time falls after midnight.
        List<Object> list = courses(r, today(), today()).stream().map(c -> obj("heure", hhmm(c.time(i)), "courseRef", c.ref(),
                "horaireRef", c.horaireRef(i), "ligne", r.line.name, "destination", r.destination())).collect(Collectors.toList());
        return obj("prochainsDeparts", obj("timestamp", timestamp(now), "heure", hhmm(now), "prochainDepart", list));
    }

    /** GetTousArretsToutesLignesToutesDestinationsParNoms.json?nomCom=: line/destinations leaving a stop (ConnectionsLoader). */
    Object connections(Predicate<Line> part, Map<String, String> q) {
        // nomCom matches an accent-free, upper-case stop name or the stop code in any case. The
        // first stop in file order wins.
        String name = upper(req(q, "nomCom"));
        Stop s = stops.values().stream().filter(x -> upper(x.name).equals(name) || x.code.equalsIgnoreCase(name)).findFirst()
                .orElseThrow(() -> new HttpError(404, "unknown stop name " + name));
        // One row per route leaving the stop. distinct removes identical rows from two routes with
        // the same line and destination.
        List<Object> list = routes.stream().filter(r -> part.test(r.line) && r.boardingIndex(s) >= 0)
                .sorted(Comparator.comparing((Route r) -> r.line, LINE_ORDER))
                .map(r -> (Object) obj("codeArret", s.code, "nomArret", s.name, "ligne", r.line.name, "ligneTech", r.line.tech,
                        "transporteur", r.line.transporter, "destination", r.destination(), "destinationMajuscule", upper(r.destination())))
                .distinct().collect(Collectors.toList());
        return obj("connexions", obj("timestamp", timestamp(now()), "connexion", list));
    }

    // ------------------------------------------------------------------------------------------
    // Journey planner (GetDirections): connection scan over the courses of three service days
    // ------------------------------------------------------------------------------------------
    static final class Place { double lat, lon; Stop stop; String name; }
    /** Ride between two consecutive served stops of a course. */
    static final class Conn { Course c; int i, j, trip; long dep, arr; }
    /**
     * A walk leg has from/to/meters/secs. A ride leg has enter and exit connections of one course.
     */
    static final class Leg { Place from, to; int meters; long secs; Conn enter, exit; boolean walk() { return enter == null; } }
    /**
     * leave and arrive are epoch seconds, including any walks at either end.
     */
    static final class Journey { long leave, arrive; final List<Leg> legs = new ArrayList<>(); }
    /**
     * trips is the number of courses, which sizes the per-course boarded array in earliest.
     */
    record Timetable(List<Conn> conns, int trips) {}

    /**
     * Carries the DirectionsLoader error code and status. directions answers with it in the body
     * while the HTTP status stays 200.
     */
    static final class DirError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code; final String status;
        DirError(int code, String status, String message) { super(message); this.code = code; this.status = status; }
    }

    /**
     * Reads origin/destination as "lat,lon" or as stop codes, plus an optional via, departure or
     * arrival time, and modes. It gives up to three transit journeys and, for short distances, a
     * walk.
     */
    Object directions(Map<String, String> q) {
        long now = now();
        try {
            // French unless language is exactly "en".
            boolean fr = !"en".equals(q.getOrDefault("language", "fr"));
            Place a = place(q.get("origin"), q.get("stopOrigin"), "origin", fr);
            Place b = place(q.get("destination"), q.get("stopDestination"), "destination", fr);
            // via is read from coordinates only, since its stop code is passed as null.
            Place via = blank(q.get("via")) ? null : place(q.get("via"), null, "via", fr);
            String dt = q.get("departureTime"), at = q.get("arrivalTime");
            if (!blank(dt) && !blank(at)) throw new DirError(22, "INVALID_REQUEST", "departureTime and arrivalTime both given");
            boolean arriveBy = !blank(at);
            long t = now;
            if (!blank(dt) || !blank(at)) {
                // The time parameters are epoch seconds.
                try { t = Long.parseLong((arriveBy ? at : dt).strip()); } catch (NumberFormatException e) { throw new DirError(23, "INVALID_REQUEST", "bad time"); }
            }
            // Times more than an hour in the past are refused with code 26.
            if (t < now - 3600) throw new DirError(26, "INVALID_REQUEST", "time in the past");
            // modes lists indices into MODES. "6,9" allows BUS and TRAM. Null means every mode.
            Set<Integer> modes = null;
            if (!blank(q.get("modes"))) {
                modes = new HashSet<>();
                for (String m : q.get("modes").split(",")) {
                    if (m.isBlank()) continue;
                    try { modes.add(Integer.parseInt(m.strip())); } catch (NumberFormatException e) { throw new DirError(23, "INVALID_REQUEST", "bad modes"); }
                }
            }
            Set<Integer> allowed = modes;
            // The timetable covers the service day of t and the days on either side of it.
            Timetable tt = timetable(at(t).toLocalDate(), l -> allowed == null || allowed.contains(MODES.indexOf(l.vehicle)));
            double direct = distance(a.lat, a.lon, b.lat, b.lon);
            // Two places less than a metre apart count as the same place.
            if (via == null && direct < 1) throw new DirError(3, "ZERO_RESULTS", "origin and destination are the same place");
            List<Journey> found = new ArrayList<>();
            long when = t;
            // Up to six searches to collect three journeys. Each search starts a minute after the
            // last journey's departure, or ends a minute before its arrival when arriving by.
            for (int k = 0; k < 6 && found.size() < 3; k++) {
                Journey j = via == null ? plan(tt, a, b, when, arriveBy) : planVia(tt, a, via, b, when, arriveBy);
                if (j == null) break;
                // when walking there is offered (short distance), rides slower than that walk are left out
                if (via != null || direct > WALK_RADIUS || j.leave + walkSeconds(direct) > j.arrive) found.add(j);
                when = arriveBy ? j.arrive - 60 : j.leave + 60;
            }
            // A walk-only journey is always offered up to 1000 m, in addition to any rides.
            if (via == null && direct <= WALK_RADIUS) {
                Journey w = new Journey();
                Leg l = walk(a, b, walkSeconds(direct));
                w.legs.add(l);
                // Arriving by t, the walk leaves early enough to arrive exactly at t.
                w.leave = arriveBy ? t - l.secs : t;
                w.arrive = w.leave + l.secs;
                found.add(w);
            }
            // Code 2 instead of 3 when a modes filter was given.
            if (found.isEmpty()) throw new DirError(allowed == null ? 3 : 2, "ZERO_RESULTS", "no journey found");
            found.sort(Comparator.comparingLong((Journey j) -> j.leave).thenComparingLong(j -> j.arrive));
            Map<String, Object> res = obj("status", "OK", "errorCode", 0, "timestamp", timestamp(now));
            // Key names depend on whether the place was given as a stop code.
            res.put(a.stop != null ? "arretDep" : "addressDep", placeJson(a));
            res.put(b.stop != null ? "arretArr" : "addressArr", placeJson(b));
            res.put("routes", found.stream().map(j -> routeJson(j, a, b, fr)).collect(Collectors.toList()));
            return res;
        } catch (DirError e) {
            // An error answer carries an empty routes list and is sent with HTTP 200.
            return obj("status", e.status, "errorCode", e.code, "message", e.getMessage(), "timestamp", timestamp(now), "routes", List.of());
        }
    }

    /**
     * A stop code wins over coordinates. Coordinates must read "lat,lon" and lie in the accepted
     * area. A coordinate place is named after the nearest stop.
     */
    Place place(String coords, String stopCode, String what, boolean fr) {
        Place p = new Place();
        if (!blank(stopCode)) {
            // Upper-cased like stop(), but an unknown code gives a DirError and not a 404.
            p.stop = stops.get(stopCode.strip().toUpperCase(Locale.ROOT));
            if (p.stop == null) throw new DirError(23, "INVALID_REQUEST", "unknown stop " + stopCode);
            p.lat = p.stop.lat; p.lon = p.stop.lon; p.name = p.stop.name;
        } else if (blank(coords)) {
            throw new DirError(21, "INVALID_REQUEST", "missing " + what);
        } else {
            try {
                String[] f = coords.split(",");
                // Anything other than exactly two parts goes to the same bad-coordinates error.
                if (f.length != 2) throw new NumberFormatException();
                p.lat = Double.parseDouble(f[0].strip()); p.lon = Double.parseDouble(f[1].strip());
            } catch (NumberFormatException e) {
                throw new DirError(23, "INVALID_REQUEST", "bad coordinates for " + what + ": " + coords);
            }
            if (p.lat < LAT_MIN || p.lat > LAT_MAX || p.lon < LON_MIN || p.lon > LON_MAX) throw new DirError(25, "INVALID_REQUEST", what + " outside the area");
            Stop near = stops.values().stream().min(Comparator.comparingDouble(s -> distance(p.lat, p.lon, s.lat, s.lon))).orElseThrow();
            p.name = (fr ? "Lieu proche de " : "Place near ") + near.name;
        }
        return p;
    }

    /** Rides between consecutive served (not deviated) stops of every course of three service days. */
    Timetable timetable(LocalDate day, Predicate<Line> allowed) {
        // Each course gets its own trip number, so one course's rides can be followed across
        // connections.
        List<Conn> conns = new ArrayList<>();
        int trip = 0;
        for (Route r : routes) {
            if (!allowed.test(r.line)) continue;
            List<Integer> served = new ArrayList<>();
            // Deviated stops are left out, so a ride links the served stops on either side of a
            // skipped run.
            for (int i = 0; i <= r.last(); i++) if (!deviated(r, i)) served.add(i);
            for (Course c : courses(r, day.minusDays(1), day.plusDays(1))) {
                for (int k = 0; k + 1 < served.size(); k++) {
                    Conn cn = new Conn();
                    cn.c = c; cn.i = served.get(k); cn.j = served.get(k + 1); cn.trip = trip;
                    cn.dep = c.time(cn.i); cn.arr = c.time(cn.j);
                    conns.add(cn);
                }
                trip++;
            }
        }
        // Sorted by departure, which lets earliest binary-search its first connection and stop
        // scanning once departures pass the best arrival.
        conns.sort(Comparator.comparingLong(c -> c.dep));
        return new Timetable(conns, trip);
    }

    /** Stops reachable on foot from a place, with the walking time in seconds (a stop place: itself at 0). */
    Map<Stop, Long> access(Place p) {
        // All stops within 1000 m, each with its rounded-up walking time.
        Map<Stop, Long> m = new HashMap<>();
        for (Stop s : stops.values()) {
            double d = distance(p.lat, p.lon, s.lat, s.lon);
            if (d <= WALK_RADIUS) m.put(s, walkSeconds(d));
        }
        // A place given as a stop starts at that stop with no walk, replacing any distance-based
        // time.
        if (p.stop != null) m.put(p.stop, 0L);
        // With no stop within 1000 m, only the nearest stop is used, and only if it lies within
        // 3000 m. Otherwise the map stays empty and no journey is found.
        if (m.isEmpty()) {
            stops.values().stream().min(Comparator.comparingDouble(s -> distance(p.lat, p.lon, s.lat, s.lon)))
                    .filter(s -> distance(p.lat, p.lon, s.lat, s.lon) <= WALK_RADIUS_MAX)
                    .ifPresent(s -> m.put(s, walkSeconds(distance(p.lat, p.lon, s.lat, s.lon))));
        }
        return m;
    }

    /**
     * Under 1 m is no walk at all. Anything more is whole minutes, at least one: 30 m gives 60 s.
     */
    static long walkSeconds(double meters) {
        return meters < 1 ? 0 : 60 * Math.max(1, (long) Math.ceil(meters / WALK_METERS_PER_MINUTE));
    }

    /**
     * Leaving at t: the earliest arrival, leaving as late as still possible for it. Arriving by t
     * (arriveBy): the latest departure that arrives by t. Null if none.
     */
    Journey plan(Timetable tt, Place a, Place b, long t, boolean arriveBy) {
        // Arriving by t searches start times from six hours before t.
        if (arriveBy) return latest(tt, a, b, t, t - 6 * 3600);
        Journey first = earliest(tt, a, b, t);
        // Leaving at t first finds the earliest arrival. It then searches start times between t
        // and that arrival for the latest one that still makes it.
        return first == null ? null : latest(tt, a, b, first.arrive, t);
    }

    /** Binary search of the latest start time in [lo, t] whose earliest arrival is still by t. */
    Journey latest(Timetable tt, Place a, Place b, long t, long lo) {
        // From the earliest start lo, the range is halved until it is within 60 s. An hour's range
        // takes six steps. The result is the journey of the latest start found that still arrives
        // by t.
        long hi = t;
        Journey best = earliest(tt, a, b, lo);
        // If even the earliest start cannot arrive by t, there is nothing to search.
        if (best == null || best.arrive > t) return null;
        while (hi - lo > 60) {
            long mid = (lo + hi) / 2;
            Journey j = earliest(tt, a, b, mid);
            if (j != null && j.arrive <= t) { lo = mid; best = j; } else hi = mid;
        }
        return best;
    }

    Journey planVia(Timetable tt, Place a, Place via, Place b, long t, boolean arriveBy) {
        Journey first, second;
        if (arriveBy) {
            // The second part is planned first, then the first part to arrive by the second part's
            // departure. No transfer margin is added at via.
            second = plan(tt, via, b, t, true);
            first = second == null ? null : plan(tt, a, via, second.leave, true);
        } else {
            first = plan(tt, a, via, t, false);
            second = first == null ? null : plan(tt, via, b, first.arrive, false);
            if (second != null) first = latest(tt, a, via, second.leave, t); // leave as late as the second part allows
        }
        // Either part failing fails the whole journey.
        if (first == null || second == null) return null;
        Journey j = new Journey();
        j.leave = first.leave;
        j.arrive = second.arrive;
        j.legs.addAll(first.legs);
        j.legs.addAll(second.legs);
        return j;
    }

    /** Connection scan: earliest arrival at b leaving a at t0, with at least one ride. */
    Journey earliest(Timetable tt, Place a, Place b, long t0) {
        // Connection scan: one pass over connections in departure order, keeping for each stop the
        // earliest arrival and the ride that gave it.
        Map<Stop, Long> from = access(a), to = access(b);
        int n = stops.size();
        long[] arrival = new long[n];
        Arrays.fill(arrival, Long.MAX_VALUE);
        boolean[] rode = new boolean[n];
        // in/out hold, per stop, the boarding and alighting connection of the best ride into it.
        // boarded holds, per course, the connection where it was first boarded.
        Conn[] in = new Conn[n], out = new Conn[n], boarded = new Conn[tt.trips()];
        // Starting stops are reached at t0 plus their walking time.
        from.forEach((s, w) -> arrival[s.index] = Math.min(arrival[s.index], t0 + w));
        long best = Long.MAX_VALUE;
        List<Conn> conns = tt.conns();
        int lo = 0, hi = conns.size();
        // Lower bound: the first connection departing at or after t0.
        while (lo < hi) { int mid = (lo + hi) >>> 1; if (conns.get(mid).dep < t0) lo = mid + 1; else hi = mid; }
        for (int k = lo; k < conns.size(); k++) {
            Conn c = conns.get(k);
            // Once departures reach the best arrival found, including the final walk, no later
            // connection can improve on it.
            if (c.dep >= best) break;
            int f = c.c.route().stop(c.i).index, g = c.c.route().stop(c.j).index;
            // A course is boarded at the first of its connections whose stop is reached in time.
            // The 60 s margin applies only when that stop was reached by a ride. The course stays
            // boarded for its later connections.
            if (boarded[c.trip] == null && arrival[f] != Long.MAX_VALUE && arrival[f] + (rode[f] ? TRANSFER_SECONDS : 0) <= c.dep) boarded[c.trip] = c;
            // A ride improves a stop only when it arrives strictly earlier than before.
            if (boarded[c.trip] != null && c.arr < arrival[g]) {
                arrival[g] = c.arr; rode[g] = true; in[g] = boarded[c.trip]; out[g] = c;
                Long w = to.get(c.c.route().stop(c.j));
                // best includes the walk from this stop to the destination.
                if (w != null) best = Math.min(best, c.arr + w);
            }
        }
        Stop end = null;
        for (Map.Entry<Stop, Long> e : to.entrySet()) {
            int s = e.getKey().index;
            // The end stop is the one reached by a ride that gives the earliest arrival after its
            // final walk. Stops reached only on foot cannot be ends, so every journey has at least
            // one ride.
            if (rode[s] && (end == null || arrival[s] + e.getValue() < arrival[end.index] + to.get(end))) end = e.getKey();
        }
        if (end == null) return null;
        LinkedList<Leg> rides = new LinkedList<>();
        int cur = end.index;
        // Walks back ride by ride from the end, moving to each ride's boarding stop until it
        // reaches a stop reached on foot. The guard caps the walk back at 50 rides.
        for (int guard = 0; out[cur] != null && guard < 50; guard++) {
            Leg l = new Leg();
            l.enter = in[cur]; l.exit = out[cur];
            rides.addFirst(l);
            cur = l.enter.c.route().stop(l.enter.i).index;
        }
        Stop start = null;
        // The walk back must end at a starting stop. Otherwise no journey is returned.
        for (Stop s : from.keySet()) if (s.index == cur) start = s;
        if (start == null) return null;
        Journey j = new Journey();
        // walks lead to / from the platform used; their time is the one the search counted
        Conn on = rides.getFirst().enter, off = rides.getLast().exit;
        // The walk is measured to the boarding platform, but its time is the one the search
        // counted to the stop's mean position.
        if (from.get(start) > 0) j.legs.add(walk(a, platformPlace(on.c.route().platforms[on.i]), from.get(start)));
        j.legs.addAll(rides);
        if (to.get(end) > 0) j.legs.add(walk(platformPlace(off.c.route().platforms[off.j]), b, to.get(end)));
        // The journey leaves as late as its first ride allows, not at t0.
        j.leave = rides.getFirst().enter.dep - from.get(start);
        j.arrive = rides.getLast().exit.arr + to.get(end);
        return j;
    }

    /**
     * The platform's own coordinates with its stop's name, used as an end of a walk leg.
     */
    static Place platformPlace(Platform pf) {
        Place p = new Place();
        p.stop = pf.stop; p.lat = pf.lat; p.lon = pf.lon; p.name = pf.stop.name;
        return p;
    }

    /**
     * meters is the straight-line distance between the two places. secs is given by the caller and
     * is not worked out from meters.
     */
    static Leg walk(Place a, Place b, long secs) {
        Leg l = new Leg();
        l.from = a; l.to = b;
        l.meters = (int) Math.round(distance(a.lat, a.lon, b.lat, b.lon));
        l.secs = secs;
        return l;
    }

    /**
     * Coordinates are rounded to six decimals. Stop fields are added only for a place that is a
     * stop.
     */
    Map<String, Object> placeJson(Place p) {
        Map<String, Object> m = obj("coordinates", obj("latitude", round(p.lat), "longitude", round(p.lon)), "name", p.name);
        if (p.stop != null) { m.put("codeArret", p.stop.code); m.put("nomArret", p.stop.name); }
        return m;
    }

    /** One route in the Google-Directions-like shape VoyageGoogle / TrajetGoogle read. */
    Map<String, Object> routeJson(Journey j, Place a, Place b, boolean fr) {
        // Builds one Google-Directions-style route from a journey's legs. All legs go into a
        // single "legs" entry whose steps are the walks and rides.
        List<Object> steps = new ArrayList<>();
        List<double[]> points = new ArrayList<>();
        List<String> names = new ArrayList<>();
        Set<String> warnings = new LinkedHashSet<>();
        Map<String, Object> perturbations = new LinkedHashMap<>(); // disturbances of the lines ridden (Voyage "perturbation")
        int meters = 0;
        for (Leg l : j.legs) {
            if (l.walk()) {
                // A walk is drawn as a straight segment between its two ends.
                List<double[]> pts = List.of(new double[]{l.from.lat, l.from.lon}, new double[]{l.to.lat, l.to.lon});
                points.addAll(pts);
                meters += l.meters;
                String text = (fr ? "Marcher jusqu'à " : "Walk to ") + l.to.name;
                Map<String, Object> step = obj("travel_mode", "WALKING", "html_instructions", text, "distance", distanceJson(l.meters),
                        "duration", durationJson(l.secs), "polyline", obj("points", encode(pts)), "start_location", latLng(l.from.lat, l.from.lon),
                        "end_location", latLng(l.to.lat, l.to.lon));
                // The copy is taken before "steps" is added, so the nested step has no steps of
                // its own.
                Map<String, Object> sub = new LinkedHashMap<>(step);
                step.put("steps", List.of(sub));
                steps.add(step);
                continue;
            }
            Course c = l.enter.c;
            Route r = c.route();
            Line line = r.line;
            // i and k are the boarding and alighting indices of the course, which can span several
            // connections.
            int i = l.enter.i, k = l.exit.j, stopsCount = 0, m = 0;
            List<double[]> pts = new ArrayList<>();
            Platform prev = null;
            for (int x = i; x <= k; x++) {
                // Skipped intermediate stops are left out of the shape, the stop count and the
                // distance. Both ends are always kept.
                if (x != i && x != k && deviated(r, x)) continue;
                Platform p = r.platforms[x];
                pts.add(new double[]{p.lat, p.lon});
                // num_stops counts the segments between kept stops. The distance sums straight
                // lines between platforms.
                if (prev != null) { stopsCount++; m += (int) Math.round(distance(prev.lat, prev.lon, p.lat, p.lon)); }
                prev = p;
            }
            points.addAll(pts);
            meters += m;
            names.add(line.name);
            // The LinkedHashSet keeps each "line: consequence" once, in the order first met.
            disruptionsOf(line).forEach(d -> warnings.add(line.name + ": " + d.consequence));
            for (Disruption d : disruptionsOf(line)) { // as in GetPerturbations, with the line ridden
                ZonedDateTime day = today().plusDays(d.dayOffset).atStartOfDay(ZONE);
                // Keyed by disruption id and line, so riding the same line twice lists a
                // disruption once.
                perturbations.put(d.id + "/" + line.tech, obj("perturbation", obj("id", d.id, "numero", d.numero,
                        "date", day.format(ISO), "dateExploitation", day.format(ISO), "heure", day.plusMinutes(d.minute).format(ISO),
                        "arret", d.stop, "lieu", d.lieu, "nature", d.nature, "consequence", d.consequence, "infoInterne", "",
                        "tpgConcerne", transporters.get(line.transporter).service.equals("ivtr") ? 1 : 0),
                        "ligne", obj("nom", longName(line), "mnemo", line.tech, "mnemoCom", line.name)));
            }
            Transporter tr = transporters.get(line.transporter);
            // The first letter is kept and the rest lower-cased, with '_' turned into a space:
            // "RE_RB" gives "Re rb" and "BUS" gives "Bus".
            String vehicle = line.vehicle.charAt(0) + line.vehicle.substring(1).toLowerCase(Locale.ROOT).replace('_', ' ');
            Platform p0 = r.platforms[i], p1 = r.platforms[k];
            steps.add(obj("travel_mode", "TRANSIT",
                    "html_instructions", vehicle + " " + line.name + (fr ? " direction " : " towards ") + r.destination(),
                    "distance", distanceJson(m), "duration", durationJson(l.exit.arr - l.enter.dep),
                    "polyline", obj("points", encode(pts)), "start_location", latLng(p0.lat, p0.lon), "end_location", latLng(p1.lat, p1.lon),
                    "transit_details", obj(
                            "departure_stop", obj("name", r.stop(i).name, "location", latLng(p0.lat, p0.lon)),
                            "arrival_stop", obj("name", r.stop(k).name, "location", latLng(p1.lat, p1.lon)),
                            "departure_time", timeJson(l.enter.dep), "arrival_time", timeJson(l.exit.arr),
                            "headsign", r.destination(), "num_stops", stopsCount,
                            "courseRef", c.ref(), "horaireRef", c.horaireRef(i),
                            "line", obj("short_name", line.name, "long_name", longName(line), "color", "#" + line.bg, "text_color", "#" + line.fg,
                                    "transporter", line.transporter, "lineTech", line.tech, "shape", line.shape,
                                    "agencies", List.of(obj("name", tr.agency, "url", tr.url)),
                                    "vehicle", obj("name", vehicle, "type", "TALNOLOR_" + line.vehicle)))));
        }
        // Bounds over every drawn point. The origin is the fallback for an empty point list.
        double n = points.stream().mapToDouble(p -> p[0]).max().orElse(a.lat), s = points.stream().mapToDouble(p -> p[0]).min().orElse(a.lat);
        double e = points.stream().mapToDouble(p -> p[1]).max().orElse(a.lon), w = points.stream().mapToDouble(p -> p[1]).min().orElse(a.lon);
        // The summary lists the ridden line names in order, or says the journey is on foot when
        // there is no ride.
        return obj("summary", names.isEmpty() ? (fr ? "À pied" : "On foot") : String.join(", ", names),
                "copyrights", "Network data: stand-in service", "warnings", new ArrayList<>(warnings),
                "perturbation", new ArrayList<>(perturbations.values()),
                "bounds", obj("northeast", latLng(n, e), "southwest", latLng(s, w)),
                "legs", List.of(obj("departure_time", timeJson(j.leave), "arrival_time", timeJson(j.arrive),
                        "distance", distanceJson(meters), "duration", durationJson(j.arrive - j.leave),
                        "start_address", a.name, "end_address", b.name,
                        "start_location", latLng(a.lat, a.lon), "end_location", latLng(b.lat, b.lon), "steps", steps)));
    }

    /**
     * Six decimals, the same rounding as the stop positions.
     */
    static Map<String, Object> latLng(double lat, double lng) { return obj("lat", round(lat), "lng", round(lng)); }
    static double round(double v) { return Math.round(v * 1e6) / 1e6; }
    static Map<String, Object> timeJson(long t) { return obj("value", t, "text", hhmm(t), "time_zone", ZONE.getId()); }
    /**
     * Minutes in the text are rounded down: 119 s reads "1 min".
     */
    static Map<String, Object> durationJson(long secs) { return obj("value", secs, "text", (secs / 60) + " min"); }
    static Map<String, Object> distanceJson(int m) {
        // 950 gives "950 m" and 1234 gives "1.2 km". Locale.ROOT keeps the decimal point.
        return obj("value", m, "text", m < 1000 ? m + " m" : String.format(Locale.ROOT, "%.1f km", m / 1000.0));
    }

    /** Google encoded polyline (what ItineraireTools.decodePolyline reads). */
    static String encode(List<double[]> pts) {
        // Each point is written as the change from the previous one, in units of 1e-5 degree, as
        // the polyline format requires.
        StringBuilder sb = new StringBuilder();
        long plat = 0, plng = 0;
        for (double[] p : pts) {
            long la = Math.round(p[0] * 1e5), lo = Math.round(p[1] * 1e5);
            encode(sb, la - plat);
            encode(sb, lo - plng);
            plat = la; plng = lo;
        }
        return sb.toString();
    }

    static void encode(StringBuilder sb, long v) {
        // Zigzag encoding maps negatives to odd numbers: -1 becomes 1 and 1 becomes 2. Then 5-bit
        // groups go out low first, each plus 63, with 0x20 marking that another group follows. For
        // example, -1 becomes the single character '@'.
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) { sb.append((char) ((0x20 | (v & 0x1f)) + 63)); v >>= 5; }
        sb.append((char) (v + 63));
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        // Haversine formula on a sphere of radius 6371 km.
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    // ------------------------------------------------------------------------------------------
    // Minimal JSON writer (maps, lists, strings, numbers, booleans)
    // ------------------------------------------------------------------------------------------
    static Map<String, Object> obj(Object... kv) {
        // Arguments alternate key, value. Keys must be Strings. LinkedHashMap keeps the written
        // order, and callers can add keys afterwards.
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Serialises maps, collections, numbers, booleans and null. Every other value is written as
     * the JSON string of its toString().
     */
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    /**
     * Map keys are written as strings through String.valueOf.
     */
    static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map<?, ?> m) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection<?> c) {
            sb.append('[');
            boolean first = true;
            for (Object x : c) {
                if (!first) sb.append(',');
                first = false;
                write(sb, x);
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            // Numbers and booleans are written with toString, without quotes.
            sb.append(o);
        } else {
            sb.append('"');
            for (char ch : o.toString().toCharArray()) {
                switch (ch) {
                    case '"' -> sb.append("\\\"");
                    case '\\' -> sb.append("\\\\");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    default -> { if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch)); else sb.append(ch); }
                }
            }
            sb.append('"');
        }
    }
}
