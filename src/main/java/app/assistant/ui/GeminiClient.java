/*
 * Builds JSON request bodies for Gemini's generateContent endpoint and parses the parts of the
 * first candidate. chat sends a system instruction with user context, the earlier assistant
 * replies as model turns and the user's text, and declares FUNCTIONS as tools; it returns the
 * joined text plus every function call. transcribe sends the WAV inline with a transcription
 * prompt, and synthesizeSpeech asks for audio in a named voice. All three build turns with content
 * and do the HTTP round trip through generate, which throws on an HTTP error status.
 */
package app.assistant.ui;

import android.util.Base64;

import common.LicenseUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Gemini REST API (generateContent): chat with the assistant's functions, transcription of
 * the recorded WAV, and speech as 24 kHz 16-bit mono PCM.
 */
public final class GeminiClient {
    /**
     * The model name and :generateContent are appended to this, e.g. BASE + "gemini-2.5-flash" +
     * ":generateContent".
     */
    public static final String BASE = "https://generativelanguage.googleapis.com/v1beta/models/";

    /**
     * Every function AssistantActions.handleCommand runs, plus end_conversation: name, description,
     * then the names of its string arguments.
     */
    static final String[][] FUNCTIONS = {
        {"navigate", "Start navigation to a place.", "destination"},
        {"navigate_nearest", "Navigate to the nearest place of a kind (mosque, fuel, pharmacy, hospital, restaurant, cafe, atm, bank, supermarket, parking, police).", "category"},
        {"open_app", "Open an installed app by its name.", "app_name"},
        {"phone_call", "Call a contact name or a phone number.", "target"},
        {"send_message", "Write an SMS to a contact.", "recipient", "message"},
        {"set_volume", "Change the media volume: action is up, down, mute, max or a percentage.", "action"},
        {"toggle_feature", "Turn wifi or bluetooth on or off.", "feature", "state"},
        {"youtube_search", "Search YouTube and play the first video.", "query"},
        {"get_location", "Tell the user where the car is now."},
        {"set_brightness", "Set the screen brightness, level 0 to 100.", "level"},
        {"car_window", "Open or close the car windows: level is 0 (closed) to 100 (open) or open/close; side is driver, passenger or all.", "level", "side"},
        {"ui_control", "Act on the app shown on screen: action (click, scroll, type, back) and target (the button text or the text to type).", "action", "target"},
        {"control_tv", "Live TV: action is play, stop, next or prev; channel is the channel name.", "action", "channel"},
        {"control_radio", "Radio: action is play, stop, next or prev; station is the station name.", "action", "station"},
        {"get_weather", "Tell the current weather where the car is."},
        {"set_assistant_voice", "Change the assistant's own voice: action is vol_up, vol_down, vol_max, vol_set (value 0 to 100), female or male.", "action", "value"},
        {"control_ac", "Car air conditioning: action is power_on, power_off, temp_up, temp_down, temp_set, fan_up, fan_down or fan_set; value is the temperature or fan level.", "action", "value"},
        {"media_control", "Control the playing media: play, pause, next or prev.", "action"},
        {"end_conversation", "The user is done (thanks, goodbye, nothing else)."},
    };

    /**
     * Sends one chat turn. history must hold only ModelTurn objects, since each is cast, and they
     * all go in as model turns before the user's text, so earlier user inputs are not resent. A
     * null userName, installedApps or contactNames is left out of the system instruction, and so
     * is an empty deviceInfo.
     */
    public static GeminiResult chat(String apiKey, String text, List history, String installedApps, String contactNames, String userName, String deviceInfo) throws Exception {
        StringBuilder system = new StringBuilder("أنت مساعد صوتي ذكي داخل السيارة. ردّ بالعربية وباختصار يناسب القراءة بصوت عالٍ. نفّذ طلبات المستخدم بالدوال المتاحة، واستدعِ end_conversation إذا أنهى المحادثة.");
        if (userName != null) system.append("\nاسم المستخدم: ").append(userName);
        if (installedApps != null) system.append("\nالتطبيقات المثبتة: ").append(installedApps);
        if (contactNames != null) system.append("\nجهات الاتصال: ").append(contactNames);
        if (deviceInfo != null && !deviceInfo.isEmpty()) system.append("\nالجهاز: ").append(deviceInfo);
        JSONArray contents = new JSONArray();
        for (Object turn : history) {
            contents.put(content("model", new JSONObject().put("text", ((ModelTurn) turn).text)));
        }
        contents.put(content("user", new JSONObject().put("text", text)));
        JSONArray declarations = new JSONArray();
        for (String[] function : FUNCTIONS) {
            JSONObject declaration = new JSONObject().put("name", function[0]).put("description", function[1]);
            // Functions with only a name and a description get no parameters object; the rest
            // declare each extra entry as a STRING property, e.g. send_message yields the
            // properties recipient and message.
            if (function.length > 2) {
                JSONObject properties = new JSONObject();
                for (int i = 2; i < function.length; i++) {
                    properties.put(function[i], new JSONObject().put("type", "STRING"));
                }
                declaration.put("parameters", new JSONObject().put("type", "OBJECT").put("properties", properties));
            }
            declarations.put(declaration);
        }
        JSONObject body = new JSONObject()
                .put("systemInstruction", new JSONObject().put("parts", new JSONArray().put(new JSONObject().put("text", system.toString()))))
                .put("contents", contents)
                .put("tools", new JSONArray().put(new JSONObject().put("functionDeclarations", declarations)));
        // Network and HTTP errors reach the caller as exceptions here, unlike in synthesizeSpeech.
        JSONArray parts = generate(apiKey, "gemini-2.5-flash", body);
        StringBuilder reply = new StringBuilder();
        List calls = new ArrayList();
        for (int i = 0; i < parts.length(); i++) {
            JSONObject part = parts.getJSONObject(i);
            JSONObject call = part.optJSONObject("functionCall");
            // Parts without a functionCall count as text and are concatenated in order; a part
            // with neither adds "" through optString.
            if (call == null) {
                reply.append(part.optString("text"));
                continue;
            }
            HashMap args = new HashMap();
            JSONObject values = call.optJSONObject("args");
            if (values != null) {
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Every argument value becomes a string through String.valueOf, so the number
                    // 5 arrives as "5" and a nested object arrives as its JSON text.
                    args.put(key, String.valueOf(values.get(key)));
                }
            }
            // getString throws when a call has no name, which aborts the whole result.
            calls.add(new FunctionCall(call.getString("name"), args));
        }
        String replyText = reply.toString().trim();
        // Absent or whitespace-only text becomes null, so callers test for null rather than for
        // empty; calls may be empty but is never null.
        return new GeminiResult(replyText.isEmpty() ? null : replyText, calls);
    }

    /** The words spoken in the base64 WAV, "" when there are none. */
    public static String transcribe(String apiKey, String wavBase64) throws Exception {
        // One user turn with two parts: the instruction text first, then the audio as inline
        // base64 data with the audio/wav mime type.
        JSONObject body = new JSONObject().put("contents", new JSONArray().put(content("user",
                new JSONObject().put("text", "اكتب الكلام المنطوق في هذا التسجيل حرفياً بدون أي إضافة. إذا لم يكن فيه كلام فلا تكتب شيئاً."),
                new JSONObject().put("inlineData", new JSONObject().put("mimeType", "audio/wav").put("data", wavBase64)))));
        JSONArray parts = generate(apiKey, "gemini-2.5-flash", body);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < parts.length(); i++) {
            text.append(parts.getJSONObject(i).optString("text"));
        }
        // Text parts are joined and trimmed, so a reply of only whitespace yields "", which
        // AudioSubmitTask treats as nothing heard.
        return text.toString().trim();
    }

    /** 24 kHz 16-bit mono PCM of text in voice, or null when Gemini gives none. */
    public static byte[] synthesizeSpeech(String apiKey, String text, String voice) {
        try {
            JSONObject body = new JSONObject()
                    .put("contents", new JSONArray().put(content("user", new JSONObject().put("text", text))))
                    .put("generationConfig", new JSONObject()
                            .put("responseModalities", new JSONArray().put("AUDIO"))
                            .put("speechConfig", new JSONObject().put("voiceConfig", new JSONObject().put("prebuiltVoiceConfig", new JSONObject().put("voiceName", voice)))));
            // A separate text-to-speech model; responseModalities AUDIO asks for audio parts
            // instead of text.
            JSONArray parts = generate(apiKey, "gemini-2.5-flash-preview-tts", body);
            for (int i = 0; i < parts.length(); i++) {
                JSONObject data = parts.getJSONObject(i).optJSONObject("inlineData");
                if (data != null) {
                    // The first part carrying inlineData wins. Its base64 is decoded with flag 0
                    // (Base64.DEFAULT), and any later parts are ignored.
                    return Base64.decode(data.getString("data"), 0);
                }
            }
        } catch (Throwable ignored) {
        }
        // Reached when no part has inlineData or when anything above threw, since every error is
        // swallowed into null.
        return null;
    }

    /**
     * Builds one content object with a role and a parts array, keeping the parts in the order
     * given; with no parts the array is empty.
     */
    static JSONObject content(String role, JSONObject... parts) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject part : parts) {
            array.put(part);
        }
        return new JSONObject().put("role", role).put("parts", array);
    }

    /** POSTs body to model's generateContent and gives the first candidate's parts. */
    static JSONArray generate(String apiKey, String model, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + model + ":generateContent").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Timeouts are in milliseconds: up to 15 s to connect, and a read may wait up to a minute
        // for the reply.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // The key travels in this header rather than in the URL query.
        connection.setRequestProperty("x-goog-api-key", apiKey);
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        int status = connection.getResponseCode();
        // Any status of 400 or above throws before the body is read, e.g. 403 becomes an
        // IOException whose message carries 403; the error body is never parsed.
        if (status >= 400) {
            throw new IOException("رفض Gemini الطلب (" + status + ") — تأكد من مفتاح Gemini");
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        InputStream in = connection.getInputStream();
        LicenseUtils.copy(in, answer);
        in.close();
        // The bytes are buffered first and only then decoded as UTF-8, so multi-byte text split
        // across reads stays intact.
        JSONArray candidates = new JSONObject(answer.toString("UTF-8")).optJSONArray("candidates");
        JSONObject content = candidates == null || candidates.length() == 0 ? null : candidates.getJSONObject(0).optJSONObject("content");
        JSONArray parts = content == null ? null : content.optJSONArray("parts");
        // Missing candidates, content or parts all give an empty array, so callers loop zero times
        // instead of handling null.
        return parts != null ? parts : new JSONArray();
    }
}
