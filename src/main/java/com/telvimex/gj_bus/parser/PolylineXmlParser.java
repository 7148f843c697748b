/*
 * Fetches and parses a line's polyline answer by passing the url straight to StationXmlParser, so
 * polyline and station answers go through one parsing path.
 */
package com.telvimex.gj_bus.parser;

import com.telvimex.gj_bus.Bean.LineList_Bean;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Reads a line's polyline answer (Data / Item(idx, longitude, latitude, link_seq) / result /
 * count), which is the document StationXmlParser handles. The points come back in drawing order
 * through LineList_Bean.getStations(), each with getLatitude() and getLongitude().
 */
public class PolylineXmlParser {

	/**
	 * Returns null for a null or empty url, or when the answer has no Data element. Parser and I/O
	 * errors reach the caller.
	 */
	public LineList_Bean parsePolyline(String url) throws IOException, ParserConfigurationException, SAXException {
		// A new StationXmlParser is made on every call, so no parser state is kept between calls;
		// its result or exception reaches the caller unchanged.
		return new StationXmlParser().parseStationXml(url);
	}
}
