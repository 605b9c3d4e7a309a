/*
 * Stand-in for the native video URL parser libvideoparse.so (class
 * com.obbetia.plugin.parser.jni.videoparse), which the app downloads from its update server and
 * loads with System.load. getParse gives an http(s) URL three resolutions, each the input with a
 * "quality" query parameter (super, high, normal); for anything else it returns a videoinfo with
 * no URLs and ErrorId 1. Built by gcc in the Maven build (target/native/libvideoparse.so).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define STANDIN_VERSION "1.0"

static void set_string(JNIEnv *env, jobject obj, jclass cls, const char *field, const char *value)
{
    jfieldID id = (*env)->GetFieldID(env, cls, field, "Ljava/lang/String;");
    jstring str = (*env)->NewStringUTF(env, value);
    (*env)->SetObjectField(env, obj, id, str);
    (*env)->DeleteLocalRef(env, str);
}

/* The URL with "quality=<quality>" added to its query, before any fragment. */
static char *with_quality(const char *url, const char *quality)
{
    size_t base = strcspn(url, "#");
    const char *sep = memchr(url, '?', base) ? "&" : "?";
    size_t len = strlen(url) + strlen(quality) + 16;
    char *out = malloc(len);
    snprintf(out, len, "%.*s%squality=%s%s", (int) base, url, sep, quality, url + base);
    return out;
}

JNIEXPORT jobject JNICALL
Java_com_obbetia_plugin_parser_jni_videoparse_getParse(JNIEnv *env, jobject thiz, jstring inputUrl)
{
    jclass cls = (*env)->FindClass(env, "com/obbetia/plugin/parser/jni/videoinfo");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "()V");
    jobject info = (*env)->NewObject(env, cls, ctor);
    jfieldID errorId = (*env)->GetFieldID(env, cls, "ErrorId", "I");
    if (inputUrl == NULL) {
        (*env)->SetIntField(env, info, errorId, 1);
        return info;
    }
    const char *url = (*env)->GetStringUTFChars(env, inputUrl, NULL);
    set_string(env, info, cls, "UnParseUrl", url);
    if (strncasecmp(url, "http://", 7) != 0 && strncasecmp(url, "https://", 8) != 0) {
        (*env)->SetIntField(env, info, errorId, 1);
    } else {
        char *super_url = with_quality(url, "super");
        char *high_url = with_quality(url, "high");
        char *normal_url = with_quality(url, "normal");
        set_string(env, info, cls, "SupreUrl", super_url);
        set_string(env, info, cls, "HighUrl", high_url);
        set_string(env, info, cls, "NomalUrl", normal_url);
        set_string(env, info, cls, "ParsedUrl", high_url);
        free(super_url);
        free(high_url);
        free(normal_url);
    }
    (*env)->ReleaseStringUTFChars(env, inputUrl, url);
    return info;
}

JNIEXPORT jstring JNICALL
Java_com_obbetia_plugin_parser_jni_videoparse_getVersion(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, STANDIN_VERSION);
}

JNIEXPORT void JNICALL
Java_com_obbetia_plugin_parser_jni_videoparse_stopParse(JNIEnv *env, jobject thiz)
{
}
