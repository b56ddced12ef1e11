/*
 * Stand-in for SapiSynthesizer.dll, the program's bridge to Windows SAPI text-to-speech, built for
 * Linux under the same file name. It makes no sound. Each speakXML call queues an utterance whose
 * length follows from the text (about 70 ms a character, three times that spelled, scaled by
 * 3^(-rate/10) for a <rate speed> as SAPI's -10..10 rate is), the SAPI XML markup (<rate speed>,
 * <silence msec>, <spell>) and a 100 ms lead-in. Each synthesizer has a thread that plays its queue
 * against the clock (pause holds it, resume continues, cancel drops it) and, after every utterance
 * that ends or is cancelled, calls SapiSynthesizerManager.transferSynthesizerEvent(handle, 1).
 * Voices are two fixed names. It holds only the natives the program calls; the others are left out
 * and fail only if called.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAXS 16
#define QLEN 32

static const char *voices[] = {"English (US)", "English (GB)"};

typedef struct {
	jlong handle, q[QLEN]; /* q: ns left of each queued utterance, head first */
	int n, events, paused, cut, quit, volume;
	pthread_cond_t cv;
} Synth;

static Synth *sy[MAXS];
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static JavaVM *jvm;
static jclass mgr;
static jmethodID transfer;
static jlong serial;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	jvm = vm;
	if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	mgr = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/zentetor/synthesizer/sapi/SapiSynthesizerManager"));
	transfer = (*env)->GetStaticMethodID(env, mgr, "transferSynthesizerEvent", "(JI)I");
	return JNI_VERSION_1_6;
}

static jlong now(void) /* ns */
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000000000LL + t.tv_nsec;
}

static void *worker(void *arg)
{
	Synth *s = arg;
	JNIEnv *env;
	(*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **)&env, NULL);
	pthread_mutex_lock(&mu);
	while (!s->quit) {
		if (s->events) {
			s->events--;
			pthread_mutex_unlock(&mu);
			(*env)->CallStaticIntMethod(env, mgr, transfer, s->handle, 1);
			if ((*env)->ExceptionCheck(env))
				(*env)->ExceptionClear(env);
			pthread_mutex_lock(&mu);
		} else if (!s->n || s->paused) {
			pthread_cond_wait(&s->cv, &mu);
		} else {
			jlong t = now(), end = t + s->q[0];
			struct timespec ts = {end / 1000000000, end % 1000000000};
			s->cut = 0;
			pthread_cond_timedwait(&s->cv, &mu, &ts);
			if (!s->cut && s->n && (s->q[0] -= now() - t) <= 0) {
				memmove(s->q, s->q + 1, --s->n * sizeof s->q[0]);
				s->events++;
			}
		}
	}
	pthread_mutex_unlock(&mu);
	pthread_cond_destroy(&s->cv);
	free(s);
	(*jvm)->DetachCurrentThread(jvm);
	return NULL;
}

/* Locks and returns the synthesizer with handle h, or returns NULL unlocked. */
static Synth *lk(jlong h)
{
	int i;
	pthread_mutex_lock(&mu);
	for (i = 0; i < MAXS; i++)
		if (sy[i] && sy[i]->handle == h)
			return sy[i];
	pthread_mutex_unlock(&mu);
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_zentetor_synthesizer_sapi_SapiSynthesizerManager__1init(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_zentetor_synthesizer_sapi_SapiSynthesizerManager__1dispose(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_zentetor_synthesizer_sapi_SapiSynthesizerManager__1getVoicesCount(JNIEnv *env, jobject o)
{
	return sizeof voices / sizeof voices[0];
}

JNIEXPORT jint JNICALL Java_com_zentetor_synthesizer_sapi_SapiSynthesizerManager__1getVoices(JNIEnv *env, jobject o, jobjectArray a)
{
	int i, n = (*env)->GetArrayLength(env, a);
	for (i = 0; i < n && i < (int)(sizeof voices / sizeof voices[0]); i++)
		(*env)->SetObjectArrayElement(env, a, i, (*env)->NewStringUTF(env, voices[i]));
	return i;
}

JNIEXPORT jlong JNICALL Java_com_zentetor_synthesizer_sapi_SapiSynthesizer__1createSynthesizer(JNIEnv *env, jobject o)
{
	int i;
	pthread_t th;
	pthread_condattr_t a;
	Synth *s = calloc(1, sizeof *s);
	pthread_condattr_init(&a);
	pthread_condattr_setclock(&a, CLOCK_MONOTONIC);
	pthread_cond_init(&s->cv, &a);
	s->volume = 100;
	pthread_mutex_lock(&mu);
	for (i = 0; i < MAXS && sy[i]; i++)
		;
	if (i < MAXS && !pthread_create(&th, NULL, worker, s)) {
		pthread_detach(th);
		s->handle = ++serial;
		sy[i] = s;
	}
	pthread_mutex_unlock(&mu);
	if (!s->handle) {
		pthread_cond_destroy(&s->cv);
		free(s);
		return 0;
	}
	return s->handle;
}

JNIEXPORT jint JNICALL Java_com_zentetor_synthesizer_sapi_SapiSynthesizer__1destroySynthesizer(JNIEnv *env, jobject o, jlong h)
{
	int i;
	Synth *s = lk(h);
	if (!s)
		return -1;
	for (i = 0; i < MAXS; i++)
		if (sy[i] == s)
			sy[i] = NULL;
	s->quit = 1; /* the worker frees it */
	pthread_cond_signal(&s->cv);
	pthread_mutex_unlock(&mu);
	return 0;
}

/* Reads the number after key inside the tag [t, e). */
static int num(const char *t, const char *e, const char *key)
{
	const char *p = strstr(t, key);
	if (!p || p > e)
		return 0;
	for (p += strlen(key); p < e && *p != '-' && (*p < '0' || *p > '9'); p++)
		;
	return atoi(p);
}

static double perChar(int rate) /* ms */
{
	return 70 * pow(3, -(rate < -10 ? -10 : rate > 10 ? 10 : rate) / 10.0);
}

/* Speaking time in ms of a text with SAPI XML markup. */
static double speakMs(const char *t)
{
	double ms = 100, per = perChar(0);
	int spell = 0, cur = 0, prev = 0;
	const char *e;
	for (; *t; t++) {
		if (*t == '<' && (e = strchr(t, '>'))) {
			if (!strncmp(t, "<silence", 8))
				ms += num(t, e, "msec");
			else if (!strncmp(t, "<rate", 5))
				prev = cur, per = perChar(cur += num(t, e, "speed"));
			else if (!strncmp(t, "</rate", 6))
				per = perChar(cur = prev);
			else if (!strncmp(t, "<spell", 6))
				spell = 1;
			else if (!strncmp(t, "</spell", 7))
				spell = 0;
			t = e;
		} else if ((*t & 0xC0) != 0x80) { /* one per UTF-8 character */
			ms += spell ? 3 * per : per;
		}
	}
	return ms;
}

JNIEXPORT jint JNICALL Java_com_zentetor_synthesizer_sapi_SapiSynthesizer__1speakXML(JNIEnv *env, jobject o, jlong h, jstring text)
{
	const char *t = (*env)->GetStringUTFChars(env, text, NULL);
	jint r = -1;
	Synth *s = lk(h);
	if (s) {
		if (s->n < QLEN) {
			s->q[s->n++] = (jlong)(speakMs(t) * 1e6);
			pthread_cond_signal(&s->cv);
			r = 0;
		}
		pthread_mutex_unlock(&mu);
	}
	(*env)->ReleaseStringUTFChars(env, text, t);
	return r;
}

#define SET(name, args, stmt) \
	JNIEXPORT jint JNICALL Java_com_zentetor_synthesizer_sapi_SapiSynthesizer__1##name(JNIEnv *env, jobject o, jlong h args) \
	{ Synth *s = lk(h); if (!s) return -1; stmt; pthread_cond_signal(&s->cv); pthread_mutex_unlock(&mu); return 0; }
#define A(t, x) , t x

SET(pause, , s->paused = 1)
SET(resume, , s->paused = 0)
SET(cancel, , s->events += s->n; s->n = 0; s->cut = 1)
SET(setVolume, A(jint, v), s->volume = v < 0 ? 0 : v > 100 ? 100 : v)
