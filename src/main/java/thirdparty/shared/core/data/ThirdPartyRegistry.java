/*
 * Keeps one initializer in a static field, and each setInitializer call replaces the previous one.
 */
package thirdparty.shared.core.data;

/**
 * Holds the initializer that says where the shared third-party data lives.
 */
public class ThirdPartyRegistry {
    private static ThirdPartyInitializer initializer;

    public static void setInitializer(ThirdPartyInitializer initializer) {
        ThirdPartyRegistry.initializer = initializer;
    }
}
