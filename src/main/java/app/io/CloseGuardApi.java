/*
 * Interface for a leak guard: open with a closer name, close, then check.
 */
package app.io;

public interface CloseGuardApi {
    void warnIfLeaked();
    void open(String closer);
    void close();
}
