package body.application.tvonline;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * The banner under the pages: loaded at start and renewed on user actions.
 */
class BannerAds {
	private final AdView adView;

	BannerAds(Activity activity, AdView adView) {
		this.adView = adView;
		loadAd();
	}

	void onUserAction() {
		loadAd();
	}

	void setVisibility(int visibility) {
		adView.setVisibility(visibility);
	}

	private void loadAd() {
		adView.loadAd(new AdRequest.Builder().build());
	}
}
