package com.ibm.workplace.noteswc.util;

import com.ibm.workplace.noteswc.NotesWcLogger;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Parses a CAI URL that points at a Domino URL (xxx/nrpc?...), extracting
 * the page id, the replica id and the Notes URL to open.
 */
public class CaiUrl {
	/**
	 * Holds the decoded URL after construction; setUrlString replaces it without updating the
	 * derived fields.
	 */
	private String _urlString;
	private String _replicaId;
	private String _frameset;
	private boolean _isDefaultFrame;
	private String _notesUrl;
	private String _pageIdUrl;

	public static final String CAI_PROTOCOL = "cai:"; //$NON-NLS-1$

	// Pageid
	private static final String MAIL_CAI = "JOIMC20H7";
	private static final String CAL_CAI = "JOIMC20T2";
	private static final String TODO_CAI = "JOIMC20T7";

	/**
	 * Each page id suffix above maps to one frameset here; only the mail one marks the default
	 * frame.
	 */
	private static final String MAIL_FRAMESET = "MailFS"; //$NON-NLS-1$
	private static final String CAL_FRAMESET = "CalendarFS"; //$NON-NLS-1$
	private static final String TODO_FRAMESET = "ToDoFS"; //$NON-NLS-1$	

	private static Logger s_logger = NotesWcLogger.get();

	public CaiUrl(String urlString) {
		_urlString = urlString;
		initialize();
	}

	private void initialize() {
		// URL is encoded in UTF8
		try {
			// Decoding first means the later searches run on decoded text; if UTF-8 is
			// unsupported, every derived field stays null.
			_urlString = URLDecoder.decode(
				_urlString, "UTF-8");
		}catch (UnsupportedEncodingException e) {
			if (s_logger.isLoggable(Level.FINEST)) {
				s_logger.log(Level.FINEST,
					"Exception in parsing the encoded CAI URL", e);
			}
			// exit
			return;
		}

		// Expected form:
		// http(s)://<host>/__xxx_yyy/nrpc?Open&db..
		int iNrpc = -1;
		if ((iNrpc = _urlString.indexOf("nrpc")) != -1) {
			// The page id is the text before "?hint" after the last '_', e.g. ".../__x_P1?hint=a"
			// gives "P1"; without "?hint" it stays null and no frameset is chosen.
			int iHint = _urlString.indexOf("?hint");
			if (iHint != -1) {
				_pageIdUrl = _urlString.substring(0, iHint);
				int iQ = _pageIdUrl.lastIndexOf('_');
				if (iQ != -1) {
					_pageIdUrl = _pageIdUrl.substring(iQ + 1, _pageIdUrl
							.length());
				}
			}

			// extract the notes replica id
			URL url = null;
			try {
				url = new URL(_urlString.substring(iNrpc));
				// notes url
				String path = url.getPath();
				if (path.startsWith("/__")) {
					StringTokenizer tokens = new StringTokenizer(path, "/_");
					if (tokens.hasMoreTokens()) {
						_replicaId = tokens.nextToken();
						_notesUrl = "notes:///".concat(_replicaId);

						// pick the frameset from the page id
						if (null == _frameset && _pageIdUrl != null) {
							if (_pageIdUrl.endsWith(MAIL_CAI)) {
								_frameset = MAIL_FRAMESET;
								_isDefaultFrame = true;
							} else if (_pageIdUrl.endsWith(CAL_CAI)) {
								_frameset = CAL_FRAMESET;
							} else if (_pageIdUrl.endsWith(TODO_CAI)) {
								_frameset = TODO_FRAMESET;
							}
						}

						if (_frameset != null) {
							_notesUrl = _notesUrl.concat("/" + _frameset
									+ "?OpenFrameset");
						}

					}
				}

			} catch (MalformedURLException e) {
				// Only logged, so the replica id and Notes URL stay null while a page id may
				// already be set.
				if (s_logger.isLoggable(Level.FINEST)) {
					s_logger.log(Level.FINEST,
							"Exception in handling the CAI URL parsing", e);
				}
			}
		}
	}

	public String getUrlString() {
		return _urlString;
	}

	public void setUrlString(String urlString) {
		_urlString = urlString;
	}

	public String getReplicaId() {
		return _replicaId;
	}

	public void setReplicaId(String replicaId) {
		_replicaId = replicaId;
	}

	public String getFrameset() {
		return _frameset;
	}

	public void setFrameset(String frameset) {
		_frameset = frameset;
	}

	public boolean isDefaultFrame() {
		return _isDefaultFrame;
	}

	public void setDefaultFrame(boolean b) {
		_isDefaultFrame = b;
	}

	public String getNotesUrl() {
		return _notesUrl;
	}

	public String getPageIdUrl() {
		return _pageIdUrl;
	}

	public void setPageIdUrl(String pageIdUrl) {
		_pageIdUrl = pageIdUrl;
	}

	/**
	 * Unlike initialize, this does not decode and cuts at the last '/' rather than '_', e.g.
	 * "h/nrpc/P2?hint" gives "P2"; null when "nrpc", "?hint" or a '/' before it is missing.
	 */
	public static String getPageId(String urlString) {
		if (urlString.indexOf("nrpc") != -1) {
			int iHint = urlString.indexOf("?hint");
			if (iHint != -1) {
				String pageIdUrl = urlString.substring(0, iHint);
				int iQ = pageIdUrl.lastIndexOf('/');
				if (iQ != -1) {
					return pageIdUrl.substring(iQ + 1, pageIdUrl
							.length());
				}
			}
		}
		return null;
	}

}
