package app.listeners;

import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;

// The admin user row's photos are gone from storage and from the user document: tells so (and how many addresses were invalid)
public final class PhotoDeleteSuccessListener implements OnSuccessListener {
    public final UserViewHolder holder;
    public final ArrayList<String> invalidUrls;
    public final boolean showToast;

    public PhotoDeleteSuccessListener(UserViewHolder holder, ArrayList<String> invalidUrls, boolean showToast) {
        this.holder = holder;
        this.invalidUrls = invalidUrls;
        this.showToast = showToast;
    }

    @Override
    public final void onSuccess(Object result) {
        if (!showToast) return;
        String text = invalidUrls.isEmpty() ? "Photos deleted" : "Photos deleted (" + invalidUrls.size() + " invalid links skipped)";
        Toast.makeText(holder.context, text, Toast.LENGTH_SHORT).show();
    }
}
