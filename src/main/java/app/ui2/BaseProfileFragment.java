/*
 * Base for the registration step that creates the account. Once the view exists it builds a
 * non-cancelable progress dialog, then calls initServices and then setupListeners, so both can
 * rely on progressDialog being set. The view's teardown dismisses the dialog.
 */
package app.ui2;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

/** The last registration step: it creates the account / the profile, behind a progress dialog. */
public abstract class BaseProfileFragment extends BaseFormFragment {

    public ProgressDialog progressDialog;

    public abstract void initServices();

    public abstract void setupListeners();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressDialog = new ProgressDialog(requireContext());
        progressDialog.setMessage(getString(com.chat.chinadating.R.string.register_progress));
        progressDialog.setCancelable(false);
        initServices();
        setupListeners();
    }

    public void hideProgress() {
        // The null check covers a call made before onViewCreated has built the dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        hideProgress();
        super.onDestroyView();
    }
}
