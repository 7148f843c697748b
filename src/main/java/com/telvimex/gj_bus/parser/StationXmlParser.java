/*
 * Downloads an XML document from a URL with a SAX parser and collects it into a LineList_Bean
 * holding result, count and an ordered list of LineStation_Bean stations. The inner handler keeps
 * parse state across callbacks: startElement clears a shared text buffer, characters appends to
 * it, and endElement reads the trimmed text and stores it by element name. The Data start tag
 * creates the result and station list, and the Data end tag attaches the list. Item creates a
 * station that is added when Item closes. Parse and I/O failures propagate to the caller.
 */
package com.telvimex.gj_bus.parser;

import com.telvimex.util.CommonUtils;
import com.telvimex.gj_bus.Bean.LineList_Bean;
import com.telvimex.gj_bus.Bean.LineStation_Bean;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class StationXmlParser {
	private CommonUtils helper = null;
	
	public StationXmlParser() {
		this.helper = CommonUtils.getInstance();
	}
	
	public LineList_Bean parseStationXml(String url) throws IOException, ParserConfigurationException, SAXException {
		LineList_Bean result = null;
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		// external entities are not resolved for remote documents
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// the parser does not support these features
		}
		StationXmlHandler handler = new StationXmlHandler();
		xr.setContentHandler(handler);
		
		// A null or empty url skips parsing and the method returns null.
		if(helper.isNotNullOrEmpty(url)) {
			java.net.URL myURL = new java.net.URL(url);
			try (java.io.InputStream in = myURL.openStream()) {
				xr.parse(new InputSource(in));
			}
			
			// Still null when the document had no Data element.
			result = handler.getResult();
		}
		
		return result;
	}
	
	private class StationXmlHandler extends DefaultHandler {
		/**
		 * inText is lowered at each end tag, so whitespace between sibling elements is not
		 * appended before the next start tag clears the buffer; only leaf element text reaches
		 * endElement intact.
		 */
		private final StringBuilder textBuffer	= new StringBuilder();		
		
		private Boolean inText		= false;
		private String value		= null;
		private LineList_Bean result = null;
		private ArrayList<LineStation_Bean> items = null;
		private LineStation_Bean item = null;
		
		public LineList_Bean getResult() 
		{
			return this.result;
		}

		@Override
		public void startElement(String uri, String element, String tag, Attributes atrributes) 
		{
			this.textBuffer.setLength(0);
			this.inText = true;

			// Names are local names because the factory is namespace aware; start tags match
			// case-sensitively while endElement uses equalsIgnoreCase.
			if(element.equals("Data"))
			{
				this.result		= new LineList_Bean();
				this.items		= new ArrayList<LineStation_Bean>();
			}
			else if(element.equals("Item"))
			{
				this.item	= new LineStation_Bean();
			}
			else {
				value		= "";
			}
		}
		
		@Override
		public void endElement(String uri, String element, String tag) 
		{
			value = this.textBuffer.toString().trim();
			this.inText = false;
			
			if(element.equalsIgnoreCase("idx"))
			{
				// An idx that is empty or the literal "null" leaves seq unset; other non-numeric
				// text makes parseInt throw NumberFormatException, which ends the parse.
				if(!(value == null || value.equals("") || value.equalsIgnoreCase("null")))
				{
					item.setSeq(Integer.parseInt(value));
				}
			}
			else if(element.equalsIgnoreCase("longitude"))
				item.setLongitude(value);
			else if(element.equalsIgnoreCase("latitude"))
				item.setLatitude(value);
			else if(element.equalsIgnoreCase("link_seq"))
				item.setLinkSeq(value);
			else if(element.equalsIgnoreCase("Item"))
			{
				if(items != null)	items.add(item);
			}
			else if(element.equalsIgnoreCase("result"))
				result.setResult(value);
			else if(element.equalsIgnoreCase("count"))
				result.setCount(value);
			else if(element.equalsIgnoreCase("Data"))
			{
				// An empty station list leaves stations unset on the result.
				if(helper.hasItems(items))	result.setStations(items);
			}
		}
		
		@Override
		public void characters(char buffer[], int start, int length) {			 
			if(inText) {
				textBuffer.append(buffer, start, length);	
			}
		}
	}
}
