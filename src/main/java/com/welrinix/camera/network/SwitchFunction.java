/*
 * A one-argument callback whose result is chosen by kind: 0 formats a map entry through
 * RoliCrypto.formatEntry, 1 returns a fixed question mark, and any other kind returns whether the
 * argument is null.
 */
package com.welrinix.camera.network;

import java.util.Map;

import kotlin.jvm.functions.Function1;

/** 按 kind 分派的单参回调 */
public final class SwitchFunction implements Function1<Object, Object> {
    public final int kind;

    public SwitchFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0: return RoliCrypto.formatEntry((Map.Entry) obj);
            case 1:
                return "?";
            default:
                return obj == null;
        }
    }
}
