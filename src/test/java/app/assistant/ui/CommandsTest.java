/*
 * Runs each voice command by name through AssistantActions.handleCommand with string arguments and
 * checks the spoken reply together with its side effect: the next started activity or service,
 * shared preferences, the audio stream, system settings or the car service's properties. The
 * shared run helper builds the argument map, starts the call on its own thread, and idles the main
 * looper until the call finishes, so work the command posts there can run. Device.install, locate
 * and the Net stub set up what each command sees, and the last test drives a whole recorded voice
 * turn through FloatingService.
 */
package app.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.example.aiassistant.FloatingService;
import com.example.aiassistant.MicKeyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSettings;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.concurrent.FutureTask;

import stubs.car.CarAcService;
import stubs.device.Device;
import stubs.net.Net;

/** Each voice command through AssistantActions.handleCommand, on a worker thread as ChatTask runs it. */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {
    private Application app;
    private CarAcService car;

    /**
     * Before each test the network stub starts and the car service is registered; car then reads
     * and writes the properties the AC and window commands touch.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Net.start();
        car = CarAcService.register(app);
    }

    /**
     * Static so CommandRulesTest can reuse it; kv alternates argument keys and values, and an odd
     * count would index past its end.
     */
    static String run(Application app, String name, String... kv) throws Exception {
        HashMap<String, String> args = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            args.put(kv[i], kv[i + 1]);
        }
        FutureTask<String> task = new FutureTask<>(() -> AssistantActions.INSTANCE.handleCommand(app, new FunctionCall(name, args)));
        new Thread(task).start();
        // Robolectric's main looper is paused, so anything the command posts there runs only when
        // this loop idles it; a command waiting on such a post would never finish otherwise.
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        // get() rethrows a failure from handleCommand wrapped in ExecutionException, which fails
        // the test.
        return task.get();
    }

    private String run(String name, String... kv) throws Exception {
        return run(app, name, kv);
    }

    /** The started activity's action, data and package, or null. */
    private String started() {
        // Each call consumes one started intent; no intent gives null, and null data prints as
        // "null".
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getAction() + " " + i.getData() + (i.getPackage() == null ? "" : " " + i.getPackage());
    }

    /**
     * Grants fine location, enables GPS and simulates one fix at the given coordinates, stamped
     * with the current time.
     */
    private void locate(double lat, double lon) {
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        LocationManager manager = app.getSystemService(LocationManager.class);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    @Test
    public void navigateAsksThenSearchesThenUsesWaze() throws Exception {
        // With no destination the command asks where to go.
        assertEquals("إلى أين تريد الذهاب؟", run("navigate"));
        assertEquals("أعرض جدة على الخريطة", run("navigate", "destination", "جدة"));
        // With no navigation package installed, a map search is opened with the destination
        // percent-encoded as UTF-8.
        assertEquals("android.intent.action.VIEW https://www.google.com/maps/search/?api=1&query=%D8%AC%D8%AF%D8%A9", started());
        Device.install(app, "com.waze", "Waze");
        // Once that package is installed the command prefers it and sets it as the intent's
        // package.
        assertEquals("أبدأ الملاحة إلى جدة عبر Waze", run("navigate", "destination", "جدة"));
        assertEquals("android.intent.action.VIEW https://waze.com/ul?q=%D8%AC%D8%AF%D8%A9&navigate=yes com.waze", started());
    }

    @Test
    public void navigateNearestFindsThePlaceOnlyWithALocationAndAKnownKind() throws Exception {
        Device.install(app, "com.waze", "Waze");
        // With no location fix, the category is handed to the navigation app as a search.
        assertEquals("أبدأ الملاحة إلى أقرب محطة بنزين عبر Waze", run("navigate_nearest", "category", "محطة بنزين"));
        locate(24.7136, 46.6753);
        // With a fix and a known category, the reply changes and navigation goes straight to the
        // found coordinates.
        assertEquals("أنطلق إلى أقرب محطة بنزين مباشرة", run("navigate_nearest", "category", "محطة بنزين"));
        assertEquals("android.intent.action.VIEW https://waze.com/ul?ll=24.719,46.682&navigate=yes com.waze", started());
        // A category the command does not know falls back to the search form even with a fix.
        assertEquals("أبدأ الملاحة إلى أقرب مكتبة عبر Waze", run("navigate_nearest", "category", "مكتبة"));
    }

    @Test
    public void openAppByAliasOrLabelElseNotFound() throws Exception {
        // Before anything is installed, the reply is a general can't-do message, unlike the
        // not-found reply at the end.
        assertEquals("تعذّر تنفيذ الطلب على هذا الجهاز", run("open_app", "app_name", "الكاميرا"));
        Device.install(app, "com.whatsapp", "WhatsApp");
        assertEquals("حسناً، أفتح واتساب", run("open_app", "app_name", "واتساب"));
        assertEquals("android.intent.action.MAIN null com.whatsapp", started());
        Device.install(app, "com.google.android.youtube", "YouTube");
        Device.install(app, "com.google.android.apps.youtube.music", "YouTube Music");
        // With both apps installed, the longer spoken name selects the music app, not the plain
        // one.
        assertEquals("حسناً، أفتح يوتيوب ميوزك", run("open_app", "app_name", "يوتيوب ميوزك"));
        assertEquals("android.intent.action.MAIN null com.google.android.apps.youtube.music", started());
        Device.install(app, "com.example.notes", "ملاحظاتي اليومية");
        // A spoken word contained in the installed label is enough to pick it.
        assertEquals("حسناً، أفتح ملاحظاتي", run("open_app", "app_name", "ملاحظاتي"));
        assertEquals("android.intent.action.MAIN null com.example.notes", started());
        assertEquals("لم أجد تطبيق \"تيليجرام\" — تأكد من اسمه كما يظهر على الشاشة", run("open_app", "app_name", "تيليجرام"));
    }

    @Test
    public void callAndMessageASpokenNumberOrAContact() throws Exception {
        // Spaces are removed from a spoken number for the dial URI, while the reply keeps the text
        // as said.
        assertEquals("أفتح الاتصال بـ 050 123 4567", run("phone_call", "target", "050 123 4567"));
        assertEquals("android.intent.action.DIAL tel:0501234567", started());
        // Without the contacts permission, a name finds no number.
        assertEquals("لم أجد رقماً لـ \"أحمد\"", run("phone_call", "target", "أحمد"));
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS");
        // The fake cursor reports a row and answers every column with the same number, so any
        // contact lookup yields it.
        shadowOf(app.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return "0559876543";
            }

            @Override
            public void close() {
            }
        });
        assertEquals("أكتب رسالة إلى أحمد", run("send_message", "recipient", "أحمد", "message", "وصلت"));
        Intent sms = shadowOf(app).getNextStartedActivity();
        // The message goes into an SMS-to intent, with the number as data and the text as the
        // sms_body extra.
        assertEquals("smsto:0559876543 وصلت", sms.getData() + " " + sms.getStringExtra("sms_body"));
    }

    @Test
    public void setVolumeStepsMutesAndSetsAPercentage() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // 50% of the music stream is half its maximum, by integer division.
        assertEquals("ضبطت الصوت على 50%", run("set_volume", "action", "50"));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("كتمت الصوت", run("set_volume", "action", "كتم"));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Stepping up after a mute is answered without a number.
        assertEquals("رفعت الصوت", run("set_volume", "action", "up"));
        assertEquals("رفعت الصوت لأقصى حد", run("set_volume", "action", "max"));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // With no action, the reply lists the accepted forms.
        assertEquals("حدد: ارفع، اخفض، اكتم، أو نسبة مئوية", run("set_volume"));
    }

    @Test
    public void toggleFeatureOpensTheSettingsThisAndroidAllows() throws Exception {
        // Whatever state is asked for, only a settings screen opens: the Wi-Fi panel for wifi, and
        // Bluetooth settings for the Arabic word for it.
        assertEquals("افتح لك إعدادات الواي فاي", run("toggle_feature", "feature", "wifi", "state", "on"));
        assertEquals(Settings.Panel.ACTION_WIFI + " null", started());
        assertEquals("افتح لك إعدادات البلوتوث", run("toggle_feature", "feature", "بلوتوث", "state", "off"));
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS + " null", started());
        // An unknown feature is reported as unrecognised.
        assertEquals("لم أتعرف على الخاصية المطلوبة", run("toggle_feature", "feature", "gps"));
    }

    @Test
    public void youtubeSearchPlaysTheFirstResultElseOpensTheSearch() throws Exception {
        Device.install(app, "com.google.android.youtube", "YouTube");
        // The network stub returns a first result, so that video plays in the installed app.
        assertEquals("أشغّل \"سورة الكهف\" على يوتيوب", run("youtube_search", "query", "سورة الكهف"));
        assertEquals("android.intent.action.VIEW https://www.youtube.com/watch?v=aQ1bC2dE3fG com.google.android.youtube", started());
        // A query with no result opens the app's search page for the text instead.
        assertEquals("فتحت بحث \"zzzz\" في يوتيوب", run("youtube_search", "query", "zzzz"));
        assertEquals("android.intent.action.VIEW https://www.youtube.com/results?search_query=zzzz com.google.android.youtube", started());
    }

    @Test
    public void getLocationTriesBothServicesThenCoordinates() throws Exception {
        // With no fix, the command reports that location is unavailable.
        assertEquals("تعذّر تحديد موقعك — تأكد أن خدمة الموقع مفعّلة", run("get_location"));
        locate(24.7136, 46.6753);
        // Two fixes give addresses with different numbers of parts.
        assertEquals("أنت في طريق الملك فهد، العليا، الرياض، السعودية", run("get_location"));
        locate(25.68, 51.50);
        assertEquals("أنت في الخور، الخور والذخيرة، قطر", run("get_location"));
        locate(10, 10);
        // Where no address comes back, the reply falls back to the coordinates with five decimals.
        assertEquals("موقعك: 10.00000, 10.00000", run("get_location"));
    }

    @Test
    public void setBrightnessNeedsWriteSettings() throws Exception {
        // The write-settings app-op is left at its default, so the permission grant decides.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // A level that is not a number is rejected before the permission is checked.
        assertEquals("حدد مستوى السطوع من 0 إلى 100", run("set_brightness", "level", "عالي"));
        // Without the permission, the command opens the app's write-settings screen and asks for a
        // retry.
        assertEquals("اسمح بصلاحية «تعديل إعدادات النظام» ثم كرّر طلب السطوع", run("set_brightness", "level", "50"));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS + " package:" + app.getPackageName(), started());
        shadowOf(app).grantPermissions("android.permission.WRITE_SETTINGS");
        // With the permission, brightness switches to manual and 50% becomes 127, which is 50 *
        // 255 / 100 truncated.
        assertEquals("ضبطت السطوع على 50%", run("set_brightness", "level", "50"));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(127, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void carWindowSetsEachWindowInTheCar() throws Exception {
        // Only the driver's key is written; the passenger's stays null.
        assertEquals("أغلقت نافذة السائق", run("car_window", "side", "driver", "level", "إغلاق"));
        assertEquals(0, car.get("ac:25@256"));
        assertNull(car.get("ac:26@256"));
        // No side means every window, so both keys get 40.
        assertEquals("ضبطت النوافذ على 40%", run("car_window", "level", "40"));
        assertEquals(40, car.get("ac:25@256"));
        assertEquals(40, car.get("ac:26@256"));
        // The word for right picks the passenger window, and an open word sets 100.
        assertEquals("فتحت نافذة الراكب", run("car_window", "side", "يمين", "level", "افتح"));
        assertEquals(100, car.get("ac:26@256"));
        // A vague amount word gets a question asking whether to open or close.
        assertEquals("وضّح: أفتح النافذة أو أصكّرها؟", run("car_window", "level", "شوي"));
    }

    @Test
    public void uiControlIsAnsweredByTheAccessibilityService() throws Exception {
        String hint = "لتشغيل التحكم داخل التطبيقات فعّل «زر الستيرنق» (إمكانية الوصول) من الإعدادات أولاً";
        // Until the accessibility service is connected, each ui_control action returns the same
        // hint.
        assertEquals(hint, run("ui_control", "action", "back"));
        MicKeyService service = Robolectric.buildService(MicKeyService.class).create().get();
        // Once the service is connected, the Arabic word for back performs the global back action.
        service.onServiceConnected();
        assertEquals("رجعت للخلف", run("ui_control", "action", "رجوع"));
        assertEquals(AccessibilityService.GLOBAL_ACTION_BACK, (int) shadowOf(service).getGlobalActionsPerformed().get(0));
        // A click still gets the hint while the service has no active window root.
        assertEquals(hint, run("ui_control", "action", "click", "target", "حفظ"));
        // The text sits only on the child label, yet the test expects the click on the clickable
        // button above it.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain(), button = AccessibilityNodeInfo.obtain(), label = AccessibilityNodeInfo.obtain();
        button.setClickable(true);
        label.setText("حفظ الملف");
        shadowOf(button).addChild(label);
        shadowOf(root).addChild(button);
        shadowOf(service).setRootInActiveWindow(root);
        assertEquals("ضغطت «حفظ»", run("ui_control", "action", "click", "target", "حفظ"));
        assertEquals(AccessibilityNodeInfo.ACTION_CLICK, (int) shadowOf(button).getPerformedActions().get(0));
        // A scroll request with no scrollable node in the tree gets the nothing-to-scroll reply.
        assertEquals("ما في شي يتمرر في هذه الشاشة", run("ui_control", "action", "مرر للاسفل"));
    }

    @Test
    public void controlTvStartsTheServiceWithTheOverlayPermission() throws Exception {
        // With overlay permission denied, play is refused but stop still sends the TV stop action.
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals("فعّل إذن «العرض فوق التطبيقات» لتشغيل التلفزيون", run("control_tv", "action", "play"));
        assertEquals("أوقفت التلفزيون", run("control_tv", "action", "stop"));
        assertEquals("com.example.aiassistant.TV_STOP", shadowOf(app).getNextStartedService().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // With the permission, play with no channel starts the first channel, whose name rides in
        // the name extra.
        assertEquals("شغّلت الجزيرة", run("control_tv", "action", "play"));
        assertEquals("الجزيرة", shadowOf(app).getNextStartedService().getStringExtra("name"));
        // The channel word is stripped and the number is kept in the name.
        assertEquals("شغّلت الكأس 2", run("control_tv", "action", "play", "channel", "قناة الكأس 2"));
        assertEquals("الكأس 2", shadowOf(app).getNextStartedService().getStringExtra("name"));
        // The word for back maps to the previous-channel action.
        assertEquals("القناة السابقة", run("control_tv", "action", "رجع"));
        assertEquals("com.example.aiassistant.TV_PREV", shadowOf(app).getNextStartedService().getAction());
        assertEquals("ما لقيت القناة — جرّب اسم ثاني", run("control_tv", "action", "play", "channel", "نتفليكس"));
    }

    @Test
    public void controlRadioPlaysByNameAndMoves() throws Exception {
        // The word for radio is stripped, and the play action carries the station's stream address
        // in the url extra.
        assertEquals("شغّلت روتانا FM", run("control_radio", "action", "play", "station", "راديو روتانا"));
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("com.example.aiassistant.RADIO_PLAY http://philae.shoutca.st:8250/stream", play.getAction() + " " + play.getStringExtra("url"));
        assertEquals("المحطة التالية", run("control_radio", "action", "next"));
        assertEquals("com.example.aiassistant.RADIO_NEXT", shadowOf(app).getNextStartedService().getAction());
        assertEquals("أوقفت الراديو", run("control_radio", "action", "ايقاف"));
        assertEquals("com.example.aiassistant.RADIO_STOP", shadowOf(app).getNextStartedService().getAction());
        // The word for broadcast alone matches no station.
        assertEquals("ما لقيت المحطة — جرّب اسم ثاني", run("control_radio", "action", "play", "station", "إذاعة"));
    }

    @Test
    public void getWeatherNeedsALocationAndTheNetwork() throws Exception {
        // With no fix, the weather is not fetched.
        assertEquals("تعذّر تحديد موقعك لمعرفة الطقس — فعّل خدمة الموقع", run("get_weather"));
        locate(24.7136, 46.6753);
        // With a fix, the network stub's reading becomes a temperature and a condition.
        assertEquals("الحرارة الآن 33 درجة، صحو", run("get_weather"));
        // The network is cut for one call and restored in finally, so a failed assertion does not
        // leave it off for later tests.
        Net.network(false);
        try {
            assertEquals("تعذّر جلب الطقس — تأكد من الإنترنت", run("get_weather"));
        } finally {
            Net.network(true);
        }
    }

    @Test
    public void setAssistantVoiceSavesVolumeAndVoice() throws Exception {
        // From the default level, one step down gives 80%.
        assertEquals("خفّضت مستوى صوتي إلى 80%", run("set_assistant_voice", "action", "vol_down"));
        // A percent sign in the value is accepted.
        assertEquals("ضبطت مستوى صوتي على 35%", run("set_assistant_voice", "action", "vol_set", "value", "35%"));
        assertEquals("غيّرت صوتي إلى صوت أنثى", run("set_assistant_voice", "action", "female"));
        // The female and male choices store different voice names under tts_voice.
        assertEquals("Kore", app.getSharedPreferences("assistant", 0).getString("tts_voice", null));
        assertEquals("غيّرت صوتي إلى صوت رجّالي", run("set_assistant_voice", "action", "male"));
        assertEquals("Charon", app.getSharedPreferences("assistant", 0).getString("tts_voice", null));
        // Changing the voice leaves the saved volume of 35 intact.
        assertEquals(35, app.getSharedPreferences("assistant", 0).getInt("tts_volume", -1));
        assertEquals("لم أفهم تغيير الصوت المطلوب", run("set_assistant_voice", "action", "faster"));
    }

    @Test
    public void controlAcSetsTheCarsProperties() throws Exception {
        // temp_set writes the same value to two properties, and both are checked.
        assertEquals("تم ضبط حرارة المكيف على 24°", run("control_ac", "action", "temp_set", "value", "24"));
        assertEquals(24, car.get("ac:102@272"));
        assertEquals(24, car.get("ac:102@256"));
        assertEquals("رفعت حرارة المكيف إلى 25°", run("control_ac", "action", "temp_up"));
        // The fan is preset at 7, so fan_up stays at the top level of 7.
        car.set("ac:103@256", 7);
        assertEquals("زدت سرعة المروحة إلى 7", run("control_ac", "action", "fan_up"));
        assertEquals("أطفأت المكيف", run("control_ac", "action", "power_off"));
        // Power off writes 0 to the power property.
        assertEquals(0, car.get("ac:101@256"));
        assertEquals("أمر مكيف غير معروف: defrost", run("control_ac", "action", "defrost"));
        // A head unit without the car's service: the bind fails and the 5 s wait runs out.
        shadowOf(app).declareComponentUnbindable(new ComponentName("com.fenvevia.acservice", "com.fenvevia.acservice.BydAcService"));
        assertEquals("خدمة المكيف لم تستجب في الوقت المحدد", run("control_ac", "action", "temp_up"));
    }

    @Test
    public void mediaControlDispatchesOneKeyPress() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Each row is an action and its reply. With pause and next together, pause is dispatched,
        // and Arabic and English words both map to keys listed in the parallel codes array.
        String[][] cases = {{"pause next", "أوقفت التشغيل"}, {"التالي", "التالي"}, {"prev", "السابق"}, {"play", "بدأت التشغيل"}};
        int[] codes = {KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY};
        for (int i = 0; i < cases.length; i++) {
            shadowOf(audio).clearDispatchedMediaKeyEvents();
            assertEquals(cases[i][1], run("media_control", "action", cases[i][0]));
            // One press means a down event followed by an up event with the same key code.
            KeyEvent down = shadowOf(audio).getDispatchedMediaKeyEvents().get(0), up = shadowOf(audio).getDispatchedMediaKeyEvents().get(1);
            assertEquals(codes[i] + " " + codes[i], down.getKeyCode() + " " + up.getKeyCode());
            assertEquals(KeyEvent.ACTION_DOWN + " " + KeyEvent.ACTION_UP, down.getAction() + " " + up.getAction());
        }
    }

    @Test
    public void anUnknownNameIsSaidSo() throws Exception {
        // A name outside the command set gets the unrecognised-command reply, whatever its
        // arguments.
        assertEquals("لم أتعرف على الأمر المطلوب", run("open_sunroof", "level", "50"));
    }

    /** The whole turn: the bubble is tapped, the microphone hears a take, Gemini's call runs, the panel shows its text. */
    @Test
    public void aVoiceTurnRunsTheCommandAndShowsItsText() throws Exception {
        // Recording permission and an API key are set so the engine can start a turn.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        app.getSharedPreferences("assistant", 0).edit().putString("api_key", "AIzaTestKey").apply();
        ByteBuffer take = ByteBuffer.wrap(Net.tone(16000, 16000, 0, 300));
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each read copies what is left of the take and zero-fills the rest, so silence
                // follows the tone and the recording loop can end on its silence timeout.
                int n = Math.min(size, take.remaining());
                take.get(data, offset, n);
                java.util.Arrays.fill(data, offset + n, offset + size, (byte) 0);
                // Sleeps for the buffer's play time: size bytes of 16-bit audio are size / 2
                // samples, so the wait is size * 500 / rate ms; for example, 3200 bytes at 16000
                // Hz take 100 ms.
                SystemClock.sleep(size * 500L / record.getSampleRate());
                // Always reports a full buffer, so reads never return zero and end the loop early.
                return size;
            }
        });
        // Net.say is given the call the turn is expected to run.
        Net.say("set_assistant_voice action=male");
        FloatingService service = Robolectric.buildService(FloatingService.class).create().get();
        service.toggleEngine();
        String want = "غيّرت صوتي إلى صوت رجّالي";
        // Polls for up to 20 s, idling the main looper on each pass so posted UI updates run,
        // until the panel shows the expected reply.
        for (long end = System.currentTimeMillis() + 20000; !want.contentEquals(service.panel.getText()) && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(want, service.panel.getText().toString());
        // The stored voice shows the command really ran, not just that its text appeared.
        assertEquals("Charon", app.getSharedPreferences("assistant", 0).getString("tts_voice", null));
        // Stops the engine so its work does not outlive the test.
        service.engine.stop();
    }
}
