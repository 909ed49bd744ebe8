package com.ibm.workplace.noteswc.browser;

import com.ibm.workplace.noteswc.selection.NotesOpenDocumentSummary;

/**
 * The open document while text is selected in its e-mail browser.
 */
public class NotesEmailBrowserText extends NotesOpenDocumentSummary
{
}
