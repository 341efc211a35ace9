/*
 * Native water step for WaterHandle: the same computation as WaterHandle.simulateRipple.
 */
#include <jni.h>

static void simulate_ripple(jint *pixels, const jshort *b1, jshort *b2,
		const jint *source, int sw, int sh, int s, int ripplePower) {
	int p = 0;
	int hsw = sw >> 1, hsh = sh >> 1, ss = sw * ripplePower;
	for (int hh = 0; hh < sh; hh++) {
		for (int ww = 0; ww < sw; ww++, p++, s++) {
			int h = ((b1[s - ss] + b1[s + ss] + b1[s - ripplePower]
					+ b1[s + ripplePower]) >> 1) - b2[s];
			h -= h >> 5;
			b2[s] = (jshort) h;
			int dx = (1024 - h) >= 0 ? (1024 - h) : 0;
			int xp = ((ww - hsw) * dx >> 10) + hsw;
			int yp = ((hh - hsh) * dx >> 10) + hsh;
			xp %= sw;
			yp %= sh;
			if (xp < 0)
				xp = 0;
			if (yp < 0)
				yp = 0;
			pixels[p] = source[yp * sw + xp];
		}
	}
}

JNIEXPORT jint JNICALL Java_com_calronor_livewallfree_WaterHandle_rippleUpdateJNI(
		JNIEnv *env, jobject thiz, jintArray pixels, jshortArray b1,
		jshortArray b2, jintArray sourcePixels, jint sw, jint sh, jint s,
		jint ripplePower) {
	jint *out = (*env)->GetIntArrayElements(env, pixels, NULL);
	jshort *a = (*env)->GetShortArrayElements(env, b1, NULL);
	jshort *b = (*env)->GetShortArrayElements(env, b2, NULL);
	jint *source = (*env)->GetIntArrayElements(env, sourcePixels, NULL);
	simulate_ripple(out, a, b, source, sw, sh, s, ripplePower);
	(*env)->ReleaseIntArrayElements(env, sourcePixels, source, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, b2, b, 0);
	(*env)->ReleaseShortArrayElements(env, b1, a, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, pixels, out, 0);
	return 0;
}
