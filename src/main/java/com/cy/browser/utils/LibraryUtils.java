/*
 * Any ABI string without "arm64-v8a", x86 included, maps to "armeabi-v7a".
 */
package com.cy.browser.utils;

/**
 * Name of the adblock native library package for a CPU ABI: the server's zip name and the folder
 * it unpacks to.
 */
public class LibraryUtils {
    public static String getLibraryName(String abi) {
        return abi.contains("arm64-v8a") ? "arm64-v8a" : "armeabi-v7a";
    }
}
