package app.ui2;

import android.view.View;
import android.widget.ScrollView;

/** View binding of PhotoUploadFragment (layout fragment_photo_upload): the root and the finish button. */
public final class FragmentPhotoUploadBinding {
    public final ScrollView root;
    public final View first;

    public FragmentPhotoUploadBinding(ScrollView root, View first) {
        this.root = root;
        this.first = first;
    }
}
