/*
 * Runs one action, picked by a type code, against a target object that each case casts to the
 * class it needs. Cases 20, 21, 23 and 24 update activity or service views directly. Case 19 calls
 * requestPairingCode and case 22 downloads and parses a JSON app list on the running thread, then
 * each posts its result to the activity's UI thread through TaskRunnable. Type values outside 18
 * to 24 do nothing, and a target of the wrong class makes the cast throw ClassCastException.
 */
package app.ui.actions;

import app.service.TaskRunnable;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.assistant.ui.AppInfo;

import com.example.aiassistant.MainActivity;
import com.example.aiassistant.RadioActivity;
import com.example.aiassistant.RadioService;
import com.example.aiassistant.StoreActivity;
import com.example.aiassistant.TvActivity;
import com.example.aiassistant.TvService;

import common.LicenseUtils;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONObject;

import result.Failure;

public final class ActionRunnable implements Runnable {

    /**
     * Picks the case in run; only 18 through 24 have any effect.
     */
    public final int type;
    /**
     * Must be an instance of the class the chosen type casts to.
     */
    public final Object target;

    public ActionRunnable(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 18:
                ((Button) target).performClick();
                break;
            case 19:
                Activity mainActivity = (MainActivity) target;
                String text = LicenseUtils.requestPairingCode();
                // The pairing code is wrapped with action code 14 and run on the UI thread, so the
                // activity is only touched there.
                mainActivity.runOnUiThread(new TaskRunnable(mainActivity, 14, text));
                break;
            case 20:
                RadioActivity radioActivity = (RadioActivity) target;
                radioActivity.refreshRadioUi();
                break;
            case 21:
                // The loading, currentName and playing state are static RadioService fields,
                // shared across instances, while the views belong to this instance.
                RadioService radioService = (RadioService) target;
                TextView titleView = radioService.titleView;
                if (titleView != null) {
                    String fallback = "";
                    String title;
                    // A null currentName shows as empty text. While loading, an ellipsis is
                    // appended, so loading with nothing playing shows just "…".
                    if (RadioService.loading) {
                        String current = RadioService.currentName;
                        title = (current != null ? current : fallback).concat("\u2026");
                    } else {
                        String current = RadioService.currentName;
                        title = current != null ? current : fallback;
                    }
                    titleView.setText(title);
                }
                ImageView iconView = radioService.playIcon;
                if (iconView != null) {
                    // Shows one of two drawables, chosen by the static playing flag.
                    iconView.setImageResource(RadioService.playing ? 2131165355 : 2131165354);
                }
                break;
            case 22:
                // Downloads the store catalogue and hands it to the activity; null when loading fails.
                Activity storeActivity = (StoreActivity) target;
                // Holds either the list or a Failure. Because the list is assigned before it is
                // filled, an exception partway through replaces it with a Failure, so a
                // half-filled list is never passed on.
                Object fetched;
                try {
                    URL url = new URL("https://apps.example/store/apps.json");
                    Charset charset = Charsets.UTF_8;
                    byte[] bytes = LicenseUtils.readBytes(url);
                    String json = new String(bytes, charset);
                    JSONArray array = new JSONArray(json);
                    int length = array.length();
                    // Sized to the array length; an empty JSON array yields an empty list, not
                    // null.
                    ArrayList apps = new ArrayList<>(length);
                    fetched = apps;
                    for (int index = 0; index < length; index++) {
                        JSONObject item = array.getJSONObject(index);
                        // optString gives an empty string for a missing key, so an entry with
                        // absent fields still becomes an AppInfo instead of failing.
                        apps.add(new AppInfo(
                                item.optString("id"),
                                item.optString("name"),
                                item.optString("cat"),
                                item.optString("desc"),
                                item.optString("ver"),
                                item.optString("size"),
                                item.optString("url"),
                                item.optString("pkg"),
                                item.optString("icon")));
                    }
                } catch (Throwable fetchError) {
                    // Any Throwable is caught here, including a bad URL, a read error or invalid
                    // JSON.
                    fetched = new Failure(fetchError);
                }
                // The activity receives null on any failure and the list otherwise.
                List appList = (List) (fetched instanceof Failure ? null : fetched);
                // The argument order differs from case 19: the list comes first, then action code
                // 16, then the activity.
                storeActivity.runOnUiThread(new TaskRunnable(appList, 16, storeActivity));
                break;
            case 23:
                TvActivity tvActivity = (TvActivity) target;
                tvActivity.refreshTvUi();
                break;
            case 24:
                TvService tvService = (TvService) target;
                // Each of the three views may be null and is then skipped; the others are still
                // hidden with GONE.
                View overlayView = tvService.overlayView;
                if (overlayView != null) {
                    overlayView.setVisibility(View.GONE);
                }
                View progressView = tvService.progressView;
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                View messageView = tvService.messageView;
                if (messageView != null) {
                    messageView.setVisibility(View.GONE);
                }
                break;
        }
    }
}
