package com.ibm.workplace.noteswc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.workplace.osgi.services.ui.IEMLCommunication;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

import stubs.client.Client;

public class BridgeTest
{
	@AfterEach
	public void resetBuild()
	{
		Client.build = 190;
	}

	@Test
	public void emlExportReachesTheClient() throws Exception
	{
		// as the platform finds the service
		BundleContext context = NoteswcPlugin.getDefault().getBundle().getBundleContext();
		IEMLCommunication eml = context.getService(context.getServiceReference(IEMLCommunication.class));
		assertSame(NotesEMLCommunication.getInstance(), eml);
		File file = File.createTempFile("export", ".eml");
		assertEquals(0, eml.saveAsEmlFile(file.getPath(), 12, "report.pdf", BridgeTest.class));
		assertTrue(Files.readString(file.toPath()).startsWith("Subject: report.pdf\r\nX-Attachment-Offset: 12\r\n"));
		assertEquals(-1, eml.saveAsEmlFile(file.getPath() + "/missing/x.eml", 0, "x", BridgeTest.class));

		Client.dialogChoice = 2;
		assertEquals(2, eml.popupEmlOrUrlDialog(BridgeTest.class));
		Client.dialogChoice = 1;
	}

	@Test
	public void preferredVersionIsNegotiatedWithTheClient()
	{
		Client.build = 185;
		assertEquals(185, NoteswcPlugin.getPreferredVersion());
		assertTrue(NotesNativeCalls.isCorrectNotesVersion());
		Client.build = 0;
		assertEquals(0, NoteswcPlugin.getPreferredVersion());
		assertFalse(NotesNativeCalls.isCorrectNotesVersion());
	}

	/** The native entry each call takes, by client build. */
	@Test
	public void entryPointsFollowTheClientBuild()
	{
		// Each row gives a build, then the expected start of the five logged calls in the order
		// they are made below. The native entry changes at 177 (activateEx), at 182 (the Ex forms
		// carrying the boolean) and at 190 (sendMessageDlg).
		Object[][] table = {
				{ 176, "activate[7, ", "deactivate[3, ", "getTopMenus[5, ", "getChildMenus[5, 1, 0, ", "sendMessage[" },
				{ 177, "activateEx[7, 3, ", "deactivate[3, ", "getTopMenus[5, ", "getChildMenus[5, 1, 0, ", "sendMessage[" },
				{ 181, "activateEx[7, 3, ", "deactivate[3, ", "getTopMenus[5, ", "getChildMenus[5, 1, 0, ", "sendMessage[" },
				{ 182, "activateEx2[7, 3, true, ", "deactivateEx[3, true, ", "getTopMenusEx[5, true, ",
						"getChildMenusEx[5, true, 1, 0, ", "sendMessage[" },
				{ 189, "activateEx2[7, 3, true, ", "deactivateEx[3, true, ", "getTopMenusEx[5, true, ",
						"getChildMenusEx[5, true, 1, 0, ", "sendMessage[" },
				{ 190, "activateEx2[7, 3, true, ", "deactivateEx[3, true, ", "getTopMenusEx[5, true, ",
						"getChildMenusEx[5, true, 1, 0, ", "sendMessageDlg[" } };
		for (Object[] row : table)
		{
			Client.build = (Integer) row[0];
			int mark = UI.mark();
			NotesNativeCalls.activate(7, 3, true, BridgeTest.class);
			NotesNativeCalls.deactivate(3, true, BridgeTest.class);
			assertEquals(3, NotesNativeCalls.getTopMenus(5, true, BridgeTest.class));
			int[] handles = new int[3];
			assertEquals(3, NotesNativeCalls.getChildMenus(5, true, 1, 0, handles, new int[3], BridgeTest.class));
			assertEquals(0x60000002, handles[0]);
			assertEquals(4, NotesNativeCalls.sendMessage("disk", new byte[0][], true, true));
			List<String> calls = UI.since(mark);
			// Negotiation calls may appear between the others; dropping them leaves exactly five,
			// which are then checked by position.
			calls.removeIf(c -> c.startsWith("negotiateVersion"));
			assertEquals(5, calls.size(), calls.toString());
			for (int i = 0; i < 5; i++)
				assertTrue(calls.get(i).startsWith((String) row[i + 1]), row[0] + ": " + calls.get(i));
		}
		// only errors go to the message dialog
		int mark = UI.mark();
		// The build is still 190 from the last row, yet with false the plain sendMessage is
		// expected, and its logged arguments end at that false.
		NotesNativeCalls.sendMessage("note", new byte[0][], false, true);
		assertTrue(UI.since(mark).get(0).startsWith("sendMessage[note, [], false]"));
	}
}
