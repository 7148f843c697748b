/*
 * Fetches an XML document from a URL and collects the name/code pairs under a weather element and
 * under an unse_url element. It saves each group as a named code list in preferences under
 * "weather_key" or "unse_key". Returns true once either group has been saved. Any exception ends
 * parsing and returns result as it stands, so a failure after the first save still returns true.
 */
package com.telvimex.gj_bus.parser;

import android.app.Activity;

import com.telvimex.util.RemoteClient;
import com.telvimex.gj_bus.Bean.HttpParam;
import com.telvimex.gj_bus.PrefsStore;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WeatherParser {
	
	public boolean parseWeather(Activity context, String url) {
		PrefsStore prefs = new PrefsStore();
		
		XmlPullParserFactory factory	= null;
		XmlPullParser parser	= null;
		
		String name				=	null;
		String code				=	null;
		boolean result =	false;

		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			
			parser = factory.newPullParser();
			
			RemoteClient client = new RemoteClient();
			String response = client.fetchText(url);
			parser.setInput(new StringReader(response));
			
			boolean iflag	= false;
			int parserEvent = parser.getEventType();
			String currTag	= null;			
			ArrayList<HttpParam> array = null;

			while(parserEvent != XmlPullParser.END_DOCUMENT) {
				if(parser.getName() != null) {
					currTag	= parser.getName();
				}

				switch (parserEvent) {
				case XmlPullParser.END_TAG:
					if(parser.getName().equals("Item"))
					{
						HttpParam param = new HttpParam();
						param.setName(name);
						param.setCode(code);
						
						// Items before any weather or unse_url start tag are dropped, because
						// array is still null then.
						if(array != null)	array.add(param);
					}

					if(parser.getName().equals("weather")) {
						// array is still this group's list at this point, since a new list is
						// created only at the next group's start tag.
						prefs.saveNamedCodeList(context, "weather_key", array);
						result = true;
					}

					if(parser.getName().equals("unse_url")) {
						prefs.saveNamedCodeList(context, "unse_key", array);
						result = true;
					}
					
					break;
				case XmlPullParser.START_TAG:
					if(currTag.equals("weather")){
						// Each group start replaces array with a fresh list, so the weather and
						// unse_url pairs are saved as separate lists.
						array = new ArrayList<HttpParam>();
						iflag	= true;
					}
					else if(currTag.equals("unse_url")){
						array = new ArrayList<HttpParam>();
						iflag = true;
					}
					else if(currTag.equals("code"))
					{
						iflag	= true;

						// Cleared to null rather than "", so a code element with no text leaves
						// code null.
						code = null;
					}
					else if(currTag.equals("name"))
					{
						iflag	= true;

						name	= null;
					}
					else
					{
						currTag	= "";
					}
					break;
				case XmlPullParser.TEXT:					
					if(iflag) {
						if(currTag.equals("code")){
							code	= parser.getText().trim();

							iflag	= false;
						}
						else if(currTag.equals("name"))
						{
							name	= parser.getText().trim();

							iflag	= false;
						}
						else iflag	= false;
					}
					break;
				}

				parserEvent = parser.next();
			}
		} catch (Exception e) {
		}
		
		return result;
	}
}
