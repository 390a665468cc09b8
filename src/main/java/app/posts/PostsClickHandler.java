/*
 * Dispatches clicks for several screens through one View.OnClickListener: the action number fixed
 * at construction decides how target is cast and what the click does. Actions 0 and 1 serve the
 * posts list (opening the submit screen, liking, commenting, sharing, opening a profile and the
 * post options menu), 2 finishes a reply screen, 3 shows a holder's popup menu, 4 writes a new
 * user's profile document to Firestore, 5 records a gender choice, 6 opens an image picker with a
 * progress dialog, and any other value creates an email account. Each branch reads its state off
 * target and returns, so target must have the type its action casts to, or the click throws
 * ClassCastException.
 */
package app.posts;

import app.chat.handlers.AlertDialogBuilder;
import app.listeners.PostMenuClickListener;
import app.listeners.TaskResultListener;
import app.profile.tasks.ProfileRepository;
import ui.listeners.AppExecutors;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.Toast;

import com.chat.chinadating.R;
import com.chat.chinadating.Posts.CommentsActivity;
import com.chat.chinadating.Posts.PostsClass;
import com.chat.chinadating.Posts.ReplyActivity;
import com.chat.chinadating.Posts.SubmitActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import tasks.LikeTask;

// action selects which screen's click handling this listener performs for target
public final class PostsClickHandler extends Object
    implements View.OnClickListener {
  /**
   * Picks the switch branch in onClick; 0 to 6 have their own cases and every other value falls to
   * the account-creation default.
   */
  public final int action;
  public final Object target;

  public PostsClickHandler(Object target, int action) {
    this.action = action;
    this.target = target;
  }

  @Override
  public final void onClick(final View v) {
    Object localTarget = this.target;
    switch (this.action) {
      case 0: {
        final app.posts.PostsFragment fragment = (app.posts.PostsFragment) localTarget;
        // Does nothing until the launcher is registered and the fragment is attached, since
        // requireContext throws on a detached fragment.
        if (fragment.submitLauncher == null ||
            fragment.getContext() == null) return;
        Intent intent = new Intent(
            fragment.requireContext(),
            SubmitActivity.class);
        fragment.submitLauncher.launch(intent);
        return;
      }
      case 1: {
        final app.posts.PostViewHolder holder = (app.posts.PostViewHolder) localTarget;
        if (!holder.isBound()) return;
        // Each view handled here carries its PostsClass in its tag; a view without one drops the
        // click.
        final PostsClass data = (PostsClass) v.getTag();
        if (data == null) return;

        final int vid = v.getId();
        if (vid == R.id.menu_item_like) {
          if (!holder.isBound() || holder.postUid == null) return;
          final LikeState state = holder.likeState;
          // A missing like state counts as not liked, so the first tap on such a post likes it.
          final boolean liked = state != null && state.liked;
          // The UI flips at once, before the background task runs; the task gets the pre-click
          // value, so liked=true means this tap was an unlike.
          holder.toggleLike(!liked);

          final String postUid = holder.postUid;

          AppExecutors.instance.execute(new LikeTask(1, holder, postUid, liked), 2);
          return;
        }

        final app.posts.PostsStyle style = holder.styles;
        if (vid == R.id.menu_item_comment) {
          final String postUid = data.getPostUid();
          // A post with an empty id cannot open its comments.
          if (postUid.isEmpty()) return;
          style.context.startActivity(
              new Intent(style.context,
                  CommentsActivity.class)
                  .putExtra("post_uid", postUid));
          return;
        }
        if (vid == R.id.menu_item_share) {
          final String postText = data.getPostTexts();
          if (postText == null) return;
          // Shares the post text with a store line appended; a post whose text is null is not
          // shared.
          Intent shareIntent = new Intent(Intent.ACTION_SEND)
              .putExtra(Intent.EXTRA_TEXT, postText
                  + "\n\nhttps://play.google.com/store/apps/details?id=com.example.app")
              .setType("text/plain");
          style.context.startActivity(
              Intent.createChooser(shareIntent, "Share via"));
          return;
        }
        if (vid == R.id.user_thumb_layout || vid == R.id.posts_user_title) {
          final String postUser = data.getPostUser();
          if (postUser != null && holder.isBound()) {
            // Requests the author's profile from the repository without a callback; the second
            // bound check drops the click if the holder was unbound meanwhile.
            ProfileRepository.getInstance(style.context).requestProfile(postUser, null);
          }
        } else if (vid == R.id.posts_more && holder.isBound()) {
          final PostsClass menuData = (PostsClass) v.getTag();
          if (menuData == null) return;
          PopupMenu popupMenu = new PopupMenu(style.context, v);
          popupMenu.inflate(R.menu.menu_post_options);

          final String postUser = menuData.getPostUser();
          MenuItem editItem = popupMenu.getMenu().findItem(R.id.action_delete);
          MenuItem reportItem = popupMenu.getMenu().findItem(R.id.action_report);

          String currentUser = style.currentUser;
          // Only a non-null current user equal to the post author counts as owner; everyone else,
          // a null user included, sees the report item and not the delete item.
          boolean isOwner = currentUser != null && currentUser.equals(postUser);
          editItem.setVisible(isOwner);
          reportItem.setVisible(!isOwner);

          // The menu listener gets the post read from the tag at click time, so its choice acts on
          // that post.
          popupMenu.setOnMenuItemClickListener(new PostMenuClickListener(holder, menuData, 8));
          popupMenu.show();
        }
        return;
      }
      case 2: {
        int state = ReplyActivity.DEFAULT_STATE;
        ((ReplyActivity) localTarget).finish();
        return;
      }
      case 3: {
        final com.chat.chinadating.Posts.PostViewHolder holder =
            (com.chat.chinadating.Posts.PostViewHolder) localTarget;
        // A locked holder ignores the click and no menu is built.
        if (holder.locked) return;
        Context wrapper = holder.context;
        // Any failure while building or showing the menu ends in a short error toast instead of
        // escaping the click handler.
        try {
          androidx.appcompat.widget.PopupMenu popup =
              new androidx.appcompat.widget.PopupMenu(wrapper, holder.binding.actionView);
          new android.view.MenuInflater(wrapper).inflate(R.menu.book_menu,
              popup.getMenu());
          popup.setOnMenuItemClickListener(new PostPopupListener(holder));
          /* Library code (appcompat, inlined body of PopupMenu.show): out of the build, see README.
          menus.PopupMenuHelper helper = (menus.PopupMenuHelper) popup.helper;
          if (!helper.isShowing()) {
            if (helper.anchorView == null) {
              throw new IllegalStateException(
                  "MenuPopupHelper cannot be used without an anchor");
            }
            helper.show(0, 0, false, false);
          }
          */

          popup.show();
        } catch (Exception ex) {
          Toast.makeText(wrapper, R.string.a_ab_error, Toast.LENGTH_SHORT).show();
        }
        return;
      }
      case 4: {
        final app.ui2.PhotoUploadFragment fragment =
            (app.ui2.PhotoUploadFragment) localTarget;

        final FirebaseUser currentUser =
            com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user nothing is written; the error is shown only while the fragment
        // is attached.
        if (currentUser == null) {
          if (fragment.isAdded()) fragment.showError("User not authenticated");
          return;
        }

        final FirebaseUser profile = currentUser;
        final String userId = profile.getUid();

        String email = profile.getEmail();
        if (email == null) email = "";

        String name;
        String dn = profile.getDisplayName();
        // A null or empty display name falls back to the saved name, which defaults to an empty
        // string.
        if (dn == null || dn.isEmpty()) {
          name = fragment.prefs.getString("string_name", "");
        } else {
          name = profile.getDisplayName();
        }

        final String gender = fragment.prefs.getString("string_gender", "Male");
        final String birthday = fragment.prefs.getString("string_birthday", "01/01/1990");
        final String birthage = fragment.prefs.getString("string_birthage", "25");
        final String photo = fragment.prefs.getString("string_photo", null);
        final String password = fragment.prefs.getString("string_password", "");

        // Seeking is the opposite gender: Male gives Woman, and any other value, Female included,
        // gives Man.
        final String looking = "Male".equals(gender) ? "Woman" : "Man";

        boolean hasGoogle = false;
        // Scans the linked sign-in providers for google.com and stops at the first match.
        for (Object provider : profile.getProviderData()) {
          if ("google.com".equals(((UserInfo) provider).getProviderId())) {
            hasGoogle = true;
            break;
          }
        }

        // A Google account that has a photo URL can stand in for a saved photo.
        boolean accountGoogle = hasGoogle && currentUser.getPhotoUrl() != null;

        // A field counts as missing only when stored as the literal "no"; the defaults above never
        // equal it. Example: gender Male, birthday saved, no saved photo, Google account with a
        // photo URL gives complete.
        boolean profileComplete = !gender.equals("no") &&
            !birthday.equals("no") &&
            !birthage.equals("no") &&
            (photo != null || accountGoogle);

        if (!profileComplete) {
          if (fragment.isAdded()) Toast.makeText(fragment.requireContext(),
              fragment.getString(R.string.r_acc_fill),
              Toast.LENGTH_SHORT).show();
          return;
        }

        // Shown only after validation passes, just before the write starts.
        fragment.progressDialog.show();

        // Google sign-ins start with status online and others with offline; user_google carries
        // the same flag as yes or no.
        String status = hasGoogle ? "online" : "offline";
        String accountGoogleText = hasGoogle ? "yes" : "no";

        final HashMap<String, Object> data = new HashMap<>();
        data.put("user_uid", userId);
        data.put("user_email", email);
        data.put("user_epass", password);
        data.put("user_name", name);
        data.put("user_gender", gender);
        data.put("user_birthday", birthday);
        data.put("user_birthage", birthage);
        data.put("user_looking", looking);
        data.put("user_thumb", "thumb");
        data.put("user_image", "image");
        data.put("user_cover", "cover");
        data.put("user_status", status);
        data.put("status_enabled", true);
        data.put("user_city", "Beijing");
        data.put("user_state", "Beijing");
        data.put("user_country", "China");
        data.put("user_location", "Tiananmen Square, Dongcheng District, Beijing, China");
        data.put("user_about", "Hi! Everybody I am newbie here.");
        data.put("user_latitude", "39.9042");
        data.put("user_longitude", "116.4074");
        // Both times are filled in by the server when the write is applied, not taken from the
        // device clock.
        data.put("user_online", FieldValue.serverTimestamp());
        data.put("user_joined", FieldValue.serverTimestamp());
        data.put("show_profile", "yes");
        data.put("show_status", "yes");
        data.put("show_marital", "any");
        data.put("show_sexual", "any");
        data.put("show_seeking", "any");
        data.put("show_location", "Anywhere");
        data.put("share_location", "yes");
        data.put("share_birthage", "yes");
        data.put("share_visits", "yes");
        data.put("alert_match", "yes");
        data.put("alert_chats", "yes");
        data.put("alert_likes", "yes");
        data.put("alert_visits", "yes");
        data.put("alert_follows", "yes");
        data.put("show_seen", "yes");
        data.put("user_google", accountGoogleText);

        // Merge keeps any fields already in users/{uid} that this map does not set; the completion
        // listener receives the fragment, saved photo, uid, user and 1.
        fragment.firestore.collection("users")
            .document(userId)
            .set(data, SetOptions.merge())
            .addOnCompleteListener(
                new com.google.firebase.storage.k_2(
                    fragment, photo, userId, currentUser, 1));
        return;
      }
      case 5: {
        app.ui2.GenderFragment fragment = (app.ui2.GenderFragment) localTarget;
        // Any view other than male_button_2 counts as choosing Female, and the two radio buttons
        // are always set to opposite states.
        boolean male = v.getId() == R.id.male_button_2;
        ((RadioButton) fragment.binding.second).setChecked(male);
        ((RadioButton) fragment.binding.first).setChecked(!male);

        String gender = male ? "Male" : "Female";
        // apply writes in the background; action 4 reads this value back as string_gender.
        fragment.editor.putString("string_gender", gender).apply();
        return;
      }
      case 6: {
        app.ui2.PhotoUploadFragment fragment = (app.ui2.PhotoUploadFragment) localTarget;
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Intent chooser = Intent.createChooser(pickIntent, "Select Image");
        // The picker is launched first and the progress dialog is built and shown over the
        // fragment afterwards.
        fragment.pickLauncher.launch(chooser);

        String message = fragment.getString(R.string.a_preparing);
        // Dismisses any dialog still showing so fragment.dialog holds only the new one.
        if (fragment.dialog != null && fragment.dialog.isShowing()) {
          fragment.dialog.dismiss();
        }

        android.widget.LinearLayout dialogLayout =
            new android.widget.LinearLayout(fragment.requireContext());
        dialogLayout.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        dialogLayout.setPadding(64, 64, 64, 64);
        dialogLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);

        android.widget.ProgressBar progressBar =
            new android.widget.ProgressBar(fragment.requireContext());
        android.widget.LinearLayout.LayoutParams params =
            new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        // The right margin keeps the spinner apart from the message text.
        params.setMargins(0, 0, 48, 0);
        dialogLayout.addView(progressBar, params);

        android.widget.TextView textView =
            new android.widget.TextView(fragment.requireContext());
        textView.setText(message);
        textView.setTextSize(16);
        dialogLayout.addView(textView);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext());
        /* Library code (appcompat, inlined bodies of the AlertDialog.Builder setters): out of the build, see README.
        DialogParams dialogParams = (DialogParams) builder.params;
        dialogParams.view = dialogLayout;
        dialogParams.cancelable = false;
        */
        builder.setView(dialogLayout);
        // Back presses and outside taps cannot close this dialog, so code elsewhere has to dismiss
        // it.
        builder.setCancelable(false);
        fragment.dialog = builder.create();
        fragment.dialog.show();
        return;
      }
      default: {
        app.ui2.AccountFragment fragment = (app.ui2.AccountFragment) localTarget;
        String email = fragment.prefs.getString("string_email", "no");
        String password = fragment.prefs.getString("string_password", "no");
        String name = fragment.prefs.getString("string_name", "no");

        // Unsaved fields default to "no", so any missing email, password or name stops sign-up
        // with a fill-in toast.
        if ("no".equals(email) || "no".equals(password) || "no".equals(name)) {
          if (fragment.isAdded()) Toast.makeText(fragment.requireContext(),
              fragment.getString(R.string.r_acc_fill),
              Toast.LENGTH_SHORT).show();
          return;
        }

        fragment.progressDialog.show();
        // The account result goes to TaskResultListener with the fragment and code 10.
        FirebaseAuth auth = fragment.auth;
        /* Library code (firebase-auth, inlined body of FirebaseAuth.createUserWithEmailAndPassword): out of the build, see README.
        K_2.e(email);
        K_2.e(password);

        new EmailAccountTask(auth, email, password, 0)
            .start(auth, auth.i, auth.m)
        */
        auth.createUserWithEmailAndPassword(email, password)
            .addOnCompleteListener(new TaskResultListener(fragment, 10));
      }
    }
  }
}
