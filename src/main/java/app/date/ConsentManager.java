/*
 * Wraps the User Messaging Platform consent state in one shared instance. requestConsentUpdate
 * refreshes the consent information and shows the consent form when the platform requires it, and
 * canRequestAds and isPrivacyOptionsRequired then report the stored result. isGdprApplies reads
 * the TCF value that the platform keeps in the default shared preferences instead of asking the
 * SDK.
 */
package app.date;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Google 모바일 광고 동의 정보 관리
 */
public class ConsentManager {
    /**
     * Created on the first getInstance call and kept for the whole process; it uses the context
     * passed on that first call.
     */
    private static ConsentManager instance;
    private final ConsentInformation consentInformation;

    private ConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void requestConsentUpdate(Activity activity, ConsentCallback callback) {
        // The debug settings set no test devices and no geography, so requests follow the
        // platform's default behaviour.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .build();

        // On a successful info update the callback is handed to loadAndShowConsentFormIfRequired; on failure it receives the
        // error directly.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, callback::onResult),
                callback::onResult
        );
    }

    /**
     * Returns true only when IABTCF_gdprApplies is stored as 1; a missing key, a 0 or a read
     * failure all give false.
     */
    public Boolean isGdprApplies(Context context) {
        int _value = 0;

        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);

            _value = sharedPreferences.getInt("IABTCF_gdprApplies", 0);
        } catch (Exception e) {
            Logger.logError("GoogleMobileAdsConsentManager", "DDAY", e);
        }

        return _value == 1;
    }

    /**
     * formError is null when the info update and the form step finish without error.
     */
    public interface ConsentCallback {
        void onResult(FormError formError);
    }
}
