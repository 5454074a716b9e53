/*
 * Checked exception that also keeps its text in the public message field.
 */
package app.playlist;

public final class LoadException extends Exception {
    public final String message;

    public LoadException(String text) {
        super(text);
        this.message = text;
    }
}
