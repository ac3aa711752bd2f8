/* Stand-in for the ads' consent service (User Messaging Platform), which is not served here: no consent form applies on this machine, so gathering finishes at once and ads may be requested. */
package consent;

import android.app.Activity;
import android.content.Context;

import consentform.ConsentFormError;

public class ConsentManager {
    private static ConsentManager instance;
    private boolean gathered = false;

    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(ConsentFormError error);
    }

    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager();
        }
        return instance;
    }

    public void gatherConsent(Activity activity, OnConsentGatheringCompleteListener listener) {
        gathered = true;
        listener.consentGatheringComplete(null);
    }

    public boolean canRequestAds() {
        return gathered;
    }
}
