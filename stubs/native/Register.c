/*
 * Stand-in for Register.dll, the Windows library that gives the licence check this PC's identifier.
 * Built for Linux under the same file name. It reads the machine's id (/etc/machine-id, else
 * /var/lib/dbus/machine-id, else the host name) and returns it hashed (FNV-1a 64) into 16 hex
 * digits: the same string on every call on one machine, and the raw machine id is not shown.
 */
#include <jni.h>
#include <stdio.h>
#include <unistd.h>

JNIEXPORT jstring JNICALL Java_com_zentetor_register_Register__1getPcId(JNIEnv *env, jclass cls)
{
	char id[256] = "", out[17];
	const char *p;
	unsigned long long h = 14695981039346656037ULL;
	FILE *f = fopen("/etc/machine-id", "r");
	if (!f)
		f = fopen("/var/lib/dbus/machine-id", "r");
	if (f) {
		if (!fgets(id, sizeof id, f))
			id[0] = 0;
		fclose(f);
	}
	if (id[0] == 0 || id[0] == '\n')
		gethostname(id, sizeof id - 1);
	for (p = "zentetor:"; *p; p++)
		h = (h ^ (unsigned char)*p) * 1099511628211ULL;
	for (p = id; *p && *p != '\n'; p++)
		h = (h ^ (unsigned char)*p) * 1099511628211ULL;
	snprintf(out, sizeof out, "%016llX", h);
	return (*env)->NewStringUTF(env, out);
}
