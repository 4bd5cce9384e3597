// Stand-in for the Facebook SDK 3 Graph response (sign-in service, not rebuilt).
package com.facebook;

/**
 * Empty, unlike the SDK's Response with its error and graph object.
 */
public class Response {
}
