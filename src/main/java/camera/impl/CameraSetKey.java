/*
 * Hashable key for a set of y_2 values: one value is read from each element, in the set's
 * iteration order, and equality and hashing depend only on that list.
 */
package camera.impl;

import d0.y_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class CameraSetKey {
    public final ArrayList keys = new ArrayList();


    public CameraSetKey(LinkedHashSet<y_2> ins) {
        Iterator iterator = ins.iterator();
        while (iterator.hasNext()) {
            this.keys.add(((y_2)iterator.next()).j().e());
        }
    }

    public boolean equals(Object object) {
        return object instanceof CameraSetKey && this.keys.equals(((CameraSetKey) object).keys);
    }

    public int hashCode() {
        return this.keys.hashCode() * 53;
    }
}
