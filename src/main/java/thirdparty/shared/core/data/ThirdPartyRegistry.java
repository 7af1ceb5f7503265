package thirdparty.shared.core.data;

/**
 * Holds the initializer that says where the shared third-party data lives.
 */
public class ThirdPartyRegistry {
    private static ThirdPartyInitializer listener;

    public static void setListener(ThirdPartyInitializer initializer) {
        listener = initializer;
    }
}
