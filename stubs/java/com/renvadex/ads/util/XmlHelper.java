// Stand-in for the bundled offer-wall SDK's XML and digest helper (its source is missing from the
// tree): MD5 hex digest of the request verifier, parsing of the server's XML replies, and the
// text of the first node of a tag.
package com.renvadex.ads.util;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class XmlHelper {

	public static String digest(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			AdsLog.error("", "digest: " + e);
			return "";
		}
	}

	/** The parsed document, or null when the reply is missing or not XML. */
	public static Document parseXml(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (Exception e) {
			AdsLog.error("", "parseXml: " + e);
			return null;
		}
	}

	/** The text of the first node, or null when there is none. */
	public static String getNodeValue(NodeList nodes) {
		if (nodes == null || nodes.getLength() == 0) {
			return null;
		}
		return nodes.item(0).getTextContent();
	}
}
