// Stand-in for the bundled offer-wall SDK's feedback listener type (its source is missing from
// the tree): told whether the server enables activity and times feedback.
package com.renvadex.ads;

public interface FeedbackListener {

	void setActivityEnabled(boolean enabled);

	void setTimesEnabled(boolean enabled);
}
