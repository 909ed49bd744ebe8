package com.ibm.workplace.noteswc;

import com.ibm.workplace.navigator.notes.Replica;

import java.security.cert.X509Certificate;

public class NotesNativeCalls
{
	/**
	 * Check if the correct version of the Notes client is installed.
	 * @return <code>true</code> if the correct version of the Notes client is installed.
	 */
    static public final boolean isCorrectNotesVersion()
    {
    	return NoteswcPlugin.isCorrectNotesVersion();
    }

    /*
     * External Notes native calls 
     */
    static public int getChildMenus(int validationBits, boolean bayesOn, int index, int depth, int[] menuHandles, int[] menuTypes, Object privateKey) {
        // Builds from 182 on support the extended call
        if (NoteswcPlugin.getPreferredVersion() >= 182) {
            // Builds 182 and later take the extended entry point, which also passes bayesOn; older
            // builds get the original call without it, so bayesOn is ignored there.
            return NotesNativeCalls.getChildMenusEx(validationBits, bayesOn, index, depth, menuHandles, menuTypes, privateKey);
        } else {
            // The parameter named validationBits here fills the flags slot of the older native
            // signature.
            return NotesNativeCalls.getChildMenus(validationBits, index, depth, menuHandles, menuTypes, privateKey);
        }
    }
    static public final native int getChildMenus(int flags, int index, int depth, int[] menuHandles, int[] menuTypes, Object privateKey);
    static public final native int getChildMenusEx(int validationBits, boolean bayesOn, int index, int depth, int[] menuHandles, int[] menuTypes, Object privateKey);
    /**
     * Same version gate as getChildMenus: at 182 or above getTopMenusEx receives bayesOn, and
     * below that the flag is dropped.
     */
    static public int getTopMenus(int validationBits, boolean bayesOn, Object privateKey) {
        if (NoteswcPlugin.getPreferredVersion() >= 182) {
            return NotesNativeCalls.getTopMenusEx(validationBits, bayesOn, privateKey);
        } else {
            return NotesNativeCalls.getTopMenus(validationBits, privateKey);
        }
    }
    static public final native int setNetworkStatus(boolean isOnline, Class privateKey);

    static public final native int getTopMenusEx(int validationBits, boolean bayesOn, Object privateKey);
    
    static public final native int getTopMenus(int flags, Object privateKey);
    static public final native int executeCmd(int index, Class privateKey);
    static public final native int initEnv(Class privateKey);
    static public final native String getTitle(String name, Class privateKey);
    static public final native String getNotesResourceString(int stringNumber, Class privateKey);
    static public final native void reLaunchNotes(Class privateKey);
    
    /* 
     * Notes file system operations
     */
    static public final native Object[] populate(int start, Class privateKey); 
    static public final native int addNew(String path, String name, int options, int flagsIn, int flags3, Class privateKey);
    static public final native int makeCopy(int selectionHandle, int targetHandle, int newSelectionHandle, int options, Class privateKey);
    static public final native int delete(int[] handles, Class privateKey);
    static public final native int move(int[] sourceHandle, int targetHandle, int newSelectionHandle, Class privateKey);
    static public final native int rename(int iconHandle, String newName, Class privateKey);
    static public final native int negotiateVersion(String productString, int minManagerVersion, int minSessionVersion, int[] interfaceVersions, Class privateKey);
    static public final native int init(int flags, String userType, int sessionVersion, int authLen, int[] interfaceVersions, byte[] authData, boolean bAlreadySecure, byte[] sessionContext, Class privateKey);
    static public final native String getIcon(int size, int iconatstart, Class privateKey);
    static public final native Replica[] getReplicas(int numUserReplica, Class privateKey);
    static public final native int setExternalAttachInstalled(boolean install, Class privateKeyObject);
    static public final native int setExternalSaveInstalled(boolean install, Class privateKeyObject);
    static public final native int createControl(int activateOnce, String name, int x, int[] dimensions, Class privateKeyObject);
    static public final native int createSocket(int handle);
    static public final native int activate(int hwndControl, Class privateKeyObject);
    /**
     * Three-way dispatch on the preferred build: 182 or above passes x and bTranslateMessages, 177
     * to 181 passes x only, and below 177 only the control handle reaches native code. For
     * example, with build 180 bTranslateMessages has no effect.
     */
    static public final int activate(int hwndControl, int x, boolean bTranslateMessages, Class privateKeyObject) {
        // Pick the native entry point supported by the preferred build
        int preferredVersion = NoteswcPlugin.getPreferredVersion();
        // The checks must go from highest to lowest, because a build of 182 also satisfies the 177
        // test and would otherwise pick the older entry point.
        if (preferredVersion >= 182) {
            return NotesNativeCalls.activateEx2(hwndControl, x, bTranslateMessages, privateKeyObject);
        } else if (preferredVersion >= 177)
        {
            return NotesNativeCalls.activateEx(hwndControl, x, privateKeyObject);
        } else {
            return NotesNativeCalls.activate(hwndControl, privateKeyObject);
        }
    }
    static public final native int activateEx2(int hwndControl, int x, boolean bTranslateMessages, Class privateKeyObject) ;
    static public final native int activateEx(int hwndControl, int x, Class privateKeyObject);
    /**
     * bReactivate reaches native code only on builds 182 and above; older builds call deactivate
     * with x alone.
     */
    static public final int deactivate(int x, boolean bReactivate, Class privateKeyObject) {
        if (NoteswcPlugin.getPreferredVersion() >= 182) {
            return NotesNativeCalls.deactivateEx(x, bReactivate, privateKeyObject);
        } else
        {
            return NotesNativeCalls.deactivate(x, privateKeyObject);
        }
    }
    static public final native int deactivateEx(int x, boolean bReactivate, Class privateKeyObject);
    static public final native int deactivate(int x, Class privateKeyObject);
    static public final native int resizeControl(int hwndControl, int left, int top, int right, int bottom, Class privateKeyObject);
    static public final native int isFocusControl(int keyboardHook, Class privateKeyObject);
    static public final native int close(int hwndControl, Class privateKeyObject);
    static public final native String getTitle(int hwndControl, Class privateKeyObject);
    static public final native String getPeople(String name, Class privateKeyObject);
    static public final native int listen(Class privateKeyObject);
    static public final native int setNotesCredSetEmpty(boolean credSet, Class privateKeyObject);
    static public final native int sendCredentialSlotValue(String slot, String value, Class key);
    static public final native int setIMAwarenessStatus(String userName, String clientVendor, short imStatus, short reserved, Class key);
    static public final native int setIMLoginStatus(boolean isLoginSucceed, Class privateKeyObject); 
    static public final native int setWCTOnlineStatus(boolean toBeOnline, Class privateKeyObject);
    static public final native int cancelProgress(int modulus, Class privateKeyObject);
    static public final native int setIMPolicy(boolean isAllowed, Class privateKeyObject);
    static public final native int promptNotesLogon(Class privateKeyObject);
    static public final native int canWorkbenchShutdown(Class privateKeyObject);
    static public final native int setISAInventoryDirectory(String unixPath, Class privateKeyObject);

    
    /**
     * Bubbles navigation views menu status changes to Notes.
     * @param status value indicating the view menu status
     */
    static public final native int setNotesMenuStatus(int status);
    /*
     * People and Places related native calls
     */
    static public final native char[] getPassword(String pszLocationOrUnixPath, Class privateKeyObject);
    /*
     * Generic native calls
     */
    static public final native String getNotesIniString(String keyword, Class privateKeyObject);
    static public final native int postMessage(String message, boolean isError);
    static public final native int postMessageExt(String message, boolean isError, int dialogOptions);
    /**
     * Sends the <code>message</code> to the the appropriate message box.
     * @param message the diagnostic text
     * @param messageTypes type of message
     * @param isError whether the message is an error
     */
    static public final native int sendMessage(String message, byte[][] messageTypes, boolean isError);

    /**
     * Only errors are routed by version: on build 190 or above an error goes through
     * sendMessageDlg with useMessageDlg, while non-errors and older builds use sendMessage, which
     * ignores useMessageDlg. Returns whatever count the chosen native call reports.
     */
    static public int sendMessage(String message, byte[][] messageTypes, boolean isError, boolean useMessageDlg) {
        // Errors go to the message dialog on builds from 190 on
        if (isError && NoteswcPlugin.getPreferredVersion() >= 190)
            return NotesNativeCalls.sendMessageDlg(message, messageTypes, isError, useMessageDlg);
        else
            return NotesNativeCalls.sendMessage(message, messageTypes, isError);
    }

    /**
     * Sends the <code>message</code> to the the appropriate message box.
     * @param message the diagnostic text
     * @param messageTypes type of message
     * @param isError whether the message is an error
     * @param useMessageDlg
     */

    static public final native int sendMessageDlg(String message, byte[][] messageTypes, boolean isError, boolean useMessageDlg);


    /**
     * Sends the <code>messageXML</code> in an xml format to the Notes Message box.
     * @param messageXML the diagnostic text in xml format 
     * @param jnlpInfo jnlp formatted string
     * @param messageTypes type of message
     * @param isError whether the message is an error
     */
    static public final native int sendMessageExt(String messageXML, byte[] jnlpInfo, byte[][] messageTypes, boolean isError);


    // Streaming Data APIs to transfer XML data from Java to C++ 
    static public final native long startStreamingData(String sXMLData);
    /**
     * Reads part of the stream identified by the ID string; iBytes limits how many bytes are asked
     * for in this call.
     */
    static public final native byte[] readStreamingData(String sStreamID, int iBytes, String sEncodeType);
    /**
     * Each stream begun with startStreamingData is expected to be released with this call, using
     * the same ID.
     */
    static public final native long closeStreamingData(String sStreamID);
    // Checks a TLS server certificate chain natively
    public final native static int checkServerTrusted(X509Certificate[] chain, String authType, int cChain, int iAuthError, int iReason);
    
    static public final native void doInitialLogon(Class privateKeyObject);
    static public final native void updateLastSWTEventTime();
    static public final native int addFocusListenerForNativeBrowser(int xPos, Object privateKeyObject);
    static public final native int removeFocusListenerForNativeBrowser(int xPos, Object privateKeyObject);
    /**
     * Both the request ID and the reply are passed as raw byte arrays, so the caller chooses their
     * encoding.
     */
    static public final native int replyDataToNotes(byte[] requestID, byte[] xmlReplyStr);
    static public final native void terminateListener(Class privateKeyObject);
    static public final native int setExternalEditorsInstalled(int upSide);
    static public final native void freebridgeDLL(Class privateKeyObject);

    // For saving attachments as an eml file 
    static public final native int saveasEMLfile(String fileName, int offset, String embeddedLabel, Class privateKey);
    
    // for popping up the dialog between saving as eml file or a URL shortcut.
    public final native static int popupEMLorURLDlg(Class privateKey);
    
}
