package com.ibm.workplace.osgi.services.ui;

/**
 * Stand-in for the host platform's EML export service type.
 */
public interface IEMLCommunication
{
	int saveAsEmlFile(String fileName, int offset, String file, Class privateKey);

	int popupEmlOrUrlDialog(Class privateKey);
}
