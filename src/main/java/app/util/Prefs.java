/*
 * The one holder of the app's shared preferences ("shami", opened in App.onCreate) and of the PIN
 * rules. A PIN is stored only as its hash under "pin"; while none is stored, DEFAULT_PIN opens.
 */
package app.util;

import android.content.SharedPreferences;

public final class Prefs {
    public static final String DEFAULT_PIN = "0000";
    public static SharedPreferences sp;

    public static boolean checkPin(String pin) {
        String stored = sp.getString("pin", null);
        return stored == null ? DEFAULT_PIN.equals(pin) : stored.equals(hashPin(pin));
    }

    // SHA-256 of the PIN as lower-case hex.
    public static String hashPin(String pin) {
        return Utils.sha256(pin);
    }
}
