/*
 * Lets the user pick an app language from a radio list and reports which language the app
 * currently uses. The static languageCodes table maps each language radio button id to a language
 * code. One id maps to the empty string, which matches what getCurrentLanguage returns when no app
 * locale is set. getCurrentLanguage reads the application locales from LocaleManager on API 33 and
 * above and from AppCompatDelegate below that. onCreate checks that every radio button exists,
 * binds the confirm button, radio group and toolbar, styles the status bar, and registers a
 * GlobalLayoutDispatcher on the root. The shared ActivityTracker is told when the screen gains or
 * loses the foreground.
 */
package com.chat.chinadating.Settings;

import app.chat.handlers.AccountBinding;
import app.chat.handlers.ActivityTracker;
import app.chat.handlers.GlobalLayoutDispatcher;

import androidx.core.content.ContextCompat;

import layouts.ActivityCommentsBinding;

import androidx.core.os.LocaleListCompat;

/* Library code (imports used only by the library code below): out of the build, see README.
import insets.Api30InsetsController;
*/

import android.app.LocaleManager;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import androidx.core.view.WindowInsetsControllerCompat;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import java.util.Locale;

import androidx.viewbinding.ViewBindings;

public final class LanguageSelectionActivity extends AppCompatActivity {

    /**
     * Shared by every instance and filled by populateLanguageCodes; capacity 32 covers its 31
     * entries. The keys are the same ids that onCreate looks up as radio buttons. Adding a
     * language therefore needs a button in the layout, a lookup in onCreate and an entry in this
     * table.
     */
    public static final SparseArray languageCodes = new SparseArray<>(32);
    /**
     * Static and volatile, so a value written on one thread is seen by readers on any other.
     */
    public static volatile boolean localeInitialized = false;
    /**
     * The same singleton as ActivityTracker.instance, captured once per activity. Foreground state
     * is reported through it in onCreate, onResume and onPause.
     */
    public final ActivityTracker systemBars = ActivityTracker.instance;
    public ActivityCommentsBinding binding;

    /**
     * Fills languageCodes. SparseArray.put replaces an existing key, so calling this more than
     * once still leaves 31 entries, not duplicates.
     */
    public static void populateLanguageCodes() {
        SparseArray codes = languageCodes;
        // This key is the id onCreate looks up as radioSystem. Its empty code matches the empty
        // string getCurrentLanguage returns when no app locale is set.
        codes.put(2131297103, "");
        codes.put(2131297079, "en");
        codes.put(2131297071, "ar");
        codes.put(2131297072, "be");
        codes.put(2131297075, "cs");
        codes.put(2131297076, "da");
        codes.put(2131297082, "de");
        codes.put(2131297099, "es");
        codes.put(2131297080, "fi");
        codes.put(2131297081, "fr");
        codes.put(2131297086, "ga");
        codes.put(2131297084, "hi");
        codes.put(2131297085, "hu");
        codes.put(2131297087, "it");
        codes.put(2131297083, "iw");
        codes.put(2131297088, "ja");
        codes.put(2131297108, "ji");
        codes.put(2131297089, "ko");
        codes.put(2131297090, "ms");
        codes.put(2131297077, "nl");
        codes.put(2131297093, "no");
        codes.put(2131297094, "pl");
        codes.put(2131297095, "pt");
        codes.put(2131297096, "ro");
        codes.put(2131297097, "ru");
        codes.put(2131297098, "sk");
        codes.put(2131297102, "sv");
        codes.put(2131297104, "ta");
        codes.put(2131297105, "uk");
        codes.put(2131297107, "vi");
        codes.put(2131297073, "zh");
    }

    /**
     * Returns the language code of the first application locale, or the empty string when none is
     * set. On API 33 and above it asks LocaleManager directly; below that it uses the locales
     * recorded by AppCompatDelegate.
     */
    public final String getCurrentLanguage() {
        if (Build.VERSION.SDK_INT >= 33) {
            LocaleManager lm = this.getSystemService(LocaleManager.class);
            // The first entry is null-checked before use, and its language is returned as it is,
            // even when empty. This differs from the other path, which treats an empty language as
            // no locale.
            Locale current = lm.getApplicationLocales().get(0);
            if (current != null) {
                return current.getLanguage();
            }
        } else {
            LocaleListCompat locales;
            if (Build.VERSION.SDK_INT >= 33) {
                Object manager = getSystemService(LOCALE_SERVICE);
                if (manager != null) {
                    LocaleList list = ((LocaleManager) manager).getApplicationLocales();
                    locales = LocaleListCompat.wrap(list);
                } else {
                    locales = LocaleListCompat.getEmptyLocaleList();
                }
            } else {
                // Locales requested through the delegate, empty when none were set
                locales = AppCompatDelegate.getApplicationLocales();
                if (locales == null) {
                    locales = LocaleListCompat.getEmptyLocaleList();
                }
            }

            // An empty list, a null first entry or a locale with no language all fall through to
            // the empty string. Example: delegate locales [fr-CA] give "fr", and no locales give
            // "".
            if (!locales.isEmpty()) {
                Locale first = locales.get(0);
                if (first != null && !first.getLanguage().isEmpty()) {
                    return first.getLanguage();
                }
            }
        }

        // This empty result is the same code that languageCodes stores for the system-default
        // button.
        return "";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The value and mask are equal, so this turns on that one flag and leaves the other window
        // flags untouched. It runs before the content view is set.
        this.getWindow().setFlags(16777216, 16777216);
        // Inflated without a parent so the root can become the content view. Each required child
        // is then found in turn.
        View inflate = this.getLayoutInflater().inflate(2131492900, null, false);
        // i always holds the id of the lookup in progress, so a failed lookup leaves the missing
        // view's id for the exception message at the end.
        int i = 2131296398;
        // The app bar is only checked for presence and is not kept in the binding.
        AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(inflate, 2131296398);
        if (appBar != null) {
            i = 2131296434;
            // The confirm button is one of only three child views kept in the binding, with the
            // radio group and the toolbar.
            Button confirmButton = (Button) ViewBindings.findChildViewById(inflate, 2131296434);
            if (confirmButton != null) {
                i = 2131297071;
                // The individual radio buttons only have to exist; none of them is stored. This id
                // is also the languageCodes key for "ar".
                RadioButton radioAr = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297071);
                if (radioAr != null) {
                    i = 2131297072;
                    // Same id as the languageCodes key for "be"; if this button were missing, the
                    // exception would name this id.
                    RadioButton radioBe = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297072);
                    if (radioBe != null) {
                        i = 2131297073;
                        // Same id as the key for "zh". The lookups run in ascending id order,
                        // unlike the order in which languageCodes is filled, and neither depends
                        // on the other's order.
                        RadioButton radioZh = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297073);
                        if (radioZh != null) {
                            i = 2131297075;
                            // Same id as the languageCodes key for "cs".
                            RadioButton radioCs = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297075);
                            if (radioCs != null) {
                                i = 2131297076;
                                // Same id as the languageCodes key for "da"; renumbering the
                                // button means updating that entry too.
                                RadioButton radioDa = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297076);
                                if (radioDa != null) {
                                    i = 2131297077;
                                    // Same id as the languageCodes key for "nl".
                                    RadioButton radioNl = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297077);
                                    if (radioNl != null) {
                                        i = 2131297079;
                                        // Same id as the key for "en", the first real language
                                        // code put into languageCodes after the empty system
                                        // entry.
                                        RadioButton radioEn = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297079);
                                        if (radioEn != null) {
                                            i = 2131297080;
                                            // Same id as the languageCodes key for "fi".
                                            RadioButton radioFi = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297080);
                                            if (radioFi != null) {
                                                i = 2131297081;
                                                // Same id as the languageCodes key for "fr".
                                                RadioButton radioFr = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297081);
                                                if (radioFr != null) {
                                                    i = 2131297082;
                                                    // Same id as the languageCodes key for "de".
                                                    RadioButton radioDe = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297082);
                                                    if (radioDe != null) {
                                                        i = 2131297083;
                                                        // Same id as the languageCodes key for "iw", which
                                                        // is stored with that spelling.
                                                        RadioButton radioIw = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297083);
                                                        if (radioIw != null) {
                                                            i = 2131297084;
                                                            // Same id as the languageCodes key for "hi".
                                                            RadioButton radioHi = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297084);
                                                            if (radioHi != null) {
                                                                i = 2131297085;
                                                                // Same id as the languageCodes key for "hu".
                                                                RadioButton radioHu = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297085);
                                                                if (radioHu != null) {
                                                                    i = 2131297086;
                                                                    // Same id as the languageCodes key for "ga".
                                                                    RadioButton radioGa = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297086);
                                                                    if (radioGa != null) {
                                                                        i = 2131297087;
                                                                        // Same id as the languageCodes key for "it".
                                                                        RadioButton radioIt = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297087);
                                                                        if (radioIt != null) {
                                                                            i = 2131297088;
                                                                            // Same id as the languageCodes key for "ja".
                                                                            RadioButton radioJa = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297088);
                                                                            if (radioJa != null) {
                                                                                i = 2131297089;
                                                                                // Same id as the languageCodes key for "ko".
                                                                                RadioButton radioKo = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297089);
                                                                                if (radioKo != null) {
                                                                                    i = 2131297090;
                                                                                    // Same id as the languageCodes key for "ms".
                                                                                    RadioButton radioMs = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297090);
                                                                                    if (radioMs != null) {
                                                                                        i = 2131297093;
                                                                                        // Same id as the languageCodes key for "no".
                                                                                        RadioButton radioNo = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297093);
                                                                                        if (radioNo != null) {
                                                                                            i = 2131297094;
                                                                                            // Same id as the languageCodes key for "pl".
                                                                                            RadioButton radioPl = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297094);
                                                                                            if (radioPl != null) {
                                                                                                i = 2131297095;
                                                                                                // Same id as the languageCodes key for "pt".
                                                                                                RadioButton radioPt = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297095);
                                                                                                if (radioPt != null) {
                                                                                                    i = 2131297096;
                                                                                                    // Same id as the languageCodes key for "ro".
                                                                                                    RadioButton radioRo = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297096);
                                                                                                    if (radioRo != null) {
                                                                                                        i = 2131297097;
                                                                                                        // Same id as the languageCodes key for "ru".
                                                                                                        RadioButton radioRu = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297097);
                                                                                                        if (radioRu != null) {
                                                                                                            i = 2131297098;
                                                                                                            // Same id as the languageCodes key for "sk".
                                                                                                            RadioButton radioSk = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297098);
                                                                                                            if (radioSk != null) {
                                                                                                                i = 2131297099;
                                                                                                                // Same id as the languageCodes key for "es".
                                                                                                                RadioButton radioEs = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297099);
                                                                                                                if (radioEs != null) {
                                                                                                                    i = 2131297102;
                                                                                                                    // Same id as the languageCodes key for "sv".
                                                                                                                    RadioButton radioSv = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297102);
                                                                                                                    if (radioSv != null) {
                                                                                                                        i = 2131297103;
                                                                                                                        // This button's id maps to the empty code in
                                                                                                                        // languageCodes, the same value getCurrentLanguage
                                                                                                                        // returns when no app locale is set.
                                                                                                                        RadioButton radioSystem = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297103);
                                                                                                                        if (radioSystem != null) {
                                                                                                                            i = 2131297104;
                                                                                                                            // Same id as the languageCodes key for "ta".
                                                                                                                            RadioButton radioTa = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297104);
                                                                                                                            if (radioTa != null) {
                                                                                                                                i = 2131297105;
                                                                                                                                // Same id as the languageCodes key for "uk".
                                                                                                                                RadioButton radioUk = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297105);
                                                                                                                                if (radioUk != null) {
                                                                                                                                    i = 2131297107;
                                                                                                                                    // Same id as the languageCodes key for "vi".
                                                                                                                                    RadioButton radioVi = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297107);
                                                                                                                                    if (radioVi != null) {
                                                                                                                                        i = 2131297108;
                                                                                                                                        // Same id as the languageCodes key for "ji", stored
                                                                                                                                        // with that spelling; this is the last radio button
                                                                                                                                        // checked.
                                                                                                                                        RadioButton radioJi = (RadioButton) ViewBindings.findChildViewById(inflate, 2131297108);
                                                                                                                                        if (radioJi != null) {
                                                                                                                                            i = 2131297109;
                                                                                                                                            // The radio group is kept in the binding, where the
                                                                                                                                            // individual buttons are not.
                                                                                                                                            RadioGroup languageGroup = (RadioGroup) ViewBindings.findChildViewById(inflate, 2131297109);
                                                                                                                                            if (languageGroup != null) {
                                                                                                                                                i = 2131297535;
                                                                                                                                                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(inflate, 2131297535);
                                                                                                                                                if (toolbar != null) {
                                                                                                                                                    // Reached only after every lookup succeeded. The
                                                                                                                                                    // root is cast to CoordinatorLayout for the binding.
                                                                                                                                                    CoordinatorLayout root = (CoordinatorLayout) inflate;
                                                                                                                                                    this.binding = new ActivityCommentsBinding(root,
                                                                                                                                                            confirmButton,
                                                                                                                                                            languageGroup,
                                                                                                                                                            toolbar,
                                                                                                                                                            8);
                                                                                                                                                    this.setContentView(root);
                                                                                                                                                    Window window = this.getWindow();
                                                                                                                                                    // White status bar. The light appearance set below
                                                                                                                                                    // gives it dark icons so they remain visible.
                                                                                                                                                    window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
                                                                                                                                                    View decorView = window.getDecorView();
                                                                                                                                                    /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
                                                                                                                                                    AccountBinding decorBinding = new AccountBinding(decorView);
                                                                                                                                                    */
                                                                                                                                                    View decorBinding = (decorView);
                                                                                                                                                    WindowInsetsControllerCompat insetsController;
                                                                                                                                                    // Every SDK branch builds the same compat controller
                                                                                                                                                    // from the window and the decor view.
                                                                                                                                                    if (Build.VERSION.SDK_INT >= 30) {
                                                                                                                                                        WindowInsetsController platformController = window.getInsetsController();
                                                                                                                                                        insetsController = new WindowInsetsControllerCompat(window, decorBinding);
                                                                                                                                                        /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
                                                                                                                                                        ((Api30InsetsController) insetsController).window = window;
                                                                                                                                                        */
                                                                                                                                                    } else if (Build.VERSION.SDK_INT >= 26) {
                                                                                                                                                        insetsController = new WindowInsetsControllerCompat(window, decorBinding);
                                                                                                                                                    } else {
                                                                                                                                                        insetsController = Build.VERSION.SDK_INT >= 23 ? new WindowInsetsControllerCompat(window, decorBinding) : new WindowInsetsControllerCompat(window, decorBinding);
                                                                                                                                                    }

                                                                                                                                                    insetsController.setAppearanceLightStatusBars(true);
                                                                                                                                                    // Foreground is reported here as well as in
                                                                                                                                                    // onResume. Then a GlobalLayoutDispatcher in mode 0
                                                                                                                                                    // is added to the root's ViewTreeObserver, so it is
                                                                                                                                                    // called on each global layout pass of the view
                                                                                                                                                    // tree.
                                                                                                                                                    this.systemBars.setForeground(true);
                                                                                                                                                    ((CoordinatorLayout) this.binding.root).getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutDispatcher(this, 0));
                                                                                                                                                    return;
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a lookup failed. For example, if only the toolbar is missing, i still
        // holds the toolbar id and the message names it.
        String resourceName = inflate.getResources().getResourceName(i);
        String message = "Missing required view with ID: ".concat(resourceName);
        throw new NullPointerException(message);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Dropping the binding lets the inflated views go with the finished activity.
        this.binding = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The shared tracker is told the screen left the foreground, and onResume sets it back.
        this.systemBars.setForeground(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.systemBars.setForeground(true);
    }

}
