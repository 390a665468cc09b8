/*
 * Inflates the account settings layout and hands back typed references to its header texts,
 * settings rows, labels, toolbar and action button. A caller gets an instance only through
 * inflate, which looks up each child by ID under the inflated root. If a required view cannot be
 * found, inflate throws a NullPointerException naming the first one that is missing. All fields
 * are final and set once by the constructor, so a binding is a fixed snapshot of one inflated
 * tree; each call to inflate builds a new tree and a new binding.
 */
package app.account;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.chat.chinadating.R;
import com.chat.chinadating.Settings.AccountSettingsItemLayout;
import com.google.android.material.appbar.AppBarLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the root plus one reference per bound child, and the fields mirror the constructor
 * parameters one to one. Adding a view therefore means adding a field, a parameter, a lookup in
 * inflate and an argument in the matching position of the constructor call there.
 */
public final class SettingsBinding {

    /**
     * The top view of the inflated layout, cast directly from the inflater's result; if the
     * layout's root is some other type, inflate fails with a ClassCastException rather than the
     * missing-view error.
     */
    public final CoordinatorLayout rootView;
    public final TextView headerTitle;
    public final TextView headerSubtitle;
    public final AccountSettingsItemLayout firstSettingsItem;
    public final AccountSettingsItemLayout secondSettingsItem;
    public final AccountSettingsItemLayout thirdSettingsItem;
    public final AccountSettingsItemLayout fourthSettingsItem;
    public final AccountSettingsItemLayout fifthSettingsItem;
    /**
     * Unlike every other child field, sixthSettingsItem and seventhSettingsItem are never
     * null-checked in inflate. Either can be null when its ID is absent from the layout, so
     * callers must check before using them.
     */
    public final AccountSettingsItemLayout sixthSettingsItem;
    public final AccountSettingsItemLayout seventhSettingsItem;
    public final TextView firstLabel;
    public final TextView secondLabel;
    public final TextView thirdLabel;
    public final TextView fourthLabel;
    public final TextView fifthLabel;
    public final TextView sixthLabel;
    public final TextView seventhLabel;
    public final TextView eighthLabel;
    public final Toolbar toolbar;
    public final Button actionButton;

    /**
     * Stores the given views as they are, without checks; only inflate decides which ones are
     * guaranteed non-null. Argument order matters because many parameters share a type, so
     * swapping two TextViews still compiles but binds the wrong view to the field.
     */
    public SettingsBinding(CoordinatorLayout rootView, TextView headerTitle, TextView headerSubtitle,
            AccountSettingsItemLayout firstSettingsItem, AccountSettingsItemLayout secondSettingsItem,
            AccountSettingsItemLayout thirdSettingsItem, AccountSettingsItemLayout fourthSettingsItem,
            AccountSettingsItemLayout fifthSettingsItem, AccountSettingsItemLayout sixthSettingsItem,
            AccountSettingsItemLayout seventhSettingsItem, TextView firstLabel, TextView secondLabel,
            TextView thirdLabel, TextView fourthLabel, TextView fifthLabel, TextView sixthLabel,
            TextView seventhLabel, TextView eighthLabel, Toolbar toolbar, Button actionButton) {
        this.rootView = rootView;
        this.headerTitle = headerTitle;
        this.headerSubtitle = headerSubtitle;
        this.firstSettingsItem = firstSettingsItem;
        this.secondSettingsItem = secondSettingsItem;
        this.thirdSettingsItem = thirdSettingsItem;
        this.fourthSettingsItem = fourthSettingsItem;
        this.fifthSettingsItem = fifthSettingsItem;
        this.sixthSettingsItem = sixthSettingsItem;
        this.seventhSettingsItem = seventhSettingsItem;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
        this.fourthLabel = fourthLabel;
        this.fifthLabel = fifthLabel;
        this.sixthLabel = sixthLabel;
        this.seventhLabel = seventhLabel;
        this.eighthLabel = eighthLabel;
        this.toolbar = toolbar;
        this.actionButton = actionButton;
    }

    /**
     * Runs the lookups in a fixed order, each one nested inside the previous success, so the first
     * null stops all later checks. A view whose ID exists but has a different type fails with a
     * ClassCastException at its cast instead.
     */
    public static SettingsBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root comes back detached, and the caller
        // must attach it, for example by passing binding.rootView to setContentView.
        View view = inflater.inflate(R.layout.activity_account_settings, null, false);
        // Receives the ID of the first missing view. Every break out of the labelled block assigns
        // it just before breaking, and the block's last statement also assigns it, so it is always
        // set when the throw below is reached.
        int id;
        // The labelled block acts as a jump target: each failure branch records its ID and breaks
        // out here, skipping the remaining checks and landing on the exception.
        missingId:
        {
            // The app bar must exist even though it is not stored in the binding; if it is
            // missing, control falls to the last assignment at the bottom of the block.
            AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(view, R.id.appBar);
            if ((appBar != null)) {
                TextView headerTitle = (TextView) ViewBindings.findChildViewById(view, R.id.header_title);
                if ((headerTitle != null)) {
                    TextView headerSubtitle = (TextView) ViewBindings.findChildViewById(view, R.id.header_subtitle);
                    if ((headerSubtitle != null)) {
                        AccountSettingsItemLayout firstSettingsItem = (AccountSettingsItemLayout) ViewBindings.findChildViewById(view, R.id.first_settings_item);
                        if ((firstSettingsItem != null)) {
                            // The four separators are required in the same way, even though none
                            // of them is kept. Each must resolve and cast as
                            // AccountSettingsItemLayout, or inflate fails with that separator's
                            // ID.
                            AccountSettingsItemLayout firstSeparator = (AccountSettingsItemLayout) ViewBindings.findChildViewById(view, R.id.first_separator);
                            if ((firstSeparator != null)) {
                                AccountSettingsItemLayout secondSeparator = (AccountSettingsItemLayout) ViewBindings.findChildViewById(view, R.id.second_separator);
                                if ((secondSeparator != null)) {
                                    AccountSettingsItemLayout thirdSeparator = (AccountSettingsItemLayout) ViewBindings.findChildViewById(view, R.id.third_separator);
                                    if ((thirdSeparator != null)) {
                                        AccountSettingsItemLayout secondSettingsItem = (AccountSettingsItemLayout) ViewBindings.findChildViewById(view, R.id.second_settings_item);
                                        if ((secondSettingsItem != null)) {
                                            AccountSettingsItemLayout thirdSettingsItem = (AccountSettingsItemLayout) ViewBindings.findChildViewById(view, R.id.third_settings_item);
                                            if ((thirdSettingsItem != null)) {
                                                AccountSettingsItemLayout fourthSettingsItem = (AccountSettingsItemLayout) ViewBindings.findChildViewById(view, R.id.fourth_settings_item);
                                                if ((fourthSettingsItem != null)) {
                                                    AccountSettingsItemLayout fourthSeparator = (AccountSettingsItemLayout) ViewBindings.findChildViewById(view, R.id.fourth_separator);
                                                    if ((fourthSeparator != null)) {
                                                        AccountSettingsItemLayout fifthSettingsItem = (AccountSettingsItemLayout) ViewBindings.findChildViewById(view, R.id.fifth_settings_item);
                                                        if ((fifthSettingsItem != null)) {
                                                            // The eight labels are checked strictly in order, so
                                                            // if both second_label and fifth_label are missing,
                                                            // only second_label is reported.
                                                            TextView firstLabel = (TextView) ViewBindings.findChildViewById(view, R.id.first_label);
                                                            if ((firstLabel != null)) {
                                                                TextView secondLabel = (TextView) ViewBindings.findChildViewById(view, R.id.second_label);
                                                                if ((secondLabel != null)) {
                                                                    TextView thirdLabel = (TextView) ViewBindings.findChildViewById(view, R.id.third_label);
                                                                    if ((thirdLabel != null)) {
                                                                        TextView fourthLabel = (TextView) ViewBindings.findChildViewById(view, R.id.fourth_label);
                                                                        if ((fourthLabel != null)) {
                                                                            TextView fifthLabel = (TextView) ViewBindings.findChildViewById(view, R.id.fifth_label);
                                                                            if ((fifthLabel != null)) {
                                                                                TextView sixthLabel = (TextView) ViewBindings.findChildViewById(view, R.id.sixth_label);
                                                                                if ((sixthLabel != null)) {
                                                                                    TextView seventhLabel = (TextView) ViewBindings.findChildViewById(view, R.id.seventh_label);
                                                                                    if ((seventhLabel != null)) {
                                                                                        TextView eighthLabel = (TextView) ViewBindings.findChildViewById(view, R.id.eighth_label);
                                                                                        if ((eighthLabel != null)) {
                                                                                            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, R.id.toolbar);
                                                                                            if ((toolbar != null)) {
                                                                                                // After the toolbar, the action button is the only
                                                                                                // required view left. The sixth and seventh rows are
                                                                                                // fetched next to it but never tested, so they go to
                                                                                                // the constructor whether or not they were found.
                                                                                                Button actionButton = (Button) ViewBindings.findChildViewById(view, R.id.action_button);
                                                                                                AccountSettingsItemLayout sixthSettingsItem = (AccountSettingsItemLayout) ViewBindings.findChildViewById(view, R.id.sixth_settings_item);
                                                                                                AccountSettingsItemLayout seventhSettingsItem = (AccountSettingsItemLayout) ViewBindings.findChildViewById(view, R.id.seventh_settings_item);
                                                                                                // This is the success path. For example, if every ID
                                                                                                // is present except seventh_settings_item, inflate
                                                                                                // still returns here, with seventhSettingsItem null.
                                                                                                if ((actionButton != null)) {
                                                                                                    return new SettingsBinding((CoordinatorLayout) view, headerTitle,
                                                                                                            headerSubtitle, firstSettingsItem, secondSettingsItem,
                                                                                                            thirdSettingsItem, fourthSettingsItem, fifthSettingsItem,
                                                                                                            sixthSettingsItem, seventhSettingsItem,
                                                                                                            firstLabel, secondLabel, thirdLabel, fourthLabel, fifthLabel,
                                                                                                            sixthLabel, seventhLabel, eighthLabel, toolbar,
                                                                                                            actionButton);
                                                                                                }
                                                                                                // Each assignment sits right after the if whose test
                                                                                                // failed, so the recorded ID matches the lookup that
                                                                                                // returned null. For example, a null toolbar skips
                                                                                                // the whole action-button branch and lands on the
                                                                                                // toolbar assignment next.
                                                                                                id = R.id.action_button;
                                                                                                break missingId;
                                                                                            }
                                                                                            id = R.id.toolbar;
                                                                                            break missingId;
                                                                                        }
                                                                                        id = R.id.eighth_label;
                                                                                        break missingId;
                                                                                    }
                                                                                    id = R.id.seventh_label;
                                                                                    break missingId;
                                                                                }
                                                                                id = R.id.sixth_label;
                                                                                break missingId;
                                                                            }
                                                                            id = R.id.fifth_label;
                                                                            break missingId;
                                                                        }
                                                                        id = R.id.fourth_label;
                                                                        break missingId;
                                                                    }
                                                                    id = R.id.third_label;
                                                                    break missingId;
                                                                }
                                                                id = R.id.second_label;
                                                                break missingId;
                                                            }
                                                            id = R.id.first_label;
                                                            break missingId;
                                                        }
                                                        id = R.id.fifth_settings_item;
                                                        break missingId;
                                                    }
                                                    id = R.id.fourth_separator;
                                                    break missingId;
                                                }
                                                id = R.id.fourth_settings_item;
                                                break missingId;
                                            }
                                            id = R.id.third_settings_item;
                                            break missingId;
                                        }
                                        id = R.id.second_settings_item;
                                        break missingId;
                                    }
                                    id = R.id.third_separator;
                                    break missingId;
                                }
                                id = R.id.second_separator;
                                break missingId;
                            }
                            id = R.id.first_separator;
                            break missingId;
                        }
                        id = R.id.first_settings_item;
                        break missingId;
                    }
                    id = R.id.header_subtitle;
                    break missingId;
                }
                id = R.id.header_title;
                break missingId;
            }
            // Reached only when the outermost check failed, meaning the app bar itself was not
            // found.
            id = R.id.appBar;
        }
        // getResourceName returns the qualified package:type/entry form. A missing header_subtitle
        // therefore yields a message ending in id/header_subtitle, prefixed by the package that
        // owns the resource.
        String resourceName = view.getResources().getResourceName(id);
        // Throwing here instead of returning null makes a layout that no longer matches this
        // binding fail at inflation time, rather than later at the first use of a field.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
