/*
 * Drives the assistant's command rules through small edge cases. Some checks call AssistantActions
 * and AcCommandHelper directly; others go through CommandsTest.run, which runs a named command
 * with key/value arguments on a worker thread. Each test starts the Net stub and registers the car
 * service, whose property store the window and fan checks read and set. The assertions compare
 * exact spoken replies, so a change to wording or to any matching, clamping or parsing rule fails
 * as a string mismatch.
 */
package app.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Looper;

import com.fenvevia.ac.BydAcManager;
import com.fenvevia.ac.manager.AcAirConditionerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import stubs.car.CarAcService;
import stubs.device.Device;
import stubs.net.Net;

/** The rules the commands rest on: text normalising, name matching, number reading and clamping, weather codes. */
@RunWith(RobolectricTestRunner.class)
public class CommandRulesTest {
    private Application app;
    private CarAcService car;

    /**
     * Runs before each test, starting the network stub and registering the car service whose
     * properties the window and fan checks use.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Net.start();
        car = CarAcService.register(app);
    }

    /**
     * Reuses CommandsTest's runner; kv alternates keys and values, so it must hold an even count.
     */
    private String run(String name, String... kv) throws Exception {
        return CommandsTest.run(app, name, kv);
    }

    @Test
    public void normalizeArabicFoldsLettersMarksCaseAndSpaces() {
        AssistantActions a = AssistantActions.INSTANCE;
        // Hamza forms of alef fold to bare alef, diacritics drop, and surrounding spaces are
        // trimmed.
        assertEquals("احمد", a.normalizeArabic("  أَحْمَد  "));
        // A tab counts as a space, and a run of them collapses to one.
        assertEquals("اسلام امال", a.normalizeArabic("إسلام \t آمال"));
        // A tatweel stretch disappears and a final ta marbuta becomes ha.
        assertEquals("مدرسه", a.normalizeArabic("مدرســة"));
        assertEquals("youtube music", a.normalizeArabic("YouTube   Music"));
    }

    /** Exact name first, then containment either way, then a name word; strip words go; blank picks the first. */
    @Test
    public void findItemPassesRunInPriorityOrder() throws Exception {
        // control_tv refuses to play without overlay permission, so it is granted before the
        // channel cases.
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals("شغّلت السعودية", run("control_tv", "action", "play", "channel", "السعودية"));
        // The leading word for channel is stripped, so only the bare name is compared.
        assertEquals("شغّلت الشرق", run("control_tv", "action", "play", "channel", "قناة الشرق"));
        // An empty channel falls through every pass and gets the first entry.
        assertEquals("شغّلت الجزيرة", run("control_tv", "action", "play", "channel", ""));
        assertEquals("شغّلت العربية FM", run("control_radio", "action", "play", "station", "العربية"));
        // Filler words around the name still match through a single name word.
        assertEquals("شغّلت مزاجي FM", run("control_radio", "action", "play", "station", "شغل مزاجي الحين"));
        // A word that matches no station gets the not-found reply rather than the first station,
        // unlike the blank case.
        assertEquals("ما لقيت المحطة — جرّب اسم ثاني", run("control_radio", "action", "play", "station", "راديو"));
    }

    /** Exact label 100, containment 70, a token of 3+ letters 40; shorter tokens do not count. */
    @Test
    public void openAppLaunchesTheBestScoredLabel() throws Exception {
        Device.install(app, "com.example.notespro", "Notes Pro");
        Device.install(app, "com.example.notes", "Notes");
        Device.install(app, "com.example.viewer", "Map Viewer");
        Device.install(app, "com.example.go", "Go Fast");
        // Each row is a spoken name and the expected package. Upper case still hits the exact
        // label Notes at 100, beating Notes Pro at 70. The longer phrase contains Map Viewer. "my
        // map" scores 40 through its three-letter token.
        String[][] cases = {{"NOTES", "com.example.notes"}, {"Map Viewer app", "com.example.viewer"}, {"my map", "com.example.viewer"}};
        for (String[] c : cases) {
            assertEquals("حسناً، أفتح " + c[0], run("open_app", "app_name", c[0]));
            // Each launch is read back as the next started activity, so each case consumes one
            // intent.
            assertEquals(c[1], shadowOf(app).getNextStartedActivity().getPackage());
        }
        // Both tokens of "go go" have two letters, so no app scores and the not-found reply
        // repeats the spoken text.
        assertEquals("لم أجد تطبيق \"go go\" — تأكد من اسمه كما يظهر على الشاشة", run("open_app", "app_name", "go go"));
    }

    @Test
    public void digitsAreGatheredFromAnywhereInTheText() throws Exception {
        // Spaces between digit groups are dropped, while the leading plus is kept.
        assertEquals("+96650123", AssistantActions.INSTANCE.findPhoneNumber(app, "+966 50 123"));
        assertEquals("123", AssistantActions.INSTANCE.findPhoneNumber(app, "رقم 1 2 3"));
        // Two digits after a name give null, yet three digits spread through the text are
        // accepted.
        assertNull(AssistantActions.INSTANCE.findPhoneNumber(app, "سالم 12"));
        // The AC manager is built with no binder, and the main looper is idled before its
        // air-conditioner manager is fetched for direct AcCommandHelper calls.
        BydAcManager manager = new BydAcManager(app, (IBinder) null);
        shadowOf(Looper.getMainLooper()).idle();
        AcAirConditionerManager ac = (AcAirConditionerManager) manager.getServiceManager(BydAcManager.AC_AIRCONDITIONER_SERVICE);
        // The spaced digits join to read as 24.
        assertEquals("تم ضبط حرارة المكيف على 24°", AcCommandHelper.runCommand(ac, "temp_set", "2 4 degrees"));
        // -5 and 40 land on the ends of the 16..32 range, and no value gives 22.
        assertEquals("تم ضبط حرارة المكيف على 16°", AcCommandHelper.runCommand(ac, "temp_set", "-5"));
        assertEquals("تم ضبط حرارة المكيف على 32°", AcCommandHelper.runCommand(ac, "temp_set", "40"));
        assertEquals("تم ضبط حرارة المكيف على 22°", AcCommandHelper.runCommand(ac, "temp_set", null));
        // Fan level 9 clamps to 7, and the word for fast maps to level 3.
        assertEquals("ضبطت المروحة على المستوى 7", AcCommandHelper.runCommand(ac, "fan_set", "9"));
        assertEquals("ضبطت المروحة على المستوى 3", AcCommandHelper.runCommand(ac, "fan_set", "سريع"));
        // The fan property is forced to 0, so fan_down stays at the floor and fan_up, through
        // control_ac, yields 1.
        car.set("ac:103@256", 0);
        assertEquals("خفّضت سرعة المروحة إلى 0", AcCommandHelper.runCommand(ac, "fan_down", null));
        assertEquals("زدت سرعة المروحة إلى 1", run("control_ac", "action", "fan_up"));
    }

    /** A number wins over words, close words over open words; numbers clamp to 0..100. */
    @Test
    public void windowLevelReadsNumbersBeforeWords() throws Exception {
        // Each row is the level text, the expected reply, and the value both window keys must
        // hold. With close and open words together close wins. Raising the glass counts as
        // closing, lowering opens, and 150 clamps to 100.
        String[][] cases = {{"افتح 30", "ضبطت النوافذ على 30%", "30"}, {"سكّر او افتح", "أغلقت النوافذ", "0"},
                {"ارفع الزجاج", "أغلقت النوافذ", "0"}, {"نزّل", "فتحت النوافذ", "100"}, {"150", "فتحت النوافذ", "100"}};
        for (String[] c : cases) {
            assertEquals(c[0], c[1], run("car_window", "side", "كل", "level", c[0]));
            // Appending an empty string turns the stored value, or null, into text to compare with
            // the expected column.
            assertEquals(c[0], c[2], car.get("ac:25@256") + "");
            assertEquals(c[0], c[2], car.get("ac:26@256") + "");
        }
    }

    @Test
    public void volumesAreClamped() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The reply repeats 150% as spoken, but the music stream stops at its maximum.
        assertEquals("ضبطت الصوت على 150%", run("set_volume", "action", "150"));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("رفعت مستوى صوتي إلى 100%", run("set_assistant_voice", "action", "vol_up"));
        // A value of 250 also clamps to 100.
        assertEquals("ضبطت مستوى صوتي على 100%", run("set_assistant_voice", "action", "vol_set", "value", "250"));
        // saveTtsVolume clamps -20 to 0 and returns the text of what it stored.
        assertEquals("0%", AssistantActions.INSTANCE.saveTtsVolume(app.getSharedPreferences("assistant", 0), -20));
        // Stepping down at 0 stays at 0; the stored int confirms it, and the -1 default would
        // reveal a missing key.
        assertEquals("خفّضت مستوى صوتي إلى 0%", run("set_assistant_voice", "action", "vol_down"));
        assertEquals(0, app.getSharedPreferences("assistant", 0).getInt("tts_volume", -1));
    }

    /** The temperature is truncated; each reading's code names its condition. */
    @Test
    public void weatherCodesNameTheCondition() throws Exception {
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        LocationManager manager = app.getSystemService(LocationManager.class);
        // Permission and an enabled GPS provider are set once, and each loop pass only simulates a
        // new fix.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        double[][] at = {{21.4858, 39.1925}, {25.2854, 51.5310}, {26.2235, 50.5876}};
        String[] said = {"الحرارة الآن 31 درجة، غائم جزئياً", "الحرارة الآن 28 درجة، ممطر", "الحرارة الآن 24 درجة، ضباب"};
        for (int i = 0; i < at.length; i++) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(at[i][0]);
            location.setLongitude(at[i][1]);
            // Adding i gives each simulated fix a later time than the one before it.
            location.setTime(System.currentTimeMillis() + i);
            shadowOf(manager).simulateLocation(location);
            // Each coordinate pair gets a different reading from the network stub, covering three
            // condition words.
            assertEquals(said[i], run("get_weather"));
        }
    }
}
