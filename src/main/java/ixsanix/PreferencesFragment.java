/*
 * Settings screen whose preferences are inflated from the preferences XML resource, starting at
 * the root key it is given.
 */
package ixsanix;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

public class PreferencesFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // экран настроек задаётся файлом res/xml/preferences
        setPreferencesFromResource(com.talmetro.uatv.R.xml.preferences, rootKey);
    }
}
