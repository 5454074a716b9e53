/*
 * Shared steps of the value classes' hashCode and toString.
 */
package outline;

public final class Outlines {
    // Adds the hash of value (0 for null) to hash and multiplies by factor.
    public static int hashStep(int hash, int factor, String value) {
        return (hash + (value == null ? 0 : value.hashCode())) * factor;
    }

    // Appends the last value and the closing text, and returns the whole text.
    public static String finishString(StringBuilder sb, String value, String end) {
        sb.append(value);
        sb.append(end);
        return sb.toString();
    }
}
