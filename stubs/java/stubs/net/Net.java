package stubs.net;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.google.android.exoplayer2.util.Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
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
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * STAND-IN for every server the app talks to (none can be reached here): one HTTP server on
 * loopback. start() points every http/https URL the JVM opens at it, the original host kept as the
 * first path segment (/host/path?query), and the server answers by host (ROUTES): the licence
 * server (always refuses), the app server (version.json, update file, Gemini-key pairing), the
 * store, a plain Gemini stand-in, weather, reverse geocoding, nearest places and video search over
 * stubs/data/world.json, and test media for every other host (WAV tone, HLS of MPEG-TS segments
 * with a tone and tiny H.264 frames for the TV channels, PNG images).
 */
public final class Net {
    /** State shared by every Robolectric sandbox of the JVM (JDK types only). */
    @SuppressWarnings("unchecked")
    static final Map<String, Object> STATE = (Map<String, Object>) System.getProperties().computeIfAbsent("stubs.net.state", k -> new ConcurrentHashMap<String, Object>());
    static final Path DATA = Path.of(System.getProperty("stubs.data", "stubs/data"));
    static final Map<String, Function<Req, Reply>> ROUTES = new HashMap<>();

    static {
        ROUTES.put("activation.example", Net::licence);
        ROUTES.put("app.example", Net::app);
        ROUTES.put("apps.example", Net::store);
        ROUTES.put("generativelanguage.googleapis.com", Net::gemini);
        ROUTES.put("api.open-meteo.com", Net::weather);
        ROUTES.put("nominatim.openstreetmap.org", Net::nominatim);
        ROUTES.put("api.bigdatacloud.net", Net::bigDataCloud);
        ROUTES.put("overpass-api.de", Net::overpass);
        ROUTES.put("www.youtube.com", Net::youtube);
    }

    record Req(String host, String path, Map<String, String> q, byte[] body, Map<String, String> headers) {
        double d(String name) {
            return Double.parseDouble(q.get(name));
        }
    }

    /** An endless reply sends body, then the 8 kHz tone's PCM until the client closes the stream. */
    record Reply(int status, String type, byte[] body, boolean endless) {
        Reply(int status, String type, byte[] body) {
            this(status, type, body, false);
        }
    }

    /** Starts the server and the redirect once per JVM, and registers the test decoders (per test). */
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
            URL.setURLStreamHandlerFactory(protocol -> protocol.equals("http") || protocol.equals("https") ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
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

    /** A pass-through decoder: Robolectric's default codec copies input to output. */
    static void decoder(String mime, MediaFormat format) {
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = mime.startsWith("video") ? MediaCodecInfo.CodecProfileLevel.AVCProfileHigh : MediaCodecInfo.CodecProfileLevel.AACObjectLC;
        level.level = mime.startsWith("video") ? MediaCodecInfo.CodecProfileLevel.AVCLevel51 : 0;
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level});
        if (mime.startsWith("video")) {
            capabilities.setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("stub." + mime.replace('/', '.') + ".decoder").setCapabilities(capabilities.build()).build());
    }

    /** Queues what the Gemini stand-in hears in the next recording. */
    public static void say(String text) {
        queue().add(text);
    }

    /** Completes a Gemini-key pairing as the phone does: POSTs the key to the page in the QR code. */
    public static String phone(String code, String key) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("https://app.example/m.php?s=" + URLEncoder.encode(code, "UTF-8")).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("key=" + URLEncoder.encode(key, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        return c.getResponseCode() + " " + new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8).replaceAll("<[^>]*>", " ").trim();
    }

    @SuppressWarnings("unchecked")
    static Queue<String> queue() {
        return (Queue<String>) STATE.computeIfAbsent("say", k -> new ConcurrentLinkedQueue<String>());
    }

    static void serve(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getRawPath().split("/", 3);
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).contains("form-urlencoded") || ex.getRequestHeaders().getFirst("Content-Type") == null) {
            q.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        Map<String, String> headers = new HashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        Req req = new Req(parts.length > 1 ? parts[1] : "", "/" + (parts.length > 2 ? parts[2] : ""), q, body, headers);
        Reply reply;
        try {
            reply = ROUTES.getOrDefault(req.host, Net::media).apply(req);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.endless ? 0 : reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
            for (long at = 0; reply.endless; at += 8000) {
                out.write(tone(8000, 8000, at, 440));
            }
        } catch (IOException ignored) {
            // the player closed a stream it had read enough of
        }
    }

    static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static Reply json(int status, Object json) {
        return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply html(int status, String body) {
        return new Reply(status, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static Reply file(String name, String type) throws IOException {
        return new Reply(200, type, Files.readAllBytes(DATA.resolve(name)));
    }

    static JSONObject world() throws Exception {
        return new JSONObject(Files.readString(DATA.resolve("world.json")));
    }

    // ---- licence server: codes are never valid, no activation, no trial; sessions never paid ----

    static Reply licence(Req r) {
        try {
            return switch (r.path) {
                case "/activate.php" -> json(200, new JSONObject().put("active", false).put("error", "الكود غير صحيح"));
                case "/status.php" -> json(200, new JSONObject().put("active", false).put("lifetime", false));
                case "/session.php" -> json(200, new JSONObject().put("code", session()));
                case "/poll.php" -> poll(r.q.get("s"));
                default -> html(200, "الشراء ونقل الترخيص غير متاحين");
            };
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new 6-character session code, valid for 10 minutes. */
    static String session() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(letters.charAt(ThreadLocalRandom.current().nextInt(letters.length())));
        }
        STATE.put("s:" + code, System.currentTimeMillis());
        return code.toString();
    }

    static boolean gone(String code) {
        Long created = (Long) STATE.get("s:" + code);
        return created == null || System.currentTimeMillis() - created > 600_000;
    }

    static Reply poll(String code) throws Exception {
        Object key = gone(code) ? null : STATE.get("k:" + code);
        return json(200, new JSONObject().put("ready", key != null).put("gone", gone(code)).put("key", key));
    }

    // ---- app server ----

    static Reply app(Req r) {
        try {
            if (r.path.equals("/version.json")) {
                return new Reply(200, "application/json", Files.readAllBytes(Path.of(System.getProperty("stubs.version", DATA.resolve("version.json").toString()))));
            }
            if (r.path.equals("/pair.php")) {
                return json(200, new JSONObject().put("code", session()));
            }
            if (r.path.equals("/poll.php")) {
                return poll(r.q.get("s"));
            }
            if (r.path.equals("/m.php")) {
                String code = r.q.get("s"), key = r.q.get("key");
                if (gone(code)) {
                    return html(410, "انتهت صلاحية الرمز");
                }
                if (key == null || key.isBlank()) {
                    return html(200, "<form method=post>مفتاح Gemini: <input name=key><button>إرسال</button></form>");
                }
                STATE.put("k:" + code, key);
                return html(200, "تم إرسال المفتاح إلى السيارة");
            }
            return r.path.startsWith("/files/") ? apk(r.path) : html(404, "غير موجود");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Reply store(Req r) {
        try {
            if (r.path.equals("/store/apps.json")) {
                return file("apps.json", "application/json; charset=utf-8");
            }
            return r.path.endsWith(".png") ? png(r.path) : r.path.endsWith(".apk") ? apk(r.path) : html(404, "غير موجود");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small zip named after the file (an .apk is a zip). */
    static Reply apk(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("stand-in.txt"));
            zip.write(("stand-in package for " + path).getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "application/vnd.android.package-archive", out.toByteArray());
    }

    /** A 64x64 PNG in one colour picked from the name. */
    static Reply png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xFF) / 255f, 0.6f, 0.8f);
        for (int i = 0; i < 64 * 64; i++) {
            image.setRGB(i % 64, i / 64, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    // ---- Gemini: transcript queued by the run, calls written as "name key=value …", PCM speech ----

    static Reply gemini(Req r) {
        try {
            String key = r.headers.getOrDefault("x-goog-api-key", r.q.get("key"));
            if (key == null || key.isBlank()) {
                return geminiError(403, "Method doesn't allow unregistered callers (callers without established identity). Please use API Key or other form of API consumer identity to call this API.", "PERMISSION_DENIED");
            }
            if (!key.trim().startsWith("AIza")) {
                return geminiError(400, "API key not valid. Please pass a valid API key.", "INVALID_ARGUMENT");
            }
            JSONObject body = new JSONObject(new String(r.body, StandardCharsets.UTF_8));
            JSONArray contents = body.getJSONArray("contents");
            JSONObject user = contents.getJSONObject(contents.length() - 1);
            StringBuilder text = new StringBuilder();
            byte[] audio = null;
            for (int i = 0; i < user.getJSONArray("parts").length(); i++) {
                JSONObject part = user.getJSONArray("parts").getJSONObject(i);
                text.append(part.optString("text"));
                JSONObject data = part.optJSONObject("inlineData");
                if (data != null && data.optString("mimeType").startsWith("audio")) {
                    audio = Base64.getDecoder().decode(data.getString("data"));
                }
            }
            JSONObject part = new JSONObject();
            JSONObject config = body.optJSONObject("generationConfig");
            if (config != null && String.valueOf(config.optJSONArray("responseModalities")).contains("AUDIO")) {
                part.put("inlineData", new JSONObject().put("mimeType", "audio/L16;codec=pcm;rate=24000").put("data", Base64.getEncoder().encodeToString(speech(text.toString()))));
            } else if (audio != null) {
                String heard = queue().poll();
                double seconds = (audio.length - 44) / (double) Math.max(1, (audio[28] & 0xFF) | (audio[29] & 0xFF) << 8 | (audio[30] & 0xFF) << 16);
                part.put("text", heard != null ? heard : String.format("(تسجيل مدته %.1f ثانية)", seconds));
            } else {
                part = chat(text.toString().trim(), body.optJSONArray("tools"));
            }
            JSONObject content = new JSONObject().put("role", "model").put("parts", new JSONArray().put(part));
            return json(200, new JSONObject().put("candidates", new JSONArray().put(new JSONObject().put("content", content).put("finishReason", "STOP"))));
        } catch (Exception e) {
            return geminiError(400, String.valueOf(e), "INVALID_ARGUMENT");
        }
    }

    static Reply geminiError(int code, String message, String status) {
        try {
            return json(code, new JSONObject().put("error", new JSONObject().put("code", code).put("message", message).put("status", status)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** "end" → end_conversation; "name key=value …" with a declared name → that call; else a reply quoting the text. */
    static JSONObject chat(String text, JSONArray tools) throws Exception {
        Matcher m = Pattern.compile("([a-z_]+)((?:\\s+[A-Za-z_]+=.*)?)", Pattern.DOTALL).matcher(text);
        String declared = String.valueOf(tools);
        if (text.equals("end")) {
            return new JSONObject().put("functionCall", new JSONObject().put("name", "end_conversation").put("args", new JSONObject()));
        }
        if (m.matches() && declared.contains("\"name\":\"" + m.group(1) + "\"")) {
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

    /** 24 kHz 16-bit mono PCM, 60 ms per character (at least 0.3 s). */
    static byte[] speech(String text) {
        return tone(24000, (int) (24000 * Math.max(0.3, 0.06 * text.length())), 0, 220);
    }

    /** Little-endian 16-bit sine samples from sample start on. */
    static byte[] tone(int rate, int samples, long start, int hz) {
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            int v = (int) (3000 * Math.sin(2 * Math.PI * hz * (start + i) / rate));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    // ---- weather, geocoding, places, videos over world.json ----

    /** Distance in km (equirectangular, fine at city scale). */
    static double km(double lat, double lon, JSONObject o) {
        double dy = (o.optDouble("lat") - lat) * 110.57, dx = (o.optDouble("lon") - lon) * 111.32 * Math.cos(Math.toRadians(lat));
        return Math.sqrt(dx * dx + dy * dy);
    }

    /** The items of the array named list, nearest first, up to km away. */
    static List<JSONObject> nearest(String list, double lat, double lon, double max) throws Exception {
        JSONArray all = world().getJSONArray(list);
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (km(lat, lon, all.getJSONObject(i)) <= max) {
                found.add(all.getJSONObject(i));
            }
        }
        found.sort(Comparator.comparingDouble(o -> km(lat, lon, o)));
        return found;
    }

    static Reply weather(Req r) {
        try {
            JSONObject w = nearest("weather", r.d("latitude"), r.d("longitude"), Double.MAX_VALUE).get(0);
            JSONObject current = new JSONObject().put("time", java.time.LocalDateTime.now().withNano(0).toString());
            for (String field : r.q.getOrDefault("current", "").split(",")) {
                current.put(field, w.opt(field));
            }
            return json(200, new JSONObject().put("latitude", w.get("lat")).put("longitude", w.get("lon")).put("current", current));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The nearest street address within 1 km; Nominatim's error otherwise. */
    static Reply nominatim(Req r) {
        try {
            for (JSONObject place : nearest("places", r.d("lat"), r.d("lon"), 1)) {
                JSONObject address = place.getJSONObject("address");
                if (address.has("road")) {
                    return json(200, new JSONObject().put("lat", place.get("lat")).put("lon", place.get("lon")).put("name", place.get("name")).put("address", address));
                }
            }
            return json(200, new JSONObject().put("error", "Unable to geocode"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The nearest locality within 50 km; empty fields otherwise. */
    static Reply bigDataCloud(Req r) {
        try {
            List<JSONObject> places = nearest("places", r.d("latitude"), r.d("longitude"), 50);
            JSONObject a = places.isEmpty() ? new JSONObject() : places.get(0).getJSONObject("address");
            return json(200, new JSONObject().put("latitude", r.d("latitude")).put("longitude", r.d("longitude")).put("city", a.optString("city"))
                    .put("locality", a.optString("suburb", a.optString("city"))).put("principalSubdivision", a.optString("state")).put("countryName", a.optString("country")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** node(around:R,LAT,LON)[k="v"]…;out N; → the matching places within R metres, nearest first. */
    static Reply overpass(Req r) {
        try {
            String query = r.q.get("data");
            Matcher m = Pattern.compile("around:([\\d.]+),([-\\d.]+),([-\\d.]+)\\)((?:\\[[^\\]]*])*);out (\\d+)").matcher(query);
            if (!m.find()) {
                return new Reply(400, "text/plain", ("parse error: " + query).getBytes(StandardCharsets.UTF_8));
            }
            JSONArray elements = new JSONArray();
            for (JSONObject place : nearest("places", Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3)), Double.parseDouble(m.group(1)) / 1000)) {
                boolean all = true;
                for (Matcher f = Pattern.compile("\\[\"([^\"]+)\"=\"([^\"]+)\"]").matcher(m.group(4)); f.find(); ) {
                    all &= f.group(2).equals(place.getJSONObject("tags").optString(f.group(1)));
                }
                if (all && elements.length() < Integer.parseInt(m.group(5))) {
                    elements.put(new JSONObject().put("type", "node").put("id", elements.length() + 1).put("lat", place.get("lat")).put("lon", place.get("lon")).put("tags", place.getJSONObject("tags").put("name", place.get("name"))));
                }
            }
            return json(200, new JSONObject().put("elements", elements));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A results page holding the ids of the videos whose titles contain every word of the query. */
    static Reply youtube(Req r) {
        try {
            JSONArray videos = world().getJSONArray("videos");
            StringBuilder page = new StringBuilder("<script>var ytInitialData = {\"contents\":[");
            for (int i = 0; i < videos.length(); i++) {
                JSONObject v = videos.getJSONObject(i);
                boolean all = true;
                for (String word : r.q.getOrDefault("search_query", "").toLowerCase().split("\\s+")) {
                    all &= v.getString("title").toLowerCase().contains(word);
                }
                if (all) {
                    page.append("{\"videoRenderer\":{\"videoId\":\"").append(v.getString("id")).append("\",\"title\":").append(JSONObject.quote(v.getString("title"))).append("}},");
                }
            }
            return html(200, page.append("]};</script>").toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- media for every other host: streams, HLS, images ----

    static Reply media(Req r) {
        try {
            String path = r.path.toLowerCase();
            if (path.endsWith(".m3u8")) {
                boolean video = channel(r.host + r.path);
                StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n");
                for (int i = 0; i < 1800; i++) {
                    list.append("#EXTINF:2.0,\nseg-").append(video ? 'v' : 'a').append(i).append(".ts\n");
                }
                return new Reply(200, "application/vnd.apple.mpegurl", list.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
            }
            Matcher seg = Pattern.compile(".*/seg-([av])(\\d+)\\.ts").matcher(path);
            if (seg.matches()) {
                return new Reply(200, "video/mp2t", Ts.segment(seg.group(1).equals("v"), Integer.parseInt(seg.group(2))));
            }
            if (path.matches(".*\\.(png|jpe?g|webp|gif)") || "png".equals(r.q.get("type"))) {
                return png(r.host + r.path);
            }
            return new Reply(200, "audio/wav", wav(8000, -1 - 36), true);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the address is one of ChannelCatalog's (the TV gets video, the radio audio only). */
    static boolean channel(String hostAndPath) {
        try {
            for (Object c : (List<?>) Class.forName("app.assistant.ui.ChannelCatalog", true, Net.class.getClassLoader()).getField("channels").get(null)) {
                Field url = c.getClass().getField("url");
                if (String.valueOf(url.get(c)).contains(hostAndPath)) {
                    return true;
                }
            }
        } catch (ReflectiveOperationException ignored) {
            // no catalogue: audio only
        }
        return false;
    }

    /** A mono 16-bit WAV header for length bytes of PCM (the largest: an endless stream). */
    static byte[] wav(int rate, int length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + length, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate * 2, 4);
        le(out, 2, 2);
        le(out, 16, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, length, 4);
        return out.toByteArray();
    }

    static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(v >> (8 * i));
        }
    }

    /** 2-second MPEG-TS segments: AAC-in-ADTS frames whose payload is the tone's PCM (the pass-through
     * decoder plays it), and for video 5 frames a second of a 64x64 H.264 IDR picture. */
    static final class Ts {
        static final byte[] PICTURE = {0, 0, 0, 1, 9, (byte) 0xF0, 0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x0A, (byte) 0xDA, 0x10, (byte) 0x99,
                0, 0, 0, 1, 0x68, (byte) 0xCE, 0x38, (byte) 0x80, 0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x21, (byte) 0xA0, 0x5A, 0x5A, 0x5A, 0x5A};

        static byte[] segment(boolean video, int index) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Map<Integer, Integer> counters = new HashMap<>();
            packets(out, 0, section(new byte[]{0, (byte) 0xB0, 0, 0, 1, (byte) 0xC1, 0, 0, 0, 1, (byte) 0xF0, 0}), counters);
            byte[] pmt = video ? new byte[]{2, (byte) 0xB0, 0, 0, 1, (byte) 0xC1, 0, 0, (byte) 0xE1, 0, (byte) 0xF0, 0, 0x1B, (byte) 0xE1, 0, (byte) 0xF0, 0, 0x0F, (byte) 0xE1, 1, (byte) 0xF0, 0}
                    : new byte[]{2, (byte) 0xB0, 0, 0, 1, (byte) 0xC1, 0, 0, (byte) 0xE1, 1, (byte) 0xF0, 0, 0x0F, (byte) 0xE1, 1, (byte) 0xF0, 0};
            packets(out, 0x1000, section(pmt), counters);
            List<long[]> order = new ArrayList<>();
            for (long f = (index * 2 * 8000 + 1023) / 1024; f * 1024 < (index + 1) * 2 * 8000; f++) {
                order.add(new long[]{f * 1024 * 90000 / 8000, 0x101, f});
            }
            for (long v = index * 10L; video && v < index * 10L + 10; v++) {
                order.add(new long[]{v * 18000, 0x100, v});
            }
            order.sort(Comparator.comparingLong(o -> o[0]));
            for (long[] o : order) {
                byte[] data = o[1] == 0x100 ? PICTURE : adts(tone(8000, 1024, o[2] * 1024, 440));
                packets(out, (int) o[1], pes(o[1] == 0x100 ? 0xE0 : 0xC0, 90000 + o[0], data), counters);
            }
            return out.toByteArray();
        }

        static byte[] adts(byte[] payload) {
            int length = payload.length + 7;
            byte[] frame = new byte[length];
            byte[] header = {(byte) 0xFF, (byte) 0xF1, (byte) (1 << 6 | 11 << 2), (byte) (1 << 6 | length >> 11), (byte) (length >> 3), (byte) ((length & 7) << 5 | 0x1F), (byte) 0xFC};
            System.arraycopy(header, 0, frame, 0, 7);
            System.arraycopy(payload, 0, frame, 7, payload.length);
            return frame;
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
            int length = data.length + 8;
            byte[] p = {0, 0, 1, (byte) stream, (byte) (length >> 8), (byte) length, (byte) 0x80, (byte) 0x80, 5,
                    (byte) (0x21 | (pts >> 29) & 0x0E), (byte) (pts >> 22), (byte) ((pts >> 14) & 0xFE | 1), (byte) (pts >> 7), (byte) ((pts << 1) | 1)};
            byte[] out = new byte[p.length + data.length];
            System.arraycopy(p, 0, out, 0, p.length);
            System.arraycopy(data, 0, out, p.length, data.length);
            return out;
        }

        /** 188-byte packets of payload; the last one is filled out by adaptation-field stuffing. */
        static void packets(ByteArrayOutputStream out, int pid, byte[] payload, Map<Integer, Integer> counters) {
            for (int at = 0; at < payload.length; at += 184) {
                int n = Math.min(184, payload.length - at), cc = counters.merge(pid, 1, Integer::sum) - 1;
                out.write(0x47);
                out.write((at == 0 ? 0x40 : 0) | pid >> 8);
                out.write(pid);
                out.write((n < 184 ? 0x30 : 0x10) | cc & 15);
                if (n < 184) {
                    out.write(183 - n);
                    if (n < 183) {
                        out.write(0);
                        for (int i = n; i < 182; i++) {
                            out.write(0xFF);
                        }
                    }
                }
                out.write(payload, at, n);
            }
        }
    }
}
