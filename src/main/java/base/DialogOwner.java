package base;

import android.app.Activity;

/**
 * The app's base activity: the screens that own its dialogs.
 */
public abstract class DialogOwner extends Activity {
}
