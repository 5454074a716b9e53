/*
 * Small helpers shared by the screens: a short toast and a lenient number parser.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

public final class Utils {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    // The number in text, or null when text is null or not a whole number.
    public static Long parseLong(String text) {
        try {
            return text == null ? null : Long.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
