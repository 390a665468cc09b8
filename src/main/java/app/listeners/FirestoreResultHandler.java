/*
 * Routes the success results of Firestore reads and writes, plus in-app update and
 * location-settings checks, back to the object that made each request. One class serves many call
 * sites. The constructor stores a target and an integer kind. onSuccess switches on the kind,
 * casts the target and the result to the types that branch expects, and then updates views, shows
 * toasts, starts or finishes activities, or hands work to executors, handlers and an event bus.
 * Many branches first check a destroyed, attached or locked flag on the target, so a late callback
 * leaves a closed screen or a recycled row alone.
 */
package app.listeners;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.IntentSenderRequest;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateOptions;

import app.chat.handlers.ActivityTracker;
import app.chat.handlers.BackgroundTask;
import app.chat.handlers.NotificationRunnable;
import app.chat.handlers.PasswordResultRunnable;
import app.chat.messages.ImageCallbackHandler;
import ui.listeners.AppExecutors;
import bus.ActivityRef;
/* Not reached (nothing of the app creates kind 11): import, out of the build, see README.
import app.deletion.DeletionResult;
*/
import com.google.android.gms.location.LocationSettingsResponse;
import menus.PopupMenuWrapper;
import app.posts.LikeResult;
import app.posts.SuccessListener;
import updates.ProfileUpdateRunnable;
import app.profile.tasks.SettingsFragment;
import app.users.TaskRunnable;
import app.users.UserFilters;
import app.users.UsersFragment;
import util.CacheUtils;
import com.chat.chinadating.Delete.DeleteActivity;
import com.chat.chinadating.Extend.SearchActivity;
import com.chat.chinadating.Extend.SubscriptionActivity;
import com.chat.chinadating.Legals.PolicyActivity;
import com.chat.chinadating.Legals.TermsActivity;
import com.chat.chinadating.Main.MainActivity;
import com.chat.chinadating.Posts.CommentsActivity;
import com.chat.chinadating.Posts.PostViewHolder;
import com.chat.chinadating.Register.RegistrationIntroActivity;
import com.chat.chinadating.Settings.ApplicationSettingsActivity;
import com.chat.chinadating.Settings.NotificationActivity;
import com.chat.chinadating.Settings.PasswordActivity;
import com.chat.chinadating.Settings.PrivacyActivity;
import com.chat.chinadating.Settings.ReportActivity;
import com.chat.chinadating.Settings.SupportActivity;
import com.chat.chinadating.Start.LocationActivity;
import com.chat.chinadating.Start.StartActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.net.URL;
import java.util.Date;
import java.util.Map;

/**
 * Callers must pair each kind with the matching target type, because every branch casts target
 * without a check; a mismatch throws ClassCastException only when the result arrives.
 */
public final class FirestoreResultHandler implements OnSuccessListener {

	/**
	 * Selects the branch in onSuccess; any kind without its own case falls to the default branch,
	 * which expects a Map result.
	 */
	public final int type;
	public final Object target;

	public FirestoreResultHandler(Object target, int type) {
		this.type = type;
		this.target = target;
	}

	@Override
	public final void onSuccess(Object result) {
		// index and city are used only by kind 10: index holds the gender label's position, and
		// city is the location field kept when show_location matches neither the user's city nor
		// state.
		int index = 0;
		String city = "user_country";
		switch (type) {
			case 0:
				ReportedCommentViewHolder holder = (ReportedCommentViewHolder) target;
				// A row already marked deleted gets no toast or second delete when a duplicate
				// success arrives.
				if (!holder.deleted) {
					Toast.makeText(holder.context, "Comment deleted successfully", Toast.LENGTH_SHORT).show();
					holder.deleteComment(holder.commentId);
				}
				break;
			case 1:
				AppUpdateInfo updateInfo = (AppUpdateInfo) result;
				// r is the message shown at the end; it keeps its first value unless the requested
				// update type is allowed.
				int r = 2131886704;
				ApplicationSettingsActivity activity = (ApplicationSettingsActivity) target;
				// Only availability value 2 goes on to ask whether an update of type 1 without
				// asset-pack deletion is allowed; any other value goes straight to the toast with
				// the first message.
				if (updateInfo.updateAvailability() == 2) {
					byte flags = (byte) ((byte) (0 | 1) | 2);
					if (flags != 3) {
						StringBuilder sb = new StringBuilder();
						if ((flags & 1) == 0) sb.append(" appUpdateType");
						if ((flags & 2) == 0) sb.append(" allowAssetPackDeletion");
						throw new IllegalStateException("Missing required properties:".concat(sb.toString()));
					}
					if (updateInfo.isUpdateTypeAllowed(AppUpdateOptions.newBuilder(1).setAllowAssetPackDeletion(false).build())) {
						r = 2131887049;
						try {
							AppUpdateManager updateManager = activity.appUpdateManager;
							byte flags2 = (byte) ((byte) (0 | 1) | 2);
							if (flags2 != 3) {
								StringBuilder sb2 = new StringBuilder();
								if ((flags2 & 1) == 0) sb2.append(" appUpdateType");
								if ((flags2 & 2) == 0) sb2.append(" allowAssetPackDeletion");
								throw new IllegalStateException("Missing required properties:".concat(sb2.toString()));
							}
							AppUpdateOptions options = AppUpdateOptions.newBuilder(1).setAllowAssetPackDeletion(false).build();
							updateManager.getClass();
							if (updateInfo.isUpdateTypeAllowed(options)) {
								updateManager.startUpdateFlowForResult(updateInfo, activity, options, 100);
							}
							// Breaking here skips the toast once the update flow is requested. A
							// SendIntentException leaves the try instead: for example, available
							// and allowed but startUpdateFlowForResult throws, so the toast shows
							// r = 2131887049.
							break;
						} catch (IntentSender.SendIntentException e) {
						}
					}
				}
				Toast.makeText(activity, r, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				DocumentSnapshot notificationSnapshot = (DocumentSnapshot) result;
				NotificationActivity activity3 = (NotificationActivity) target;
				// A result that arrives after the screen is torn down changes nothing.
				if (activity3.destroyed.get()) break;
				if (notificationSnapshot != null) {
					// Each alert is reduced to exactly yes or no, so a missing field or any other
					// stored value counts as no before it is saved, passed to the background task
					// and shown by the UI runnable.
					String alertMatch = "yes".equals(notificationSnapshot.getString("alert_match")) ? "yes" : "no";
					String alertChats = "yes".equals(notificationSnapshot.getString("alert_chats")) ? "yes" : "no";
					String alertLikes = "yes".equals(notificationSnapshot.getString("alert_likes")) ? "yes" : "no";
					String alertVisits = "yes".equals(notificationSnapshot.getString("alert_visits")) ? "yes" : "no";
					activity3.saveAlerts(alertMatch, alertChats, alertLikes, alertVisits);
					activity3.workerPool.execute(new BackgroundTask(activity3, alertMatch, alertChats, alertLikes, alertVisits, 1));
					activity3.handler.post(new NotificationRunnable(activity3, 0));
				}
				break;
			case 3:
				Void passwordResult = (Void) result;
				PasswordActivity activity2 = (PasswordActivity) target;
				// The Void result carries no data; success alone triggers the UI runnable of kind
				// 1.
				activity2.runOnUiThread(new PasswordResultRunnable(activity2, 1));
				break;
			case 4:
				DocumentSnapshot privacySnapshot = (DocumentSnapshot) result;
				PrivacyActivity activity4 = (PrivacyActivity) target;
				// A destroyed screen or null snapshot stops here; otherwise the snapshot goes to a
				// UiTaskRunner of kind 10 on the main handler.
				if (activity4.destroyed.get() || privacySnapshot == null) break;
				activity4.mainHandler.post(new UiTaskRunner(10, activity4, privacySnapshot));
				break;
			case 5:
				Void reportResult = (Void) result;
				ReportActivity report = (ReportActivity) target;
				// kind picks the confirmation text: 'u', 'p' and 'c' each have their own message,
				// and any other char gets a fallback message before the screen closes.
				char reportType = report.kind;
				Toast.makeText(report.getApplicationContext(),
						reportType == 'u' ? 2131887082 : reportType == 'p' ? 2131886786 : reportType == 'c' ? 2131886247 : 2131886819,
						Toast.LENGTH_SHORT).show();
				report.finish();
				break;
			case 6:
				Void supportResult = (Void) result;
				((SupportActivity) target).sending.set(false);
				Toast.makeText(((SupportActivity) target).getApplicationContext(), 2131887156, Toast.LENGTH_SHORT).show();
				SupportActivity support = (SupportActivity) target;
				support.finish();
				break;
			case 7:
				DocumentSnapshot statusSnapshot = (DocumentSnapshot) result;
				ActivityTracker tracker = (ActivityTracker) target;
				// Flags change only for an existing document. status_enabled sets flag 1 only when
				// it is stored as a Boolean. user_online sets flag 8 whenever the field is
				// present, whatever its value. refresh runs after both.
				if (statusSnapshot != null && statusSnapshot.exists()) {
					Boolean bool = statusSnapshot.getBoolean("status_enabled");
					if (bool != null) {
						tracker.setFlag(1, bool);
					}
					if (statusSnapshot.contains("user_online")) {
						tracker.setFlag(8, true);
					}
					tracker.refresh();
				}
				break;
			case 8:
				LocationSettingsResponse locationResult = (LocationSettingsResponse) result;
				((LocationActivity) target).resetLoadingState();
				break;
			case 9:
				DocumentSnapshot startSnapshot = (DocumentSnapshot) result;
				StartActivity startActivity = (StartActivity) target;
				// An existing document leads to MainActivity; otherwise registration starts with
				// extra_google_flow set. Both paths finish this activity, so it leaves the back
				// stack.
				if (startSnapshot.exists()) {
					Intent intent = new Intent(startActivity, MainActivity.class);
					startActivity.startActivity(intent);
				} else {
					Intent intent = new Intent(startActivity, RegistrationIntroActivity.class);
					intent.putExtra("extra_google_flow", true);
					startActivity.startActivity(intent);
				}
				startActivity.finish();
				break;
			case 10:
				DocumentSnapshot filterSnapshot = (DocumentSnapshot) result;
				UsersFragment usersFragment = (UsersFragment) target;
				usersFragment.getClass();
				Runnable task;
				// A null or absent document skips filter building and posts task kind 4 instead of
				// kind 3.
				if (filterSnapshot != null && filterSnapshot.exists()) {
					FirebaseFirestore db = usersFragment.db;
					String uid = usersFragment.currentUserUid;
					UserFilters filters = new UserFilters();
					String showLocation = filterSnapshot.getString("show_location");
					// null or Anywhere leaves location unfiltered. Otherwise the query field is
					// found by matching: show_location Lyon with user_city Lyon gives user_city, a
					// match only on user_state gives user_state, and no match keeps user_country.
					if (showLocation != null && !showLocation.equals("Anywhere")) {
						filters.location = showLocation;
						filters.filterByLocation = true;
						String userCity = filterSnapshot.getString("user_city");
						String userState = filterSnapshot.getString("user_state");
						if (showLocation.equals(userCity)) {
							city = "user_city";
						} else if (showLocation.equals(userState)) {
							city = "user_state";
						}
						filters.locationField = city;
					}
					String showGender = filterSnapshot.getString("show_gender");
					if (showGender != null) {
						// The label maps to an index, then to a stored gender: Any gives any with
						// no gender filter, Man gives Male and Woman gives Female with the filter
						// on; any other label gives -1 and leaves gender unset.
						switch (showGender) {
							case "Any":
								index = 0;
								break;
							case "Man":
								index = 1;
								break;
							case "Woman":
								index = 2;
								break;
							default:
								index = -1;
								break;
						}
						switch (index) {
							case 0:
								filters.gender = "any";
								break;
							case 1:
								filters.gender = "Male";
								filters.filterByGender = true;
								break;
							case 2:
								filters.gender = "Female";
								filters.filterByGender = true;
								break;
						}
					} else {
						// With no show_gender saved, the opposite of user_gender is used and also
						// written to the user's document, so the next load takes the branch above;
						// any value other than Male yields Male.
						String userGender = filterSnapshot.getString("user_gender");
						if (userGender != null) {
							filters.filterByGender = true;
							if (userGender.equals("Male")) {
								filters.gender = "Female";
								db.collection("users").document(uid).update("show_gender", "Woman");
							} else {
								filters.gender = "Male";
								db.collection("users").document(uid).update("show_gender", "Man");
							}
						}
					}
					// The fragment's filters are replaced only when the document exists.
					usersFragment.filters = filters;
					task = new TaskRunnable(usersFragment, 3);
				} else {
					task = new TaskRunnable(usersFragment, 4);
				}
				usersFragment.postIfAttached(task);
				break;
			/* Not reached (nothing of the app creates kind 11; DeleteActivity's re-authentication result, its type unknown): out of the build, see README.
			case 11:
				DeletionResult deletionResult = (DeletionResult) result;
				DeleteActivity deleteActivity = (DeleteActivity) target;
				if (deleteActivity.isFinishing() || deleteActivity.isDestroyed()) {
					break;
				}
				PendingIntent pendingIntent = deletionResult.pendingIntent;
				IntentSender intentSender = pendingIntent.getIntentSender();
				IntentSenderRequest intentSenderRequest = new IntentSenderRequest(intentSender, null, 0, 0);
				deleteActivity.permissionLauncher.launch(intentSenderRequest);
				break;
			*/
			case 12:
				SearchActivity searchActivity = (SearchActivity) target;
				DocumentSnapshot premiumSnapshot = (DocumentSnapshot) result;
				// isPremium changes only for an existing document on a live screen; otherwise it
				// keeps its previous value.
				if (premiumSnapshot != null && premiumSnapshot.exists() && !searchActivity.destroyed.get()) {
					searchActivity.isPremium = "yes".equals(premiumSnapshot.getString("user_premium"));
				}
				break;
			case 13:
				DocumentSnapshot subscriptionSnapshot = (DocumentSnapshot) result;
				SubscriptionActivity binding = (SubscriptionActivity) target;
				// isRequestPending is cleared on both paths, including when the screen is gone or
				// unbound.
				if (!binding.isAlive.get() || binding.binding == null) {
					binding.isRequestPending = false;
					return;
				}
				binding.isRequestPending = false;
				// All buttons are disabled first. A missing document leaves them that way, while
				// an existing one sets each button from its own flag.
				binding.setButtonsEnabled(false);
				if (subscriptionSnapshot.exists()) {
					Timestamp subscriptionExpiresAt = subscriptionSnapshot.getTimestamp("subscription_expires_at");
					// A missing expiry counts as expired. A button is disabled with the shared
					// label only while the subscription is unexpired and its flag is yes. For
					// example, an expiry tomorrow with user_verified yes disables the first
					// button, while user_premium no keeps the second enabled.
					boolean isSubscriptionExpired = subscriptionExpiresAt == null || subscriptionExpiresAt.toDate().before(new Date());
					String string = subscriptionSnapshot.getString("user_verified");
					String string2 = subscriptionSnapshot.getString("user_premium");
					boolean z = !isSubscriptionExpired && "yes".equals(string);
					((Button) binding.binding.firstButton).setEnabled(!z);
					((Button) binding.binding.firstButton).setText(z ? 2131886193 : 2131886194);
					boolean z3 = !isSubscriptionExpired && "yes".equals(string2);
					((Button) binding.binding.secondButton).setEnabled(!z3);
					((Button) binding.binding.secondButton).setText(z3 ? 2131886193 : 2131886195);
				}
				break;
			case 14:
				DocumentSnapshot policySnapshot = (DocumentSnapshot) result;
				PolicyActivity policyActivity = (PolicyActivity) target;
				String privacyPolicyUrl = policySnapshot.getString("privacy_policy");
				if (privacyPolicyUrl != null && privacyPolicyUrl.startsWith("https://")) {
					try {
						policyActivity.url = new URL(privacyPolicyUrl).getHost();
						policyActivity.binding.webView.loadUrl(privacyPolicyUrl);
					} catch (Exception e) {
						Toast.makeText(policyActivity, "Invalid URL", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(policyActivity, "Invalid privacy policy URL", Toast.LENGTH_SHORT).show();
				}
				break;
			case 15:
				DocumentSnapshot termsSnapshot = (DocumentSnapshot) result;
				TermsActivity termsActivity = (TermsActivity) target;
				String termsServiceLink = termsSnapshot.getString("terms_service");
				// Same checks as the privacy-policy branch, but reading terms_service.
				if (termsServiceLink != null && termsServiceLink.startsWith("https://")) {
					try {
						termsActivity.url = new URL(termsServiceLink).getHost();
						termsActivity.binding.webView.loadUrl(termsServiceLink);
					} catch (Exception e) {
						Toast.makeText(termsActivity, "Invalid URL", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(termsActivity, "Invalid terms URL", Toast.LENGTH_SHORT).show();
				}
				break;
			case 16:
				DocumentSnapshot reportSnapshot = (DocumentSnapshot) result;
				ImageCallbackHandler handler = (ImageCallbackHandler) target;
				boolean existsOnServer = reportSnapshot.exists();
				// Only the document's existence is used; none of its fields are read.
				handler.applyState(existsOnServer, false);
				break;
			case 17:
				QuerySnapshot commentsSnapshot = (QuerySnapshot) result;
				CommentsActivity commentsActivity = (CommentsActivity) target;
				if (commentsSnapshot != null) {
					// The number of returned comment documents is published, with the post uid, on
					// the shared bus subject for any subscriber tracking that post.
					ActivityRef bus = ActivityRef.getInstance();
					LikeResult commentCountEvent = new LikeResult(commentsActivity.postUid, commentsSnapshot.size());
					io.reactivex.rxjava3.subjects.PublishSubject eventSubject = bus.subject;
					eventSubject.onNext(commentCountEvent);
				}
				break;
			case 18:
				Void reviewResult = (Void) result;
				// A locked holder gets neither the toast nor the image hiding.
				PostViewHolder reviewedHolder = (PostViewHolder) ((androidx.lifecycle.I_2) target).b;
				if (!reviewedHolder.locked) {
					Toast.makeText(reviewedHolder.context, 2131886783, Toast.LENGTH_SHORT).show();
					reviewedHolder.binding.postImage.setVisibility(8);
				}
				break;
			case 19:
				Void deleteResult = (Void) result;
				PopupMenuWrapper wrapper = (PopupMenuWrapper) target;
				PostViewHolder fieldHolder = (PostViewHolder) wrapper.holder;
				if (!fieldHolder.locked) {
					String key = (String) wrapper.key;
					// The field key becomes the toast label, so post_texts turns into POST TEXTS.
					// Only post_uname and post_texts also write the saved value into a view.
					String label = key.replace("_", " ").toUpperCase();
					Toast.makeText(fieldHolder.context, fieldHolder.context.getString(2131886454, new Object[]{label}), Toast.LENGTH_SHORT).show();
					if ("post_uname".equals(key)) {
						fieldHolder.binding.userName.setText((String) wrapper.value);
					}
					if ("post_texts".equals(key)) {
						fieldHolder.binding.postText.setText((String) wrapper.value);
					}
				}
				break;
			case 20:
				DocumentSnapshot authorSnapshot = (DocumentSnapshot) result;
				SuccessListener authorHandler = (SuccessListener) target;
				// An existing author gives its user_name, which may still be null, with false; a
				// missing document gives null with true.
				if (authorSnapshot.exists()) {
					String authorName = authorSnapshot.getString("user_name");
					authorHandler.applyAuthor(authorName, false);
				} else {
					authorHandler.applyAuthor(null, true);
				}
				break;
			case 21:
				QuerySnapshot countSnapshot = (QuerySnapshot) result;
				SuccessListener countHandler = (SuccessListener) target;
				// count is the number of documents the query returned, shown as plain text: 3
				// documents display as 3.
				int count = countSnapshot.size();
				PostViewHolder countHolder = countHandler.holder;
				if (!countHolder.locked) {
					// Only update if the holder is still for the same post
					String currentPostId = countHolder.postId;
					if (countHandler.postId.equals(currentPostId)) {
						countHolder.binding.countView.setText(String.valueOf(count));
					}
				}
				break;
			default:
				// Default branch: the result is a profile map for SettingsFragment, and nothing
				// happens if it is null or the fragment is no longer added.
				Map profileData = (Map) result;
				if (profileData != null) {
					if (((SettingsFragment) target).isAdded()) {
						String userImage = (String) profileData.get("user_image");
						String userName = (String) profileData.get("user_name");
						String userAge = (String) profileData.get("user_birthage");
						String userCity = (String) profileData.get("user_city");
						String userState = (String) profileData.get("user_state");
						String userCountry = (String) profileData.get("user_country");
						((SettingsFragment) target).profile.userName = userName;
						String name = "N/A";
						// The display name keeps only the first word, recased: aNNa marie with age
						// 29 becomes Anna, 29. A null or empty name stays N/A and the age is
						// dropped.
						if (userName != null && !userName.isEmpty()) {
							String cleanName = userName;
							int spaceIndex = cleanName.indexOf(' ');
							// A space at index 0 does not split, so a leading space keeps the
							// whole string.
							if (spaceIndex > 0) {
								cleanName = cleanName.substring(0, spaceIndex);
							}
							name = Character.toUpperCase(cleanName.charAt(0)) + cleanName.substring(1).toLowerCase();
							if (userAge != null) {
								name = CacheUtils.concat(name, ", ", userAge);
							}
						}
						StringBuilder locationBuilder = new StringBuilder(64);
						// State and country are appended only after a city, so a null or empty
						// city gives an empty location; city Paris with no state and country
						// France gives Paris, France.
						if (userCity != null) locationBuilder.append(userCity);
						if (userState != null && locationBuilder.length() > 0) {
							locationBuilder.append(", ").append(userState);
						}
						if (userCountry != null && locationBuilder.length() > 0) {
							locationBuilder.append(", ").append(userCountry);
						}
						String location = locationBuilder.toString();
						// The built name, image and location go to the fragment through the shared
						// executor as runnable kind 4.
						AppExecutors.instance.post(new ProfileUpdateRunnable((SettingsFragment) target, name, userImage, location, 4));
					}
				}
		}
	}
}
