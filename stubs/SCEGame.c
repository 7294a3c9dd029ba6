/* Stand-in for the game engine's native library SCEGame: each game is the folder
 * <getFileDirAbs()>/<appid>. */
#define _GNU_SOURCE
#include <ftw.h>
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static __thread long long total;

static void gameDir(JNIEnv *env, jobject svc, const char *appid, char *path, size_t size) {
    jmethodID get = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, svc), "getFileDirAbs", "()Ljava/lang/String;");
    jstring dir = (*env)->CallObjectMethod(env, svc, get);
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    snprintf(path, size, "%s/%s", d, appid);
    (*env)->ReleaseStringUTFChars(env, dir, d);
}

static int removeEntry(const char *path, const struct stat *st, int type, struct FTW *ftw) {
    return remove(path);
}

static int addSize(const char *path, const struct stat *st, int type, struct FTW *ftw) {
    if (type == FTW_F) total += st->st_size;
    return 0;
}

JNIEXPORT void JNICALL Java_sdk_taptap_SCEUninstallService_uninstall(JNIEnv *env, jobject svc, jstring appid) {
    jclass cls = (*env)->GetObjectClass(env, svc);
    jmethodID progress = (*env)->GetMethodID(env, cls, "onProgress", "(Ljava/lang/String;II)V");
    jmethodID result = (*env)->GetMethodID(env, cls, "onResult", "(Ljava/lang/String;ZLjava/lang/String;)V");
    const char *id = (*env)->GetStringUTFChars(env, appid, NULL);
    char path[4096];
    struct stat st;
    const char *err = "";
    gameDir(env, svc, id, path, sizeof path);
    if (stat(path, &st) != 0 || !S_ISDIR(st.st_mode)) {
        err = "game not installed";
    } else {
        (*env)->CallVoidMethod(env, svc, progress, appid, 0, 0);
        if (nftw(path, removeEntry, 16, FTW_DEPTH | FTW_PHYS) != 0) err = "cannot remove game";
        else (*env)->CallVoidMethod(env, svc, progress, appid, 0, 100);
    }
    (*env)->ReleaseStringUTFChars(env, appid, id);
    (*env)->CallVoidMethod(env, svc, result, appid, *err == 0, (*env)->NewStringUTF(env, err));
}

JNIEXPORT void JNICALL Java_sdk_taptap_SCEUninstallService_queryGameSize(JNIEnv *env, jobject svc, jstring appids) {
    const char *ids = (*env)->GetStringUTFChars(env, appids, NULL);
    char *json, id[1024], path[4096], sep = '{';
    size_t len;
    FILE *out = open_memstream(&json, &len);
    for (const char *p = strchr(ids, '"'); p; p = strchr(p + 1, '"')) {
        const char *end = ++p;
        while (*end && *end != '"') end += (*end == '\\' && end[1]) ? 2 : 1;
        snprintf(id, sizeof id, "%.*s", (int) (end - p), p);
        gameDir(env, svc, id, path, sizeof path);
        total = 0;
        nftw(path, addSize, 16, FTW_PHYS);
        fprintf(out, "%c\"%s\":%lld", sep, id, total);
        sep = ',';
        if (!*(p = end)) break;
    }
    fputs(sep == '{' ? "{}" : "}", out);
    fclose(out);
    (*env)->ReleaseStringUTFChars(env, appids, ids);
    (*env)->CallVoidMethod(env, svc, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, svc), "onGameSize", "(Ljava/lang/String;)V"), (*env)->NewStringUTF(env, json));
    free(json);
}
