/*
 * Exposes saving as an EML file and the EML-or-URL choice dialog through one lazily created shared
 * instance, passing each call and its key to the matching native method and returning its int
 * result.
 */
package com.ibm.workplace.noteswc;

import com.ibm.workplace.osgi.services.ui.IEMLCommunication;

public class NotesEMLCommunication implements IEMLCommunication
{

    private static NotesEMLCommunication s_instance = null;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized NotesEMLCommunication getInstance()
    {
        if (s_instance == null)
        {
            s_instance = new NotesEMLCommunication();
        }
        return s_instance;
    }

    public int saveAsEmlFile(String fileName, int offset, String file, Class privateKey)
    {
        return NotesNativeCalls.saveasEMLfile(fileName, offset, file, privateKey);
    }

    public int popupEmlOrUrlDialog(Class privateKey)
    {
        return NotesNativeCalls.popupEMLorURLDlg(privateKey);
    }
}
