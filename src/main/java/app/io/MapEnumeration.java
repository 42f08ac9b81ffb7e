/*
 * Enumerates exactly four maps, counted by index. Kind 0 builds each map from the next group in
 * DragCallbackAdapter.entryGroups, keyed by each entry's key. Any other kind yields empty maps.
 */
package app.io;

import java.util.Enumeration;
import java.util.HashMap;

public final class MapEnumeration implements Enumeration {

    public final int kind;
    public int index;

    public MapEnumeration(int kind) {
        this.kind = kind;
        this.index = 0;
    }

    @Override
    public final boolean hasMoreElements() {
        switch (this.kind) {
            case 0: {
                Entry[] entries = DragCallbackAdapter.entries;
                // The bound is fixed at four, so entryGroups needs at least four groups.
                return this.index < 4;
            }
            default: {
                Entry[] entries = DragCallbackAdapter.entries;
                if (this.index < 4)
                    return true;
                return false;
            }
        }
    }

    @Override
    public final Object nextElement() {
        switch (this.kind) {
            case 0:
                HashMap map = new HashMap();
                for (Entry entry : DragCallbackAdapter.entryGroups[this.index]) {
                    // Entries sharing a key overwrite earlier ones, so the last one wins.
                    map.put(entry.key, entry);
                }
                this.index++;
                return map;
            default:
                // Index still advances, so hasMoreElements turns false after four calls.
                int i = this.index;
                this.index = i + 1;
                return new HashMap();
        }
    }
}
