/*
 * Property rule names, in the upper-case underscore form the rules use, whose raw value may be
 * reported; in the tests RO_PRODUCT_MODEL with detail [robo] reports robolectric.
 */
package unnamed;

/**
 * 可以读取并上报原始值的系统属性，RO_PRODUCT_MODEL 即 ro.product.model
 */
public class PropertyWhitelist {

    public static final String[] whitelist = {
            "RO_PRODUCT_MODEL",
            "RO_PRODUCT_BRAND",
            "RO_PRODUCT_MANUFACTURER",
            "RO_PRODUCT_DEVICE",
            "RO_PRODUCT_NAME",
            "RO_PRODUCT_BOARD",
            "RO_HARDWARE",
            "RO_BUILD_FINGERPRINT",
            "RO_BUILD_TAGS",
            "RO_BUILD_TYPE"
    };
}
