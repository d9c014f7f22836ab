/*
 * Stand-in for the Windows printing library winprintdll, built here as a JNI
 * library for doc.LocalPrint. Each call prints what it was asked on stderr
 * and returns true.
 */
#include <jni.h>
#include <stdio.h>

static void printArgs(JNIEnv *env, const char *name, jobjectArray args)
{
    jsize i, n = (args == NULL) ? 0 : (*env)->GetArrayLength(env, args);
    fprintf(stderr, "winprintdll: %s", name);
    for (i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, args, i);
        const char *c = (s == NULL) ? NULL : (*env)->GetStringUTFChars(env, s, NULL);
        fprintf(stderr, " [%s]", (c == NULL) ? "" : c);
        if (c != NULL) {
            (*env)->ReleaseStringUTFChars(env, s, c);
        }
    }
    fprintf(stderr, "\n");
    fflush(stderr);
}

JNIEXPORT jboolean JNICALL Java_doc_LocalPrint_shellexec(JNIEnv *env, jclass cls, jobjectArray args)
{
    printArgs(env, "shellexec", args);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_doc_LocalPrint_winprint(JNIEnv *env, jclass cls, jobjectArray args)
{
    printArgs(env, "winprint", args);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_doc_LocalPrint_winprint_1setup(JNIEnv *env, jclass cls)
{
    printArgs(env, "winprint_setup", NULL);
    return JNI_TRUE;
}
