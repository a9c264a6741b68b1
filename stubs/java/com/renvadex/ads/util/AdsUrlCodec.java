// Stand-in for the bundled offer-wall SDK's URL codec (its source is missing from the tree):
// gives the URL back as it is.
package com.renvadex.ads.util;

public class AdsUrlCodec {

	public static String encodeUrl(String url) {
		return url;
	}
}
