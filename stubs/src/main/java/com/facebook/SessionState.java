// Stand-in for the Facebook SDK 3 (sign-in service, not rebuilt): the states a Session passes.
package com.facebook;

/**
 * Fewer states than the SDK's enum.
 */
public enum SessionState {
    CREATED,
    OPENED,
    CLOSED
}
