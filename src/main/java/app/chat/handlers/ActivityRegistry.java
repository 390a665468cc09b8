/*
 * Maps eight integer keys to activity classes in one static table, filled once when the class is
 * initialised and then read through the public field.
 */
package app.chat.handlers;

import android.util.SparseArray;

import com.chat.chinadating.Legals.PolicyActivity;
import com.chat.chinadating.Legals.TermsActivity;
import com.chat.chinadating.Reports.AdministrationActivity;
import com.chat.chinadating.Settings.LanguageSelectionActivity;
import com.chat.chinadating.Settings.NotificationActivity;
import com.chat.chinadating.Settings.SupportActivity;
import com.chat.chinadating.Settings.SystemMetricsActivity;
import com.chat.chinadating.Settings.TimeSettingsActivity;

public abstract class ActivityRegistry {
    /**
     * Raw SparseArray, so callers must cast each value to Class; get on a key not in the table
     * returns null.
     */
    public static final SparseArray activityClasses;

    static {
        // Capacity 8 matches the eight entries put below, so the table never has to grow.
        SparseArray sparseArray = new SparseArray(8);
        sparseArray.put(2131296882, NotificationActivity.class);
        sparseArray.put(2131296884, TimeSettingsActivity.class);
        sparseArray.put(2131296883, LanguageSelectionActivity.class);
        sparseArray.put(2131296817, SystemMetricsActivity.class);
        sparseArray.put(2131297468, PolicyActivity.class);
        sparseArray.put(2131297470, TermsActivity.class);
        sparseArray.put(2131297469, SupportActivity.class);
        sparseArray.put(2131296881, AdministrationActivity.class);
        activityClasses = sparseArray;
    }
}
