/*
 * Stand-in for the native Client Security library that NativeJNI loads as CSJavaLaunch.dll:
 * it finds the extracted ActiveX file and language file in java.io.tmpdir and reports the
 * language's start status to the page. It does not check the computer or talk to the virtual site.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

static void CopyString(JNIEnv *env, jstring str, char *buf, size_t size)
{
	const char *chars;

	buf[0] = '\0';
	if (str == NULL)
	{
		return;
	}
	chars = (*env)->GetStringUTFChars(env, str, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, str, chars);
}

/* Joins java.io.tmpdir and the file name without a separator, as NativeJNI does. */
static void TempPath(JNIEnv *env, const char *name, char *buf, size_t size)
{
	char dir[4096];
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring tmpdir = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, "java.io.tmpdir"));

	CopyString(env, tmpdir, dir, sizeof dir);
	snprintf(buf, size, "%s%s", dir, name);
}

static void SetStaticString(JNIEnv *env, jclass cls, const char *name, const char *value)
{
	jfieldID field = (*env)->GetStaticFieldID(env, cls, name, "Ljava/lang/String;");

	(*env)->SetStaticObjectField(env, cls, field, (*env)->NewStringUTF(env, value));
}

JNIEXPORT jboolean JNICALL Java_NativeJNI_DLLInitialize(JNIEnv *env, jobject self, jint is64Brwse)
{
	char path[4200];

	TempPath(env, is64Brwse == 0 ? "CSLaunchAX.dll" : "CSLaunchAX_X64.dll", path, sizeof path);
	printf("Client Security: native DLLInitialize %s\n", path);
	fflush(stdout);
	return access(path, F_OK) == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_NativeJNI_StartClientSecurity(JNIEnv *env, jobject self, jstring vsAddr, jint vsPort,
	jstring vsSession, jstring vsUrl, jstring language, jint browserFlag)
{
	char lang[200], name[256], path[4200], line[1024], status[1024], info[3200], addr[1024], session[1024], url[1024];
	int inStatus = 0;
	FILE *file;
	jclass cls = (*env)->GetObjectClass(env, self);

	CopyString(env, language, lang, sizeof lang);
	snprintf(name, sizeof name, "CSLanguage_%s.ini", lang);
	TempPath(env, name, path, sizeof path);
	status[0] = '\0';
	file = fopen(path, "r");
	if (file != NULL)
	{
		while (fgets(line, sizeof line, file) != NULL)
		{
			line[strcspn(line, "\r\n")] = '\0';
			if (line[0] == '[')
			{
				inStatus = strcmp(line, "[Status]") == 0;
			}
			else if (inStatus && strncmp(line, "Start=", 6) == 0)
			{
				snprintf(status, sizeof status, "%s", line + 6);
			}
		}
		fclose(file);
	}

	CopyString(env, vsAddr, addr, sizeof addr);
	CopyString(env, vsSession, session, sizeof session);
	CopyString(env, vsUrl, url, sizeof url);
	snprintf(info, sizeof info, "%s:%d %s %s", addr, (int) vsPort, session, url);
	printf("Client Security: native StartClientSecurity %s\n", path);
	fflush(stdout);

	SetStaticString(env, cls, "strStatus", status);
	SetStaticString(env, cls, "strInfo", info);
	(*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, cls, "NotifyWebJS", "()V"));
}

JNIEXPORT void JNICALL Java_NativeJNI_SaveFFProxySetting(JNIEnv *env, jobject self, jint browserType,
	jstring strFireFoxProxySetting, jstring vshost)
{
	char host[1024], setting[8192];

	CopyString(env, vshost, host, sizeof host);
	CopyString(env, strFireFoxProxySetting, setting, sizeof setting);
	printf("Client Security: native SaveFFProxySetting host:%s setting:%s\n", host, setting);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_NativeJNI_DLLUninitialize(JNIEnv *env, jobject self)
{
	printf("Client Security: native DLLUninitialize\n");
	fflush(stdout);
}
