/*
 * isFactoryAvailable always reports true. Loading is inherited unchanged.
 */
package typeface;

/**
 * API 24 and 25: loads as API 21 does, which needs nothing the platform could lack.
 */
class TypefaceCompatApi24Impl extends TypefaceCompatApi21Impl {
    static boolean isFactoryAvailable() {
        return true;
    }
}
