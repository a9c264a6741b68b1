/*
 * Robolectric tests for screens and a service of the bundled ad SDKs that are built and checked
 * directly, since no app screen leads to them. The tests use no signed-in user and no test server,
 * only AppTestBase's static find, which searches a view tree for a view of the given class. They
 * check the offers page that is loaded, which links the offer view opens itself and which it hands
 * on, the rules screen's text and back button, and the receivers the ads service registers and
 * removes.
 */
package com.garveren.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.garveren.lock.stub.AppTestBase.find;

import android.app.Application;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garveren.lock.activity.R;
import com.garveren.lock.oneKeyShare.ShakeExplain;
import com.garveren.lock.xm.JFQActivity;
import com.garveren.lock.xm.OfferWebView;
import com.garveren.lock.xm.ShowOffer;
import com.renvadex.ads.AdsOffersWebView;
import com.renvadex.ads.AdsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

/** The bundled ad SDKs' screens and service, which stay in the build with no route to them. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {

	@Test
	public void offersWebViewLoadsTheOffersPage() {
		AdsOffersWebView a = Robolectric.buildActivity(AdsOffersWebView.class).setup().get();
		// The page is found by class in the decor view, since the screen gives its WebView no id.
		WebView web = find(a.getWindow().getDecorView(), WebView.class);
		// The page is passed in as data with a base URL, and the shadow records the last such
		// call.
		String page = Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The page itself is the failure message, so a failing run shows what was loaded.
		assertTrue(page, page.contains("AdsOffers?") && page.contains("verifier="));
		assertTrue(page, page.contains("url=https://")); // the page that gets the "Interface" bridge comes over TLS
	}

	@Test
	public void offerWallScreenShowsItsWebView() {
		JFQActivity a = Robolectric.buildActivity(JFQActivity.class).setup().get();
		ShowOffer offer = find(a.getWindow().getDecorView(), ShowOffer.class);
		assertTrue(find(offer, OfferWebView.class) != null);
	}

	@Test
	public void offerWallBridgeServesOnlyTheOfferPagesHostOtherLinksOpenInTheBrowser() {
		JFQActivity a = Robolectric.buildActivity(JFQActivity.class).setup().get();
		OfferWebView web = find(a.getWindow().getDecorView(), OfferWebView.class);
		WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
		// false leaves a link on the offer page's host to the WebView itself.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://static.example/jfq_html/jfq_html/list.html"));
		// true means the view does not load the link. The screen starts an activity for it
		// instead, and the next line checks that its data is this URL.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.example.com/app.html"));
		assertEquals("http://www.example.com/app.html", Shadows.shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void shareVersionOfTheShakeRulesShowsThemAndGoesBack() {
		ShakeExplain a = Robolectric.buildActivity(ShakeExplain.class).setup().get();
		TextView rules = (TextView) a.findViewById(R.id.shakeexplain_content);
		assertTrue(rules.getText().toString().contains("每次摇奖消耗20积分"));
		a.findViewById(R.id.shakeexplain_bt_back).performClick();
		// The back button finishes the screen; nothing else is started.
		assertTrue(a.isFinishing());
	}

	@Test
	public void adsServiceRegistersAndUnregistersItsReceivers() {
		Application app = RuntimeEnvironment.getApplication();
		// A baseline count. The service must add exactly two receivers on create and leave the
		// count as it was after destroy.
		int before = Shadows.shadowOf(app).getRegisteredReceivers().size();
		ServiceController<AdsService> service = Robolectric.buildService(AdsService.class).create();
		assertEquals(before + 2, Shadows.shadowOf(app).getRegisteredReceivers().size());
		service.destroy();
		assertEquals(before, Shadows.shadowOf(app).getRegisteredReceivers().size());
	}
}
