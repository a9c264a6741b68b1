// Stand-in for the bundled offer-wall SDK's download task (its source is missing from the tree):
// only the type of the offer screen's downloadTask field; nothing downloads.
package com.renvadex.ads;

public class DownloadTask2 {
}
