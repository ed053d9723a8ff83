/*
 * Turns assistant function calls into Android actions and returns an Arabic reply string for each
 * one. handleCommand reads the call name and its string arguments, then either handles the call
 * inline or hands it to a helper. The helpers launch intents for navigation, apps, the dialer, the
 * SMS composer and YouTube; change volume, brightness, Wi-Fi, Bluetooth or car windows; start the
 * TV and radio services; or query public web services for places, addresses and weather. Several
 * paths block the calling thread, either on network I/O or, for ui_control, on a latch for up to
 * two seconds. Voice settings persist in the "assistant" SharedPreferences.
 */
package app.assistant.ui

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.media.AudioManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Settings
import android.view.KeyEvent
import androidx.core.content.ContextCompat
import com.example.aiassistant.RadioService
import com.example.aiassistant.TvService
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

// ============================================================================
// Actions
// ============================================================================
object AssistantActions {

    // Application package mapping for explicit execution
    val APP_PACKAGES = mapOf(
        "يوتيوب" to "com.google.android.youtube",
        "youtube" to "com.google.android.youtube",
        "خرائط" to "com.google.android.apps.maps",
        "خريطة" to "com.google.android.apps.maps",
        "maps" to "com.google.android.apps.maps",
        "واتساب" to "com.whatsapp",
        "whatsapp" to "com.whatsapp",
        "واتس" to "com.whatsapp",
        "كروم" to "com.android.chrome",
        "chrome" to "com.android.chrome",
        "متصفح" to "com.android.chrome",
        "يوتيوب ميوزك" to "com.google.android.apps.youtube.music"
    )

    /**
     * searchYouTube checks these packages in list order, so the first one installed becomes the
     * explicit target. A package not listed here can still be picked by the launcher scan that
     * searchYouTube runs next.
     */
    val YOUTUBE_PACKAGES = listOf(
        "com.google.android.youtube",   // Official YouTube
        "app.revanced.android.youtube", // ReVanced YouTube
        "app.rvx.android.youtube",      // RVX YouTube
        "app.morphe.android.youtube"    // Morphe YouTube
    )

    // True if the text contains at least one of the given keys
    private fun String.containsAny(vararg keys: String): Boolean = keys.any { contains(it) }

    // Normalize Arabic: strips tashkeel/tatweel and unifies أ/إ/آ/ا and ة/ه
    fun normalizeArabic(s: String): String {
        // The string is trimmed before the whitespace collapse, so the result has no leading or
        // trailing space and one space between words; openApp relies on this when it splits on "
        // ". Example: "  مَدْرَسَة  " loses its marks and its final ة becomes ه, giving "مدرسه".
        return s
            .lowercase()
            .trim()
            .replace("\u0640", "")           // tatweel
            .replace(Regex("[\\u064B-\\u0652]"), "") // tashkeel
            .replace("أ", "ا")
            .replace("إ", "ا")
            .replace("آ", "ا")
            .replace("ة", "ه")
            .replace(Regex("\\s+"), " ")
    }

    /**
     * Returns one entry per distinct non-blank launcher label, in plain string sort order. A label
     * that throws while loading is skipped rather than failing the whole list.
     */
    fun getInstalledAppLabels(ctx: Context): List<String> {
        val pm = ctx.packageManager
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Several launcher activities of one app, or two apps sharing a label, collapse into one
        // entry because of distinct().
        return pm.queryIntentActivities(intent, 0).mapNotNull { info ->
            runCatching { info.loadLabel(pm).toString() }.getOrNull()
        }.filter { it.isNotBlank() }.distinct().sorted()
    }

    fun getContactNames(ctx: Context): List<String> {
        // A set removes names that appear on several contacts, and the cap of 200 below counts
        // distinct names.
        val names = mutableSetOf<String>()
        // Without READ_CONTACTS the method returns an empty list and does not query.
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CONTACTS)
            != PackageManager.PERMISSION_GRANTED) return names.toList()
        // Any provider error is swallowed, and names gathered before the failure are still
        // returned.
        runCatching {
            // Only contacts with at least one phone number are read, in ascending display-name
            // order. When the cap is reached, the alphabetically later names are the ones left
            // out.
            ctx.contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI,
                arrayOf(ContactsContract.Contacts.DISPLAY_NAME),
                "${ContactsContract.Contacts.HAS_PHONE_NUMBER}=1",
                null,
                "${ContactsContract.Contacts.DISPLAY_NAME} ASC"
            )?.use { c ->
                while (c.moveToNext() && names.size < 200) {
                    // Column 0 is DISPLAY_NAME, the only column in the projection.
                    val n = c.getString(0)
                    if (!n.isNullOrBlank()) names.add(n)
                }
            }
        }
        return names.toList()
    }

    /** Check if a package is actually installed on the device. */
    fun isPackageInstalled(ctx: Context, packageName: String): Boolean {
        // Relies on getPackageInfo throwing NameNotFoundException for an unknown package. Other
        // exceptions are not caught and reach the caller.
        return try {
            ctx.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Prefers Waze when it is installed. If Waze is missing or its launch throws, the method moves
     * on to navigateWithGoogleMaps, and only the Waze path names the app in its reply.
     */
    fun navigateTo(ctx: Context, destination: String): String {
        // Only an empty string gets this prompt; anything else is encoded and searched.
        if (destination.isEmpty()) return "إلى أين تريد الذهاب؟"
        // The destination is encoded once and reused in every URI (a space becomes %20), so the
        // Waze link and all map fallbacks carry the same text.
        val enc = Uri.encode(destination)

        // Try Waze first (if installed)
        val wazeInstalled = isPackageInstalled(ctx, "com.waze")
        if (wazeInstalled) {
            return try {
                // The Waze universal link is pinned to the Waze package and carries navigate=yes
                // together with the encoded query.
                val wazeIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://waze.com/ul?q=$enc&navigate=yes"))
                    .setPackage("com.waze")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // A Throwable from this launch, such as no matching activity, is caught below and
                // sends the request to the map fallbacks.
                ctx.startActivity(wazeIntent)
                "أبدأ الملاحة إلى $destination عبر Waze"
            } catch (_: Throwable) { navigateWithGoogleMaps(ctx, destination, enc) }
        }
        return navigateWithGoogleMaps(ctx, destination, enc)
    }

    /**
     * Tries three URIs in turn: google.navigation for turn-by-turn, then a geo: search, then the
     * web maps search URL. The first two start only when resolveActivity finds a handler; the last
     * starts with no check.
     */
    private fun navigateWithGoogleMaps(ctx: Context, destination: String, enc: String): String {
        val navIntent = Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=$enc"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The intent is pinned to the Maps package only when that package is installed; otherwise
        // any app handling google.navigation can resolve it.
        if (isPackageInstalled(ctx, "com.google.android.apps.maps")) {
            navIntent.setPackage("com.google.android.apps.maps")
        }
        if (navIntent.resolveActivity(ctx.packageManager) != null) {
            ctx.startActivity(navIntent)
            return "أبدأ الملاحة إلى $destination"
        }
        // geo:0,0 with a q parameter asks a map app to search for the query instead of showing the
        // 0,0 point.
        val geoIntent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=$enc"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (geoIntent.resolveActivity(ctx.packageManager) != null) {
            ctx.startActivity(geoIntent)
            return "أعرض $destination على الخريطة"
        }
        // Started without a resolve check, so any exception from startActivity propagates to the
        // caller.
        ctx.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/search/?api=1&query=$enc"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        // The geo: path and this web path return the same "show on map" reply.
        return "أعرض $destination على الخريطة"
    }

    /**
     * Navigate to the nearest POI matching a category (gas station, mosque, pharmacy, …)
     * around the user's current location, via OpenStreetMap Overpass. Falls back to
     * a text search if location or results are unavailable.
     */
    fun navigateToNearest(ctx: Context, category: String): String {
        // Either fine or coarse location permission is enough. The location counts as unknown only
        // when both are missing.
        val loc: Location? = if (
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
        ) {
            null
        } else {
            val manager = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Most recent last-known fix across all enabled providers
            runCatching {
                // Reads only cached locations: each enabled provider's last known location is
                // collected and the one with the largest timestamp wins. No new position is
                // requested, so the result can be old; any error, including a SecurityException,
                // yields null.
                manager.getProviders(true)
                    .mapNotNull { manager.getLastKnownLocation(it) }
                    .maxByOrNull { it.time }
            }.getOrNull()
        }
        if (loc == null) {
            // Falls back to a plain text search and adds the "أقرب" prefix only when the category
            // lacks it, so "صيدلية" becomes "أقرب صيدلية".
            return navigateTo(ctx, if (category.startsWith("أقرب")) category else "أقرب $category")
        }

        val lc = category.lowercase()
        // The first matching branch wins, so order settles overlaps. For example, "gas station"
        // maps to fuel, and a text naming both a mosque and a restaurant gets the mosque filter.
        // Each result is an Overpass tag filter that findNearest appends to its node query.
        val filter = when {
            lc.containsAny("mosque", "مسجد", "جامع", "مصلى") -> "[\"amenity\"=\"place_of_worship\"][\"religion\"=\"muslim\"]"
            lc.containsAny("fuel", "gas", "بنزين", "وقود", "محط") -> "[\"amenity\"=\"fuel\"]"
            lc.containsAny("pharmac", "صيدل") -> "[\"amenity\"=\"pharmacy\"]"
            lc.containsAny("hospital", "مستشف") -> "[\"amenity\"=\"hospital\"]"
            lc.containsAny("restaurant", "مطعم") -> "[\"amenity\"=\"restaurant\"]"
            lc.containsAny("cafe", "coffee", "قهو", "كافي") -> "[\"amenity\"=\"cafe\"]"
            lc.containsAny("atm", "صراف") -> "[\"amenity\"=\"atm\"]"
            lc.containsAny("bank", "بنك") -> "[\"amenity\"=\"bank\"]"
            lc.containsAny("supermarket", "بقال", "سوبر", "market") -> "[\"shop\"=\"supermarket\"]"
            lc.containsAny("parking", "مواقف", "موقف") -> "[\"amenity\"=\"parking\"]"
            lc.containsAny("police", "شرط") -> "[\"amenity\"=\"police\"]"
            else -> ""
        }
        // Categories outside the table skip the network lookup and go straight to a text search.
        if (filter.isEmpty()) return navigateTo(ctx, "أقرب $category")

        // A blocking network call on the current thread. Any failure returns null and leads to the
        // same text-search fallback below.
        val coords = findNearest(loc.latitude, loc.longitude, filter)
        if (coords != null) {
            val (lat, lon) = coords
            // The coordinates go into a Waze ll link. The link is pinned to Waze only when Waze is
            // installed; otherwise whatever handles the https URL opens it.
            val wazeIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://waze.com/ul?ll=$lat,$lon&navigate=yes"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (isPackageInstalled(ctx, "com.waze")) wazeIntent.setPackage("com.waze")
            // If the launch throws, runCatching turns the error into a text-search navigation
            // instead.
            return runCatching {
                ctx.startActivity(wazeIntent)
                "أنطلق إلى أقرب $category مباشرة"
            }.getOrElse { navigateTo(ctx, "أقرب $category") }
        }
        return navigateTo(ctx, "أقرب $category")
    }

    /**
     * Asks the public Overpass interpreter for up to 40 matching nodes within 10 000 m of the
     * given point and returns the coordinates of the closest one. Any HTTP, parse or network
     * failure returns null.
     */
    private fun findNearest(lat: Double, lon: Double, filter: String): Pair<Double, Double>? {
        return try {
            val url = java.net.URL("https://overpass-api.de/api/interpreter")
            val conn = (url.openConnection() as java.net.HttpURLConnection).apply {
                requestMethod = "POST"; doOutput = true
                // Connect and read timeouts are 12 s and 15 s; the query's own [timeout:15] bounds
                // the work on the server.
                connectTimeout = 12000; readTimeout = 15000
            }
            // Requests only node elements, and "out 40" caps the reply at 40 of them. The filter
            // string comes straight from the when table in navigateToNearest.
            val query = "[out:json][timeout:15];node(around:10000,$lat,$lon)$filter;out 40;"
            // Sent as a form field named data. The query is URL-encoded so its brackets, quotes
            // and semicolons survive.
            conn.outputStream.use { it.write("data=${Uri.encode(query)}".toByteArray()) }
            // A non-2xx status means no result rather than an exception.
            if (conn.responseCode !in 200..299) return null
            val json = org.json.JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
            val elements = json.optJSONArray("elements") ?: return null
            var best: Pair<Double, Double>? = null
            var bestD = Double.MAX_VALUE
            for (i in 0 until elements.length()) {
                val el = elements.optJSONObject(i) ?: continue
                val nLat = el.optDouble("lat", Double.NaN)
                val nLon = el.optDouble("lon", Double.NaN)
                // Elements without a numeric lat and lon are skipped.
                if (nLat.isNaN() || nLon.isNaN()) continue
                val dLat = nLat - lat
                // The longitude gap is scaled by cos(latitude) so east-west degrees weigh about
                // the same as north-south ones. At latitude 60 the factor is 0.5, so a 0.02°
                // longitude gap counts like 0.01° of latitude.
                val dLon = (nLon - lon) * kotlin.math.cos(Math.toRadians(lat))
                // A squared planar distance is enough for ranking, so there is no square root or
                // earth-radius conversion. The strict < keeps the first of several equally near
                // nodes.
                val d = dLon * dLon + dLat * dLat
                if (d < bestD) { bestD = d; best = nLat to nLon }
            }
            best
        } catch (_: Exception) { null }
    }

    fun openApp(ctx: Context, name: String): String {
        // Every match below uses the normalized name, while the replies echo the name as given.
        val normalizedName = normalizeArabic(name)
        if (normalizedName.isEmpty()) return "أي تطبيق تريد أن أفتح؟"

        // Intercept camera explicitly
        if (normalizedName.contains("كامير") || normalizedName.contains("camera")) {
            // Camera and settings requests are answered with system intents before any package
            // lookup. If no activity resolves, the method returns a failure message instead of
            // trying the label scan.
            val i = Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (i.resolveActivity(ctx.packageManager) != null) {
                ctx.startActivity(i)
                return "أفتح الكاميرا"
            }
            return "تعذّر تنفيذ الطلب على هذا الجهاز"
        }

        // Intercept settings explicitly
        if (normalizedName.containsAny("اعداد", "settings")) {
            val i = Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (i.resolveActivity(ctx.packageManager) != null) {
                ctx.startActivity(i)
                return "أفتح الإعدادات"
            }
            return "تعذّر تنفيذ الطلب على هذا الجهاز"
        }

        // 1. Static known app aliases; the longest that matches wins ("يوتيوب ميوزك" over "يوتيوب")
        val matchedExplicit = APP_PACKAGES.entries.filter { normalizedName.contains(normalizeArabic(it.key)) }.maxByOrNull { it.key.length }
        if (matchedExplicit != null) {
            // getLaunchIntentForPackage returns null when the package is absent or has no launcher
            // entry. In that case the method falls through to the label scan instead of failing.
            val launch = ctx.packageManager.getLaunchIntentForPackage(matchedExplicit.value)
            if (launch != null) {
                ctx.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return "حسناً، أفتح $name"
            }
        }

        // 2. Dynamic installed apps scan (label matching)
        val pm = ctx.packageManager
        val mainIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activities = pm.queryIntentActivities(mainIntent, 0)

        // Words shorter than 2 characters are dropped here, and the 40-point rule below also
        // requires at least 3.
        val tokens = normalizedName.split(" ").filter { it.length >= 2 }
        var bestPackage: String? = null
        var bestScore = 0

        for (info in activities) {
            val rawLabel = runCatching { info.loadLabel(pm).toString() }.getOrNull() ?: continue
            val normLabel = normalizeArabic(rawLabel)

            // Scores are 100 for an equal label, 70 when either string contains the other, and 40
            // when any request word of 3 or more characters appears in the label. Example: the
            // request "calculator app" against the label "Calculator" scores 70, because the
            // request contains the label.
            val score = when {
                normLabel == normalizedName -> 100
                normLabel.contains(normalizedName) || normalizedName.contains(normLabel) -> 70
                tokens.any { it.length >= 3 && normLabel.contains(it) } -> 40
                else -> 0
            }
            // The strict > means the first activity to reach the top score keeps it, so the
            // launcher query order breaks ties.
            if (score > bestScore) {
                bestScore = score
                bestPackage = info.activityInfo.packageName
            }
        }

        // bestPackage is set only for a positive score, and every positive score is at least 40,
        // so any candidate found here qualifies.
        if (bestPackage != null && bestScore >= 40) {
            val launch = pm.getLaunchIntentForPackage(bestPackage)
            if (launch != null) {
                ctx.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return "حسناً، أفتح $name"
            }
        }

        // 3. Fallback giving clear reading suggestion to user
        return "لم أجد تطبيق \"$name\" — تأكد من اسمه كما يظهر على الشاشة"
    }

    fun callContact(ctx: Context, target: String): String {
        // Goes through findPhoneNumber, so a spoken number is dialed as given, while a name needs
        // READ_CONTACTS.
        val phone = findPhoneNumber(ctx, target)
            ?: return "لم أجد رقماً لـ \"$target\""
        // ACTION_DIAL only opens the dialer with the number filled in. The user still presses
        // call, and no call permission is needed.
        ctx.startActivity(
            Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        return "أفتح الاتصال بـ $target"
    }

    fun findPhoneNumber(ctx: Context, target: String): String? {
        // If target looks like a phone number, use it directly
        val digits = target.filter { it.isDigit() || it == '+' }
        // Keeps digits and '+' and treats the target as a number when at least three digits
        // remain. For example, "050 123 4567" becomes "0501234567", while "Ali 2" keeps only "2"
        // and goes on to the contact search.
        if (digits.length >= 3 && digits.count { it.isDigit() } >= 3) return digits

        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CONTACTS)
            != PackageManager.PERMISSION_GRANTED) return null

        // Matches any contact whose display name contains the target and returns the number in the
        // first row. With no sort order given, the provider decides which contact wins among
        // several. Unlike getContactNames, a query failure here is not caught.
        return ctx.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER),
            "${ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME} LIKE ?",
            arrayOf("%$target%"),
            null
        )?.use { c ->
            if (c.moveToFirst()) c.getString(0) else null
        }
    }

    fun adjustVolume(ctx: Context, action: String): String {
        val am = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // All digits in the text are joined before parsing, so "set to 40%" gives 40. Text with no
        // digits gives null.
        val digits = action.filter { it.isDigit() }.toIntOrNull()

        // The keyword branches are checked before the number, so "up 50" raises the volume one
        // step and ignores the 50.
        when {
            action.containsAny("up", "ارفع", "رفع") -> {
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
                return "رفعت الصوت"
            }
            action.containsAny("down", "خفض", "اخفض") -> {
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
                return "خفضت الصوت"
            }
            action.containsAny("mute", "كتم") -> {
                // Mute sets the music stream level to 0 rather than toggling a mute state.
                am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI)
                return "كتمت الصوت"
            }
            action.containsAny("max", "أقصى", "اقصى") -> {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, max, AudioManager.FLAG_SHOW_UI)
                return "رفعت الصوت لأقصى حد"
            }
            digits != null -> {
                // The percent is clamped to 0–100 and scaled with integer division. Example: 50%
                // with a max of 15 gives 50*15/100 = 7, and 150 is treated as 100, which reaches
                // max. The reply still echoes the number as parsed.
                val vol = (digits.coerceIn(0, 100) * max / 100)
                am.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_SHOW_UI)
                return "ضبطت الصوت على $digits%"
            }
        }
        // Reached when the text has no known keyword and no digit, for example an empty action.
        return "حدد: ارفع، اخفض، اكتم، أو نسبة مئوية"
    }

    fun toggleFeature(ctx: Context, feature: String, state: String): String {
        // Any state text containing one of these fragments means on. Everything else, including an
        // empty state, means off.
        val on = state.containsAny("on", "شغ", "فعّ", "فعل")

        when {
            feature.containsAny("wifi", "واي") -> {
                // Below Android 10, WifiManager switches Wi-Fi directly. From Android 10 on, the
                // app only opens the system Wi-Fi panel, and the reply says so.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    val wm = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    wm.isWifiEnabled = on
                    return if (on) "شغّلت الواي فاي" else "أوقفت الواي فاي"
                } else {
                    // Android 10+: cannot toggle directly, open panel
                    ctx.startActivity(
                        Intent(Settings.Panel.ACTION_WIFI).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                    return "افتح لك إعدادات الواي فاي"
                }
            }
            feature.containsAny("bluetooth", "بلوت") -> {
                // getDefaultAdapter returns null on a device without Bluetooth, which ends the
                // method here with a message.
                val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                    ?: return "لا يوجد بلوتوث"
                // Below Android 13 the adapter's enable and disable calls are used. From 13 on,
                // the Bluetooth settings screen opens instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    if (on) @Suppress("DEPRECATION") adapter.enable()
                    else @Suppress("DEPRECATION") adapter.disable()
                    return if (on) "شغّلت البلوتوث" else "أوقفت البلوتوث"
                } else {
                    // Android 13+: open Bluetooth settings
                    ctx.startActivity(
                        Intent(Settings.ACTION_BLUETOOTH_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                    return "افتح لك إعدادات البلوتوث"
                }
            }
        }
        // Features other than Wi-Fi and Bluetooth end here with nothing changed.
        return "لم أتعرف على الخاصية المطلوبة"
    }

    /**
     * Returns a human-readable description of the current GPS location.
     * Tries Nominatim (OpenStreetMap reverse geocoding) with a short timeout.
     * Falls back to friendly coordinates if offline.
     */
    fun getLocationDescription(ctx: Context): String {
        // Takes the location from AcCommandHelper, not from the provider scan in
        // navigateToNearest. A null location ends the method with a hint to enable location.
        val loc = AcCommandHelper.INSTANCE.getLastLocation(ctx)
            ?: return "تعذّر تحديد موقعك — تأكد أن خدمة الموقع مفعّلة"

        // Try Nominatim reverse geocoding (no API key)
        val address = runCatching {
            // Calls Nominatim reverse lookup with Arabic labels requested. Any connection, HTTP or
            // JSON error makes the whole block yield null.
            val url = java.net.URL(
                "https://nominatim.openstreetmap.org/reverse" +
                "?lat=${loc.latitude}&lon=${loc.longitude}&format=json&accept-language=ar&zoom=18"
            )
            val conn = (url.openConnection() as java.net.HttpURLConnection).apply {
                setRequestProperty("User-Agent", "LeopardAuto/1.0 (car assistant)")
                // Both the connect and read timeouts are 8 s.
                connectTimeout = 8000; readTimeout = 8000
            }
            val json = conn.inputStream.bufferedReader().use { it.readText() }
            val root = org.json.JSONObject(json)
            val addr = root.optJSONObject("address")
            // Builds the parts in order: road; then area (neighbourhood, else suburb, else
            // quarter); then city (city, else town, else municipality); then country. optString
            // gives "" for a missing key, and blank parts and repeats are dropped. Example: road
            // "A", suburb "B", city "C" and country "D" yield "A، B، C، D", joined with the Arabic
            // comma.
            val parts = listOf(
                addr?.optString("road") ?: "",
                (addr?.optString("neighbourhood") ?: "")
                    .ifBlank { addr?.optString("suburb") ?: "" }
                    .ifBlank { addr?.optString("quarter") ?: "" },
                (addr?.optString("city") ?: "")
                    .ifBlank { addr?.optString("town") ?: "" }
                    .ifBlank { addr?.optString("municipality") ?: "" },
                addr?.optString("country") ?: ""
            ).filter { it.isNotBlank() }.distinct()
            parts.joinToString("، ")
        }.getOrNull()

        // A missing address object leaves every part blank, so the joined text is empty and the
        // BigDataCloud lookup runs next.
        if (!address.isNullOrBlank()) return "أنت في $address"

        // Fallback 1: BigDataCloud reverse geocoding
        val bigDataCloudAddress = reverseBigDataCloud(loc)
        if (!bigDataCloudAddress.isNullOrBlank()) return "أنت في $bigDataCloudAddress"

        // Fallback 2: friendly coordinate string
        return "موقعك: %.5f, %.5f".format(loc.latitude, loc.longitude)
    }

    /**
     * The second reverse geocoder uses city (or locality when city is blank), then principal
     * subdivision, then country, joined like the Nominatim parts. Any failure gives null, which
     * sends getLocationDescription to the coordinate text.
     */
    private fun reverseBigDataCloud(loc: Location): String? {
        return runCatching {
            val url = java.net.URL(
                "https://api.bigdatacloud.net/data/reverse-geocode-client" +
                "?latitude=${loc.latitude}&longitude=${loc.longitude}&localityLanguage=ar"
            )
            // readText opens the URL with default connection settings, so no explicit timeouts
            // apply here.
            val json = url.readText()
            val root = org.json.JSONObject(json)
            val city = root.optString("city")
            val locality = root.optString("locality")
            val subdivision = root.optString("principalSubdivision") // المنطقة بالعربي
            val country = root.optString("countryName")
            val parts = listOf(
                city.ifBlank { locality },
                subdivision,
                country
            ).filter { it.isNotBlank() }.distinct()
            parts.joinToString("، ")
        }.getOrNull()
    }

    // ==================== FUNCTION-CALLING (app actions) ====================

    /**
     * Searches YouTube in the BACKGROUND (no WebView on screen).
     * 1. HTTP GET to YouTube search page (browser User-Agent, no JS needed)
     * 2. Extract first videoId from the returned HTML
     * 3. Launch watch URL with correct package preference
     * Falls back to a YouTube search intent if scraping fails.
     */
    fun searchYouTube(ctx: Context, query: String): String {
        // Only an empty query is rejected. q is encoded once and used in both the scrape URL and
        // the fallback search URL.
        if (query.isEmpty()) return "ماذا تريد أن أشغّل على يوتيوب؟"
        val q = Uri.encode(query)

        // Determine target package — ReVanced/RVX etc appear under their own package names
        val target = YOUTUBE_PACKAGES.firstOrNull { isPackageInstalled(ctx, it) }
            ?: ctx.packageManager.queryIntentActivities(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0
            ).map { it.activityInfo.packageName }
                .firstOrNull { it.contains("youtube", ignoreCase = true) }

        // ── Step 1: HTTP search in background, extract first videoId ──────────
        var firstVideoId: String? = null
        // target, chosen above, is the first installed package from YOUTUBE_PACKAGES, else the
        // first launcher app whose package name contains "youtube" in any case, else null. It is
        // applied to both the watch intent and the search intent.
        try {
            // Requests the English, US-region results page with a mobile browser User-Agent.
            // Redirects are followed, with connect and read timeouts of 8 s and 10 s.
            val conn = (java.net.URL("https://www.youtube.com/results?search_query=$q&hl=en&gl=US")
                .openConnection() as java.net.HttpURLConnection).apply {
                setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/113.0 Mobile Safari/537.36")
                setRequestProperty("Accept-Language", "en-US,en;q=0.9")
                // Pre-accept YouTube consent
                setRequestProperty("Cookie", "CONSENT=YES+1; SOCS=CAI")
                instanceFollowRedirects = true
                connectTimeout = 8000
                readTimeout = 10000
            }
            // A non-2xx status leaves firstVideoId null without throwing. Exceptions are swallowed
            // by the catch below.
            val status = conn.responseCode
            if (status in 200..299) {
                val body = conn.inputStream.bufferedReader().use { it.readText() }
                // Unescape \x22 sequences before searching for the videoId
                val decoded = body.replace("\\x22", "\"")
                // Takes the first 11-character id in page order. For example,
                // "videoId":"abcdefghijk" yields abcdefghijk.
                val match = Regex("\"videoId\":\"([0-9A-Za-z_-]{11})\"").find(decoded)
                firstVideoId = match?.groupValues?.get(1)
            }
        } catch (_: Exception) { /* network issue → fall through to search intent */ }

        // ── Step 2: Open watch URL or search URL (Intent) ──────

        // Launch watch URL with explicit video ID
        if (firstVideoId != null) {
            val watch = Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.youtube.com/watch?v=$firstVideoId"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (target != null) watch.setPackage(target)
            // runCatching is inline, so the return inside it exits searchYouTube on success. If
            // startActivity throws, the error is swallowed and the search-page fallback runs.
            runCatching {
                ctx.startActivity(watch)
                return "أشغّل \"$query\" على يوتيوب"
            }
        }

        // Final safety fallback — launch search results screen
        val fallbackUrl = "https://www.youtube.com/results?search_query=$q"
        val fallbackIntent = Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Pinned to the same package as the watch intent when one was found.
        if (target != null) fallbackIntent.setPackage(target)
        runCatching {
            ctx.startActivity(fallbackIntent)
            return "فتحت بحث \"$query\" في يوتيوب"
        }
        // Ultimate fallback (no package)
        ctx.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        // Reached only when the pinned search intent failed. The launch above it carries no
        // package, so any https handler can open it, and an exception from it propagates.
        return "أفتح \"$query\" على يوتيوب"
    }

    /** Persists a clamped TTS volume and returns its "%" label. */
    fun saveTtsVolume(prefs: android.content.SharedPreferences, raw: Int): String {
        // Example: raw 120 becomes 100 and "100%" is returned. apply() writes to disk
        // asynchronously, but later reads of prefs already see the new value.
        val clamped = raw.coerceIn(0, 100)
        prefs.edit().putInt("tts_volume", clamped).apply()
        return "$clamped%"
    }

    // Exact name match first, then partial match, then any name word (2+ chars) found in the
    // query; a blank query picks the first item.
    private fun <T> findItem(items: List<T>, query: String, stripWords: List<String>, nameOf: (T) -> String): T? {
        // A blank query returns the first item, while a query that becomes empty only after
        // stripping returns null.
        if (query.isBlank()) return items.firstOrNull()
        var q = query.trim().lowercase()
        // Strip words are removed as plain substrings anywhere in the lowercased query, including
        // inside other words.
        for (word in stripWords) q = q.replace(word, "")
        q = q.trim()
        if (q.isEmpty()) return null
        // Three passes, each returning the first item in list order: exact name; name and query
        // containing one another; any name word of 2 or more characters found in the query. For a
        // name "Sky News", the query "sky" matches on pass two and "play news now" on pass three.
        return items.firstOrNull { nameOf(it).lowercase() == q }
            ?: items.firstOrNull {
                val itemName = nameOf(it).lowercase()
                itemName.contains(q) || q.contains(itemName)
            }
            ?: items.firstOrNull { item ->
                nameOf(item).lowercase().split(" ").any { it.length >= 2 && q.contains(it) }
            }
    }

    /** Executes a validated function call. Returns a human-readable result. */
    fun handleCommand(ctx: Context, call: FunctionCall): String {
        // Each argument comes from call.args, and a missing key becomes "" through orEmpty, so
        // helpers see empty strings and reply with their own prompts. Activity launches add
        // FLAG_ACTIVITY_NEW_TASK because ctx need not be an Activity.
        val a = call.args
        return when (call.name) {
            "navigate" -> navigateTo(ctx, a["destination"].orEmpty())
            "navigate_nearest" -> navigateToNearest(ctx, a["category"].orEmpty())
            "open_app" -> openApp(ctx, a["app_name"].orEmpty())
            "phone_call" -> callContact(ctx, a["target"].orEmpty())
            "send_message" -> {
                val target = a["recipient"].orEmpty()
                val body = a["message"].orEmpty()
                // Uses the same phone lookup as calls. smsto with sms_body only opens a composer
                // with the text filled in; nothing is sent automatically.
                val phone = findPhoneNumber(ctx, target)
                    ?: return "لم أجد رقماً لـ \"$target\""
                ctx.startActivity(
                    Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phone"))
                        .putExtra("sms_body", body)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                "أكتب رسالة إلى $target"
            }
            "set_volume" -> adjustVolume(ctx, a["action"].orEmpty())
            "toggle_feature" -> {
                val feature = a["feature"].orEmpty()
                toggleFeature(ctx, feature, a["state"].orEmpty())
            }
            "youtube_search" -> searchYouTube(ctx, a["query"].orEmpty())
            "get_location" -> getLocationDescription(ctx)
            "set_brightness" -> {
                // Level must be an integer 0–100; reject non-numeric input clearly
                val level = a["level"].orEmpty().filter { it.isDigit() }.toIntOrNull()
                    ?: return "حدد مستوى السطوع من 0 إلى 100"
                // Non-digits were stripped above, so "80%" becomes 80. The clamped percent is then
                // mapped to the 0–255 system range below.
                val lvl = level.coerceIn(0, 100)
                // From Android 6, writing system settings needs the write-settings grant. Without
                // it, the grant screen for this package opens and the user has to repeat the
                // request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(ctx)) {
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:${ctx.packageName}"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    ctx.startActivity(intent)
                    return "اسمح بصلاحية «تعديل إعدادات النظام» ثم كرّر طلب السطوع"
                } else {
                    return try {
                        // Manual mode is set first so automatic brightness does not override the
                        // new level.
                        Settings.System.putInt(ctx.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                        // Scaled with integer division and kept at 1 or more: 80% gives 80*255/100
                        // = 204, and 0% gives 0, which is raised to 1.
                        Settings.System.putInt(ctx.contentResolver, Settings.System.SCREEN_BRIGHTNESS, (lvl * 255 / 100).coerceIn(1, 255))
                        "ضبطت السطوع على $lvl%"
                    } catch (_: Exception) { "تعذّر تغيير السطوع على هذا الجهاز" }
                }
            }
            "car_window" -> {
                // The level text is normalized so أ/إ/آ variants match the keyword lists. A number
                // anywhere in it wins over the keywords, so "افتح 30" gives 30.
                val rawLevel = normalizeArabic(a["level"].orEmpty())
                val parsed = Regex("\\d+").find(rawLevel)?.value?.toIntOrNull()
                val level = when {
                    parsed != null -> parsed.coerceIn(0, 100)
                    // Raise and up words count as closing (level 0), and open and down words as
                    // fully open (100). The close list is checked first.
                    rawLevel.containsAny("close", "اغلاق", "اقفل", "سكر", "صكر", "سد", "رفع", "طلع", "فوق") -> 0
                    rawLevel.containsAny("open", "فتح", "نزل", "تحت") -> 100
                    else -> -1
                }
                if (level < 0) return "وضّح: أفتح النافذة أو أصكّرها؟"
                val sideArg = a["side"].orEmpty().lowercase()
                val wantDriver = sideArg.containsAny("driver", "سائق", "left", "يسار", "شمال")
                val wantPassenger = sideArg.containsAny("passenger", "راكب", "right", "يمين")
                // No side word, or an explicit "all" word, means both windows.
                val wantAll = (!wantDriver && !wantPassenger) ||
                              sideArg.containsAny("all", "كل", "النوافذ", "نوافذ")
                // 25: driver window, 26: passenger window
                val driverDone = if (wantDriver || wantAll) AcCommandHelper.setCarWindow(ctx, 25, level) else false
                // Kotlin's infix or evaluates both sides, so the passenger window is still set
                // when the driver call already succeeded. allowed is true if any requested window
                // accepted the command.
                val allowed = if (wantPassenger || wantAll) driverDone or AcCommandHelper.setCarWindow(ctx, 26, level) else driverDone
                if (!allowed) return "تعذّر التحكم بالنافذة على هذا الجهاز"
                val side = when {
                    wantAll -> "النوافذ"
                    wantDriver -> "نافذة السائق"
                    else -> "نافذة الراكب"
                }
                // The reply follows the final level: 0 reads as closed, 100 as opened, anything
                // else as a percentage.
                return when {
                    level == 0 -> "أغلقت $side"
                    level == 100 -> "فتحت $side"
                    else -> "ضبطت $side على $level%"
                }
            }
            "ui_control" -> {
                val action = a["action"].orEmpty()
                val target = a["target"]
                // The broadcast stays inside this app's own package and carries the action and the
                // target; the target is null when the argument is absent.
                val broadcastIntent = Intent("com.example.aiassistant.UI_ACTION").apply {
                    setPackage(ctx.packageName)
                    putExtra("action", action)
                    putExtra("target", target)
                }
                val latch = CountDownLatch(1)
                val resultHolder = arrayOfNulls<String>(1)

                val sendResult = runCatching {
                    // An ordered broadcast with this anonymous receiver as the final result
                    // receiver. It runs after all other receivers and reads the resultData they
                    // left, which starts as "".
                    ctx.sendOrderedBroadcast(
                        broadcastIntent,
                        null,
                        object : android.content.BroadcastReceiver() {
                            override fun onReceive(context: Context?, intent: Intent?) {
                                resultHolder[0] = resultData
                                latch.countDown()
                            }
                        },
                        null,
                        Activity.RESULT_OK,
                        "",
                        null
                    )
                }
                // If sending throws, the latch is released at once so the wait below does not run
                // its full timeout.
                if (sendResult.isFailure) latch.countDown()

                // The calling thread waits at most 2 s. A timeout or an interruption leaves
                // resultHolder empty.
                runCatching { latch.await(2, TimeUnit.SECONDS) }
                val executionResult = resultHolder[0]
                // A blank or missing result gets the hint to enable the accessibility-based
                // control, so any receiver that sets no result text produces that hint.
                if (executionResult.isNullOrBlank()) {
                    "لتشغيل التحكم داخل التطبيقات فعّل «زر الستيرنق» (إمكانية الوصول) من الإعدادات أولاً"
                } else {
                    executionResult
                }
            }
            "control_tv" -> {
                val action = a["action"].orEmpty()
                val channel = a["channel"].orEmpty()

                // The action is normalized so "إيقاف" and "ايقاف" both match the stop list.
                val normalizedAction = normalizeArabic(action)

                // Stop is handled before the overlay check and uses a plain startService, so it
                // works even without the overlay grant.
                if (normalizedAction.containsAny("stop", "وقف", "ايقاف", "اطفا", "سكر")) {
                    ctx.startService(Intent(ctx, TvService::class.java).setAction("com.example.aiassistant.TV_STOP"))
                    return "أوقفت التلفزيون"
                }

                // Floating player needs the overlay permission — guide the user if
                // it was never granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    !Settings.canDrawOverlays(ctx)) {
                    return "فعّل إذن «العرض فوق التطبيقات» لتشغيل التلفزيون"
                }

                // Prev words are tested before next words. Anything else is treated as a play
                // request for the named channel. On Android 8 and later the service starts as a
                // foreground service.
                return when {
                    normalizedAction.containsAny("prev", "سابق", "قبل", "رجع") -> {
                        val intent = Intent(ctx, TvService::class.java).setAction("com.example.aiassistant.TV_PREV")
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ctx.startForegroundService(intent) else ctx.startService(intent)
                        "القناة السابقة"
                    }
                    normalizedAction.containsAny("next", "تالي", "غير", "بعد", "بدل") -> {
                        val intent = Intent(ctx, TvService::class.java).setAction("com.example.aiassistant.TV_NEXT")
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ctx.startForegroundService(intent) else ctx.startService(intent)
                        "القناة التالية"
                    }
                    else -> {
                        // The channel name is matched through findItem after the words for channel
                        // and television are removed. A blank channel picks the first catalog
                        // entry.
                        val target = findItem(ChannelCatalog.channels, channel, listOf("قناة", "تلفزيون")) { it.name }
                        if (target != null) {
                            // The play intent gives TvService the stream URL and the display name.
                            val intent = Intent(ctx, TvService::class.java).setAction("com.example.aiassistant.TV_PLAY").apply {
                                putExtra("url", target.url)
                                putExtra("name", target.name)
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ctx.startForegroundService(intent) else ctx.startService(intent)
                            "شغّلت ${target.name}"
                        } else {
                            "ما لقيت القناة — جرّب اسم ثاني"
                        }
                    }
                }
            }
            "control_radio" -> {
                val action = a["action"].orEmpty()
                val station = a["station"].orEmpty()
                val n = normalizeArabic(action)
                // Radio has no overlay check. Stop uses startService, as in the TV branch.
                if (n.containsAny("stop", "وقف", "ايقاف", "اطفا", "سكر")) {
                    ctx.startService(Intent(ctx, RadioService::class.java).setAction("com.example.aiassistant.RADIO_STOP"))
                    return "أوقفت الراديو"
                }
                when {
                    n.containsAny("prev", "سابق", "قبل", "ورا", "رجع") -> {
                        val i = Intent(ctx, RadioService::class.java).setAction("com.example.aiassistant.RADIO_PREV")
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ctx.startForegroundService(i) else ctx.startService(i)
                        return "المحطة السابقة"
                    }
                    n.containsAny("next", "تالي", "غير", "بعد", "بدل") -> {
                        val i = Intent(ctx, RadioService::class.java).setAction("com.example.aiassistant.RADIO_NEXT")
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ctx.startForegroundService(i) else ctx.startService(i)
                        return "المحطة التالية"
                    }
                }
                // Any action that is not stop, prev or next falls through to a station lookup. A
                // blank station name picks the first station.
                val found = findItem(Stations.stations, station, listOf("اذاعة", "إذاعة", "راديو")) { it.name }
                    ?: return "ما لقيت المحطة — جرّب اسم ثاني"
                val i = Intent(ctx, RadioService::class.java).setAction("com.example.aiassistant.RADIO_PLAY").apply {
                    putExtra("url", found.url); putExtra("name", found.name)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ctx.startForegroundService(i) else ctx.startService(i)
                return "شغّلت ${found.name}"
            }
            "get_weather" -> {
                // Uses the same location source as get_location; a null location ends with a hint.
                val loc = AcCommandHelper.INSTANCE.getLastLocation(ctx)
                    ?: return "تعذّر تحديد موقعك لمعرفة الطقس — فعّل خدمة الموقع"
                // Every network or JSON error, including a missing current object or temperature,
                // becomes the internet hint.
                return runCatching {
                    val url = java.net.URL("https://api.open-meteo.com/v1/forecast" +
                        "?latitude=${loc.latitude}&longitude=${loc.longitude}" +
                        "&current=temperature_2m,relative_humidity_2m,weather_code&timezone=auto")
                    val json = org.json.JSONObject(url.readText())
                    val current = json.getJSONObject("current")
                    // toInt truncates toward zero, so 23.7 gives 23 and -0.5 gives 0.
                    val temp = current.getDouble("temperature_2m").toInt()
                    // -1 marks a missing code. Like any code outside the listed ranges, it leaves
                    // cond null, so only the temperature is spoken.
                    val code = current.optInt("weather_code", -1)
                    val cond = when (code) {
                        0 -> "صحو"
                        1, 2 -> "غائم جزئياً"
                        3 -> "غائم"
                        45, 48 -> "ضباب"
                        in 51..57 -> "رذاذ"
                        in 61..67 -> "ممطر"
                        in 71..77 -> "ثلج"
                        in 80..82 -> "زخات مطر"
                        in 95..99 -> "عاصفة رعدية"
                        else -> null
                    }
                    if (cond != null) "الحرارة الآن $temp درجة، $cond" else "الحرارة الآن $temp درجة"
                }.getOrElse { "تعذّر جلب الطقس — تأكد من الإنترنت" }
            }
            "set_assistant_voice" -> {
                val action = a["action"].orEmpty()
                val value = a["value"]
                // Voice settings live in the "assistant" preferences as tts_volume (a percent,
                // default 100) and tts_voice.
                val prefs = ctx.getSharedPreferences("assistant", Context.MODE_PRIVATE)
                val n = action.lowercase()
                // Checks run in order and by substring, so "vol_up" is caught by "up" here. Each
                // step moves 20 points and saveTtsVolume clamps the result, so from the default
                // 100 an up stays at 100 and a down gives 80.
                if (n.containsAny("vol_up", "up", "ارفع")) {
                    val v = prefs.getInt("tts_volume", 100) + 20
                    return "رفعت مستوى صوتي إلى ${saveTtsVolume(prefs, v)}"
                }
                if (n.containsAny("vol_down", "down", "خفض", "نزل")) {
                    val v = prefs.getInt("tts_volume", 100) - 20
                    return "خفّضت مستوى صوتي إلى ${saveTtsVolume(prefs, v)}"
                }
                if (n.containsAny("vol_max", "max")) {
                    return "رفعت صوتي للأقصى (${saveTtsVolume(prefs, 100)})"
                }
                if (n.containsAny("vol_set", "set")) {
                    // Digits from value win. With none, the stored volume is saved again
                    // unchanged.
                    val parsed = value?.filter { it.isDigit() }?.toIntOrNull() ?: prefs.getInt("tts_volume", 100)
                    return "ضبطت مستوى صوتي على ${saveTtsVolume(prefs, parsed)}"
                }
                // Checked before "male", which is contained in "female"
                if (n.containsAny("female", "انثى", "أنثى", "بنت", "حريم")) {
                    prefs.edit().putString("tts_voice", "Kore").apply()
                    return "غيّرت صوتي إلى صوت أنثى"
                }
                if (n.containsAny("male", "رجال", "ذكر")) {
                    prefs.edit().putString("tts_voice", "Charon").apply()
                    return "غيّرت صوتي إلى صوت رجّالي"
                }
                return "لم أفهم تغيير الصوت المطلوب"
            }
            "control_ac" -> AcCommandHelper.runAcCommand(ctx, a["action"].orEmpty(), a["value"])
            "media_control" -> {
                // Use keycode-based media controls.
                // This sends the same hardware-key events as headphone buttons.
                val action = a["action"].orEmpty()
                val audioManager = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val keyCode = when {
                    // Matching order is pause, then next, then previous; everything else sends
                    // play.
                    action.containsAny("pause", "أوقف", "ايقاف", "إيقاف") -> KeyEvent.KEYCODE_MEDIA_PAUSE
                    action.containsAny("next", "التالي") -> KeyEvent.KEYCODE_MEDIA_NEXT
                    action.containsAny("prev", "السابق") -> KeyEvent.KEYCODE_MEDIA_PREVIOUS
                    else -> KeyEvent.KEYCODE_MEDIA_PLAY // 'play' or unknown → PLAY (not PLAY_PAUSE, which toggles)
                }
                // A down event followed by an up event forms one complete key press for the
                // current media session.
                audioManager.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
                audioManager.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
                when (keyCode) {
                    KeyEvent.KEYCODE_MEDIA_NEXT -> "التالي"
                    KeyEvent.KEYCODE_MEDIA_PREVIOUS -> "السابق"
                    KeyEvent.KEYCODE_MEDIA_PAUSE -> "أوقفت التشغيل"
                    else -> "بدأت التشغيل"
                }
            }
            else -> "لم أتعرف على الأمر المطلوب"
        }
    }
}
