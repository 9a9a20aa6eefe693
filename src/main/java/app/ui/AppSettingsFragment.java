/*
 * Shows the settings screen built from a preference XML resource and keeps its widgets in step
 * with the default shared preferences. onCreatePreferences loads the screen and gets the consent
 * manager. onViewCreated then adds an overflow menu that shares the app and, when consent requires
 * it, offers a privacy options form. Between onResume and onPause the fragment listens for
 * preference changes, and each resume copies every recognised stored value back onto its switch or
 * list. Changes to the status bar integration, inverse view color or notification keys refresh the
 * related notification.
 */
package app.ui;

import app.date.AppLinks;
import app.date.CommonUtils;
import app.date.ConsentManager;
import app.date.Logger;
import app.date.NotificationHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.tordaro.smartdday.MainActivity;
import com.tordaro.smartdday.R;

import com.google.android.ump.UserMessagingPlatform;

import java.util.Iterator;
import java.util.Map;

public class AppSettingsFragment extends PreferenceFragmentCompat
		implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

	/**
	 * Default shared preferences of the application context, set in onCreatePreferences and read
	 * by onResume to restore widget states.
	 */
	SharedPreferences preferences;

	Context context = null;

	/**
	 * Set in onCreatePreferences, which runs before onViewCreated builds the menu that reads it
	 * through getConsentManager.
	 */
	private ConsentManager consentManager;

	private void addOptionsMenu() {  //3dot menu in action bar

		MenuProvider menuProvider = new MenuProvider() {

			@Override
			public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
				// Add menu items here

				menu.clear();  //onCreateMenu fires too often (more than once)

				menu.add(0, 1008, Menu.NONE, CommonUtils.capitalize(getString(R.string.share_this)));

				try {
					// The privacy options item appears only when the consent manager reports it
					// required; if the consent check throws, the error is logged and the menu
					// keeps just the share item.
					if (getConsentManager(AppSettingsFragment.this).isPrivacyOptionsRequired()) {
						menu.add(0, 1119, Menu.NONE, CommonUtils.capitalize(getString(R.string.ums_sdk_test)));
					}
				} catch (Exception e) {Logger.logError("AppSettingsFragment", "DDAY", e);}
			}

			@Override
			public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
				// Handle the menu selection

				int id = menuItem.getItemId();  //context menu 선택

				if (id == 1008) { //app share
					AppLinks.shareApp(requireContext());
					return true;
				}

				if (id == 1119) { //consent
					try {
						// Form errors come back through the callback rather than as exceptions and
						// are only logged; the item counts as handled either way.
						UserMessagingPlatform.showPrivacyOptionsForm(requireActivity(), formError -> {
							if (formError != null) {
								Logger.logInfo("AppSettingsFragment", "DDAY", "ADS UserMessagingPlatform.showPrivacyOptionsForm() - formError.getMessage() :" + formError.getMessage());
							}
						});
					} catch (Exception e) {Logger.logError("AppSettingsFragment", "DDAY", e);}
					return true;
				}

				// False lets other menu providers or the activity handle item ids this provider
				// did not add.
				return false;

			}
		};
		// Bound to the view lifecycle at RESUMED, so the items show only while this fragment's
		// view is resumed and the provider is removed with the view.
		requireActivity().addMenuProvider(menuProvider, this.getViewLifecycleOwner(), Lifecycle.State.RESUMED);

	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

		addPreferencesFromResource(R.xml.preferences);

		// Get an instance of preferences
		context = requireContext().getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		consentManager = ConsentManager.getInstance(requireContext());
		Logger.logInfo("AppSettingsFragment", "DDAY", "onCreate() ADS UMP SDK:isGDPR()->"+consentManager.isGdprApplies(requireContext()));
		Logger.logInfo("AppSettingsFragment", "DDAY", "onCreate() ADS UMP SDK:canRequestAds()->"+consentManager.canRequestAds());
		Logger.logInfo("AppSettingsFragment", "DDAY", "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->"+consentManager.isPrivacyOptionsRequired());

	}

	@Override
	public void onStart() {
		Logger.logInfo("AppSettingsFragment", "DDAY", "onStart()");
		super.onStart();
	}

	@Override
	public void onResume() {
		Logger.logInfo("AppSettingsFragment", "DDAY", "onResume()");
		super.onResume();

		// Assumes the host is MainActivity; any other host throws ClassCastException, which is
		// logged and leaves title and navigation unchanged.
		try {
			((MainActivity) requireContext()).selectTitleAt(4);  //set subtitle
			((MainActivity) requireContext()).checkNavigationItem(5);
		} catch (Exception e) {Logger.logError("AppSettingsFragment", "DDAY", e);}

		// Registered here and unregistered in onPause, so preference changes are only handled
		// while the screen is resumed and the listener is never registered twice.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		SwitchPreferenceCompat mSwPrefPref = null;
		ListPreference listPref = null;

		// Any exception, such as a key whose preference is absent from the screen, is logged and
		// skips the entries not yet applied.
		try {
			// Walks every stored entry and applies only the keys it recognises. Switches are
			// checked only when the value's text is exactly "true", so a stored Boolean true
			// checks the switch and anything else unchecks it.
			Iterator preferenceIterator = this.preferences.getAll().entrySet().iterator();
			while (preferenceIterator.hasNext()) {
				Map.Entry preferenceEntry = (Map.Entry) preferenceIterator.next();
				Logger.logInfo("AppSettingsFragment", "DDAY", "onResume() - preferenceEntry.getKey() : " + (String) preferenceEntry.getKey());
				Logger.logInfo("AppSettingsFragment", "DDAY", "onResume() - preferenceEntry.getValue() : " + preferenceEntry.getValue());

				if (((String) preferenceEntry.getKey()).equals("PREFERENCE_AUTO_BACKUP")) {
					mSwPrefPref = findPreference("PREFERENCE_AUTO_BACKUP");
					mSwPrefPref.setChecked((preferenceEntry.getValue().toString()).equals("true"));
				}

				if (((String) preferenceEntry.getKey()).equals("PREFERENCE_SIMPLE_VIEW")) {
					mSwPrefPref = findPreference("PREFERENCE_SIMPLE_VIEW");
					mSwPrefPref.setChecked((preferenceEntry.getValue().toString()).equals("true"));
				}
				if (((String) preferenceEntry.getKey()).equals("PREFERENCE_TEXT_BLINK_DDAY")) {
					mSwPrefPref = findPreference("PREFERENCE_TEXT_BLINK_DDAY");
					mSwPrefPref.setChecked((preferenceEntry.getValue().toString()).equals("true"));
				}
				if (((String) preferenceEntry.getKey()).equals("PREFERENCE_TEXT_BLINK_DPLUS1")) {
					mSwPrefPref = findPreference("PREFERENCE_TEXT_BLINK_DPLUS1");
					mSwPrefPref.setChecked((preferenceEntry.getValue().toString()).equals("true"));
				}
				if (((String) preferenceEntry.getKey()).equals("PREFERENCE_TEXT_BLINK_DMINUS1")) {
					mSwPrefPref = findPreference("PREFERENCE_TEXT_BLINK_DMINUS1");
					mSwPrefPref.setChecked((preferenceEntry.getValue().toString()).equals("true"));
				}
				if (((String) preferenceEntry.getKey()).equals("PREFERENCE_NOTIFICATION_SHOW")) {
					mSwPrefPref = findPreference("PREFERENCE_NOTIFICATION_SHOW");
					mSwPrefPref.setChecked((preferenceEntry.getValue().toString()).equals("true"));
				}

				// List values are applied as their string form; for example, a stored "2" selects
				// the entry whose value is "2".
				if (((String) preferenceEntry.getKey()).equals("PREFERENCE_SORT")) {
					listPref = findPreference("PREFERENCE_SORT");
					listPref.setValue(preferenceEntry.getValue().toString());
				}

				if (((String) preferenceEntry.getKey()).equals("PREFERENCE_DATE_FORMAT")) {
					listPref = findPreference("PREFERENCE_DATE_FORMAT");
					listPref.setValue(preferenceEntry.getValue().toString());
				}

				if (((String) preferenceEntry.getKey()).equals("PREFERENCE_STATUSBAR_INTEGRATION")) {
					listPref = findPreference("PREFERENCE_STATUSBAR_INTEGRATION");
					listPref.setValue(preferenceEntry.getValue().toString());
				}
			}
		} catch (Exception e) {Logger.logError("AppSettingsFragment", "DDAY", e);}
	}

	@Override
	public void onPause() {
		Logger.logInfo("AppSettingsFragment", "DDAY", "onPause()");
		// Unregisters before super.onPause, undoing the registration made in onResume.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onStop() {
		Logger.logInfo("AppSettingsFragment", "DDAY", "onStop()");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Logger.logInfo("AppSettingsFragment", "DDAY", "onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(this.getClass().getSimpleName(),"onSaveInstanceState()");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Logger.logInfo("AppSettingsFragment", "DDAY", "onSharedPreferenceChanged() - key : " + key);
		// Both keys lead to the same refresh, which rereads the integration type whichever key
		// changed.
		if ("PREFERENCE_STATUSBAR_INTEGRATION".equals(key) || "PREFERENCE_INVERSE_VIEW_COLOR".equals(key)) {
			updateStatusbarShortcut(sharedPreferences);

		}
		if("PREFERENCE_NOTIFICATION_SHOW".equals(key)) {
			updateDdayNotification(sharedPreferences);
		}

	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

		Logger.logInfo("AppSettingsFragment", "DDAY", "onViewCreated()");

		super.onViewCreated(view, savedInstanceState);

		addOptionsMenu();

	}

	private void updateDdayNotification(SharedPreferences sharedPreferences) {
		// Defaults to true when the key has never been stored.
		boolean showDdayNotification = sharedPreferences.getBoolean("PREFERENCE_NOTIFICATION_SHOW", true);
		Logger.logInfo("AppSettingsFragment", "DDAY", "updateStatusbarDday() - showDdayNotification : " + showDdayNotification);
		NotificationHelper.sendNotificationForNotiPreview(requireContext(), showDdayNotification);
	}

	private void updateStatusbarShortcut(SharedPreferences sharedPreferences) {

		Logger.logInfo("AppSettingsFragment", "DDAY", "updateStatusbarShortcut() JDOE0101");

		// The list stores its value as a string, so it is parsed to an int; a missing key gives 0,
		// and a non-numeric value throws NumberFormatException out of the listener.
		int statusbarIntegrationType = Integer.parseInt(sharedPreferences.getString("PREFERENCE_STATUSBAR_INTEGRATION", "0"));
		NotificationHelper.sendNotificationForNotiLink(requireContext(), statusbarIntegrationType);

	}

	/**
	 * Static accessor the anonymous MenuProvider uses; it returns null if onCreatePreferences has
	 * not run yet.
	 */
	static ConsentManager getConsentManager(AppSettingsFragment fragment) {
		return fragment.consentManager;
	}

}
