/*
 * Stand-in for the Windows dial-up library lib/PPPoE (RasDial) that NTPPPoEProbe's four native
 * methods call. Windows RAS and an ISP's access concentrator cannot be had on Linux, so this
 * library "dials" against a phonebook file and keeps its own table of open connections.
 *
 * Phonebook: the file named by the Java system property pppoe.phonebook (default
 * conf/pppoe.pbk, relative to the working directory); one entry per line, '#' starts a comment:
 *     <connectName> [<user> <password>]
 * An entry with an account stands for a line whose access concentrator accepts exactly that
 * account; an entry without one stands for a line on which no access concentrator answers.
 *
 * Rules of a dial (error / lastStatus as runPPPoETest returns them in PPPoEResult; connectPPPoE
 * returns the RAS error code instead, 0 on success):
 *   name not in the phonebook        -> error -1, lastStatus 623 (ERROR_CANNOT_FIND_PHONEBOOK_ENTRY)
 *   name already connected           -> error -1, lastStatus 602 (ERROR_PORT_ALREADY_OPEN)
 *   entry without an account         -> waits NO_ANSWER_MS, then error 2 (timeout),
 *                                       lastStatus 2 (RASCS_ConnectDevice); RAS error 678
 *   user or password not the entry's -> error 1, lastStatus 6 (RASCS_AuthNotify); RAS error 691
 *   user and password match          -> error 0, success 1, lastStatus 0x2000 (RASCS_Connected)
 * testTime is the time the dial took in ms; pppoeStartTime/pppoeEndTime are the start and end of
 * the dial on a monotonic millisecond clock (like GetTickCount). runPPPoETest hangs up after a
 * successful dial; connectPPPoE keeps the connection open until disconnectPPPoE(name) or
 * disconnectAllPPPoE().
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o lib/libPPPoE.so stubs/native/pppoe.c
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define NO_ANSWER_MS 1000
#define MAX_CONN 16
#define NAME_LEN 256

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char connected[MAX_CONN][NAME_LEN];

static long now_ms(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
}

static void jstr(JNIEnv *env, jstring s, char *buf, size_t n)
{
	const char *c;
	buf[0] = 0;
	if (s == NULL)
		return;
	c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, n, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

static void phonebook_path(JNIEnv *env, char *buf, size_t n)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	jstring v = (jstring) (*env)->CallStaticObjectMethod(env, sys, gp,
			(*env)->NewStringUTF(env, "pppoe.phonebook"), (*env)->NewStringUTF(env, "conf/pppoe.pbk"));
	jstr(env, v, buf, n);
}

static int find_connected(const char *name)
{
	int i;
	for (i = 0; i < MAX_CONN; i++)
		if (connected[i][0] && strcmp(connected[i], name) == 0)
			return i;
	return -1;
}

static void hang_up(const char *name)
{
	int i = find_connected(name);
	if (i >= 0)
		connected[i][0] = 0;
}

/* Dials by the rules above; sets *error and *lastStatus, returns the RAS error code (0 = ok). */
static int dial(JNIEnv *env, jstring jname, jstring juser, jstring jpass, int *error, int *lastStatus)
{
	char path[1024], line[1024], name[NAME_LEN], user[NAME_LEN], pass[NAME_LEN];
	char pname[NAME_LEN], puser[NAME_LEN], ppass[NAME_LEN];
	int found = 0, fields = 0, i;
	FILE *f;

	jstr(env, jname, name, sizeof(name));
	jstr(env, juser, user, sizeof(user));
	jstr(env, jpass, pass, sizeof(pass));
	phonebook_path(env, path, sizeof(path));
	f = fopen(path, "r");
	while (f != NULL && !found && fgets(line, sizeof(line), f) != NULL) {
		char *hash = strchr(line, '#');
		if (hash != NULL)
			*hash = 0;
		fields = sscanf(line, "%255s %255s %255s", pname, puser, ppass);
		found = fields >= 1 && strcmp(pname, name) == 0;
	}
	if (f != NULL)
		fclose(f);

	if (!found) {
		*error = -1;
		*lastStatus = 623;
		return 623;
	}
	pthread_mutex_lock(&lock);
	if (find_connected(name) >= 0) {
		pthread_mutex_unlock(&lock);
		*error = -1;
		*lastStatus = 602;
		return 602;
	}
	pthread_mutex_unlock(&lock);
	if (fields < 3) {
		usleep(NO_ANSWER_MS * 1000);
		*error = 2;
		*lastStatus = 2;
		return 678;
	}
	if (strcmp(puser, user) != 0 || strcmp(ppass, pass) != 0) {
		*error = 1;
		*lastStatus = 6;
		return 691;
	}
	pthread_mutex_lock(&lock);
	for (i = 0; i < MAX_CONN && connected[i][0]; i++)
		;
	if (i < MAX_CONN)
		snprintf(connected[i], NAME_LEN, "%s", name);
	pthread_mutex_unlock(&lock);
	*error = 0;
	*lastStatus = 0x2000;
	return 0;
}

static void set_int(JNIEnv *env, jobject o, jclass c, const char *field, int v)
{
	(*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, field, "I"), v);
}

JNIEXPORT jobject JNICALL Java_com_pt_nt_probe_pppoe_NTPPPoEProbe_runPPPoETest(JNIEnv *env,
		jobject self, jstring name, jstring user, jstring pass)
{
	jclass c = (*env)->FindClass(env, "com/pt/nt/probe/pppoe/PPPoEResult");
	jobject r = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
	int error, lastStatus;
	long start = now_ms(), end;
	char cname[NAME_LEN];

	dial(env, name, user, pass, &error, &lastStatus);
	end = now_ms();
	if (error == 0) {
		jstr(env, name, cname, sizeof(cname));
		pthread_mutex_lock(&lock);
		hang_up(cname);
		pthread_mutex_unlock(&lock);
	}
	set_int(env, r, c, "success", error == 0);
	set_int(env, r, c, "error", error);
	set_int(env, r, c, "lastStatus", lastStatus);
	set_int(env, r, c, "testTime", (int) (end - start));
	set_int(env, r, c, "pppoeStartTime", (int) start);
	set_int(env, r, c, "pppoeEndTime", (int) end);
	return r;
}

JNIEXPORT jobject JNICALL Java_com_pt_nt_probe_pppoe_NTPPPoEProbe_connectPPPoE(JNIEnv *env,
		jobject self, jstring name, jstring user, jstring pass)
{
	int error, lastStatus, ras = dial(env, name, user, pass, &error, &lastStatus);
	jclass c = (*env)->FindClass(env, "java/lang/Integer");
	return (*env)->CallStaticObjectMethod(env, c,
			(*env)->GetStaticMethodID(env, c, "valueOf", "(I)Ljava/lang/Integer;"), ras);
}

JNIEXPORT void JNICALL Java_com_pt_nt_probe_pppoe_NTPPPoEProbe_disconnectPPPoE(JNIEnv *env,
		jobject self, jstring name)
{
	char cname[NAME_LEN];
	jstr(env, name, cname, sizeof(cname));
	pthread_mutex_lock(&lock);
	hang_up(cname);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_pt_nt_probe_pppoe_NTPPPoEProbe_disconnectAllPPPoE(JNIEnv *env,
		jobject self)
{
	pthread_mutex_lock(&lock);
	memset(connected, 0, sizeof(connected));
	pthread_mutex_unlock(&lock);
}
