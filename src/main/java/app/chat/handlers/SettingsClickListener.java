/*
 * Handles clicks on the account settings screen, with k choosing the action. The actions are edit
 * dialogs for text fields, a single-choice language list, a birth-date picker dialog, launching
 * the password, location and delete screens, and finishing the screen. The birth-date dialog is
 * built on first use, kept in settings.dialog and reused. Its next button gets an instance with
 * code 9, which lands in the default branch: it checks the age, writes the new date and age
 * through to settings' fields and caches, and closes the dialog. Code 2 parses that date back out
 * of the label text.
 */
package app.chat.handlers;

import static com.chat.chinadating.Settings.AccountSettings.PROFILE_KEYS;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/* Library code (imports used only by the library code below): out of the build, see README.
import app.listeners.ChoiceClickListener;
*/
import app.listeners.DialogClickListener;
import app.listeners.DispatchCallback;
import com.chat.chinadating.Delete.BulkDeleteActivity;
import com.chat.chinadating.Delete.DeleteActivity;
import com.chat.chinadating.R;
import com.chat.chinadating.Settings.AccountSettings;
import com.chat.chinadating.Settings.PasswordActivity;
import com.chat.chinadating.Start.LocationActivity;
/* Library code (imports used only by the library code below): out of the build, see README.
import ui.DialogParams;
*/

import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

public final class SettingsClickListener implements View.OnClickListener {
      /**
       * Action selector; 9 and any other value above 8 reach the default branch, which reads the
       * date pickers and so needs the dialog built by code 2 first.
       */
      public final int k;
      public final AccountSettings settings;
    public SettingsClickListener(AccountSettings settings, int k0) {
        this.k= k0; this.settings=settings;
    }

       @Override
       public final void onClick(View v) { switch (k) {
          case 0: {
               settings.showEditDialog(settings.binding.secondLabel, PROFILE_KEYS[0], R.string.prompt_username);
          break;
          }
          case 1:{
               // Stays -1 when the label text matches none of the choices, so no item is
               // pre-checked.
               int c = -1;
               // This local k holds the label text and shadows the field k; it is what the choice
               // listener receives.
               final String k = settings.binding.fourthLabel.getText().toString();
               for (int i = 0; i < settings.choices.length; i++) {
                    if (settings.choices[i].equals(k)) {
                         c = i;
                         break;
                    }
               }
               androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(settings);
               /* Library code (appcompat, inlined bodies of the AlertDialog.Builder setters): out of the build, see README.
               final DialogParams params = (DialogParams) b.params;
               params.items = settings.choices;
               params.onClickListener = new ChoiceClickListener(2,settings,k);
               params.checkedItem = c;
               params.isSingleChoice = true;
               */
               b.setTitle(R.string.select_primary_lang);
               b.setSingleChoiceItems(settings.choices, c, new DialogClickListener(2,settings,k));
               b.setNegativeButton(android.R.string.cancel, null);
               b.show();
          break;}
          case 2:{
               // Shared calendar owned by settings, used here only to read the current year.
               final Calendar cal = settings.nowCalendar;
               // The dialog and its pickers are created once and kept on settings, so later clicks
               // only show the dialog and preset the values.
               if (settings.dialog == null) {
                    settings.dialog = new Dialog(settings);
                    settings.dialog.setContentView(R.layout.age_lock);
                    settings.dayPicker = settings.dialog.findViewById(R.id.dayPicker);
                    settings.monthPicker = settings.dialog.findViewById(R.id.monthPicker);
                    settings.yearPicker = settings.dialog.findViewById(R.id.yearPicker);
                    final TextView age = settings.dialog.findViewById(R.id.age);
                    settings.dayPicker.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    settings.monthPicker.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    settings.yearPicker.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    // The day range stays 1 to 31 for every month.
                    settings.dayPicker.setMinValue(1);
                    settings.dayPicker.setMaxValue(31);
                    settings.monthPicker.setMinValue(1);
                    settings.monthPicker.setMaxValue(12);
                    final String[] months = new String[]{
                              settings.getString(R.string.jan),
                              settings.getString(R.string.feb),
                              settings.getString(R.string.mar),
                              settings.getString(R.string.apr),
                              settings.getString(R.string.may),
                              settings.getString(R.string.jun),
                              settings.getString(R.string.jul),
                              settings.getString(R.string.aug),
                              settings.getString(R.string.sep),
                              settings.getString(R.string.oct),
                              settings.getString(R.string.nov),
                              settings.getString(R.string.dec)
                    };
                    // The twelve names map in order to the month values 1 to 12.
                    settings.monthPicker.setDisplayedValues(months);
                    // The read lock of settings.rwLock is held while the shared calendar is set to
                    // now and its year is read.
                    final Lock readLock = ((ReadWriteLock) settings.rwLock).readLock();
                    readLock.lock();
                    try {
                        cal.setTimeInMillis(System.currentTimeMillis());
                        int yr = cal.get(java.util.Calendar.YEAR);
                        // With current year Y, the picker spans Y-85 to Y-14 and starts at Y-25,
                        // matching the inclusive 14 to 85 age check in the default branch.
                        settings.yearPicker.setMinValue(yr - 85);
                        settings.yearPicker.setMaxValue(yr - 14);
                        settings.yearPicker.setValue(yr - 25);
                    } finally {
                        readLock.unlock();
                    }
                    // One listener instance, built with the dialog's age text view, is shared by
                    // all three pickers.
                    final DispatchCallback listener = new DispatchCallback(5,settings,age);
                    settings.dayPicker.setOnValueChangedListener(listener);
                    settings.monthPicker.setOnValueChangedListener(listener);
                    settings.yearPicker.setOnValueChangedListener(listener);
                    // Code 9 reaches the default branch below.
                    settings.dialog.findViewById(R.id.nextButton).setOnClickListener(new SettingsClickListener(settings,9));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        final Window dialogWindow = settings.dialog.getWindow();
                        // Color 0 is fully transparent, so only the layout's own background shows;
                        // this is done only on API 23 and later.
                        if (dialogWindow != null) dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                    }
               }
               if (settings.dialog != null) {
                    settings.dialog.show();
                    // Presets the pickers from the label text that code 9 writes: "(N yrs) "
                    // followed by the date, whose parts are split on '-' as day, month and year.
                    String currentText = settings.binding.sixthLabel.getText().toString();
                    if (currentText.contains(")")) {
                         try {
                              String birthDate = currentText.substring(
                                       currentText.indexOf(")") + 2);
                              String[] dateParts = birthDate.split("-");
                              // Any other shape leaves the pickers at their earlier values; a part
                              // that is not a number throws, and the catch drops the error.
                              if (dateParts.length == 3) {
                                   settings.dayPicker.setValue(Integer.parseInt(dateParts[0]));
                                   settings.monthPicker.setValue(Integer.parseInt(dateParts[1]));
                                   settings.yearPicker.setValue(Integer.parseInt(dateParts[2]));
                              }
                         } catch (Exception e) { }
                    }
               }
          break;
          }
          case 3:{settings.showEditDialog(settings.binding.eighthLabel, PROFILE_KEYS[4], R.string.prompt_location);break;}
          case 4:{
               // The email and password are handed over as extras under PROFILE_KEYS[5] and
               // PROFILE_KEYS[6].
               final Intent intent = new Intent(settings, PasswordActivity.class);
               final Bundle bundle = new Bundle(2);
               bundle.putString(PROFILE_KEYS[5], settings.email);
               bundle.putString(PROFILE_KEYS[6], settings.password);
               intent.putExtras(bundle);
               settings.startActivity(intent);
          break;
          }
          case 5:{
               settings.startActivity(new Intent(settings, LocationActivity.class));
          break;
          }
          case 6: {
               settings.startActivity(new Intent(settings, BulkDeleteActivity.class));
               break;
          }
          case 7: {
               settings.startActivity(new Intent(settings, DeleteActivity.class));
               break;
          }
          case 8:{
               settings.finish();
          break;
          }
          default :{
               final int dayVal = settings.dayPicker.getValue();
               final int monthVal = settings.monthPicker.getValue();
               final int yearVal = settings.yearPicker.getValue();
               // The age comes from the three picker values. Only ages 14 to 85 inclusive are
               // accepted; otherwise a message is shown and the dialog stays open.
               final int age = settings.computeAge(dayVal, monthVal, yearVal);
               if (age >= 14 && age <= 85) {
                    final int day = settings.dayPicker.getValue();
                    final int month = settings.monthPicker.getValue();
                    final int year = settings.yearPicker.getValue();
                    final Calendar birthCal = settings.tempCalendar;
                    final AccountBinding formatter = settings.builderPool;
                    try {
                         // Reuse a pooled StringBuilder when one is available.
                         final StringBuilder pooled = (StringBuilder) ((ConcurrentLinkedQueue) formatter.queue).poll();
                         // With no pooled builder, a new one of capacity 16 is made; either way,
                         // the finally block below hands it to recycle.
                         final StringBuilder sb = pooled == null ? new StringBuilder(16) : pooled;
                         try {
                              // Write lock guards the shared calendar.
                              final java.util.concurrent.locks.Lock calLock =
                                      ((ReadWriteLock) settings.rwLock).writeLock();
                              // Held for the whole update, including the label and cache writes,
                              // not just the calendar calls.
                              calLock.lock();
                              try {
                                   // Calendar months are zero-based, so picker month 1 becomes 0.
                                   birthCal.set(year, month - 1, day);
                                   final String dateText = settings.dateFormat.format(birthCal.getTime());
                                   // Clears any text left in a reused builder.
                                   sb.setLength(0);
                                   // Example: age 30 gives "(30 yrs) " followed by the formatted
                                   // date, the form that code 2 parses back.
                                   sb.append('(').append(age).append(" yrs) ").append(dateText);
                                   settings.binding.sixthLabel.setText(sb);
                                   final ArrayMap<String, String> pairs = new ArrayMap<>(2);
                                   pairs.put(PROFILE_KEYS[2], dateText);
                                   pairs.put(PROFILE_KEYS[3], String.valueOf(age));
                                   settings.profileValues.putAll(pairs);
                                   // Flagging indices 2 and 3 lets the preferences save in
                                   // AccountSettingsTask, which writes flagged indices below 7,
                                   // include the new date and age.
                                   settings.loadedFields.put(2, true);
                                   settings.loadedFields.put(3, true);
                                   // Both values go to the native and the file cache, the same way
                                   // fetched fields are cached.
                                   settings.writeNativeCache(PROFILE_KEYS[2], dateText);
                                   settings.writeNativeCache(PROFILE_KEYS[3], String.valueOf(age));
                                   settings.writeFileCache(PROFILE_KEYS[2], dateText);
                                   settings.writeFileCache(PROFILE_KEYS[3], String.valueOf(age));
                                   settings.submitTask();
                                   if (AccountSettings.affectsSummary(PROFILE_KEYS[3])) {
                                        settings.saveToProfileStore();
                                   }
                                   // The background write is queued only when a user document is
                                   // present.
                                   if (settings.userDocument != null) {
                                        settings.executor.execute(new BackgroundTask(settings, PROFILE_KEYS[2], dateText,
                                                PROFILE_KEYS[3], String.valueOf(age), 0));
                                   }
                              } finally {
                                   calLock.unlock();
                              }
                         } finally {
                              // The builder goes back to the pool even when an exception occurs
                              // inside.
                              formatter.recycle(sb);
                         }
                    } catch (Exception e) { }
                    // Dismissed even if the update above threw, since the catch swallows the
                    // error.
                    settings.dialog.dismiss();
               } else {
                    settings.throttledRefresh(R.string.age_out_of_range);
               }
          break;
          }
     }}
    
}
