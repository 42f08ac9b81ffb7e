/*
 * Mutable holder for two w1_2 values in public fields.
 */
package camera.impl;

import d0.w1_2;

public final  class ConfigPair {
    public w1_2 first;
    public w1_2 second;
}
