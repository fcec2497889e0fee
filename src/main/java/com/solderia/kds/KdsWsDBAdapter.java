/*
 * Builds HTTP URLs for the server in _serverip, fetches its display list as JSON on a background
 * thread with results posted to the main thread, and extracts element text from XML replies.
 */
package com.solderia.kds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class KdsWsDBAdapter {
	private static final String TAG = "com.solderia.kds.KdsWsDBAdapter";
	private Context _ctx = null;
	
	public String _serverip;

	public interface OnServerListener {
		public void onPostExecute(String response);
	}
	
	public KdsWsDBAdapter(Context ctx, String server) {
		_ctx = ctx;
		_serverip = server;
	}

	protected String fetch_url(String pagename) {
		if (_serverip == null) {
		}
		StringBuilder resultURL = new StringBuilder();
		resultURL.append(String.format("http://%s", _serverip));
		// the server's port when it isn't HTTP's own
		String port = System.getProperty("kds.backoffice.port");
		if (port != null && !pagename.startsWith(":")) {
			resultURL.append(":").append(port);
		}
		
		if (!pagename.startsWith(":") && !pagename.startsWith("/")) {
			resultURL.append("/");
		}
		resultURL.append(pagename);

		return resultURL.toString();
	}

	public interface OnDisplaysListener {
		void onDisplays(CharSequence[] names, Viddest[] vd, Exception error);
	}

	// Fetches the displays (video destinations) that the server lists at pagename on a thread of its own,
	// and hands their names and records, or the error, to done on the main thread
	public void getDisplays(String pagename, OnDisplaysListener done) {
		Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try (InputStream in = new URL(fetch_url(pagename)).openStream()) {
				// A body of JSON null makes fromJson return null, so reading its length fails into
				// the error callback.
				Viddest[] vd = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Viddest[].class);
				CharSequence[] names = new CharSequence[vd.length];
				// names is index-aligned with vd, so a position picked from the names selects the
				// matching record.
				for (int i = 0; i < vd.length; i++)
					names[i] = vd[i].Name;
				main.post(() -> done.onDisplays(names, vd, null));
			} catch (Exception e) {
				main.post(() -> done.onDisplays(null, null, e));
			}
		}).start();
	}

	// Returns the text of the last element named xmlname
	String xmlParse(String xml, String xmlname) throws XmlPullParserException, IOException{
		// Text counts only while the matching element is the latest tag event and is a start tag:
		// for "<a>x<b>y</b>z</a>" and name a, x is kept and z, coming after the end of b, is
		// ignored. A later match overwrites earlier text; no match returns an empty string.
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new StringReader(xml));
		int eventType = xpp.getEventType();
		String dataName = "";
		String data = "";
		Boolean startTag = false;

		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_DOCUMENT) {
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
			} else if (eventType == XmlPullParser.START_TAG) {
				dataName = xpp.getName();
				startTag = true;
			} else if (eventType == XmlPullParser.END_TAG) {
				dataName = xpp.getName();
				startTag = false;
			} else if (eventType == XmlPullParser.TEXT) {
				if(dataName.equals(xmlname) && startTag){
					data = xpp.getText();
				}
			}
			eventType = xpp.next();
		}

		return data;
	}
}
