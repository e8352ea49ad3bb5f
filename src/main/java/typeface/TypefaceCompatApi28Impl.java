package typeface;

/**
 * API 28: loads as API 26 does.
 */
class TypefaceCompatApi28Impl extends TypefaceCompatApi26Impl {
}
