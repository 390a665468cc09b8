package visits;

import android.view.View;

import app.profile.tasks.ProfileRepository;

import callbacks.CacheListener;

// Clicks of a Visitors row (R8 merged both): 0 = the row opens the visitor's profile, 1 = the action text removes the visit.
public final class VisitClickListener implements View.OnClickListener {
    public final ReportedItemController holder;
    public final String uid;
    public final int mode;

    public VisitClickListener(ReportedItemController holder, String uid, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.uid = uid;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0 -> {
                if (!holder.recycled) {
                    ProfileRepository.getInstance(holder.context).requestProfile(uid, new CacheListener(holder, 22));
                }
            }
            default -> {
                if (!holder.recycled) {
                    holder.host.loadVisitors(uid);
                }
            }
        }
    }
}
