#include <jni.h>

/* Filter ids, the same as in FilterManager.filterMap. */
enum { GRAYSCALE = 1, SEPIA, INVERT, BRIGHTNESS };

static int clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

/* Filters ARGB pixels in place; alpha is kept, an unknown id changes nothing. */
JNIEXPORT void JNICALL Java_com_rallarel_filters_FilterManager_filterPixels(
        JNIEnv *env, jclass cls, jint id, jintArray pixels) {
    jsize n = (*env)->GetArrayLength(env, pixels);
    jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
    jsize i;
    if (p == NULL) return;
    for (i = 0; i < n; i++) {
        unsigned int c = (unsigned int) p[i];
        int r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255, y;
        switch (id) {
        case GRAYSCALE:
            y = (r * 299 + g * 587 + b * 114) / 1000;
            r = g = b = y;
            break;
        case SEPIA: {
            int sr = (r * 393 + g * 769 + b * 189) / 1000;
            int sg = (r * 349 + g * 686 + b * 168) / 1000;
            b = clamp((r * 272 + g * 534 + b * 131) / 1000);
            r = clamp(sr);
            g = clamp(sg);
            break;
        }
        case INVERT:
            r = 255 - r; g = 255 - g; b = 255 - b;
            break;
        case BRIGHTNESS:
            r = clamp(r + 40); g = clamp(g + 40); b = clamp(b + 40);
            break;
        default:
            continue;
        }
        p[i] = (jint) ((c & 0xff000000u) | (unsigned int) (r << 16 | g << 8 | b));
    }
    (*env)->ReleaseIntArrayElements(env, pixels, p, 0);
}
