/*
 * Drives the sign-up flow as a user would. The helpers open the slides from the login screen, type
 * into the current slide's input, swipe to the next slide with real touch events and set the
 * birthday pickers. The main test walks the account slides, then the profile slides with gender,
 * birthday and a picked photo, and checks the stored user, the next screen and the files in
 * Storage. The other test checks that an invalid step keeps the pager on its slide and shows a
 * toast.
 */
package com.chat.chinadating.Register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.viewpager.widget.ViewPager;

import app.ui2.BaseFormFragment;
import app.ui2.BirthdayFragment;

import com.chat.chinadating.Main.MainActivity;
import com.chat.chinadating.R;
import com.chat.chinadating.Start.LoginActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Map;

import testing.AppTest;

/**
 * The helpers are static and take the activity, so each step acts on whatever slide the pager
 * currently shows.
 */
public class RegistrationIntroActivityTest extends AppTest {
    /** Login -> "Create an account" -> the sign-up slides (e-mail, name, password, account). */
    static RegistrationIntroActivity openSignUp() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.btnSignUp).performClick();
        // started(login) gives the Intent the sign-up button asked for, and launching it runs the
        // real slides screen with that Intent.
        return launch(RegistrationIntroActivity.class, started(login));
    }

    static BaseFormFragment slide(RegistrationIntroActivity activity) {
        // The slide is looked up by the pager's current index in the activity's slides list, so it
        // changes after every successful swipe.
        return (BaseFormFragment) activity.slides.get(activity.viewPager.getCurrentItem());
    }

    static void type(RegistrationIntroActivity activity, String text) {
        ((EditText) slide(activity).getView().findViewById(R.id.register_input)).setText(text);
    }

    /** A finger swipe from right to left over the slides. */
    static void swipe(RegistrationIntroActivity activity) {
        ViewPager pager = activity.viewPager;
        long t = SystemClock.uptimeMillis();
        // Starts at 90% of the width and ends at 10%, halfway down; for a width of 1000 the finger
        // moves from 900 to 100.
        float y = pager.getHeight() / 2f, from = pager.getWidth() * 0.9f, to = pager.getWidth() * 0.1f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves 10 ms apart, each covering a fifth of the distance: 740, 580, 420, 260,
            // 100 for a width of 1000.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from - (from - to) * i / 5, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
        // Lets the pager settle and run what the slide change triggers before the caller reads the
        // current item.
        idle();
    }

    /** The birthday step: day, month and year turned on the pickers (each turn reaches the app's change listener). */
    static void pickBirthday(RegistrationIntroActivity activity, int day, int month, int year) {
        NumberPicker[] pickers = ((BirthdayFragment) slide(activity)).pickers;
        int[] values = {day, month, year};
        for (int i = 0; i < 3; i++) {
            int old = pickers[i].getValue();
            pickers[i].setValue(values[i]);
            // NumberPicker.setValue does not call the change listener, so the listener is called
            // by hand with the same picker's old and new value.
            shadowOf(pickers[i]).getOnValueChangeListener().onValueChange(pickers[i], old, values[i]);
        }
    }

    @Test
    public void signUpWithPhotoCreatesAccountAndUser() throws Exception {
        RegistrationIntroActivity intro = openSignUp();
        type(intro, "ann@example.com");
        swipe(intro);
        type(intro, "Ann");
        swipe(intro);
        type(intro, "secret1");
        swipe(intro);
        // The fourth slide's button creates the account; the intro finishes once that is done, and
        // FirebaseAuth then holds the new user.
        slide(intro).getView().findViewById(R.id.action_button_2).performClick();
        waitFor(intro::isFinishing);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // The profile steps run in a new instance launched with the Intent the finished intro
        // started.
        RegistrationIntroActivity profile = launch(RegistrationIntroActivity.class, started(intro));
        slide(profile).getView().findViewById(R.id.female_button).performClick();
        swipe(profile);
        // 1 January of the year thirty years back, so the birthday has already passed this year
        // and the stored age is "30".
        pickBirthday(profile, 1, 1, Calendar.getInstance().get(Calendar.YEAR) - 30);
        swipe(profile);
        // The previous swipe leaves the birthday slide; this one passes a slide the test leaves
        // untouched, reaching the photo step.
        swipe(profile);
        slide(profile).getView().findViewById(R.id.register_photo).performClick();
        // The photo button started a picker; its Intent is kept so the result can be delivered to
        // it.
        Intent picker = started(profile);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 40 by 40 JPEG is encoded, so the app gets decodable image bytes from the content
        // URI.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(profile.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
        // Hands back the registered URI as if the user had picked it.
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        slide(profile).getView().findViewById(R.id.upload_button).performClick();
        waitFor(profile::isFinishing);

        assertEquals(MainActivity.class.getName(), started(profile).getComponent().getClassName());
        Map<String, Object> user = get("users/" + uid);
        assertEquals("Ann", user.get("user_name"));
        assertEquals("Female", user.get("user_gender"));
        assertEquals("30", user.get("user_birthage"));
        assertEquals("ann@example.com", user.get("user_email"));
        // The stored image reference contains image_ followed by the uid.
        assertTrue(((String) user.get("user_image")).contains("image_" + uid));
        // Three files end up under {uid}/images in Storage after the upload.
        assertEquals(3, await(FirebaseStorage.getInstance().getReference().child(uid).child("images").listAll()).getItems().size());
    }

    @Test
    public void badEmailOrNoGenderKeepsTheStep() {
        RegistrationIntroActivity intro = openSignUp();
        // The address lacks a top-level domain, so the first slide refuses it.
        type(intro, "ann@example");
        swipe(intro);
        assertEquals(0, intro.viewPager.getCurrentItem());
        assertEquals("Please enter a valid e-mail address", ShadowToast.getTextOfLatestToast());
        // a new Google user's profile steps (FirestoreResultHandler 9: extra_google_flow)
        RegistrationIntroActivity profile = launch(RegistrationIntroActivity.class, new Intent().putExtra("extra_google_flow", true));
        // A swipe with no gender chosen leaves the pager on item 0.
        swipe(profile);
        assertEquals(0, profile.viewPager.getCurrentItem());
        assertEquals("Please choose your gender", ShadowToast.getTextOfLatestToast());
    }
}
