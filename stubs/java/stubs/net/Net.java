/*
 * Runs one loopback HTTP server per JVM and sends every http or https URL the JVM opens to it,
 * with the original host put in front of the path so that serve can pick a route by host; hosts
 * with no route get test media. Sessions, queued transcripts, the last Gemini request and the
 * offline flag live in one map kept in the system properties, so every Robolectric sandbox and
 * every server thread share it. Each call to start registers the decoders again, while the server
 * and the URL redirect are set up only on the first call.
 */
package stubs.net;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.google.android.exoplayer2.util.Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * STAND-IN for every server the app talks to (none can be reached here): one HTTP server on
 * loopback. start() points every http/https URL the JVM opens at it, the original host kept as the
 * first path segment (/host/path?query), and the server answers by host (ROUTES): the licence
 * server (always refuses), the app server (version.json, update file, Gemini-key pairing), the
 * store, a plain Gemini stand-in, weather, reverse geocoding, nearest places and video search over
 * stubs/data/world.json, and test media for any other host (an endless WAV tone; HLS of MPEG-TS
 * segments: a tone, plus tiny H.264 frames for the TV channels; PNG images).
 */
public final class Net {
    /** State shared by every Robolectric sandbox of the JVM (JDK types only). */
    @SuppressWarnings("unchecked")
    static final Map<String, Object> STATE = (Map<String, Object>) System.getProperties().computeIfAbsent("stubs.net.state", k -> new ConcurrentHashMap<String, Object>());
    static final Path DATA = Path.of(System.getProperty("stubs.data", "stubs/data"));
    static final Map<String, Route> ROUTES = Map.of("activation.example", Net::licence, "app.example", Net::app, "apps.example", Net::store,
            "generativelanguage.googleapis.com", Net::gemini, "api.open-meteo.com", Net::weather, "nominatim.openstreetmap.org", Net::nominatim,
            "api.bigdatacloud.net", Net::bigDataCloud, "overpass-api.de", Net::overpass, "www.youtube.com", Net::youtube);

    interface Route {
        Reply apply(Req r) throws Exception;
    }

    record Req(String host, String path, Map<String, String> q, byte[] body, String key) {
        double d(String name) {
            return Double.parseDouble(q.get(name));
        }
    }

    /** An endless reply sends body, then the 8 kHz tone's PCM until the client closes the stream. */
    record Reply(int status, String type, byte[] body, boolean endless) {
        Reply(int status, String type, Object body) {
            this(status, type, body instanceof byte[] b ? b : body.toString().getBytes(UTF_8), false);
        }
    }

    /** Starts the server and the redirect once per JVM; registers the test decoders (reset after each test). */
    public static synchronized int start() throws IOException {
        Integer port = (Integer) System.getProperties().get("stubs.net.port");
        if (port == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", Net::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-net");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            port = server.getAddress().getPort();
            URL base = new URL("http://127.0.0.1:" + port + "/");
            URL.setURLStreamHandlerFactory(protocol -> protocol.startsWith("http") ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (STATE.containsKey("offline")) {
                        throw new UnknownHostException(u.getHost());
                    }
                    boolean local = u.getHost().equals("127.0.0.1") || u.getHost().equals("localhost");
                    return new URL(base, local ? "http://" + u.getAuthority() + u.getFile() : "/" + u.getHost() + u.getFile()).openConnection();
                }
            } : null);
            System.getProperties().put("stubs.net.port", port);
        }
        decoder("audio/mp4a-latm", MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1));
        decoder("video/avc", MediaFormat.createVideoFormat("video/avc", 1280, 720));
        return port;
    }

    /** A pass-through decoder (the test streams' "AAC" frames carry PCM). */
    static void decoder(String mime, MediaFormat format) {
        // Unlike a real AAC or H.264 decoder, this codec copies each input buffer to its output
        // unchanged, so the PCM packed into the test streams' frames comes out as it went in.
        ShadowMediaCodec.addDecoder("stub." + mime, new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder c = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format);
        if (mime.startsWith("video")) {
            c.setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("stub." + mime).setCapabilities(c.build()).build());
    }

    /** With the network off every connection fails as with no internet. */
    public static void network(boolean on) {
        if (on) {
            STATE.remove("offline");
        } else {
            STATE.put("offline", true);
        }
    }

    /** The body of the last request the Gemini stand-in answered. */
    public static String lastGeminiRequest() {
        return (String) STATE.get("gemini");
    }

    /** Queues what the Gemini stand-in hears in the next recording. */
    public static void say(String text) {
        queue().add(text);
    }

    /** Completes a Gemini-key pairing as the phone does: POSTs the key to the page the QR code names. */
    public static String phone(String page, String key) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("key=" + URLEncoder.encode(key, UTF_8)).getBytes(UTF_8));
        int status = c.getResponseCode();
        return status + " " + new String((status < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), UTF_8).replaceAll("<[^>]*>", " ").trim();
    }

    @SuppressWarnings("unchecked")
    static Queue<String> queue() {
        return (Queue<String>) STATE.computeIfAbsent("say", k -> new ConcurrentLinkedQueue<String>());
    }

    static void serve(HttpExchange ex) throws IOException {
        String[] parts = (ex.getRequestURI().getRawPath() + " ").split("/", 3);
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        if (!String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).contains("json")) {
            q.putAll(form(new String(body, UTF_8)));
        }
        Reply reply;
        try {
            Req req = new Req(parts[1].trim(), ("/" + (parts.length > 2 ? parts[2] : "")).trim(), q, body, ex.getRequestHeaders().getFirst("x-goog-api-key"));
            reply = ROUTES.getOrDefault(req.host, Net::media).apply(req);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.endless ? 0 : reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
            for (long at = 0; reply.endless; at += 8000) {
                out.write(tone(8000, 8000, at, 440));
            }
        } catch (IOException ignored) {
            // the player closed the stream
        }
    }

    static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.indexOf('=') > 0) {
                map.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), UTF_8), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), UTF_8));
            }
        }
        return map;
    }

    static Reply json(int status, JSONObject json) {
        return new Reply(status, "application/json; charset=utf-8", json);
    }

    static Reply html(int status, String body) {
        return new Reply(status, "text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
    }

    static JSONObject world() throws Exception {
        return new JSONObject(Files.readString(DATA.resolve("world.json")));
    }

    // ---- licence server: codes are never valid, no activation, no trial; sessions never paid ----

    static Reply licence(Req r) throws Exception {
        return switch (r.path) {
            case "/activate.php" -> json(200, new JSONObject().put("active", false).put("error", "الكود غير صحيح"));
            case "/status.php" -> json(200, new JSONObject().put("active", false).put("lifetime", false));
            case "/session.php" -> json(200, new JSONObject().put("code", session("licence:")));
            case "/poll.php" -> poll("licence:" + r.q.get("s"));
            default -> html(200, "الشراء ونقل الترخيص غير متاحين");
        };
    }

    /** A new 6-character session code in space (licence sessions are apart: no phone pays them), valid for 10 minutes. */
    static String session(String space) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(ThreadLocalRandom.current().nextInt(32)));
        }
        STATE.put(space + code, System.currentTimeMillis());
        return code.toString();
    }

    static boolean gone(String session) {
        Long created = (Long) STATE.get(session);
        return created == null || System.currentTimeMillis() - created > 600_000;
    }

    static Reply poll(String session) throws Exception {
        Object key = gone(session) ? null : STATE.get("key:" + session);
        return json(200, new JSONObject().put("ready", key != null).put("gone", gone(session)).put("key", key));
    }

    // ---- app server and store ----

    static Reply app(Req r) throws Exception {
        String session = "app:" + r.q.get("s"), key = r.q.get("key");
        switch (r.path) {
            case "/version.json":
                return new Reply(200, "application/json", Files.readAllBytes(Path.of(System.getProperty("stubs.version", DATA.resolve("version.json").toString()))));
            case "/pair.php":
                return json(200, new JSONObject().put("code", session("app:")));
            case "/poll.php":
                return poll(session);
            case "/m.php":
                if (gone(session) || key == null || key.isBlank()) {
                    return html(gone(session) ? 410 : 400, gone(session) ? "انتهت صلاحية الرمز" : "الصق مفتاح Gemini");
                }
                STATE.put("key:" + session, key);
                return html(200, "تم إرسال المفتاح إلى السيارة");
            default:
                return r.path.startsWith("/files/") ? new Reply(200, "application/vnd.android.package-archive", "stand-in package " + r.path) : html(404, "غير موجود");
        }
    }

    static Reply store(Req r) throws Exception {
        if (r.path.equals("/store/apps.json")) {
            return new Reply(200, "application/json; charset=utf-8", Files.readAllBytes(DATA.resolve("apps.json")));
        }
        return r.path.endsWith(".png") ? png(r.path) : r.path.endsWith(".apk") ? new Reply(200, "application/vnd.android.package-archive", "stand-in package " + r.path) : html(404, "غير موجود");
    }

    /** A 64x64 PNG in one colour picked from the name. */
    static Reply png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) {
            image.setRGB(i % 64, i / 64, java.awt.Color.HSBtoRGB((name.hashCode() & 0xFF) / 255f, 0.6f, 0.8f));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    // ---- Gemini: the transcript queued by the run, calls written "name key=value …", PCM speech ----

    static Reply gemini(Req r) throws Exception {
        // Unlike the Gemini API, which checks the key itself, any key that starts with AIza after
        // trimming is accepted here; a missing or blank key gets the 403 reply and any other key
        // gets the 400.
        if (r.key == null || r.key.isBlank()) {
            return geminiError(403, "Method doesn't allow unregistered callers (callers without established identity). Please use API Key or other form of API consumer identity to call this API.", "PERMISSION_DENIED");
        }
        if (!r.key.trim().startsWith("AIza")) {
            return geminiError(400, "API key not valid. Please pass a valid API key.", "INVALID_ARGUMENT");
        }
        JSONObject body = new JSONObject(new String(r.body, UTF_8));
        STATE.put("gemini", body.toString());
        JSONArray contents = body.getJSONArray("contents"), parts = contents.getJSONObject(contents.length() - 1).getJSONArray("parts");
        StringBuilder text = new StringBuilder();
        byte[] audio = null;
        for (int i = 0; i < parts.length(); i++) {
            text.append(parts.getJSONObject(i).optString("text"));
            JSONObject data = parts.getJSONObject(i).optJSONObject("inlineData");
            audio = data != null && data.optString("mimeType").startsWith("audio") ? Base64.getDecoder().decode(data.getString("data")) : audio;
        }
        JSONObject part = new JSONObject();
        JSONArray answer = new JSONArray().put(part);
        // Instead of spoken audio, speech replies are a 220 Hz tone lasting 0.06 s per character
        // of the request's text, with a floor of 0.3 s: a 20-character prompt gives 1.2 s, or
        // 28800 samples at 24 kHz.
        if (String.valueOf(body.optJSONObject("generationConfig")).contains("AUDIO")) {
            byte[] pcm = tone(24000, (int) (24000 * Math.max(0.3, 0.06 * text.length())), 0, 220);
            part.put("inlineData", new JSONObject().put("mimeType", "audio/L16;codec=pcm;rate=24000").put("data", Base64.getEncoder().encodeToString(pcm)));
        } else if (audio != null) {
            // Instead of a transcription, the next text queued by say is returned. With nothing
            // queued, the reply gives the recording's length: the PCM after a 44-byte WAV header
            // divided by the header's byte rate, so a 32044-byte file whose byte rate is 16000
            // reads as 2.0 seconds.
            String heard = queue().poll();
            double byteRate = (audio[28] & 0xFF) | (audio[29] & 0xFF) << 8 | (audio[30] & 0xFF) << 16;
            part.put("text", heard != null ? heard : String.format("(تسجيل مدته %.1f ثانية)", (audio.length - 44) / byteRate));
        } else {
            // One part per line of the user's text, so an answer can bring text and calls together.
            String[] lines = text.toString().trim().split("\n");
            for (int i = 0; i < lines.length; i++) {
                // Unlike the model, nothing is inferred here. A line such as "set_volume level=5"
                // becomes a call named set_volume with args {"level":"5"}, because every argument
                // value stays a string. A bare word becomes a call only when that name appears
                // among the request's declared tools; any other line is echoed back as text.
                answer.put(i, chat(lines[i].trim(), String.valueOf(body.optJSONArray("tools"))));
            }
        }
        JSONObject content = new JSONObject().put("role", "model").put("parts", answer);
        return json(200, new JSONObject().put("candidates", new JSONArray().put(new JSONObject().put("content", content).put("finishReason", "STOP"))));
    }

    static Reply geminiError(int code, String message, String status) throws Exception {
        return json(code, new JSONObject().put("error", new JSONObject().put("code", code).put("message", message).put("status", status)));
    }

    /** "end" → end_conversation; "name key=value …" (or a declared name alone) → that call; else a reply quoting the text. */
    static JSONObject chat(String text, String tools) throws Exception {
        Matcher m = Pattern.compile("([a-z_]+)((?:\\s+[A-Za-z_]+=.*)?)", Pattern.DOTALL).matcher(text.equals("end") ? "end_conversation" : text);
        if (m.matches() && (tools.contains("\"name\":\"" + m.group(1) + "\"") || !m.group(2).isBlank())) {
            JSONObject args = new JSONObject();
            for (String arg : m.group(2).trim().split("\\s+(?=[A-Za-z_]+=)")) {
                if (!arg.isEmpty()) {
                    args.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                }
            }
            return new JSONObject().put("functionCall", new JSONObject().put("name", m.group(1)).put("args", args));
        }
        return new JSONObject().put("text", "سمعتك تقول: «" + text + "»");
    }

    /** rate Hz 16-bit little-endian samples of a sine, from sample start on. */
    public static byte[] tone(int rate, int samples, long start, int hz) {
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            int v = (int) (3000 * Math.sin(2 * Math.PI * hz * (start + i) / rate));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    /** A mono 16-bit WAV header for length bytes of PCM, then pcm. */
    public static byte[] wav(int rate, int length, byte[] pcm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(UTF_8));
        for (int[] field : new int[][]{{36 + length, 4}, {0x45564157, 4}, {0x20746d66, 4}, {16, 4}, {1, 2}, {1, 2}, {rate, 4}, {rate * 2, 4}, {2, 2}, {16, 2}, {0x61746164, 4}, {length, 4}}) {
            for (int i = 0; i < field[1]; i++) {
                out.write(field[0] >> (8 * i));
            }
        }
        out.writeBytes(pcm);
        return out.toByteArray();
    }

    // ---- weather, geocoding, places, videos over world.json ----

    /** The items of the world's list within km of the point, nearest first (equirectangular distance). */
    static List<JSONObject> nearest(String list, double lat, double lon, double km) throws Exception {
        JSONArray all = world().getJSONArray(list);
        List<JSONObject> found = new ArrayList<>();
        Comparator<JSONObject> distance = Comparator.comparingDouble(o -> Math.hypot((o.optDouble("lat") - lat) * 110.57, (o.optDouble("lon") - lon) * 111.32 * Math.cos(Math.toRadians(lat))));
        for (int i = 0; i < all.length(); i++) {
            if (distance.compare(all.getJSONObject(i), new JSONObject().put("lat", lat + km / 110.57).put("lon", lon)) <= 0) {
                found.add(all.getJSONObject(i));
            }
        }
        found.sort(distance);
        return found;
    }

    static Reply weather(Req r) throws Exception {
        // Unlike Open-Meteo, which computes values for the exact point, this picks the nearest
        // weather entry of world.json with no real distance limit. The reply's coordinates are
        // that entry's, and only the fields named in the current parameter are copied from it.
        JSONObject w = nearest("weather", r.d("latitude"), r.d("longitude"), 1e6).get(0);
        JSONObject current = new JSONObject();
        for (String field : r.q.getOrDefault("current", "").split(",")) {
            current.put(field, w.opt(field));
        }
        return json(200, new JSONObject().put("latitude", w.get("lat")).put("longitude", w.get("lon")).put("current", current));
    }

    /** The nearest street address within 1 km; Nominatim's error otherwise. */
    static Reply nominatim(Req r) throws Exception {
        for (JSONObject place : nearest("places", r.d("lat"), r.d("lon"), 1)) {
            if (place.getJSONObject("address").has("road")) {
                return json(200, new JSONObject().put("lat", place.get("lat")).put("lon", place.get("lon")).put("name", place.get("name")).put("address", place.get("address")));
            }
        }
        return json(200, new JSONObject().put("error", "Unable to geocode"));
    }

    /** The nearest locality within 50 km; empty fields otherwise. */
    static Reply bigDataCloud(Req r) throws Exception {
        List<JSONObject> places = nearest("places", r.d("latitude"), r.d("longitude"), 50);
        JSONObject a = places.isEmpty() ? new JSONObject() : places.get(0).getJSONObject("address");
        return json(200, new JSONObject().put("latitude", r.d("latitude")).put("longitude", r.d("longitude")).put("city", a.optString("city"))
                .put("locality", a.optString("suburb", a.optString("city"))).put("principalSubdivision", a.optString("state")).put("countryName", a.optString("country")));
    }

    /** node(around:R,LAT,LON)[k="v"]…;out N; → the matching places within R metres, nearest first. */
    static Reply overpass(Req r) throws Exception {
        // Only a small part of Overpass QL is read here: the first around filter, exact
        // ["key"="value"] tag tests and the out count. Any other statements are ignored, and a
        // query without these parts gets a 400 parse error.
        Matcher m = Pattern.compile("around:([\\d.]+),([-\\d.]+),([-\\d.]+)\\)((?:\\[[^\\]]*])*);out (\\d+)").matcher(r.q.getOrDefault("data", ""));
        if (!m.find()) {
            return new Reply(400, "text/plain", "parse error");
        }
        JSONArray elements = new JSONArray();
        for (JSONObject place : nearest("places", Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3)), Double.parseDouble(m.group(1)) / 1000)) {
            boolean all = elements.length() < Integer.parseInt(m.group(5));
            for (Matcher f = Pattern.compile("\\[\"([^\"]+)\"=\"([^\"]+)\"]").matcher(m.group(4)); f.find(); ) {
                all &= f.group(2).equals(place.getJSONObject("tags").optString(f.group(1)));
            }
            if (all) {
                elements.put(new JSONObject().put("type", "node").put("id", elements.length() + 1).put("lat", place.get("lat")).put("lon", place.get("lon")).put("tags", place.getJSONObject("tags").put("name", place.get("name"))));
            }
        }
        return json(200, new JSONObject().put("elements", elements));
    }

    /** A results page holding the ids of the videos whose titles contain every word of the query. */
    static Reply youtube(Req r) throws Exception {
        JSONArray videos = world().getJSONArray("videos");
        StringBuilder page = new StringBuilder("<script>var ytInitialData = {\"contents\":[");
        for (int i = 0; i < videos.length(); i++) {
            boolean all = true;
            // Unlike YouTube's ranked search, a video is listed when its lowercased title contains
            // every word of the query, in the order of world.json. An empty query splits to a
            // single empty word, which every title contains, so it lists every video.
            for (String word : r.q.getOrDefault("search_query", "").toLowerCase().split("\\s+")) {
                all &= videos.getJSONObject(i).getString("title").toLowerCase().contains(word);
            }
            if (all) {
                page.append("{\"videoRenderer\":{\"videoId\":\"").append(videos.getJSONObject(i).getString("id")).append("\",\"title\":").append(JSONObject.quote(videos.getJSONObject(i).getString("title"))).append("}},");
            }
        }
        return html(200, page.append("]};</script>").toString());
    }

    // ---- media for any other host ----

    static Reply media(Req r) throws Exception {
        String path = r.path.toLowerCase();
        Matcher segment = Pattern.compile(".*/seg-([av])(\\d+)\\.ts").matcher(path);
        if (path.endsWith(".m3u8")) {
            StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int i = 0; i < 1800; i++) {
                list.append("#EXTINF:2.0,\nseg-").append(channel(r.host + r.path) ? 'v' : 'a').append(i).append(".ts\n");
            }
            return new Reply(200, "application/vnd.apple.mpegurl", list.append("#EXT-X-ENDLIST\n"));
        }
        if (segment.matches()) {
            return new Reply(200, "video/mp2t", Ts.segment(segment.group(1).equals("v"), Integer.parseInt(segment.group(2))));
        }
        if (path.matches(".*\\.(png|jpe?g|webp|gif)") || "png".equals(r.q.get("type"))) {
            return png(r.host + r.path);
        }
        // The WAV header is built for a length of -37, so its RIFF size field holds 0xFFFFFFFF and
        // its data size 36 less. The body carries no PCM, and serve then streams the tone one
        // second at a time until the client closes the stream.
        return new Reply(200, "audio/wav", wav(8000, -1 - 36, new byte[0]), true);
    }

    /** True when the address is one of ChannelCatalog's (the TV gets video, the radio audio only). */
    static boolean channel(String hostAndPath) throws ReflectiveOperationException {
        for (Object c : (List<?>) Class.forName("app.assistant.ui.ChannelCatalog", true, Net.class.getClassLoader()).getField("channels").get(null)) {
            if (String.valueOf(c.getClass().getField("url").get(c)).contains(hostAndPath)) {
                return true;
            }
        }
        return false;
    }

    /** 2-second MPEG-TS segments: ADTS "AAC" frames whose payload is the 8 kHz tone's PCM (the
     * pass-through decoder plays it), and for video 5 frames a second of a 64x64 H.264 IDR picture. */
    static final class Ts {
        static final byte[] PICTURE = {0, 0, 0, 1, 9, -16, 0, 0, 0, 1, 0x67, 0x42, -64, 0x0A, -38, 0x10, -103, 0, 0, 0, 1, 0x68, -50, 0x38, -128,
                0, 0, 0, 1, 0x65, -120, -124, 0x21, -96, 0x5A, 0x5A, 0x5A, 0x5A};
        static final byte[] PAT = {0, -80, 0, 0, 1, -63, 0, 0, 0, 1, -16, 0};

        static byte[] segment(boolean video, int index) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Map<Integer, Integer> counters = new HashMap<>();
            packets(out, 0, section(PAT), counters);
            packets(out, 0x1000, section(video ? new byte[]{2, -80, 0, 0, 1, -63, 0, 0, -31, 0, -16, 0, 0x1B, -31, 0, -16, 0, 0x0F, -31, 1, -16, 0}
                    : new byte[]{2, -80, 0, 0, 1, -63, 0, 0, -31, 1, -16, 0, 0x0F, -31, 1, -16, 0}), counters);
            List<long[]> order = new ArrayList<>();
            for (long f = (index * 16000L + 1023) / 1024; f * 1024 < (index + 1) * 16000L; f++) {
                order.add(new long[]{f * 11520, 0x101, f});
            }
            for (long v = index * 10L; video && v < index * 10L + 10; v++) {
                order.add(new long[]{v * 18000, 0x100, v});
            }
            order.sort(Comparator.comparingLong(o -> o[0]));
            for (long[] o : order) {
                packets(out, (int) o[1], pes(o[1] == 0x100 ? 0xE0 : 0xC0, 90000 + o[0], o[1] == 0x100 ? PICTURE : adts(tone(8000, 1024, o[2] * 1024, 440))), counters);
            }
            return out.toByteArray();
        }

        /** An ADTS frame: AAC LC, 8 kHz, mono. */
        static byte[] adts(byte[] payload) {
            int n = payload.length + 7;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(new byte[]{-1, -15, (byte) (1 << 6 | 11 << 2), (byte) (1 << 6 | n >> 11), (byte) (n >> 3), (byte) ((n & 7) << 5 | 0x1F), -4});
            out.writeBytes(payload);
            return out.toByteArray();
        }

        /** A PSI section with its length and MPEG CRC, after the pointer field. */
        static byte[] section(byte[] s) {
            byte[] out = new byte[s.length + 5];
            System.arraycopy(s, 0, out, 1, s.length);
            out[3] = (byte) (s.length + 1);
            int crc = Util.crc32(out, 1, s.length + 1, 0xFFFFFFFF);
            for (int i = 0; i < 4; i++) {
                out[s.length + 1 + i] = (byte) (crc >> (24 - 8 * i));
            }
            return out;
        }

        static byte[] pes(int stream, long pts, byte[] data) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(new byte[]{0, 0, 1, (byte) stream, (byte) ((data.length + 8) >> 8), (byte) (data.length + 8), -128, -128, 5,
                    (byte) (0x21 | (pts >> 29) & 0x0E), (byte) (pts >> 22), (byte) ((pts >> 14) & 0xFE | 1), (byte) (pts >> 7), (byte) ((pts << 1) | 1)});
            out.writeBytes(data);
            return out.toByteArray();
        }

        /** 188-byte packets of payload; the last one is filled out by adaptation-field stuffing. */
        static void packets(ByteArrayOutputStream out, int pid, byte[] payload, Map<Integer, Integer> counters) {
            for (int at = 0; at < payload.length; at += 184) {
                int n = Math.min(184, payload.length - at);
                out.writeBytes(new byte[]{0x47, (byte) ((at == 0 ? 0x40 : 0) | pid >> 8), (byte) pid, (byte) ((n < 184 ? 0x30 : 0x10) | (counters.merge(pid, 1, Integer::sum) - 1) & 15)});
                if (n < 184) {
                    out.write(183 - n);
                    for (int i = n; i < 183; i++) {
                        out.write(i == n ? 0 : 0xFF);
                    }
                }
                out.write(payload, at, n);
            }
        }
    }
}
