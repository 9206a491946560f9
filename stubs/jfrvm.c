/* Stand-in for the VM's native flight recorder (a JVMTI agent): the natives that VMJFR reaches here, and the VM's
 * part at start. Commercial features are always locked. VMJFR's monitor is its lock. */
#include <jvmti.h>
#include <stdio.h>
#include <stdlib.h>

#define SIZE 65536
#define F(type, name, ...) JNIEXPORT type JNICALL Java_oracle_jrockit_jfr_VMJFR_##name(JNIEnv *env, jobject self, \
		##__VA_ARGS__)
#define LOCKED(statement) (*env)->MonitorEnter(env, self); statement; (*env)->MonitorExit(env, self)

struct buffer {
	struct buffer *prev, *next;
	char *start, *top, *pos, *end;
	jint used, reserved;
	char data[SIZE];
};

static jvmtiEnv *jvmti;
static struct buffer *buffers;
static __thread struct buffer *mine;
static __thread jint tid;
static jint threads, chunks;
static jlong classes, written, started;
static char repository[4096], path[4200];
static FILE *chunk;
static jmethodID finishChunk;

static jlong nanos(void) {
	jlong t;
	(*jvmti)->GetTime(jvmti, &t);
	return t;
}

static void out(const void *data, size_t size) {
	if (chunk) {
		written += fwrite(data, 1, size, chunk);
	}
}

static void drain(struct buffer *b) {
	out(b->start, b->pos - b->start);
	b->pos = b->start;
}

JNIEXPORT jboolean JNICALL Java_oracle_jrockit_jfr_JFR_isCommercialFeaturesUnlocked(JNIEnv *env, jclass c) {
	return JNI_FALSE;
}

F(jobject, options) {
	return NULL;
}

F(jobject, init, jstring locale, jint offset, jstring repo) {
	const char *s = (*env)->GetStringUTFChars(env, repo, NULL);
	snprintf(repository, sizeof repository, "%s", s);
	(*env)->ReleaseStringUTFChars(env, repo, s);
	finishChunk = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "finishChunk",
			"(Ljava/lang/String;JJZ)V");
	return (*env)->NewDirectByteBuffer(env, &written, sizeof written);
}

F(void, start, jboolean lastTime) {
	snprintf(path, sizeof path, "%s/%d.jfr", repository, ++chunks);
	chunk = fopen(path, "wb");
	started = nanos();
}

static void end(JNIEnv *env, jobject self, jboolean rotation) {
	for (struct buffer *b = buffers; b; b = b->next) {
		if (!b->used) {
			drain(b);
		}
	}
	if (chunk) {
		fclose(chunk);
	}
	chunk = NULL;
	if (*path) {
		(*env)->CallVoidMethod(env, self, finishChunk, (*env)->NewStringUTF(env, path), started, nanos(),
				rotation);
	}
	*path = 0;
}

F(void, stop) {
	end(env, self, 0);
}

F(void, shutdown) {
	end(env, self, 0);
}

F(void, rotate) {
	end(env, self, 1);
	Java_oracle_jrockit_jfr_VMJFR_start(env, self, 0);
}

F(jobject, buffer) {
	struct buffer *b = calloc(1, sizeof *b);
	b->start = b->top = b->pos = b->data;
	b->end = b->data + SIZE;
	LOCKED(b->next = buffers; buffers = mine = b);
	return (*env)->NewDirectByteBuffer(env, b, sizeof *b);
}

F(void, flush) {
	LOCKED(drain(mine));
}

F(void, write, jbyteArray bytes, jint offset, jint size) {
	jbyte *b = (*env)->GetByteArrayElements(env, bytes, NULL);
	LOCKED(out(b + offset, size));
	(*env)->ReleaseByteArrayElements(env, bytes, b, JNI_ABORT);
}

F(void, add, jint id, jbyteArray bytes, jint offset, jint size) {
	Java_oracle_jrockit_jfr_VMJFR_write(env, self, bytes, offset, size);
}

F(void, remove, jint id) {
}

F(jlong, classID0, jclass c) {
	jlong tag = 0;
	LOCKED((*jvmti)->GetTag(jvmti, c, &tag); tag = tag ? tag : ++classes; (*jvmti)->SetTag(jvmti, c, tag));
	return tag;
}

F(jint, threadID) {
	return tid ? tid : (tid = __sync_add_and_fetch(&threads, 1));
}

F(jlong, stackTraceID, jint skip) {
	jvmtiFrameInfo frames[64];
	jint count = 0;
	jlong id = 17;
	(*jvmti)->GetStackTrace(jvmti, NULL, skip, 64, frames, &count);
	while (count--) {
		id = id * 31 + (jlong) frames[count].method;
	}
	return id;
}

/* this stand-in redefines no class */
F(void, retransformClasses0, jobjectArray classes) {
}

static void JNICALL vmInit(jvmtiEnv *ti, JNIEnv *env, jthread thread) {
	jclass c = (*env)->FindClass(env, "oracle/jrockit/jfr/VMJFR");
	jobject jfr = c ? (*env)->CallStaticObjectMethod(env, c,
			(*env)->GetStaticMethodID(env, c, "create", "()Loracle/jrockit/jfr/JFR;")) : NULL;
	if (jfr) {
		(*env)->CallVoidMethod(env, jfr, (*env)->GetMethodID(env, c, "instrument", "()V"));
	} else if (!(*env)->ExceptionCheck(env)) {
		fprintf(stderr, "Flight Recorder not started: commercial features are locked\n");
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
	}
}

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved) {
	jvmtiCapabilities capabilities = { .can_tag_objects = 1 };
	jvmtiEventCallbacks callbacks = { .VMInit = vmInit };
	if ((*vm)->GetEnv(vm, (void **) &jvmti, JVMTI_VERSION_1_2)) {
		return JNI_ERR;
	}
	(*jvmti)->AddCapabilities(jvmti, &capabilities);
	(*jvmti)->SetEventCallbacks(jvmti, &callbacks, sizeof callbacks);
	return (*jvmti)->SetEventNotificationMode(jvmti, JVMTI_ENABLE, JVMTI_EVENT_VM_INIT, NULL);
}
