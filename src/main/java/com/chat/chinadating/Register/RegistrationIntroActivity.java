/*
 * Runs a multi-step sign-up wizard as swipeable fragment pages with a row of dot indicators below
 * them. onCreate first calls initViews, which runs the framework onCreate, inflates the layout and
 * builds the pager adapter over the shared slides list. onCreate then adds one of two slide
 * sequences, chosen by whether the intent flags a Google sign-in flow. Each addSlide call appends
 * a fragment, notifies the adapter and adds a dot, and updateDots repaints every dot from
 * currentPage and the two dot colors. currentPage is written to the saved state and read back when
 * the activity is recreated.
 */
package com.chat.chinadating.Register;

import app.chat.handlers.AccountBinding;

import app.handlers.BackPressCallback;

import androidx.core.content.ContextCompat;

/* Library code (imports used only by the library code below): out of the build, see README.
import pager.CacheEntry;
*/
import ui.listeners.PageChangeHandler;


import adapters.DonatorsAdapter;


import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.chat.chinadating.R;
import com.chat.chinadating.java.appintro.AppIntroViewPager;

import androidx.core.view.WindowInsetsControllerCompat;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.ui2.BaseFormFragment;
import app.ui2.BaseProfileFragment;
import app.ui2.BirthdayFragment;
import app.ui2.PhotoUploadFragment;
import app.ui2.GenderFragment;
import app.ui2.AccountFragment;
import app.ui2.EmailFormFragment;
import app.ui2.NameFormFragment;
import app.ui2.PasswordFormFragment;

public final class RegistrationIntroActivity extends AppCompatActivity {

    public ViewPager viewPager;
    public LinearLayout indicatorContainer;
    public DonatorsAdapter pagerAdapter;
    /**
     * This is the same list instance handed to the adapter in initViews, so slides added later
     * reach the pager through the notify in addSlide.
     */
    public final ArrayList slides = new ArrayList();

    public ArrayList dotViews;
    /**
     * The value 1 marks "no color set yet"; updateDots then keeps the default white or gray from
     * createDotDrawable.
     */
    public int selectedDotColor = 1;
    public int unselectedDotColor = 1;
    public int currentPage;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        initViews(savedInstanceState);


        View rootView = findViewById(android.R.id.content);


        // A missing extra defaults to false, which selects the email and password sequence.
        final boolean isGoogleFlow = getIntent().getBooleanExtra("extra_google_flow", false);

        if (isGoogleFlow) {
            // The Google flow only darkens the content background and leaves the status bar
            // styling alone.
            if (rootView != null) {
                rootView.setBackgroundColor(Color.BLACK);
            }
        } else {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));

            Window window = getWindow();
            /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
            AccountBinding controller = new AccountBinding(getWindow().getDecorView());
            */
            View controller = (getWindow().getDecorView());
            int sdk = Build.VERSION.SDK_INT;
            WindowInsetsControllerCompat insetsController;
            // All three branches build the same compat controller from the window and decor view;
            // it then switches the status bar icons to dark so they show on the white bar.
            if (sdk >= 30) {
                WindowInsetsControllerCompat api30Controller = new WindowInsetsControllerCompat(window, controller);
                insetsController = api30Controller;
                /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
                api30Controller.window = window;
                */
            } else {
                insetsController = sdk >= 26 ? new WindowInsetsControllerCompat(window, controller)
                        : sdk >= 23 ? new WindowInsetsControllerCompat(window, controller)
                        : new WindowInsetsControllerCompat(window, controller);
            }
            insetsController.setAppearanceLightStatusBars(true);
        }

        // Each sequence ends with one final fragment, added after the branch: photo upload for the
        // Google flow, account for the email flow, so there are four pages either way.
        BaseProfileFragment finalFragment;
        if (isGoogleFlow) {
            addSlide(new GenderFragment());
            addSlide(new BirthdayFragment());
            addSlide(new NameFormFragment());
            finalFragment = new PhotoUploadFragment();
        } else {
            addSlide(new EmailFormFragment());
            addSlide(new NameFormFragment());
            addSlide(new PasswordFormFragment());
            finalFragment = new AccountFragment();
        }

        addSlide(finalFragment);


        int selectedColor = ContextCompat.getColor(this, R.color.mainColorRed);
        int unselectedColor = ContextCompat.getColor(this, R.color.colorHint);
        // The colors are set after all slides exist, so the dots built in addSlide show the
        // defaults until this updateDots recolors all four.
        selectedDotColor = selectedColor;
        unselectedDotColor = unselectedColor;
        updateDots();
    }


    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // initViews reads this back under the same key.
        outState.putInt("current_item", currentPage);
    }


    /**
     * This must run before any addSlide, because addSlide skips both the notify and the dot while
     * pagerAdapter is still null.
     */
    public final void initViews(Bundle savedInstanceState) {
        // The framework onCreate is called here, not in onCreate itself, so this call is the
        // activity's only super.onCreate.
        super.onCreate(savedInstanceState);

        // The feature is requested before setContentView, because window features can't be
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.simple_donator_activity_boxes);

        //! create elements
        viewPager = findViewById(R.id.pager);
        pagerAdapter = new DonatorsAdapter(getSupportFragmentManager(), slides);
        viewPager.setAdapter(pagerAdapter);

        indicatorContainer = new LinearLayout(this);
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        indicatorContainer.setGravity(Gravity.CENTER);

        dotViews = new ArrayList();

        // If the layout has no parent_container, the indicator row is created but never attached,
        // and the dots are still built off screen.
        if (findViewById(R.id.parent_container) != null) {
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            containerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // The row sits 32 dp above the bottom edge, which is 96 px at density 3.
            containerParams.bottomMargin = (int) (32 * getResources().getDisplayMetrics().density);

            FrameLayout parentContainer = findViewById(R.id.parent_container);
            parentContainer.addView(indicatorContainer, containerParams);
        }

        //pageChangeListener
        viewPager.addOnPageChangeListener(new PageChangeHandler(this, 1));

        //onNextPageRequestedListener
        if (viewPager instanceof AppIntroViewPager) {
            AppIntroViewPager introViewPager = (AppIntroViewPager) viewPager;
            introViewPager.setOnNextPageRequestedListener(new AccountBinding(this, 10));
        }

        //setOnBackPressedCallback
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 1));

        // The page is restored before any slide exists, because onCreate adds slides only after
        // initViews returns.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("current_item", 0);
            viewPager.setCurrentItem(currentPage);
        }
    }

    public final void addSlide(BaseFormFragment fragment) {
        slides.add(fragment);

        // Notify the pager's observers that the slide list changed
        if (pagerAdapter != null) {
            /* Library code (viewpager, inlined body of PagerAdapter.notifyDataSetChanged): out of the build, see README.
            CacheEntry adapter = pagerAdapter;
            synchronized (adapter) {
                DataSetObserver observer = adapter.pagerObserver;
                if (observer != null) {
                    observer.onChanged();
                }
            }
            adapter.observable.notifyChanged();
            */
            pagerAdapter.notifyDataSetChanged();
        }

        // Add a dot indicator for the new slide
        if (pagerAdapter != null) {
            ImageView dot = new ImageView(this);
            // Each dot gets 4 dp on each side, so adjacent 8 dp dots sit 8 dp apart.
            int margin = (int) (4 * getResources().getDisplayMetrics().density);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);

            dot.setImageDrawable(createDotDrawable(false));
            // A dot's index matches its slide's index because both lists grow together only here.
            indicatorContainer.addView(dot, params);
            dotViews.add(dot);
            updateDots();
        }
    }

    /**
     * Builds a fresh 8 dp oval on each call: a selected dot is opaque white, an unselected one
     * dark gray at alpha 80 of 255.
     */
    public final GradientDrawable createDotDrawable(boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);

        if (selected) {
            drawable.setColor(Color.WHITE);
            drawable.setAlpha(255);
        } else {
            drawable.setColor(Color.DKGRAY);
            drawable.setAlpha(80);
        }

        int size = (int) (8 * getResources().getDisplayMetrics().density);
        drawable.setSize(size, size);
        return drawable;
    }



    public final void updateDots() {
        for (int i = 0; i < dotViews.size(); i++) {
            // When currentPage is 0, index 0 is drawn selected and, with four slides, the other
            // three get the unselected look.
            GradientDrawable dotDrawable = createDotDrawable(i == currentPage);

            // The custom color replaces only the color, so unselected dots keep the alpha of 80
            // set by createDotDrawable.
            if (i == currentPage && selectedDotColor != 1) {
                dotDrawable.setColor(selectedDotColor);
            } else if (i != currentPage && unselectedDotColor != 1) {
                dotDrawable.setColor(unselectedDotColor);
            }

            ((ImageView) dotViews.get(i)).setImageDrawable(dotDrawable);
        }
    }

}
