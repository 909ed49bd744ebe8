/*
 * Checks how CaiUrl splits a cai URL addressed through nrpc. The replica id lies between the
 * double and single underscore of the last path segment, and the page id comes after it, up to
 * "?hint=". Known page ids map to framesets. A notes URL is built from the replica id, plus the
 * frameset when there is one. Encoded input is decoded first, and a missing nrpc scheme or hint
 * leaves the related fields null.
 */
package com.ibm.workplace.noteswc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class CaiUrlTest
{
	private static final String BASE = "cai:nrpc://mail.example.org/__85257A3E005B2C1B_";

	@Test
	public void pageIdsGiveFramesetAndNotesUrl()
	{
		CaiUrl mail = new CaiUrl(BASE + "JOIMC20H7?hint=inbox");
		assertEquals("85257A3E005B2C1B", mail.getReplicaId());
		assertEquals("JOIMC20H7", mail.getPageIdUrl());
		assertEquals("MailFS", mail.getFrameset());
		assertTrue(mail.isDefaultFrame());
		assertEquals("notes:///85257A3E005B2C1B/MailFS?OpenFrameset", mail.getNotesUrl());

		CaiUrl calendar = new CaiUrl(BASE + "JOIMC20T2?hint=x");
		assertEquals("notes:///85257A3E005B2C1B/CalendarFS?OpenFrameset", calendar.getNotesUrl());
		assertFalse(calendar.isDefaultFrame());
		assertEquals("ToDoFS", new CaiUrl(BASE + "JOIMC20T7?hint=x").getFrameset());

		// An unknown page id has no frameset, so the notes URL stops at the replica id.
		CaiUrl other = new CaiUrl(BASE + "OTHER?hint=x");
		assertNull(other.getFrameset());
		assertEquals("notes:///85257A3E005B2C1B", other.getNotesUrl());
	}

	@Test
	public void encodedUrlIsDecodedFirst()
	{
		CaiUrl url = new CaiUrl("cai%3Anrpc%3A%2F%2Fhost%2F__ABC_JOIMC20H7%3Fhint%3Dx");
		assertEquals("ABC", url.getReplicaId());
		assertEquals("MailFS", url.getFrameset());
	}

	@Test
	public void withoutNrpcOrHintFieldsStayNull()
	{
		// Without nrpc, page id, replica id and notes URL all stay null.
		CaiUrl noNrpc = new CaiUrl("http://host/__ABC_JOIMC20H7?hint=x");
		assertNull(noNrpc.getPageIdUrl());
		assertNull(noNrpc.getReplicaId());
		assertNull(noNrpc.getNotesUrl());

		// With "?open" in place of a hint, the page id and frameset are null, while the replica id
		// still yields a notes URL.
		CaiUrl noHint = new CaiUrl(BASE + "JOIMC20H7?open");
		assertNull(noHint.getPageIdUrl());
		assertNull(noHint.getFrameset());
		assertEquals("notes:///85257A3E005B2C1B", noHint.getNotesUrl());
	}

	@Test
	public void pageIdIsTheLastPathSegment()
	{
		// getPageId returns the whole last segment, underscores included. It returns null without
		// "?hint", and also for an http URL that has one.
		assertEquals("__85257A3E005B2C1B_JOIMC20H7", CaiUrl.getPageId(BASE + "JOIMC20H7?hint=x"));
		assertNull(CaiUrl.getPageId(BASE + "JOIMC20H7"));
		assertNull(CaiUrl.getPageId("http://host/x?hint=y"));
	}
}
