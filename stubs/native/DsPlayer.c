/*
 * Stand-in for DsPlayer.dll, the program's DirectShow (Windows) media player and recorder, built for
 * Linux under the same file name. It shows no picture and makes no sound. FILE:// reads the
 * media's length (and picture size) from the file's own header, detected by content: RIFF WAVE,
 * RIFF AVI, MP4/MOV and MP3. A clock then runs over that length at the set rate and, on reaching
 * the end, calls DsPlayerManager.transferMediaEvent(eventControlPtr, 0) from its own thread.
 * REC:// records silence (16 kHz mono 16-bit PCM WAV) into the given path, growing while it runs.
 * Positions are in 100-ns units; window and destination settings are only stored. It holds only the
 * natives the program calls; the others are left out and fail only if called.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define MAXP 5
#define REC_RATE 16000

typedef struct {
	int used, rec, state, done; /* state: 0 stopped, 1 paused, 2 running; done: end reported */
	jlong id, dur, base, t0; /* base: position at time t0 */
	double rate;
	int volume, vw, vh, style, left, top, width, height, fore, dst[4];
	jlong drain, owner;
	FILE *f; /* recorder */
	long written; /* PCM bytes written */
} Player;

static Player pl[MAXP];
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cv;
static JavaVM *jvm;
static jclass mgr;
static jmethodID transfer;
static int gen, started;
static jlong serial;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	pthread_condattr_t a;
	jvm = vm;
	if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	mgr = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/zentetor/player/ds/DsPlayerManager"));
	transfer = (*env)->GetStaticMethodID(env, mgr, "transferMediaEvent", "(JI)I");
	pthread_condattr_init(&a);
	pthread_condattr_setclock(&a, CLOCK_MONOTONIC);
	pthread_cond_init(&cv, &a);
	return JNI_VERSION_1_6;
}

static jlong now(void) /* 100-ns units */
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 10000000LL + t.tv_nsec / 100;
}

static jlong pos(Player *p, jlong t)
{
	jlong x = p->base + (p->state == 2 ? (jlong)((t - p->t0) * (p->rec ? 1.0 : p->rate)) : 0);
	return p->rec || x < p->dur ? x : p->dur;
}

static void rebase(Player *p)
{
	jlong t = now();
	p->base = pos(p, t);
	p->t0 = t;
}

static void put32(unsigned char *b, unsigned v)
{
	b[0] = v; b[1] = v >> 8; b[2] = v >> 16; b[3] = v >> 24;
}

/* Writes the silence recorded up to now and a header that matches it. */
static void recFill(Player *p)
{
	static const char zero[4096];
	unsigned char h[44] = "RIFF    WAVEfmt \20\0\0\0\1\0\1\0        \2\0\20\0data";
	long want = (long)(pos(p, now()) * REC_RATE / 10000000) * 2;
	fseek(p->f, 0, SEEK_END);
	for (; p->written < want; p->written += want - p->written < 4096 ? want - p->written : 4096)
		fwrite(zero, 1, want - p->written < 4096 ? want - p->written : 4096, p->f);
	put32(h + 4, 36 + p->written);
	put32(h + 24, REC_RATE);
	put32(h + 28, REC_RATE * 2);
	put32(h + 40, p->written);
	fseek(p->f, 0, SEEK_SET);
	fwrite(h, 1, 44, p->f);
	fflush(p->f);
}

/* Clock thread: reports the end of each running player and keeps recorders growing. */
static void *clockThread(void *arg)
{
	JNIEnv *env;
	int my = (int)(long)arg, i;
	(*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **)&env, NULL);
	pthread_mutex_lock(&mu);
	while (my == gen) {
		jlong t = now(), next = t + 36000000000LL, fire = 0;
		struct timespec ts;
		for (i = 0; i < MAXP; i++) {
			Player *p = &pl[i];
			if (!p->used || p->state != 2)
				continue;
			if (p->rec) {
				recFill(p);
				next = next < t + 2000000 ? next : t + 2000000;
			} else if (!p->done && pos(p, t) >= p->dur) {
				p->done = 1;
				fire = p->id | 7;
				break;
			} else if (!p->done && t + (jlong)((p->dur - pos(p, t)) / p->rate) + 1 < next) {
				next = t + (jlong)((p->dur - pos(p, t)) / p->rate) + 1;
			}
		}
		if (fire) {
			pthread_mutex_unlock(&mu);
			(*env)->CallStaticIntMethod(env, mgr, transfer, fire, 0);
			if ((*env)->ExceptionCheck(env))
				(*env)->ExceptionClear(env);
			pthread_mutex_lock(&mu);
			continue;
		}
		ts.tv_sec = next / 10000000;
		ts.tv_nsec = next % 10000000 * 100;
		pthread_cond_timedwait(&cv, &mu, &ts);
	}
	pthread_mutex_unlock(&mu);
	(*jvm)->DetachCurrentThread(jvm);
	return NULL;
}

static unsigned le32(const unsigned char *b)
{
	return b[0] | b[1] << 8 | b[2] << 16 | (unsigned)b[3] << 24;
}

static unsigned be32(const unsigned char *b)
{
	return (unsigned)b[0] << 24 | b[1] << 16 | b[2] << 8 | b[3];
}

static int wav(FILE *f, long size, jlong *dur)
{
	unsigned char c[20];
	long off = 12;
	unsigned rate = 0, len;
	while (off + 8 <= size && !fseek(f, off, SEEK_SET) && fread(c, 1, 8, f) == 8) {
		len = le32(c + 4);
		if (!memcmp(c, "fmt ", 4) && fread(c + 8, 1, 12, f) == 12)
			rate = le32(c + 16);
		if (!memcmp(c, "data", 4) && rate) {
			if (len > size - off - 8)
				len = size - off - 8;
			*dur = (jlong)len * 10000000 / rate;
			return 0;
		}
		off += 8 + (long)len + (len & 1);
	}
	return -1;
}

static int avi(const unsigned char *b, size_t n, jlong *dur, int *w, int *h)
{
	size_t i;
	for (i = 12; i + 48 <= n; i++) {
		if (!memcmp(b + i, "avih", 4)) {
			*dur = (jlong)le32(b + i + 8) * le32(b + i + 24) * 10;
			*w = le32(b + i + 40);
			*h = le32(b + i + 44);
			return 0;
		}
	}
	return -1;
}

/* Finds the box of the given type in [from, to) of an MP4 file; sets its content range. */
static int box(FILE *f, long from, long to, const char *type, long *s, long *e)
{
	unsigned char c[16];
	while (from + 8 <= to && !fseek(f, from, SEEK_SET) && fread(c, 1, 8, f) == 8) {
		long long len = be32(c);
		int hl = 8;
		if (len == 1 && fread(c + 8, 1, 8, f) == 8) {
			len = (long long)be32(c + 8) << 32 | be32(c + 12);
			hl = 16;
		} else if (len == 0) {
			len = to - from;
		}
		if (len < hl)
			return -1;
		if (!memcmp(c + 4, type, 4)) {
			*s = from + hl;
			*e = from + len < to ? from + len : to;
			return 0;
		}
		from += len;
	}
	return -1;
}

static int mp4(FILE *f, long size, jlong *dur, int *w, int *h)
{
	unsigned char c[96];
	long ms, me, s, e, s2, e2, t;
	unsigned ts;
	if (box(f, 0, size, "moov", &ms, &me) || box(f, ms, me, "mvhd", &s, &e)
			|| fseek(f, s, SEEK_SET) || fread(c, 1, 32, f) != 32)
		return -1;
	ts = be32(c + (c[0] == 1 ? 20 : 12));
	if (!ts)
		return -1;
	*dur = (jlong)((c[0] == 1 ? (double)be32(c + 24) * 4294967296.0 + be32(c + 28) : be32(c + 16)) * 1e7 / ts);
	for (t = ms; !*w && !box(f, t, me, "trak", &s, &e); t = e) {
		if (!box(f, s, e, "tkhd", &s2, &e2) && !fseek(f, s2, SEEK_SET) && fread(c, 1, 96, f) == 96) {
			*w = be32(c + (c[0] == 1 ? 88 : 76)) >> 16;
			*h = be32(c + (c[0] == 1 ? 92 : 80)) >> 16;
		}
	}
	return 0;
}

static int mp3(FILE *f, long size, jlong *dur)
{
	static const short kbps[5][15] = {
		{0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
		{0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
		{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
		{0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
		{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
	static const int srs[3] = {44100, 48000, 32000};
	unsigned char b[64], *x;
	long off = 0;
	size_t n;
	int ver, layer, bi, si, sr, spf;
	if (fseek(f, 0, SEEK_SET) || fread(b, 1, 10, f) != 10)
		return -1;
	if (!memcmp(b, "ID3", 3)) /* skip an ID3v2 tag */
		off = 10 + (b[6] << 21 | b[7] << 14 | b[8] << 7 | b[9]) + (b[5] & 0x10 ? 10 : 0);
	if (fseek(f, off, SEEK_SET) || (n = fread(b, 1, sizeof b, f)) < 4 || b[0] != 0xFF || (b[1] & 0xE0) != 0xE0)
		return -1;
	ver = b[1] >> 3 & 3; /* 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5 */
	layer = b[1] >> 1 & 3; /* 3 layer I, 2 layer II, 1 layer III */
	bi = b[2] >> 4;
	si = b[2] >> 2 & 3;
	if (ver == 1 || layer == 0 || bi == 0 || bi == 15 || si == 3)
		return -1;
	sr = srs[si] >> (ver == 3 ? 0 : ver == 2 ? 1 : 2);
	spf = layer == 3 ? 384 : layer == 1 && ver != 3 ? 576 : 1152;
	x = b + 4 + (ver == 3 ? ((b[3] >> 6) == 3 ? 17 : 32) : ((b[3] >> 6) == 3 ? 9 : 17));
	if (layer == 1 && x + 12 <= b + n && (!memcmp(x, "Xing", 4) || !memcmp(x, "Info", 4)) && (x[7] & 1))
		*dur = (jlong)be32(x + 8) * spf * 10000000 / sr; /* VBR: frame count */
	else
		*dur = (jlong)(size - off) * 8 * 10000 / kbps[ver == 3 ? 3 - layer : layer == 3 ? 3 : 4][bi];
	return 0;
}

/* Reads the length (100-ns units) and picture size (0 for sound only) from a media file. */
static int probe(const char *path, jlong *dur, int *w, int *h)
{
	unsigned char b[4096];
	size_t n;
	long size;
	int r;
	FILE *f = fopen(path, "rb");
	if (!f)
		return -1;
	n = fread(b, 1, sizeof b, f);
	fseek(f, 0, SEEK_END);
	size = ftell(f);
	if (n >= 12 && !memcmp(b, "RIFF", 4) && !memcmp(b + 8, "WAVE", 4))
		r = wav(f, size, dur);
	else if (n >= 12 && !memcmp(b, "RIFF", 4) && !memcmp(b + 8, "AVI ", 4))
		r = avi(b, n, dur, w, h);
	else if (n >= 8 && !memcmp(b + 4, "ftyp", 4))
		r = mp4(f, size, dur, w, h);
	else
		r = mp3(f, size, dur);
	fclose(f);
	return r;
}

JNIEXPORT jint JNICALL Java_com_zentetor_player_ds_DsPlayerManager__1init(JNIEnv *env, jclass cls)
{
	return 0;
}

static void destroy(Player *p)
{
	if (p->rec) {
		rebase(p);
		p->state = 0;
		recFill(p);
		fclose(p->f);
	}
	p->used = 0;
}

JNIEXPORT jint JNICALL Java_com_zentetor_player_ds_DsPlayerManager__1dispose(JNIEnv *env, jclass cls)
{
	int i;
	pthread_mutex_lock(&mu);
	for (i = 0; i < MAXP; i++)
		if (pl[i].used)
			destroy(&pl[i]);
	gen++;
	started = 0;
	pthread_cond_broadcast(&cv);
	pthread_mutex_unlock(&mu);
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_zentetor_player_ds_DsPlayer__1createPlayer(JNIEnv *env, jobject o,
		jint n, jstring protocol, jstring url, jstring options)
{
	const char *pr, *path;
	Player q;
	pthread_t th;
	if (n < 0 || n >= MAXP)
		return 0;
	memset(&q, 0, sizeof q);
	pr = (*env)->GetStringUTFChars(env, protocol, NULL);
	path = (*env)->GetStringUTFChars(env, url, NULL);
	if (!strcmp(pr, "FILE://") && !probe(path, &q.dur, &q.vw, &q.vh))
		q.used = 1;
	else if (!strcmp(pr, "REC://") && (q.f = fopen(path, "wb+")))
		q.used = q.rec = 1;
	(*env)->ReleaseStringUTFChars(env, protocol, pr);
	(*env)->ReleaseStringUTFChars(env, url, path);
	if (!q.used)
		return 0;
	q.rate = 1;
	pthread_mutex_lock(&mu);
	if (pl[n].used)
		destroy(&pl[n]);
	q.id = ++serial << 4;
	pl[n] = q;
	if (q.rec)
		recFill(&pl[n]);
	if (!started && !pthread_create(&th, NULL, clockThread, (void *)(long)gen)) {
		pthread_detach(th);
		started = 1;
	}
	pthread_mutex_unlock(&mu);
	return q.id;
}

/* Locks and returns player n, or returns NULL unlocked when there is none. */
static Player *lk(jint n)
{
	if (n < 0 || n >= MAXP)
		return NULL;
	pthread_mutex_lock(&mu);
	if (pl[n].used)
		return &pl[n];
	pthread_mutex_unlock(&mu);
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_zentetor_player_ds_DsPlayer__1destroyPlayer(JNIEnv *env, jobject o, jint n)
{
	Player *p = lk(n);
	if (!p)
		return -1;
	destroy(p);
	pthread_mutex_unlock(&mu);
	return 0;
}

/* Facet pointers: player id plus a facet number; picture facets only for media with a picture. */
#define PTR(name, k, cond) \
	JNIEXPORT jlong JNICALL Java_com_zentetor_player_ds_DsPlayer__1getDs##name##Ptr(JNIEnv *e, jobject o, jint n) \
	{ Player *p = lk(n); jlong r; if (!p) return 0; r = (cond) ? p->id | k : 0; pthread_mutex_unlock(&mu); return r; }
PTR(GraphBuilder, 1, 1)
PTR(MediaControl, 2, 1)
PTR(MediaSeeking, 3, 1)
PTR(BasicAudio, 4, 1)
PTR(BasicVideo, 5, p->vw > 0)
PTR(VideoWindow, 6, p->vw > 0)
PTR(MediaEventControl, 7, 1)

/* Getters return the expression; setters run the statement and return 0 (or -1 without a player). */
#define GET(cls, type, name, expr) \
	JNIEXPORT type JNICALL Java_com_zentetor_player_ds_##cls##__1##name(JNIEnv *e, jobject o, jint n) \
	{ Player *p = lk(n); type r; if (!p) return 0; r = (expr); pthread_mutex_unlock(&mu); return r; }
#define SET(cls, name, args, stmt) \
	JNIEXPORT jint JNICALL Java_com_zentetor_player_ds_##cls##__1##name(JNIEnv *e, jobject o, jint n args) \
	{ Player *p = lk(n); if (!p) return -1; stmt; pthread_cond_broadcast(&cv); pthread_mutex_unlock(&mu); return 0; }
#define A(t, x) , t x

SET(DsMediaControl, run, , rebase(p); p->state = 2; p->done = 0)
SET(DsMediaControl, pause, , rebase(p); p->state = 1; if (p->rec) recFill(p))
SET(DsMediaControl, stop, , rebase(p); p->state = 0; if (p->rec) recFill(p))

GET(DsMediaSeeking, jlong, getCurrentPosition, pos(p, now()))
GET(DsMediaSeeking, jlong, getDuration, p->rec ? pos(p, now()) : p->dur)
GET(DsMediaSeeking, jfloat, getRate, p->rate)
SET(DsMediaSeeking, setCurrentPosition, A(jlong, v),
	if (p->rec) { pthread_mutex_unlock(&mu); return -1; }
	p->base = v < 0 ? 0 : v > p->dur ? p->dur : v; p->t0 = now(); p->done = 0)
SET(DsMediaSeeking, setRate, A(jfloat, v),
	if (v <= 0) { pthread_mutex_unlock(&mu); return -1; }
	rebase(p); p->rate = v)

SET(DsBasicAudio, putVolume, A(jlong, v),
	if (v < -10000 || v > 0) { pthread_mutex_unlock(&mu); return -1; }
	p->volume = v)

GET(DsBasicVideo, jint, getVideoWidth, p->vw)
GET(DsBasicVideo, jint, getVideoHeight, p->vh)
SET(DsBasicVideo, setDestinationPosition, A(jint, l) A(jint, t) A(jint, w) A(jint, h),
	p->dst[0] = l; p->dst[1] = t; p->dst[2] = w; p->dst[3] = h)

SET(DsVideoWindow, putWindowStyle, A(jint, v), p->style = v)
SET(DsVideoWindow, putMessageDrain, A(jlong, v), p->drain = v)
SET(DsVideoWindow, putOwner, A(jlong, v), p->owner = v)
SET(DsVideoWindow, putWindowPosition, A(jint, l) A(jint, t) A(jint, w) A(jint, h),
	p->left = l; p->top = t; p->width = w; p->height = h)
SET(DsVideoWindow, setWindowForeground, A(jint, v), p->fore = v)
