/*
 * Handles clicks on the language screen: type 0 saves the checked language and any other type just
 * closes the screen. The checked radio button's id is looked up in the activity's shared
 * languageCodes table to get a language code. That code is compared with the current language and,
 * if it differs, set as the app-wide locale through LocaleManager on API 33 and above or through
 * AppCompatDelegate below that.
 */
package app.chat.handlers;

import android.app.LocaleManager;
import android.app.backup.BackupManager;
import android.os.Build;
import android.os.LocaleList;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioGroup;

import com.chat.chinadating.Settings.LanguageSelectionActivity;

import java.util.Locale;
import java.util.Objects;

public final class LanguageSelectionClickHandler implements View.OnClickListener {
    public final int type;
    public final LanguageSelectionActivity activity;

    public LanguageSelectionClickHandler(LanguageSelectionActivity languageSelectionActivity, int type) {
        this.type = type;
        this.activity = languageSelectionActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                LanguageSelectionActivity languageSelectionActivity = this.activity;
                layouts.ActivityCommentsBinding activityCommentsBinding = languageSelectionActivity.binding;
                // With no binding yet, the click does nothing.
                if (activityCommentsBinding != null) {
                    int checkedRadioButtonId = ((RadioGroup) activityCommentsBinding.third).getCheckedRadioButtonId();
                    // RadioGroup reports -1 when no button is checked, so nothing is saved.
                    if (checkedRadioButtonId != -1) {
                        SparseArray codes = LanguageSelectionActivity.languageCodes;
                        String languageCode = (String) codes.get(checkedRadioButtonId);
                        // An id missing from the table becomes the empty code, which the API 33
                        // branch turns into an empty locale list.
                        if (languageCode == null) {
                            languageCode = "";
                        }
                        // Picking the language already in use closes the screen with no backup
                        // notice and no locale change.
                        if (languageCode.equals(languageSelectionActivity.getCurrentLanguage())) {
                            languageSelectionActivity.finish();
                            return;
                        }
                        // Tells the platform backup service that app data changed, so the app is
                        // queued for a backup pass.
                        new BackupManager(languageSelectionActivity).dataChanged();
                        if (Build.VERSION.SDK_INT >= 33) {
                            LocaleManager localeManager = (LocaleManager) languageSelectionActivity.getSystemService(LocaleManager.class);
                            LocaleList localeList;
                            if (languageCode.isEmpty()) {
                                localeList = LocaleList.getEmptyLocaleList();
                            } else {
                                // A code such as "fr" gives a one-entry list holding Locale("fr").
                                localeList = new LocaleList(new Locale[]{new Locale(languageCode)});
                            }
                            localeManager.setApplicationLocales(localeList);
                            return;
                        }
                        // Below API 33 the code is parsed as a language-tag list and handed to
                        // AppCompat to apply to the app.
                        androidx.core.os.LocaleListCompat localeTags = androidx.core.os.LocaleListCompat.forLanguageTags(languageCode);
                        Objects.requireNonNull(localeTags);
                        androidx.appcompat.app.AppCompatDelegate.setApplicationLocales(localeTags);
                        return;
                    }
                    return;
                }
                return;
            default:
                SparseArray languageCodes = LanguageSelectionActivity.languageCodes;
                this.activity.finish();
                return;
        }
    }
}
