/*
 * Applies a dialog's result when it is clicked, in one of two modes fixed by the constructor used
 * (k is 0 or 1). The fields change role by mode. For AccountSettings, input is the EditText, value
 * is the previous text and label is the view to update. For ProfileEditActivity, label and input
 * are the two source views and value receives their combination.
 */
package app.chat.handlers;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.chat.chinadating.Profile.ProfileEditActivity;
import com.chat.chinadating.Settings.AccountSettings;

import java.util.Locale;

public final class DialogClickListener implements DialogInterface.OnClickListener {
     public final Object value;
     public final TextView label, input;
     public final androidx.appcompat.app.AppCompatActivity owner;
     public final int k;
     public final String key;

     public DialogClickListener( AccountSettings settings, EditText values, CharSequence field, TextView display, String key) {
          this.k=0;
          this.owner=(androidx.appcompat.app.AppCompatActivity)settings;
          this.input = values;
          this.value = field;
          this.label = display;
          this.key = key;
     }
   public DialogClickListener(ProfileEditActivity settings, TextView recipient, TextView display, TextView value, String key) {
          this.k=1;
          this.owner=(androidx.appcompat.app.AppCompatActivity)settings;
          this.label = recipient;
          this.input = display;
          this.value = value;
          this.key = key;
     }
     /**
      * The which argument is ignored, so every button given this listener acts the same.
      */
     @Override
     public final void onClick(DialogInterface dialog, int which) {
          switch (k) {
               case 0:{
               final String val = ((EditText) input).getText().toString().trim();
               // The text is trimmed before comparing, so "  abc " against a previous "abc" counts
               // as unchanged. Empty or unchanged input neither updates the label nor saves.
               if (!val.isEmpty() && !val.equals(value.toString())) {
                    label.setText(val);
                    ((AccountSettings)owner).saveField(key, val);
               }
               break;
               }
               default:{
               // Example: label text "Paris" and input text "France" give "Paris (France)", which
               // is shown in value and passed to updateField.
               String combined = String.format(Locale.US, "%s (%s)", label.getText(), input.getText() );
                         ((TextView) value).setText(combined);
               ((ProfileEditActivity)owner).updateField(key, combined);
               break;
               }
          }
     }

      


}
