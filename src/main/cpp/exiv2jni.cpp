// The native side of name.zalnozo.exifwasher.exiv2.Image and ExifData: each Kotlin object keeps
// its exiv2 object's address in its "pointer" field. Every exiv2 or C++ error is handed back as an
// Exiv2Exception, so none can end the JVM.
#include <jni.h>
#include <exiv2/exiv2.hpp>
#include <string>
#include <vector>

namespace {

const char* EXCEPTION = "name/zalnozo/exifwasher/exiv2/Exiv2Exception";

jlong pointerOf(JNIEnv* env, jobject obj) {
    jclass cls = env->GetObjectClass(obj);
    return env->GetLongField(obj, env->GetFieldID(cls, "pointer", "J"));
}

Exiv2::Image* imageOf(JNIEnv* env, jobject obj) {
    return reinterpret_cast<Exiv2::Image*>(pointerOf(env, obj));
}

Exiv2::ExifData* exifOf(JNIEnv* env, jobject obj) {
    return reinterpret_cast<Exiv2::ExifData*>(pointerOf(env, obj));
}

std::string toString(JNIEnv* env, jstring s) {
    const char* chars = env->GetStringUTFChars(s, 0);
    std::string result(chars);
    env->ReleaseStringUTFChars(s, chars);
    return result;
}

void raise(JNIEnv* env, const char* message) {
    if (!env->ExceptionCheck()) env->ThrowNew(env->FindClass(EXCEPTION), message);
}

// Runs body, turning whatever it throws into an Exiv2Exception; returns fallback then.
template <typename T, typename F>
T guarded(JNIEnv* env, T fallback, F body) {
    try {
        return body();
    } catch (const std::exception& e) {
        raise(env, e.what());
    } catch (...) {
        raise(env, "unknown exiv2 error");
    }
    return fallback;
}

}  // namespace

extern "C" {

// The XMP toolkit must be set up once before threads use exiv2; washes run on worker threads.
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM*, void*) {
    Exiv2::XmpParser::initialize();
    return JNI_VERSION_1_6;
}

JNIEXPORT jlong JNICALL Java_name_zalnozo_exifwasher_exiv2_Image__1ctor(
        JNIEnv* env, jobject, jstring path) {
    return guarded(env, (jlong) 0, [&]() {
        Exiv2::Image::AutoPtr image = Exiv2::ImageFactory::open(toString(env, path));
        image->readMetadata();
        return reinterpret_cast<jlong>(image.release());
    });
}

JNIEXPORT jlong JNICALL Java_name_zalnozo_exifwasher_exiv2_Image__1getMetadata(
        JNIEnv* env, jobject self) {
    return reinterpret_cast<jlong>(&imageOf(env, self)->exifData());
}

JNIEXPORT void JNICALL Java_name_zalnozo_exifwasher_exiv2_Image__1writeMetadata(
        JNIEnv* env, jobject self) {
    guarded(env, 0, [&]() {
        imageOf(env, self)->writeMetadata();
        return 0;
    });
}

JNIEXPORT void JNICALL Java_name_zalnozo_exifwasher_exiv2_Image__1dtor(
        JNIEnv* env, jobject self) {
    delete imageOf(env, self);
}

JNIEXPORT jobjectArray JNICALL Java_name_zalnozo_exifwasher_exiv2_ExifData__1keys(
        JNIEnv* env, jobject self) {
    std::vector<std::string> keys = guarded(env, std::vector<std::string>(), [&]() {
        std::vector<std::string> found;
        Exiv2::ExifData& data = *exifOf(env, self);
        for (Exiv2::ExifData::const_iterator i = data.begin(); i != data.end(); ++i) {
            found.push_back(i->key());
        }
        return found;
    });
    if (env->ExceptionCheck()) return 0;
    jobjectArray result = env->NewObjectArray(keys.size(), env->FindClass("java/lang/String"), 0);
    for (size_t i = 0; result != 0 && i < keys.size(); ++i) {
        jstring key = env->NewStringUTF(keys[i].c_str());
        env->SetObjectArrayElement(result, i, key);
        env->DeleteLocalRef(key);
    }
    return result;
}

JNIEXPORT jobject JNICALL Java_name_zalnozo_exifwasher_exiv2_ExifData__1value(
        JNIEnv* env, jobject self, jstring key) {
    std::vector<std::string> typeAndValue = guarded(env, std::vector<std::string>(), [&]() {
        Exiv2::ExifData& data = *exifOf(env, self);
        Exiv2::ExifData::const_iterator pos = data.findKey(Exiv2::ExifKey(toString(env, key)));
        if (pos == data.end()) throw Exiv2::Error(Exiv2::kerInvalidKey, toString(env, key));
        const char* type = pos->typeName();
        std::vector<std::string> found;
        found.push_back(type ? type : "Unknown");
        found.push_back(pos->print(&data));
        return found;
    });
    if (env->ExceptionCheck()) return 0;
    jclass valueClass = env->FindClass("name/zalnozo/exifwasher/exiv2/ExifData$Value");
    jmethodID ctor = env->GetMethodID(valueClass, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V");
    return env->NewObject(valueClass, ctor, env->NewStringUTF(typeAndValue[0].c_str()),
                          env->NewStringUTF(typeAndValue[1].c_str()));
}

JNIEXPORT void JNICALL Java_name_zalnozo_exifwasher_exiv2_ExifData__1erase(
        JNIEnv* env, jobject self, jstring key) {
    guarded(env, 0, [&]() {
        Exiv2::ExifData& data = *exifOf(env, self);
        Exiv2::ExifKey exifKey(toString(env, key));
        // A key may stand more than once; every entry of it goes.
        for (Exiv2::ExifData::iterator pos = data.findKey(exifKey); pos != data.end();
             pos = data.findKey(exifKey)) {
            data.erase(pos);
        }
        return 0;
    });
}

}  // extern "C"
