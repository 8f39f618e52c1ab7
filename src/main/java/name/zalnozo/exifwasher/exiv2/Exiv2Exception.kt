package name.zalnozo.exifwasher.exiv2

/**
 * Carries a plain message; nothing in these files throws it.
 */
class Exiv2Exception(message: String) : Exception(message)
