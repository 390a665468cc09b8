package app.chat.handlers;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.chat.chinadating.Settings.LanguageSelectionActivity;

import androidx.appcompat.app.ActionBar;
/* Library code (appcompat menu popups and spinner, imports of cases 1-4): out of the build, see README.
import menu.CascadingMenuInfo;
import menu.CascadingMenuPopup;
import menu.StandardMenuPopup;
import popup.DropdownPopup;
import popup.DropdownSpinner;
*/

import java.util.ArrayList;
import java.util.Iterator;


/**
 * Only kind 0 does any work. Any other kind returns without acting.
 */
public final class GlobalLayoutDispatcher implements ViewTreeObserver.OnGlobalLayoutListener {
   public final int kind;
   public final Object target;

   public GlobalLayoutDispatcher(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onGlobalLayout() {
      View view;
      switch (this.kind) {
         case 0: {
            LanguageSelectionActivity activity = (LanguageSelectionActivity)this.target;

            // Global layout fires after every layout pass. Removing the listener first means this
            // setup runs once.
            if (activity.binding != null) {
               ((CoordinatorLayout)activity.binding.first).getViewTreeObserver().removeOnGlobalLayoutListener(this);

               if (activity.binding != null) {
                  ((LanguageSelectionActivity)this.target).setSupportActionBar((Toolbar)activity.binding.fourth);
                  // `getSupportActionBar()` returns a bar only after the toolbar has been
                  // installed above, so the title and up button must be set after that call.
                  ActionBar actionBar = ((LanguageSelectionActivity)this.target).getSupportActionBar();
                  if (actionBar != null) {
                     actionBar.setTitle(2131886858);
                     actionBar.setDisplayHomeAsUpEnabled(true);
                  }

                  ((Toolbar)activity.binding.fourth).setNavigationOnClickListener(new LanguageSelectionClickHandler(activity, 1));
                  ((Button)activity.binding.second).setOnClickListener(new LanguageSelectionClickHandler(activity, 0));
               }

               activity = (LanguageSelectionActivity)this.target;
               // Double-checked lazy setup of the static language table. The class lock ensures
               // `populateLanguageCodes()` runs once, even if several screens lay out together.
               if (!LanguageSelectionActivity.localeInitialized) {
                  synchronized (LanguageSelectionActivity.class) {
                     if (!LanguageSelectionActivity.localeInitialized) {
                        LanguageSelectionActivity.populateLanguageCodes();
                        LanguageSelectionActivity.localeInitialized = true;
                     }
                  }
               }

               // `currentLang` must be non-null, since `equals` is called on it for every entry.
               String currentLang = activity.getCurrentLanguage();
               if (activity.binding != null) {
                  // Falls back to this option when the current language has no entry
                  int viewId = 2131297103;
                  SparseArray langMap = LanguageSelectionActivity.languageCodes;
                  int size = langMap.size();

                  // Linear scan in key order, with the first match winning. For example, with
                  // {100:"en", 200:"fr"} and "fr", button 200 is checked. With "de" there is no
                  // match, so the fallback id stays.
                  for (int i = 0; i < size; i++) {
                     if (currentLang.equals(langMap.valueAt(i))) {
                        viewId = langMap.keyAt(i);
                        break;
                     }
                  }

                  ((RadioGroup)activity.binding.third).check(viewId);
               }
            }
            return;
         }
         /* Library code (appcompat CascadingMenuPopup, StandardMenuPopup, AppCompatSpinner: cases 1-4, nothing of the app creates them): out of the build, see README.
         case 1: {
            CascadingMenuPopup menuPopupHelper = (CascadingMenuPopup)this.target;
            if (menuPopupHelper.isShowing()) {
               ArrayList<CascadingMenuInfo> menuPopups = menuPopupHelper.showingMenus;
               if (!(menuPopups.size() <= 0)) {
                  if (!menuPopups.get(0).window.modal) {
                     view = menuPopupHelper.shownAnchorView;
                     if (view != null && view.isShown()) {
                        Iterator<CascadingMenuInfo> iterator = menuPopups.iterator();

                        while (iterator.hasNext()) {
                           iterator.next().window.show();
                        }
                     } else {
                        menuPopupHelper.dismiss();
                     }
                  }
               }
            }
            return;
         }
         case 2: {
            StandardMenuPopup menuPopupx = (StandardMenuPopup)this.target;
            if (menuPopupx.isShowing() && !menuPopupx.popupWindow.modal) {
               view = menuPopupx.shownAnchorView;
               if (view != null && view.isShown()) {
                  menuPopupx.popupWindow.show();
               } else {
                  menuPopupx.dismiss();
               }
            }
            return;
         }
         case 3: {
            DropdownSpinner spinner = (DropdownSpinner)this.target;
            if (!spinner.getInternalPopup().isShowing()) {
               int textDirection = spinner.getTextDirection();
               int textAlignment = spinner.getTextAlignment();
               spinner.popup.show(textDirection, textAlignment);
            }

            ViewTreeObserver observer = spinner.getViewTreeObserver();
            if (observer != null) {
               observer.removeOnGlobalLayoutListener(this);
            }
            return;
         }
         default: {
            DropdownPopup menuPopupHelperx = (DropdownPopup)this.target;
            View anchor = menuPopupHelperx.anchorView;

            if (anchor.isAttachedToWindow() && anchor.getGlobalVisibleRect(menuPopupHelperx.visibleRect)) {
               menuPopupHelperx.computeContentWidth();
               menuPopupHelperx.show();
            } else {
               menuPopupHelperx.dismiss();
            }
            return;
         }
         */
      }
   }
}
