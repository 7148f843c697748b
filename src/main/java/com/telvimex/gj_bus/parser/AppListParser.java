/*
 * Fetches an XML document from a URL and turns each Item element into a Search_Bean2 holding the
 * name, packageName, image_url and down_url texts, marked selected when that package is installed
 * on the device. A pull-parser loop carries state across events. A START_TAG for one of the four
 * tags sets its field to "" and raises iflag, the next TEXT event stores the trimmed text and
 * lowers iflag, and the Item END_TAG builds the bean. Any exception ends parsing and the method
 * returns null.
 */
package com.telvimex.gj_bus.parser;

import android.app.Activity;

import com.telvimex.util.CommonUtils;
import com.telvimex.util.RemoteClient;
import com.telvimex.gj_bus.Bean.Search_Bean2;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppListParser {
	private static final String logTag = AppListParser.class.getSimpleName();
	private CommonUtils helper = null;

	public AppListParser() {
		this.helper = CommonUtils.getInstance();
	}
	
	/**
	 * Returns null when setup, fetching or parsing fails. A null response makes the StringReader
	 * constructor throw.
	 */
	public ArrayList<Search_Bean2> parseAppList(Activity context, String url) {
		ArrayList<Search_Bean2> item = null;
		
		XmlPullParserFactory factory	= null;
		XmlPullParser parser	= null;
		
		String name		= null;
		String packagename	= null;
		String imgurl	= null;
		String downurl	= null;
		
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			
			parser = factory.newPullParser();
			
			RemoteClient client = new RemoteClient();
			String response = client.fetchText(url);
			parser.setInput(new StringReader(response));
			
			boolean iflag	= false;
			String currTag	= null;
			int parserEvent = parser.getEventType();
			
			item = new ArrayList<Search_Bean2>();

			while(parserEvent != XmlPullParser.END_DOCUMENT) {
				// TEXT events report a null name, so currTag keeps the name of the most recent
				// start or end tag, and that is what the TEXT case matches against.
				if(parser.getName() != null) {
					currTag	= parser.getName();
				}

				switch (parserEvent) {
				case XmlPullParser.END_TAG:
					// Fields are reset after each item, so an Item missing a tag leaves that
					// field null.
					if(parser.getName().equals("Item")){
						Search_Bean2 appBean = new Search_Bean2();
						appBean.setTitle(name);
						appBean.setSubtitle(packagename);
						appBean.setContent(imgurl);
						appBean.setLink(downurl);
						
						// isPackageInstalled receives packagename as it stands, which is null when
						// the Item had no packageName tag.
						if(helper.isPackageInstalled(context, packagename))
							appBean.setSelected(true);
						else
							appBean.setSelected(false);
												
						if(appBean != null)	item.add(appBean);
						name = packagename = imgurl = downurl = null;
					}
					
					break;
				case XmlPullParser.START_TAG:
					if(currTag.equals("name")){
						iflag	= true;

						// Setting "" marks the tag as seen, so an element with no text gives ""
						// rather than null.
						name = "";
					}
					else if(currTag.equals("packageName"))
					{
						iflag	= true;

						packagename	= "";
					}
					else if(currTag.equals("image_url"))
					{
						iflag	= true;
						
						imgurl = "";
					}
					else if(currTag.equals("down_url"))
					{
						iflag	= true;
						
						downurl = "";
					}
					else
					{
						// An unknown start tag clears currTag, so a TEXT event after it falls to
						// the final else and lowers iflag instead of filling a field.
						currTag	= "";
					}
					break;
				case XmlPullParser.TEXT:
					// Only the first TEXT event after a field's start tag is stored, since iflag
					// is lowered there; whitespace between elements is skipped because iflag is
					// already false.
					if(iflag) {
						if(currTag.equals("name")){
							name	= parser.getText().trim();

							iflag	= false;
						}
						else if(currTag.equals("packageName"))
						{
							packagename	= parser.getText().trim();

							iflag	= false;
						}
						else if(currTag.equals("image_url"))
						{
							imgurl	= parser.getText().trim();

							iflag	= false;
						}
						else if(currTag.equals("down_url"))
						{
							downurl	= parser.getText().trim();

							iflag	= false;
						}
						else iflag	= false;
					}
					break;
				}

				parserEvent = parser.next();
			}
		} catch (Exception e) {
			// a list cut short by a failure is not returned as if complete
			item = null;
		}

		return item;
	}
}
