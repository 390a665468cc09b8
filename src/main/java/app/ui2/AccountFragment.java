/*
 * Shows the account screen. onCreateView inflates the layout, checks that four required views
 * exist, and keeps the root and the action button in binding; onDestroyView clears binding again.
 * initServices fetches the FirebaseAuth instance into auth. setupListeners wires the action button
 * to a PostsClickHandler with code 7, so it needs binding to be set.
 */
package app.ui2;


import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import app.posts.PostsClickHandler;

import androidx.viewbinding.ViewBindings;

public final class AccountFragment extends BaseProfileFragment {

    public FragmentAccountBinding binding;
    public FirebaseAuth auth;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        View view = inflater.inflate(2131493087, container, false);
        // Bind the layout's views by hand; a missing one is reported by its resource name
        int missingId = 2131296451;
        // missingId always holds the ID being checked, so the exception below names the first view
        // that was not found; the layout root must be a ScrollView for the cast.
        Button actionButton = (Button) ViewBindings.findChildViewById(view, 2131296451);
        if (actionButton != null) {
            missingId = 2131296875;
            if ((RelativeLayout) ViewBindings.findChildViewById(view, 2131296875) != null) {
                ScrollView root = (ScrollView) view;
                if ((TextView) ViewBindings.findChildViewById(view, 2131297282) != null) {
                    if ((TextView) ViewBindings.findChildViewById(view, 2131297293) != null) {
                        binding = new FragmentAccountBinding(root, actionButton);
                        return root;
                    }
                    missingId = 2131297293;
                } else {
                    missingId = 2131297282;
                }
            }
        }
        // Reached only when a lookup fails; the resource name makes the crash message show the
        // ID's name instead of a bare number.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dropped so the fragment does not keep the destroyed view tree; binding must not be used
        // again until onCreateView runs.
        binding = null;
    }

    @Override
    public final void initServices() {
        auth = FirebaseAuth.getInstance();
    }

    @Override
    public final void setupListeners() {
        ((Button) binding.first).setOnClickListener(new PostsClickHandler(this, 7));
    }
}
