/*
 * Settings screen fragment. onCreateView inflates the layout and binds every required view by
 * hand, failing fast if one is absent. onViewCreated prepares a Glide RequestManager and queues
 * ProfileMenuTask on the shared pool, and bindRow fills one row and wires its tap. onResume
 * reloads the profile held in the profile field through ProfileRepository. onDestroyView drops the
 * binding, the image loader and the loaded flag, so view-bound state lasts only between view
 * creation and destruction. ActionClickListener reads the same profile field when rows are tapped.
 */
package app.profile.tasks;

import app.chat.handlers.ActivityTracker;
import app.listeners.DialogButtonClick;
import app.listeners.FirestoreResultHandler;
import binding.ActivityBinding;
import binding.ActivitySettingsBinding;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import layouts.ActivityCommentsBinding;
import ui.listeners.AppExecutors;
import views.ViewFinder;
import androidx.viewbinding.ViewBindings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class SettingsFragment extends Fragment {
    /**
     * Set in onCreateView and cleared in onDestroyView. Code running when no view exists must
     * check it for null, as onViewCreated does.
     */
    public ActivityBinding binding;
    /**
     * Volatile so a write on one thread is seen by readers on another. It stays null if Glide.with
     * throws.
     */
    public volatile RequestManager glideRequests;
    public int loadState;
    /**
     * Holds the user id and name read by onResume and ActionClickListener. The object lives as
     * long as the fragment, across view recreations.
     */
    public final TokenUpdateSuccess profile = new TokenUpdateSuccess();
    /**
     * Reset to false in onDestroyView together with the binding.
     */
    public final AtomicBoolean loaded = new AtomicBoolean(false);

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without attaching to the container, since the fragment manager adds the
        // returned view itself.
        View view = layoutInflater.inflate(2131493066, viewGroup, false);
        // missingId, and missingChildId for the nested group, always hold the id being looked up
        // at that moment. When a lookup returns null, the throw below can name exactly that view.
        int missingId = 2131296443;
        Button button = (Button)ViewBindings.findChildViewById(view, 2131296443);
        missing:
        if (button != null) {
            missingId = 2131296748;
            ImageView imageView = (ImageView)ViewBindings.findChildViewById(view, 2131296748);
            if (imageView != null) {
                missingId = 2131297065;
                // This child is the group whose thirteen rows are bound below. Those rows are
                // searched inside it rather than in the root, and it is later cast to
                // LinearLayout.
                View view2 = ViewBindings.findChildViewById(view, 2131297065);
                if (view2 != null) {
                    int missingChildId = 2131296846;
                    View view3 = ViewBindings.findChildViewById(view2, 2131296846);
                    if (view3 != null) {
                        // Each row view is bound with ActivityCommentsBinding.bind, and the
                        // thirteen results go into one ActivitySettingsBinding in lookup order.
                        ActivityCommentsBinding activityCommentsBinding = ActivityCommentsBinding.bind(view3);
                        missingChildId = 2131296847;
                        View view4 = ViewBindings.findChildViewById(view2, 2131296847);
                        if (view4 != null) {
                            ActivityCommentsBinding activityCommentsBinding2 = ActivityCommentsBinding.bind(view4);
                            missingChildId = 2131296848;
                            View view5 = ViewBindings.findChildViewById(view2, 2131296848);
                            if (view5 != null) {
                                ActivityCommentsBinding activityCommentsBinding3 = ActivityCommentsBinding.bind(view5);
                                missingChildId = 2131296849;
                                View view6 = ViewBindings.findChildViewById(view2, 2131296849);
                                if (view6 != null) {
                                    ActivityCommentsBinding activityCommentsBinding4 = ActivityCommentsBinding.bind(view6);
                                    missingChildId = 2131296850;
                                    View view7 = ViewBindings.findChildViewById(view2, 2131296850);
                                    if (view7 != null) {
                                        ActivityCommentsBinding activityCommentsBinding5 = ActivityCommentsBinding.bind(view7);
                                        missingChildId = 2131296851;
                                        View view8 = ViewBindings.findChildViewById(view2, 2131296851);
                                        if (view8 != null) {
                                            ActivityCommentsBinding activityCommentsBinding6 = ActivityCommentsBinding.bind(view8);
                                            missingChildId = 2131296852;
                                            View view9 = ViewBindings.findChildViewById(view2, 2131296852);
                                            if (view9 != null) {
                                                ActivityCommentsBinding activityCommentsBinding7 = ActivityCommentsBinding.bind(view9);
                                                missingChildId = 2131296853;
                                                View view10 = ViewBindings.findChildViewById(view2, 2131296853);
                                                if (view10 != null) {
                                                    ActivityCommentsBinding activityCommentsBinding8 = ActivityCommentsBinding.bind(view10);
                                                    missingChildId = 2131296854;
                                                    View view11 = ViewBindings.findChildViewById(view2, 2131296854);
                                                    if (view11 != null) {
                                                        ActivityCommentsBinding activityCommentsBinding9 = ActivityCommentsBinding.bind(view11);
                                                        missingChildId = 2131296855;
                                                        View view12 = ViewBindings.findChildViewById(view2, 2131296855);
                                                        if (view12 != null) {
                                                            ActivityCommentsBinding activityCommentsBinding10 = ActivityCommentsBinding.bind(view12);
                                                            missingChildId = 2131296856;
                                                            View view13 = ViewBindings.findChildViewById(view2, 2131296856);
                                                            if (view13 != null) {
                                                                ActivityCommentsBinding activityCommentsBinding11 = ActivityCommentsBinding.bind(view13);
                                                                missingChildId = 2131296857;
                                                                View view14 = ViewBindings.findChildViewById(view2, 2131296857);
                                                                if (view14 != null) {
                                                                    ActivityCommentsBinding activityCommentsBinding12 = ActivityCommentsBinding.bind(view14);
                                                                    missingChildId = 2131296858;
                                                                    View view15 = ViewBindings.findChildViewById(view2, 2131296858);
                                                                    if (view15 != null) {
                                                                        ActivityCommentsBinding activityCommentsBinding13 = ActivityCommentsBinding.bind(view15);
                                                                        LinearLayout linearLayout = (LinearLayout)view2;
                                                                        ActivitySettingsBinding activitySettingsBinding = new ActivitySettingsBinding(activityCommentsBinding, activityCommentsBinding2, activityCommentsBinding3, activityCommentsBinding4, activityCommentsBinding5, activityCommentsBinding6, activityCommentsBinding7, activityCommentsBinding8, activityCommentsBinding9, activityCommentsBinding10, activityCommentsBinding11, activityCommentsBinding12, activityCommentsBinding13);
                                                                        missingChildId = 2131297181;
                                                                        // These last three lookups search the root again,
                                                                        // not the row group.
                                                                        View view16 = ViewBindings.findChildViewById(view, 2131297181);
                                                                        if (view16 != null) {
                                                                            missingChildId = 2131297413;
                                                                            TextView textView = (TextView)ViewBindings.findChildViewById(view, 2131297413);
                                                                            if (textView != null) {
                                                                                missingChildId = 2131297414;
                                                                                TextView textView2 = (TextView)ViewBindings.findChildViewById(view, 2131297414);
                                                                                if (textView2 != null) {
                                                                                    ScrollView scrollView = (ScrollView)view;
                                                                                    // Only reached when every lookup succeeded; the root
                                                                                    // is cast to ScrollView and returned as the
                                                                                    // fragment's view.
                                                                                    this.binding = new ActivityBinding(scrollView, button, imageView, activitySettingsBinding, textView, textView2, 9);
                                                                                    // 0 is View.LAYER_TYPE_NONE, so the scroll view
                                                                                    // draws without an offscreen layer.
                                                                                    scrollView.setLayerType(0, null);
                                                                                    return scrollView;
                                                                                }
                                                                            }
                                                                        }
                                                                        // A root-level view after the row group is missing.
                                                                        // Its id is copied into missingId, and the labeled
                                                                        // break leaves every nesting level for the
                                                                        // root-level throw.
                                                                        missingId = missingChildId;
                                                                        break missing;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A missing row inside the group ends up here, named through the group view's
                    // resources.
                    throw new NullPointerException("Missing required view with ID: ".concat(view2.getResources().getResourceName(missingChildId)));
                }
            }
        }
        // Reached when the button, the image or the group itself is missing, or by the labeled
        // break above.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The image loader and binding belong to the destroyed view, so both are dropped. A new
        // view gets fresh ones from onCreateView and onViewCreated.
        this.glideRequests = null;
        this.binding = null;
        this.loaded.set(false);
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        // A fragment can get this callback while detached, when getContext is null, and then there
        // is no Glide instance to clear.
        Context context = this.getContext();
        if (context == null) return;
        {
            // Any Exception from Glide is caught here, so it does not propagate out of the
            // low-memory callback.
            try {
                Glide.get(context).clearMemory();
                return;
            }
            catch (Exception ex) {
                return;
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Clears the foreground flag whenever this screen pauses; onResume sets it again.
        ActivityTracker.instance.setForeground(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ActivityTracker.instance.setForeground(true);
        // With no user id there is nothing to reload, though the foreground flag has already been
        // set.
        if (this.profile.userId == null) {
            return;
        }
        if (!this.isAdded()) {
            return;
        }
        Context context = this.getContext();
        if (context == null) return;
        // Runs on every resume. loadProfile answers from a cache entry younger than 30 minutes
        // without a new read, so repeated resumes stay cheap. The result goes to a
        // FirestoreResultHandler bound to this fragment.
        ProfileRepository.getInstance(context).loadProfile(this.profile.userId, new FirestoreResultHandler(this, 22));
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // A null binding means no view was bound, so neither the image loader nor the menu task is
        // set up.
        if (!this.isAdded()) return;
        if (this.binding == null) {
            return;
        }
        // These are the default options for images this fragment loads. Glide chooses the disk
        // cache strategy, decodes as RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888,
        // without alpha) and center-crops to fill the target. lock() marks the options as not to
        // be changed further.
        RequestOptions imageRequestOptions = (RequestOptions)((RequestOptions)((RequestOptions)((RequestOptions)new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).format(DecodeFormat.PREFER_RGB_565)).centerCrop()).lock();
        try {
            // Any Exception here leaves glideRequests null, and setup still goes on to queue the
            // menu task.
            RequestManager requestManager = Glide.with(this);
            requestManager.setDefaultRequestOptions(imageRequestOptions);
            this.glideRequests = requestManager;
        }
        catch (Exception exception) {
        }
        // Menu setup runs on the shared pool rather than inside this callback, with the fragment
        // passed in.
        AppExecutors.instance.execute(new ProfileMenuTask(this, 0), 8);
    }

    /**
     * Fills one settings row with its icon, title and summary from resource ids. A tap anywhere on
     * the row layout then goes to a DialogButtonClick given this fragment and the activity class.
     * A null row binding is ignored.
     */
    public final void bindRow(ActivityCommentsBinding activityCommentsBinding, int iconRes, int titleRes, int summaryRes, Class<?> activityClass) {
        if (activityCommentsBinding == null) {
            return;
        }
        ((ImageView)activityCommentsBinding.icon).setImageResource(iconRes);
        ((TextView)activityCommentsBinding.titleView).setText(titleRes);
        ((TextView)activityCommentsBinding.subtitleView).setText(summaryRes);
        DialogButtonClick dialogButtonClick = new DialogButtonClick(11, this, activityClass);
        LinearLayout linearLayout = (LinearLayout)activityCommentsBinding.rowLayout;
        linearLayout.setOnClickListener(dialogButtonClick);
    }
}
