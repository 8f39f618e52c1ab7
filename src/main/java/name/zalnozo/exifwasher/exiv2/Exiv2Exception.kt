package name.zalnozo.exifwasher.exiv2

/**
 * Carries exiv2's message; the JNI library (src/main/cpp) throws it for every exiv2 or C++ error.
 */
class Exiv2Exception(message: String) : Exception(message)
