package com.dornetor.sdk.pgbase.utils;

/**
 * Stands where the SDK decodes the secrets it keeps hidden. By the owner's rule this build
 * decodes none of them: the argument is handed on as given.
 */
public class ConvertUtils {

    public static String doReverse(String s) {
        return s;
    }
}
