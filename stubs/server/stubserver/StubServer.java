// A stand-in for the app's API server (the wp-json/bizar/ endpoints under /kampla/), for tests and the start command; its data is data.json beside it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Answers the app's API on 127.0.0.1 from data.json, in the JSON shapes of the app's parsers
 * (datasource/jsonparser), and serves the images and files the replies name under files/.
 * <p>
 * Refusals follow how the app reads each endpoint: a request missing a required parameter gets
 * HTTP 400 (the app's JsonDownloader turns it into an empty body); an unknown id gets the "no data"
 * envelope code WE201. The service status answers 400 (service ended) or 500 (service stopped)
 * by its status, as GetServerStatusTaskloader maps them.
 * <p>
 * Use: {@code StubServer s = StubServer.start(); System.setProperty("api.base.url", s.baseUrl()); ... s.stop();}
 * and read what it was sent with {@link #records(String)}.
 */
public class StubServer {

    /** service_status.status values of the data: in service, ended (HTTP 400), stopped (HTTP 500); others answer 503. */
    public static final int STATUS_IN_SERVICE = 1;
    public static final int STATUS_ENDED = 2;
    public static final int STATUS_STOPPED = 3;

    /** Record kinds of {@link #records(String)}. */
    public static final String REGIST = "regist", JOIN = "join", NOTIFY = "notify", TOKEN = "token";

    private static final String API = "wp-json/bizar/";
    private static final String FILES = "files/";
    private static final int SPOT_PER_PAGE = 50;
    private static final int STAMPRALLY_PER_PAGE = 10;

    private final JSONObject data;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, List<Map<String, String>>> records = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> withheld = new LinkedHashSet<>();
    private int issuedCount;

    /** A refusal answered with an HTTP status. */
    private static class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private StubServer(int port) throws Exception {
        File file = new File(System.getProperty("basedir", "."), "stubs/server/stubserver/data.json");
        data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/kampla/", this::handle);
        server.start();
    }

    /** Starts on a free port. */
    public static StubServer start() throws Exception {
        return new StubServer(0);
    }

    /** Starts on the given port (e.g. the port of a stopped server, to bring it back). */
    public static StubServer start(int port) throws Exception {
        return new StubServer(port);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the system property api.base.url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/kampla/";
    }

    /** The channel JSON URL a kampla://ar_start/ link carries. */
    public String arChannelUrl(String channelId) {
        return baseUrl() + API + "ar_channel/getChannel/?channel_id=" + channelId;
    }

    /** Changes service_status of the loaded data (see the STATUS_ constants; android > 2 asks for a newer app). */
    public synchronized void setServiceStatus(int status, int androidVersion) throws Exception {
        JSONObject ss = data.getJSONObject("service_status");
        ss.put("status", status);
        ss.getJSONObject("v").put("android", androidVersion);
    }

    /** While withheld, a file of the data answers 404 like an unknown one: a download that fails. */
    public synchronized void withhold(String name, boolean withhold) {
        if (withhold) {
            withheld.add(name);
        } else {
            withheld.remove(name);
        }
    }

    /**
     * The accepted requests of one kind, oldest first: REGIST {enduser_id} (the ids issued), JOIN
     * {enduser_id, stamprally_id}, NOTIFY {enduser_id, stamprally_id, spot_id, point_value},
     * TOKEN {enduser_id, devtoken, lang, update}.
     */
    public synchronized List<Map<String, String>> records(String kind) {
        return new ArrayList<>(records.getOrDefault(kind, new ArrayList<>()));
    }

    // ---------------------------------------------------------------- dispatch

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().substring("/kampla/".length());
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            // Query values are percent-decoded; "+" in them stays a plus, as the app writes spaces as %20.
            Map<String, String> q = params(ex.getRequestURI().getRawQuery(), false);
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true));
            }
            if (path.startsWith(FILES)) {
                send(ex, 200, "application/octet-stream", file(path.substring(FILES.length())));
            } else if (path.startsWith("data/")) {
                send(ex, 200, "text/html; charset=UTF-8", page(path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=UTF-8", api(path, q).toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Refused e) {
            send(ex, e.status, "application/json; charset=UTF-8", error(e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=UTF-8", error(e.toString()));
        }
    }

    private JSONObject api(String path, Map<String, String> q) throws Exception {
        switch (path) {
            case API + "service-status": return serviceStatus();
            case API + "user/regist": return regist();
            case API + "spot_category": return spotCategories();
            case API + "spot-map/getAll": return spotList(q);
            case API + "spot-map/getDetail": return spotDetail(q);
            case API + "spot-map/getRealTimeData": return spotRealTime(q);
            case API + "stamprally/getAll": return stamprallyList(q);
            case API + "stamprally/getDetail": return stamprallyDetail(q);
            case API + "stamprally/getRealTimeData": return stamprallyRealTime(q);
            case API + "stamprally/joinCourse": return joinCourse(q);
            case API + "stamprally/notifyGetPoint": return notifyGetPoint(q);
            case API + "stamprally_contents/getContents": return stampContent(q);
            case API + "photoframe": return photoframeGroup(q);
            case API + "beacon/getUuid": return beaconUuids();
            case API + "localpush/getMessage": return localPushMessage(q);
            case API + "aws-sns/device/endpoint": return deviceEndpoint(q);
            case API + "ar_channel/getChannel": return arChannel(q);
            default: throw new Refused(404, "no such endpoint: " + path);
        }
    }

    // ---------------------------------------------------------------- endpoints

    private JSONObject serviceStatus() throws Exception {
        JSONObject ss = data.getJSONObject("service_status");
        int status = ss.getInt("status");
        if (status == STATUS_ENDED) {
            throw new Refused(400, "service ended");
        } else if (status == STATUS_STOPPED) {
            throw new Refused(500, "service stopped");
        } else if (status != STATUS_IN_SERVICE) {
            throw new Refused(503, "service unavailable");
        }
        JSONObject v = ss.getJSONObject("v");
        return ok().put("service_status", new JSONObject().put("status", status)
                .put("v", new JSONObject().put("android", v.getInt("android")).put("ios", v.getInt("ios"))));
    }

    private JSONObject regist() throws Exception {
        String id = String.format("EU%08d", ++issuedCount);
        record(REGIST, "enduser_id", id);
        return ok().put("userdata", new JSONObject().put("enduser_id", id));
    }

    private JSONObject spotCategories() throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject c : list(data, "spot_categories")) {
            JSONArray subs = new JSONArray();
            for (JSONObject s : list(c, "subcategory")) {
                subs.put(category(s));
            }
            list.put(category(c).put("subcategory", subs));
        }
        return list.length() == 0 ? noData() : ok().put("spot_category", list);
    }

    private JSONObject category(JSONObject c) throws Exception {
        JSONObject o = new JSONObject().put("id", c.getString("id")).put("disp_order", c.getInt("disp_order"))
                .put("name", c.getString("name")).put("update_date", c.getString("update_date"));
        return c.has("image") ? o.put("image", fileUrl(c.getString("image"))) : o;
    }

    private JSONObject spotList(Map<String, String> q) throws Exception {
        double luLat = number(q, "lu_lat"), luLon = number(q, "lu_lon");
        double rdLat = number(q, "rd_lat"), rdLon = number(q, "rd_lon");
        List<JSONObject> inside = new ArrayList<>();
        for (JSONObject s : list(data, "spots")) {
            double lat = s.getDouble("latitude"), lon = s.getDouble("longitude");
            if (lat >= Math.min(luLat, rdLat) && lat <= Math.max(luLat, rdLat)
                    && lon >= Math.min(luLon, rdLon) && lon <= Math.max(luLon, rdLon)) {
                inside.add(s);
            }
        }
        JSONObject reply = ok();
        JSONArray spots = new JSONArray();
        for (JSONObject s : page(inside, q, SPOT_PER_PAGE, API + "spot-map/getAll/", reply)) {
            String id = s.getString("id");
            JSONArray beacons = new JSONArray();
            for (JSONObject b : list(data, "beacons")) {
                if (id.equals(b.getString("spot_id"))) {
                    beacons.put(new JSONObject().put("seq_no", beacons.length()).put("uuid", b.getString("uuid"))
                            .put("major", b.getString("major")).put("minor", b.getString("minor")));
                }
            }
            spots.put(new JSONObject().put("id", id).put("name", s.getString("name"))
                    .putOpt("image", s.getJSONArray("images").isNull(0) ? null : fileUrl(s.getJSONArray("images").getString(0)))
                    .put("summary", s.getString("summary")).put("locale", locale(s))
                    .put("categories", s.getJSONArray("categories")).put("beacon", beacons)
                    .put("update_date", s.getString("update_date")));
        }
        return reply.put("spot", spots);
    }

    private JSONObject spotDetail(Map<String, String> q) throws Exception {
        JSONObject s = find("spots", "id", required(q, "spot_id"));
        if (s == null) {
            return noData();
        }
        return ok().put("spot", new JSONObject().put("id", s.getString("id")).put("name", s.getString("name"))
                .put("images", images(s.getJSONArray("images"))).put("summary", s.getString("summary"))
                .put("description", s.getString("description")).put("address", s.getString("address"))
                .put("categories", s.getJSONArray("categories")).put("locale", locale(s))
                .put("hash_tag", s.getString("hash_tag")).put("free", s.getJSONArray("free"))
                .put("update_date", s.getString("update_date")));
    }

    private JSONObject spotRealTime(Map<String, String> q) throws Exception {
        JSONObject s = find("spots", "id", required(q, "spot_id"));
        if (s == null) {
            return noData();
        }
        JSONObject rt = s.getJSONObject("realtime");
        return ok().put("view_count", rt.getInt("view_count")).put("favorite_count", rt.getInt("favorite_count"));
    }

    private JSONObject stamprallyList(Map<String, String> q) throws Exception {
        JSONObject reply = ok();
        JSONArray list = new JSONArray();
        for (JSONObject r : page(list(data, "stamprallies"), q, STAMPRALLY_PER_PAGE, API + "stamprally/getAll/", reply)) {
            String id = r.getString("id");
            JSONArray spotIds = new JSONArray();
            for (JSONObject cp : list(r, "checkpoints")) {
                spotIds.put(cp.getString("spot_id"));
            }
            // Passed checkpoints of this end user: the distinct spots notified for the rally.
            Set<String> passed = new LinkedHashSet<>();
            for (Map<String, String> n : records.getOrDefault(NOTIFY, new ArrayList<>())) {
                if (id.equals(n.get("stamprally_id")) && n.get("enduser_id").equals(q.get("enduser_id"))) {
                    passed.add(n.get("spot_id"));
                }
            }
            list.put(new JSONObject().put("id", id).put("disp_order", r.getInt("disp_order"))
                    .put("name", r.getString("name")).put("image", fileUrl(r.getJSONArray("images").getString(0)))
                    .put("valid_start", r.getString("valid_start")).put("valid_end", r.getString("valid_end"))
                    .put("area", r.getString("area")).put("indication", r.getString("indication"))
                    .put("summary", r.getString("summary")).put("checkpoint_spots", spotIds)
                    .put("checkpoint_pass_count", passed.size()).put("update_date", r.getString("update_date")));
        }
        // The app can't take an empty list (GetStamprallyListTaskloader), so none is "no data".
        return list.length() == 0 ? noData() : reply.put("stamprally", list);
    }

    private JSONObject stamprallyDetail(Map<String, String> q) throws Exception {
        JSONObject r = find("stamprallies", "id", required(q, "stamprally_id"));
        if (r == null) {
            return noData();
        }
        JSONArray checkpoints = new JSONArray();
        for (JSONObject cp : list(r, "checkpoints")) {
            JSONObject spot = find("spots", "id", cp.getString("spot_id"));
            checkpoints.put(new JSONObject().put("spot_id", cp.getString("spot_id"))
                    .put("disp_order", cp.getInt("disp_order")).put("spot_name", spot.getString("name"))
                    .put("spot_image", fileUrl(spot.getJSONArray("images").getString(0)))
                    .put("locale", locale(spot)).put("update_date", r.getString("update_date")));
        }
        return ok().put("stamprally", new JSONObject().put("id", r.getString("id")).put("name", r.getString("name"))
                .put("images", images(r.getJSONArray("images"))).put("summary", r.getString("summary"))
                .put("description", r.getString("description")).put("valid_start", r.getString("valid_start"))
                .put("valid_end", r.getString("valid_end")).put("area", r.getString("area"))
                .put("indication", r.getString("indication")).put("checkpoint", checkpoints)
                .put("hash_tag", r.getString("hash_tag")).put("free", r.getJSONArray("free"))
                .put("update_date", r.getString("update_date")));
    }

    private JSONObject stamprallyRealTime(Map<String, String> q) throws Exception {
        JSONObject r = find("stamprallies", "id", required(q, "stamprally_id"));
        if (r == null) {
            return noData();
        }
        JSONObject rt = r.getJSONObject("realtime");
        return ok().put("stamprally", new JSONObject().put("view_count", rt.getInt("view_count"))
                .put("favorite_count", rt.getInt("favorite_count")));
    }

    private JSONObject joinCourse(Map<String, String> q) throws Exception {
        String enduserId = required(q, "enduser_id");
        JSONObject r = find("stamprallies", "id", required(q, "stamprally_id"));
        if (r == null) {
            return noData();
        }
        JSONArray checkpoints = new JSONArray();
        for (JSONObject cp : list(r, "checkpoints")) {
            JSONObject o = new JSONObject().put("spot_id", cp.getString("spot_id"))
                    .put("disp_order", cp.getInt("disp_order")).put("update_date", r.getString("update_date"));
            if (cp.has("range")) {
                JSONObject spot = find("spots", "id", cp.getString("spot_id"));
                o.put("gps", locale(spot).put("range", cp.getDouble("range")));
            }
            if (cp.has("content_id")) {
                o.put("id_marker", new JSONObject().put("content_id", cp.getString("content_id"))
                        .put("marker_num", cp.getInt("marker_num")).put("marker_width", cp.getDouble("marker_width"))
                        .put("marker_outside", cp.getDouble("marker_outside")));
            }
            checkpoints.put(o);
        }
        JSONObject c = r.getJSONObject("complete");
        JSONObject complete = new JSONObject().put("complete_type", c.getInt("complete_type"));
        if (c.has("point_value")) {
            complete.put("point", new JSONObject().put("point_value", c.getInt("point_value"))
                    .put("point_desc", c.getString("point_desc")));
        }
        if (c.has("website")) {
            complete.put("website", c.getString("website"));
        }
        record(JOIN, "enduser_id", enduserId, "stamprally_id", r.getString("id"));
        return ok().put("stamprally", new JSONObject().put("id", r.getString("id"))
                .put("stamprally_type", r.getInt("stamprally_type")).put("checkpoint", checkpoints)
                .put("complete", complete).put("update_date", r.getString("update_date")));
    }

    /** The checkpoint is named by spot_id or, as the app's URL builder has no such key, by point_desc. */
    private JSONObject notifyGetPoint(Map<String, String> q) throws Exception {
        String enduserId = required(q, "enduser_id");
        JSONObject r = find("stamprallies", "id", required(q, "stamprally_id"));
        String spotId = q.containsKey("spot_id") ? q.get("spot_id") : q.getOrDefault("point_desc", "");
        if (r == null || find(r, "checkpoints", "spot_id", spotId) == null) {
            return noData();
        }
        record(NOTIFY, "enduser_id", enduserId, "stamprally_id", r.getString("id"), "spot_id", spotId,
                "point_value", q.getOrDefault("point_value", ""));
        return ok();
    }

    private JSONObject stampContent(Map<String, String> q) throws Exception {
        JSONObject c = find("stamp_contents", "id", required(q, "content_id"));
        if (c == null) {
            return noData();
        }
        JSONObject offset = c.getJSONObject("offset");
        return ok().put("content", new JSONObject().put("id", c.getString("id"))
                .put("content_type", c.getInt("content_type")).put("scale", c.getDouble("scale"))
                .put("offset", new JSONObject().put("x", offset.getDouble("x")).put("y", offset.getDouble("y"))
                        .put("z", offset.getDouble("z")))
                .put("mode", c.getInt("mode")).put("pic1", fileUrl(c.getString("pic1")))
                .put("update_date", c.getString("update_date")));
    }

    private JSONObject photoframeGroup(Map<String, String> q) throws Exception {
        JSONObject g = find("photoframe_groups", "id", required(q, "group_id"));
        if (g == null) {
            return noData();
        }
        JSONArray frames = new JSONArray();
        for (JSONObject f : list(g, "frames")) {
            JSONObject at = f.optJSONObject("locale");
            frames.put(new JSONObject().put("lang_code", g.getString("lang_code")).put("id", f.getString("id"))
                    .put("disp_order", f.getInt("disp_order")).put("name", f.getString("name"))
                    .put("image", fileUrl(f.getString("image"))).put("image_hv", f.getInt("image_hv"))
                    .put("lock_type", f.getInt("lock_type")).put("use_point", f.getInt("use_point"))
                    .put("locale", new JSONObject().put("latitude", at == null ? 0 : at.getDouble("latitude"))
                            .put("longitude", at == null ? 0 : at.getDouble("longitude"))
                            .put("range", at == null ? 0 : at.getDouble("range")))
                    .put("hash_tag", f.getString("hash_tag")).put("update_date", f.getString("update_date")));
        }
        return ok().put("photoframe_group", new JSONObject().put("lang_code", g.getString("lang_code"))
                .put("id", g.getString("id")).put("name", g.getString("name"))
                .put("image", fileUrl(g.getString("image"))).put("summary", g.getString("summary"))
                .put("provider", g.getString("provider")).put("update_date", g.getString("update_date"))
                .put("photoframe", frames));
    }

    private JSONObject beaconUuids() throws Exception {
        Set<String> uuids = new LinkedHashSet<>();
        for (JSONObject b : list(data, "beacons")) {
            uuids.add(b.getString("uuid"));
        }
        return ok().put("uuid", new JSONArray(uuids));
    }

    private JSONObject localPushMessage(Map<String, String> q) throws Exception {
        String uuid = required(q, "uuid"), major = required(q, "major"), minor = required(q, "minor");
        for (JSONObject b : list(data, "beacons")) {
            if (uuid.equalsIgnoreCase(b.getString("uuid")) && major.equals(b.getString("major"))
                    && minor.equals(b.getString("minor"))) {
                return ok().put("localpush", new JSONObject().put("post_id", b.getString("spot_id"))
                        .put("beacon", new JSONObject().put("uuid", b.getString("uuid"))
                                .put("major", b.getString("major")).put("minor", b.getString("minor")))
                        .put("message", b.getString("message")));
            }
        }
        return noData();
    }

    private JSONObject deviceEndpoint(Map<String, String> q) throws Exception {
        record(TOKEN, "enduser_id", required(q, "enduser_id"), "devtoken", required(q, "devtoken"),
                "lang", required(q, "lang"), "update", q.getOrDefault("update", ""));
        return ok();
    }

    private JSONObject arChannel(Map<String, String> q) throws Exception {
        JSONObject ch = find("ar_channels", "channel_id", required(q, "channel_id"));
        if (ch == null) {
            return noData();
        }
        JSONArray contents = new JSONArray();
        for (JSONObject c : list(ch, "contents")) {
            JSONObject m = c.getJSONObject("media");
            JSONObject media = new JSONObject().put("id", m.getString("id")).put("url", fileUrl(m.getString("file")));
            if (m.has("movie_loop")) {
                media.put("movie_loop", m.getInt("movie_loop"));
            }
            JSONObject o = new JSONObject().put("content_id", c.getString("content_id"))
                    .put("locale", c.getJSONObject("locale")).put("content_type", c.getInt("content_type"))
                    .put("content", new JSONObject().put("content", media).put("scale", c.getDouble("scale"))
                            .put("offset_x", c.getDouble("offset_x")).put("offset_y", c.getDouble("offset_y"))
                            .put("mode", c.getInt("mode")).put("hash_tag", c.getString("hash_tag"))
                            .put("is_none_photo", c.getInt("is_none_photo")).put("link_url", c.getString("link_url")))
                    .put("update", ch.getString("update"));
            if (c.has("id_marker")) {
                o.put("id_marker", c.getJSONObject("id_marker"));
            }
            if (c.has("nft_marker")) {
                // The three NFT files share one base name (ContentBean strips the extension).
                JSONObject n = c.getJSONObject("nft_marker");
                String base = n.getString("base");
                o.put("nft_marker", new JSONObject().put("id", n.getString("id"))
                        .put("thumbnail", fileUrl(n.getString("thumbnail"))).put("iset", fileUrl(base + ".iset"))
                        .put("fset", fileUrl(base + ".fset")).put("fset3", fileUrl(base + ".fset3")));
            }
            contents.put(o);
        }
        return ok().put("channels", new JSONObject().put("patt_type", ch.getInt("patt_type"))
                .put("channel_id", ch.getString("channel_id")).put("contents", contents));
    }

    // ---------------------------------------------------------------- pages and files

    /**
     * The WebView pages: data/photoframe_category/(lang) links kampla://photoframe_group/(id);
     * data/bizar-ar-taxonomy/(lang) links kampla://ar_detail/(id)/(detail page); the detail page
     * data/bizar-ar-detail/(id) links kampla://ar_start/(id)/(channel JSON URL).
     */
    private String page(String path) throws Exception {
        StringBuilder links = new StringBuilder();
        if (path.startsWith("data/photoframe_category/")) {
            for (JSONObject g : list(data, "photoframe_groups")) {
                links.append(link("kampla://photoframe_group/" + g.getString("id"), g.getString("name")));
            }
        } else if (path.startsWith("data/bizar-ar-taxonomy/")) {
            for (JSONObject ch : list(data, "ar_channels")) {
                String id = ch.getString("channel_id");
                links.append(link("kampla://ar_detail/" + id + "/"
                        + encode(baseUrl() + "data/bizar-ar-detail/" + id + "/"), ch.getString("name")));
            }
        } else if (path.startsWith("data/bizar-ar-detail/")) {
            JSONObject ch = find("ar_channels", "channel_id", path.substring("data/bizar-ar-detail/".length()));
            if (ch == null) {
                throw new Refused(404, "no such channel: " + path);
            }
            String id = ch.getString("channel_id");
            links.append(link("kampla://ar_start/" + id + "/" + encode(arChannelUrl(id)), ch.getString("name")));
        } else {
            throw new Refused(404, "no such page: " + path);
        }
        return "<!DOCTYPE html><html><body>" + links + "</body></html>";
    }

    private static String link(String href, String text) {
        return "<p><a href=\"" + href + "\">" + text + "</a></p>";
    }

    /** A file named in the data's "files", made from its entry: PNGs of a colour (or only a border of it), a movie or an NFT placeholder. */
    private byte[] file(String name) throws Exception {
        JSONObject spec = data.getJSONObject("files").optJSONObject(name);
        if (spec == null || withheld.contains(name)) {
            throw new Refused(404, "no such file: " + name);
        }
        byte[] bytes = files.get(name);
        if (bytes != null) {
            return bytes;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (name.endsWith(".png")) {
            int w = spec.optInt("width", 320), h = spec.optInt("height", 180), border = spec.optInt("border", 0);
            int argb = Color.decode(spec.getString("color")).getRGB();
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    boolean edge = x < border || y < border || x >= w - border || y >= h - border;
                    image.setRGB(x, y, border == 0 || edge ? argb : 0);
                }
            }
            ImageIO.write(image, "png", out);
        } else if (name.endsWith(".mp4")) {
            // An ISO media file of one "ftyp" box and an empty "moov" box: a movie with no tracks.
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                    'i', 's', 'o', 'm', 'm', 'p', '4', '1', 0, 0, 0, 8, 'm', 'o', 'o', 'v'});
        } else {
            out.write(("placeholder " + name + "\n").getBytes(StandardCharsets.UTF_8));
        }
        files.put(name, out.toByteArray());
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private String fileUrl(String name) {
        return baseUrl() + FILES + name;
    }

    private static JSONObject ok() throws Exception {
        return envelope("OK", "Success");
    }

    private static JSONObject noData() throws Exception {
        return envelope("WE201", "No data");
    }

    private static JSONObject envelope(String code, String message) throws Exception {
        return new JSONObject().put("result", new JSONObject().put("code", code).put("message", message)
                .put("description", ""));
    }

    private static byte[] error(String message) {
        try {
            return envelope("NG", message).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Splits "a=1&b=2&" (empty parts skipped) and decodes each value; only a form body reads "+" as a space. */
    private static Map<String, String> params(String text, boolean form) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        if (text != null) {
            for (String part : text.split("&")) {
                int eq = part.indexOf('=');
                if (!part.isEmpty()) {
                    String key = eq < 0 ? part : part.substring(0, eq), value = eq < 0 ? "" : part.substring(eq + 1);
                    map.put(key, URLDecoder.decode(form ? value : value.replace("+", "%2B"), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static String required(Map<String, String> q, String key) {
        String value = q.get(key);
        if (value == null || value.isEmpty()) {
            throw new Refused(400, "missing " + key);
        }
        return value;
    }

    private static double number(Map<String, String> q, String key) {
        try {
            return Double.parseDouble(required(q, key));
        } catch (NumberFormatException e) {
            throw new Refused(400, "not a number: " + key);
        }
    }

    private static String encode(String url) throws Exception {
        return URLEncoder.encode(url, "UTF-8");
    }

    /**
     * One page of items by page (from 1) and per_page; puts next_data, the same request for the
     * next page or null, into the reply.
     */
    private List<JSONObject> page(List<JSONObject> all, Map<String, String> q, int perPage, String path,
            JSONObject reply) throws Exception {
        int size, pageNo;
        try {
            size = q.containsKey("per_page") ? Integer.parseInt(q.get("per_page")) : perPage;
            pageNo = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
        } catch (NumberFormatException e) {
            throw new Refused(400, "bad page");
        }
        if (size < 1 || pageNo < 1) {
            throw new Refused(400, "bad page");
        }
        int from = Math.min(all.size(), (pageNo - 1) * size), to = Math.min(all.size(), from + size);
        Object next = JSONObject.NULL;
        if (to < all.size()) {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> e : q.entrySet()) {
                if (!e.getKey().equals("page")) {
                    query.append(e.getKey()).append('=').append(e.getValue()).append('&');
                }
            }
            next = baseUrl() + path + "?" + query + "page=" + (pageNo + 1);
        }
        reply.put("next_data", next);
        return all.subList(from, to);
    }

    private static JSONObject locale(JSONObject withLatLon) throws Exception {
        return new JSONObject().put("latitude", withLatLon.getDouble("latitude"))
                .put("longitude", withLatLon.getDouble("longitude"));
    }

    private JSONArray images(JSONArray names) throws Exception {
        JSONArray images = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            images.put(new JSONObject().put("url", fileUrl(names.getString(i))).put("disp_order", i));
        }
        return images;
    }

    private static List<JSONObject> list(JSONObject parent, String key) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = parent.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private JSONObject find(String key, String idKey, String id) throws Exception {
        return find(data, key, idKey, id);
    }

    private static JSONObject find(JSONObject parent, String key, String idKey, String id) throws Exception {
        for (JSONObject o : list(parent, key)) {
            if (o.getString(idKey).equals(id)) {
                return o;
            }
        }
        return null;
    }

    private void record(String kind, String... keyValues) {
        Map<String, String> entry = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            entry.put(keyValues[i], keyValues[i + 1]);
        }
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(entry);
    }
}
