/*
 * Lets the user pick a gender with two radio buttons in a group, and restores the choice stored
 * under string_gender. onCreateView checks the required views and keeps them in binding.
 * onViewCreated turns the status bar white with dark icons, attaches a CheckedChangeHandler to the
 * group and one shared PostsClickHandler to both buttons, then checks the button that matches the
 * stored value. isInputValid passes when string_gender holds any non-empty value; otherwise
 * showValidationError shows a string resource.
 */
package app.ui2;

import app.listeners.CheckedChangeHandler;


import androidx.core.view.WindowInsetsControllerCompat;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import app.posts.PostsClickHandler;

import androidx.viewbinding.ViewBindings;

public final class GenderFragment extends BaseFormFragment {

    public FragmentGenderBinding binding;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131493083, container, false);
        // Bind the layout's views by hand; a missing one is reported by its resource name
        int missingId = 2131296870;
        // missingId is advanced before each lookup, so the exception names the first view that is
        // absent.
        if ((LinearLayout) ViewBindings.findChildViewById(view, 2131296870) != null) {
            missingId = 2131297100;
            RadioButton femaleButton = (RadioButton) ViewBindings.findChildViewById(view, 2131297100);
            if (femaleButton != null) {
                missingId = 2131297101;
                RadioButton maleButton = (RadioButton) ViewBindings.findChildViewById(view, 2131297101);
                if (maleButton != null) {
                    missingId = 2131297111;
                    RadioGroup genderGroup = (RadioGroup) ViewBindings.findChildViewById(view, 2131297111);
                    if (genderGroup != null) {
                        ScrollView root = (ScrollView) view;
                        // binding.first is the female button, second is the male button and third
                        // is the group, which is how onViewCreated casts them.
                        binding = new FragmentGenderBinding(root, femaleButton, maleButton, genderGroup, 6);
                        return root;
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cleared so the destroyed view tree is not kept.
        binding = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set dark icons on white status bar
        if (getActivity() != null) {
            // requireActivity runs only after getActivity was checked for null, so it does not
            // throw here.
            Window window = requireActivity().getWindow();
            window.setStatusBarColor(Color.WHITE);
            View decorView = window.getDecorView();
            WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
            insetsController.setAppearanceLightStatusBars(true); // Dark icons
        }

        ((RadioGroup) binding.third).setOnCheckedChangeListener(new CheckedChangeHandler(this, 1));

        // One listener instance serves both buttons.
        PostsClickHandler clickListener = new PostsClickHandler(this, 5);
        ((RadioButton) binding.second).setOnClickListener(clickListener);
        ((RadioButton) binding.first).setOnClickListener(clickListener);

        String savedGender = prefs.getString("string_gender", "");
        // Any value other than Male or Female leaves the buttons as the layout sets them.
        if ("Male".equals(savedGender)) {
            ((RadioButton) binding.second).setChecked(true);
            ((RadioButton) binding.first).setChecked(false);
        } else if ("Female".equals(savedGender)) {
            ((RadioButton) binding.second).setChecked(false);
            ((RadioButton) binding.first).setChecked(true);
        }
    }

    @Override
    public final boolean isInputValid() {
        // Reads the preference instead of the buttons, so a choice counts only once it has been
        // stored.
        return !TextUtils.isEmpty(prefs.getString("string_gender", ""));
    }

    @Override
    public final void showValidationError() {
        showError(getString(2131886765));
    }
}
