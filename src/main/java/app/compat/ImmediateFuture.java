/*
 * A future that is already complete and always reports zero delay, so as a ScheduledFuture it is
 * due at once. Its compareTo returns -1 for any other Delayed, which orders it first.
 */
package app.compat;

import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ImmediateFuture extends DismissEndAction implements ScheduledFuture {
    @Override
    public final int compareTo(final Object o) {
        Delayed delayed = (Delayed) o;
        return -1;
    }

    @Override
    public final long getDelay(final TimeUnit timeUnit) {
        return 0L;
    }

    public ImmediateFuture(final int n, final Object o) {
        super(n, o);
    }
}
