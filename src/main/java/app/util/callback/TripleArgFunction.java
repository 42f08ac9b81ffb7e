/*
 * Callers cast the untyped arguments and result themselves.
 */
package app.util.callback;

/**
 * 三参函数回调。
 */
public interface TripleArgFunction {
    Object apply2(Object first, Object second, Object third);
}
