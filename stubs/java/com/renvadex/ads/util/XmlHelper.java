// Stand-in for the bundled offer-wall SDK's XML and digest helper (its source is missing from the
// tree): no digest (""), no document (null) and no node text (null).
package com.renvadex.ads.util;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class XmlHelper {

	public static String digest(String text) {
		return "";
	}

	public static Document parseXml(String xml) {
		return null;
	}

	public static String getNodeValue(NodeList nodes) {
		return null;
	}
}
