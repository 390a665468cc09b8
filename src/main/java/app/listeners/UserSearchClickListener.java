/*
 * Handles two buttons of the user search screen: kind 0 closes it, and any other kind runs a
 * search. The search path validates the input, marks a search as pending, clears the current
 * results, maps the checked radio button to a field name and calls queryUsersByField with the
 * trimmed term.
 */
package app.listeners;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.chat.chinadating.R;
import com.chat.chinadating.Reports.UserSearchActivity;

public final class UserSearchClickListener implements View.OnClickListener {

	public final int type;
	public final UserSearchActivity activity;


	public UserSearchClickListener(UserSearchActivity activity, int type) {
		this.type = type;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (type) {
			case 0:
				activity.finish();
				return;
			default:
				// Checks run in order and stop at the first failure with a toast: an empty term,
				// no radio button checked (-1), then the custom option with an empty field name.
				String search = ((EditText) activity.binding.searchInput).getText().toString().trim();
				if (TextUtils.isEmpty(search)) {
					activity.showToast("Please enter a search term");
					return;
				}
				int selectedId = ((RadioGroup) activity.binding.group).getCheckedRadioButtonId();
				if (selectedId == -1) {
					activity.showToast("Please select a search type");
					return;
				}
				if (selectedId == R.id.view_0332 && TextUtils.isEmpty(((EditText) activity.binding.customField).getText().toString().trim())) {
					activity.showToast("Please enter a field name for custom search");
					return;
				}
				// getAndSet acts as a single gate, so a second tap while a search is pending
				// returns here without touching the list.
				if (activity.searchPending.getAndSet(true)) {
					return;
				}
				if (activity.binding != null) {
					((ProgressBar) activity.binding.progress).setVisibility(View.VISIBLE);
					((Button) activity.binding.button).setEnabled(false);
				}
				// The size is read before clear so the adapter learns exactly how many rows went;
				// with 0 rows no notification is sent.
				int previousSize = activity.users.size();
				activity.users.clear();
				if (previousSize > 0) {
					activity.adapter.notifyItemRangeRemoved(0, previousSize);
				}
				String field;
				if (selectedId == R.id.view_0336) {
					field = "user_name";
				} else if (selectedId == R.id.view_0344) {
					field = "user_email";
				} else if (selectedId == R.id.view_0352) {
					field = "user_uid";
				} else if (selectedId == R.id.view_0332) {
					// The custom option queries whatever field name the user typed, trimmed.
					field = ((EditText) activity.binding.customField).getText().toString().trim();
				} else {
					return;
				}
				activity.queryUsersByField(field, search);
				return;
		}
	}
}
