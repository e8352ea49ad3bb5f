package typeface;

/**
 * API 21 to 23: the platform loads fonts from files only, as below 21.
 */
class TypefaceCompatApi21Impl extends TypefaceCompatBaseImpl {
}
