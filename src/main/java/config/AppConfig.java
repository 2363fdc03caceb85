package config;

/**
 * Ad settings read by the screens. 0 everywhere: banners load, the interstitial path runs
 * (its loader is empty).
 */
public class AppConfig {
    public static long bannerConfig = 0;
    public static long interstitialConfig = 0;
    public static long bannerMode = 0;
    public static long interstitialMode = 0;
    public static long nativeValue = 0;
    public static long nativeBannerValue = 0;
    public static long mediumValue = 0;

    private AppConfig() {
    }
}
