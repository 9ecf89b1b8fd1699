/* Stand-in for libarffmpeg.so, which holds com.melsatra.insta360.arutils.utils.VideoInfoParser:
 * it opens the video as ffmpeg does, a file or an http URL (a plain HTTP/1.0 GET, as the player
 * streams a camera's video), and takes the frame at a time from its JPEG frames (see stub_frames,
 * one each 200 ms) by writing that frame's bytes to the output path. It decodes nothing. */
#include "stub.h"
#include <netdb.h>
#include <sys/socket.h>

#define P(name) Java_com_melsatra_insta360_arutils_utils_VideoInfoParser_##name
#define F "mNativeInstance"

/* the body GET http://host[:port]/path answers with, in a temporary file; NULL if none */
static FILE *fetch(const char *url) {
    char host[256], port[8] = "80", line[1024], buf[65536];
    const char *path = url + 7;
    struct addrinfo hints = {0}, *ai;
    FILE *in, *out = NULL;
    size_t n;
    int fd = -1;
    if (sscanf(path, "%255[^:/]", host) != 1) return NULL;
    path += strlen(host);
    if (*path == ':' && sscanf(path + 1, "%7[0-9]", port) == 1) path += 1 + strlen(port);
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &ai) != 0) return NULL;
    fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
    if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) != 0) {
        close(fd);
        fd = -1;
    }
    freeaddrinfo(ai);
    if (fd < 0) return NULL;
    n = snprintf(buf, sizeof buf, "GET %s HTTP/1.0\r\nHost: %s:%s\r\nConnection: close\r\n\r\n", *path ? path : "/", host, port);
    if (write(fd, buf, n) != (ssize_t) n || (in = fdopen(fd, "rb")) == NULL) {
        close(fd);
        return NULL;
    }
    if (fgets(line, sizeof line, in) != NULL && strstr(line, " 200") != NULL) {
        while (fgets(line, sizeof line, in) != NULL && strcmp(line, "\r\n") != 0) {
        }
        if ((out = tmpfile()) != NULL) {
            while ((n = fread(buf, 1, sizeof buf, in)) > 0) fwrite(buf, 1, n, out);
            rewind(out);
        }
    }
    fclose(in);
    return out;
}

JNIEXPORT jint JNICALL P(init)(JNIEnv *env, jobject obj, jstring path) {
    char *p = stub_str(env, path);
    stub_set(env, obj, F, p);
    return stub_exists(p) || (p != NULL && strncmp(p, "http://", 7) == 0) ? 0 : -ENOENT;
}

JNIEXPORT void JNICALL P(release)(JNIEnv *env, jobject obj) {
    free(stub_get(env, obj, F));
    stub_set(env, obj, F, NULL);
}

/* 0, or a negative errno when the video can't be read, has no frame at that time or out can't be written */
JNIEXPORT jint JNICALL P(screenShotAt)(JNIEnv *env, jobject obj, jlong posMs, jstring out) {
    const char *url = stub_get(env, obj, F);
    char *dst = stub_str(env, out), buf[65536];
    long frame = posMs < 0 ? 0 : posMs * STUB_FPS / 1000, start = 0, i, left;
    int w = 0, h = 0, err = 0;
    size_t n;
    FILE *in = url == NULL ? NULL : strncmp(url, "http://", 7) == 0 ? fetch(url) : fopen(url, "rb"), *o = NULL;
    if (in == NULL) err = -EIO;
    for (i = 0; err == 0 && i <= frame; i++) {
        start = ftell(in);
        if (stub_frame(in, &w, &h) != 0) err = -EINVAL;
    }
    if (err == 0 && (dst == NULL || (o = fopen(dst, "wb")) == NULL)) err = dst == NULL ? -EINVAL : -errno;
    if (err == 0) {
        left = ftell(in) - start;
        fseek(in, start, SEEK_SET);
        while (left > 0 && (n = fread(buf, 1, left < (long) sizeof buf ? left : (long) sizeof buf, in)) > 0) {
            if (fwrite(buf, 1, n, o) != n) err = -EIO;
            left -= n;
        }
        if (fclose(o) != 0 || left > 0) err = -EIO;
    }
    if (in != NULL) fclose(in);
    free(dst);
    return err;
}
