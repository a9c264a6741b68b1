// Stand-in for the bundled offer-wall SDK's URL codec (its source is missing from the tree):
// percent-encodes the characters a URL may not carry as they are (spaces, quotes, non-ASCII as
// UTF-8 bytes), keeping the URL's own delimiters.
package com.renvadex.ads.util;

import java.io.UnsupportedEncodingException;

public class AdsUrlCodec {

	private static final String KEEP = "-_.~!*'();:@&=+$,/?#[]%";

	public static String encodeUrl(String url) {
		StringBuilder sb = new StringBuilder();
		try {
			for (byte b : url.getBytes("UTF-8")) {
				int c = b & 0xff;
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
						|| (c < 0x80 && KEEP.indexOf(c) >= 0)) {
					sb.append((char) c);
				} else {
					sb.append('%').append(String.format("%02X", c));
				}
			}
		} catch (UnsupportedEncodingException e) {
			return url;
		}
		return sb.toString();
	}
}
