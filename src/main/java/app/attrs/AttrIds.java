/*
 * Holds one shared, fixed table of attribute resource ids as a static array.
 */
package app.attrs;

public abstract class AttrIds {
    public static final int[] attrs = new int[]{16842948, 16842987, 16842993, 2130903446, 2130903447, 2130903448, 2130903449, 2130903450, 2130903594, 2130903898, 2130903947, 2130903959};
}
