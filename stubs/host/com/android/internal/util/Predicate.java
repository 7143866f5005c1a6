/*
 * Stand-in for the host's hidden com.android.internal.util.Predicate, which Fresco 0.9.0 names and
 * SDK 35 no longer has; on the test class path only.
 */
package com.android.internal.util;

public interface Predicate<T> {
	boolean apply(T t);
}
