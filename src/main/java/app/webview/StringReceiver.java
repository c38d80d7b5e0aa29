package app.webview;

/**
 * Adds no members; it only marks a StringSink under a second type.
 */
public interface StringReceiver extends StringSink {
}
