package app.anim;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.ArraySet;

import com.fenvevia.ac.Callback;

/**
 * Helpers for the AC binder code: typed-object writes as AIDL writes them (a non-null marker, then
 * the object), and the managers' callback sets.
 */
public final class ParcelWriter {
    public static void writeValue(Parcel parcel, Parcelable value) {
        parcel.writeTypedObject(value, 0);
    }

    public static void writeReplyValue(Parcel parcel, Parcelable value) {
        parcel.writeTypedObject(value, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }

    public static ArraySet<Callback> newCallbackSet() {
        return new ArraySet<>();
    }

    public static void addCallback(ArraySet<Callback> callbacks, Callback callback) {
        callbacks.add(callback);
    }

    public static void removeCallback(ArraySet<Callback> callbacks, Callback callback) {
        callbacks.remove(callback);
    }
}
