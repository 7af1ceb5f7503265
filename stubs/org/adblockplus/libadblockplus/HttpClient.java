// Stand-in for Adblock Plus's HttpClient (libadblockplus fork): only the path of the downloaded native engine, which the Java stand-in engine does not load.
package org.adblockplus.libadblockplus;

public class HttpClient {
    public static String soUrl;
}
