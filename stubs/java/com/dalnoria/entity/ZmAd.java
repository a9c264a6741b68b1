// Stand-in for the bundled ZM ad SDK's ad entity (its source is missing from the tree): the name
// and package of the advertised app, which the download task reads and fills in after install.
package com.dalnoria.entity;

public class ZmAd {

	public String appname;
	public String pk;
}
