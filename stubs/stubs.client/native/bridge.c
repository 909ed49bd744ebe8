/*
 * Stand-in for the native mail client's bridge library. Each native method of the plug-in that
 * a job reaches is forwarded, with its arguments, to the Java recorder stubs.client.Client,
 * which keeps, prints and answers it.
 */
#include <jni.h>
#include <stdarg.h>
#include <string.h>

static jobject box(JNIEnv *e, char type, int value)
{
	jclass c = (*e)->FindClass(e, type == 'I' ? "java/lang/Integer" : "java/lang/Boolean");
	jmethodID m = (*e)->GetStaticMethodID(e, c, "valueOf",
		type == 'I' ? "(I)Ljava/lang/Integer;" : "(Z)Ljava/lang/Boolean;");
	return type == 'I' ? (*e)->CallStaticObjectMethod(e, c, m, (jint) value)
		: (*e)->CallStaticObjectMethod(e, c, m, (jboolean) value);
}

/* types: one letter an argument, I int, Z boolean, L object */
static jobject fwd(JNIEnv *e, const char *name, const char *types, ...)
{
	int n = strlen(types);
	jobjectArray args = (*e)->NewObjectArray(e, n, (*e)->FindClass(e, "java/lang/Object"), NULL);
	va_list ap;
	va_start(ap, types);
	for (int i = 0; i < n; i++) {
		jobject v = types[i] == 'L' ? va_arg(ap, jobject) : box(e, types[i], va_arg(ap, int));
		(*e)->SetObjectArrayElement(e, args, i, v);
	}
	va_end(ap);
	jclass client = (*e)->FindClass(e, "stubs/client/Client");
	jmethodID call = (*e)->GetStaticMethodID(e, client, "call",
		"(Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;");
	return (*e)->CallStaticObjectMethod(e, client, call, (*e)->NewStringUTF(e, name), args);
}

static jlong num(JNIEnv *e, jobject o)
{
	if (o == NULL)
		return 0;
	jmethodID m = (*e)->GetMethodID(e, (*e)->FindClass(e, "java/lang/Number"), "longValue", "()J");
	return (*e)->CallLongMethod(e, o, m);
}

#define NATIVE(ret, name, ...) JNIEXPORT ret JNICALL \
	Java_com_ibm_workplace_noteswc_NotesNativeCalls_##name(JNIEnv *e, jclass cls, __VA_ARGS__)
#define INT(name, types, ...) return (jint) num(e, fwd(e, #name, types, __VA_ARGS__))

NATIVE(jint, saveasEMLfile, jstring f, jint o, jstring l, jclass k) { INT(saveasEMLfile, "LILL", f, o, l, k); }
NATIVE(jint, popupEMLorURLDlg, jclass k) { INT(popupEMLorURLDlg, "L", k); }
NATIVE(jint, negotiateVersion, jstring p, jint m, jint s, jintArray v, jclass k) { INT(negotiateVersion, "LIILL", p, m, s, v, k); }
NATIVE(jint, getTopMenus, jint f, jobject k) { INT(getTopMenus, "IL", f, k); }
NATIVE(jint, getTopMenusEx, jint f, jboolean b, jobject k) { INT(getTopMenusEx, "IZL", f, b, k); }
NATIVE(jint, getChildMenus, jint f, jint i, jint d, jintArray h, jintArray t, jobject k)
	{ INT(getChildMenus, "IIILLL", f, i, d, h, t, k); }
NATIVE(jint, getChildMenusEx, jint f, jboolean b, jint i, jint d, jintArray h, jintArray t, jobject k)
	{ INT(getChildMenusEx, "IZIILLL", f, b, i, d, h, t, k); }
NATIVE(jstring, getNotesResourceString, jint n, jclass k) { return (jstring) fwd(e, "getNotesResourceString", "IL", n, k); }
NATIVE(jint, executeCmd, jint c, jclass k) { INT(executeCmd, "IL", c, k); }
NATIVE(jint, activate, jint h, jclass k) { INT(activate, "IL", h, k); }
NATIVE(jint, activateEx, jint h, jint x, jclass k) { INT(activateEx, "IIL", h, x, k); }
NATIVE(jint, activateEx2, jint h, jint x, jboolean t, jclass k) { INT(activateEx2, "IIZL", h, x, t, k); }
NATIVE(jint, deactivate, jint x, jclass k) { INT(deactivate, "IL", x, k); }
NATIVE(jint, deactivateEx, jint x, jboolean r, jclass k) { INT(deactivateEx, "IZL", x, r, k); }
NATIVE(jint, sendMessage, jstring m, jobjectArray t, jboolean err) { INT(sendMessage, "LLZ", m, t, err); }
NATIVE(jint, sendMessageDlg, jstring m, jobjectArray t, jboolean err, jboolean dlg)
	{ INT(sendMessageDlg, "LLZZ", m, t, err, dlg); }
NATIVE(jint, createControl, jint once, jstring n, jint x, jintArray d, jclass k)
	{ INT(createControl, "ILILL", once, n, x, d, k); }
NATIVE(jint, resizeControl, jint h, jint l, jint t, jint r, jint b, jclass k)
	{ INT(resizeControl, "IIIIIL", h, l, t, r, b, k); }
NATIVE(jint, close, jint h, jclass k) { INT(close, "IL", h, k); }
NATIVE(jlong, startStreamingData, jstring x) { return num(e, fwd(e, "startStreamingData", "L", x)); }
NATIVE(jlong, closeStreamingData, jstring id) { return num(e, fwd(e, "closeStreamingData", "L", id)); }
NATIVE(jint, addFocusListenerForNativeBrowser, jint x, jobject k) { INT(addFocusListenerForNativeBrowser, "IL", x, k); }
NATIVE(jint, removeFocusListenerForNativeBrowser, jint x, jobject k) { INT(removeFocusListenerForNativeBrowser, "IL", x, k); }

JNIEXPORT jint JNICALL Java_com_ibm_workplace_noteswc_NotesBootstrap_showWindow(JNIEnv *e, jobject self, jint h, jint c)
	{ INT(showWindow, "II", h, c); }
JNIEXPORT jint JNICALL Java_com_ibm_workplace_noteswc_NotesBootstrap_setParent(JNIEnv *e, jobject self, jint h, jint p)
	{ INT(setParent, "II", h, p); }
