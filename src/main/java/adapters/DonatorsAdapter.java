/*
 * Feeds a caller-built list of fragments to a FragmentStatePagerAdapter, one fragment per page in
 * list order. Every element of slides must be a Fragment, or getItem's cast fails.
 */
package adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/** The sign-up slides of RegistrationIntroActivity, one fragment per page. */
public final class DonatorsAdapter extends FragmentStatePagerAdapter {

    public final ArrayList slides;

    public DonatorsAdapter(FragmentManager fragmentManager, ArrayList slides) {
        // With this behavior only the page on screen reaches the resumed state. The other page
        // fragments stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.slides = slides;
    }

    @Override
    public final Fragment getItem(int position) {
        return (Fragment) slides.get(position);
    }

    @Override
    public final int getCount() {
        return slides.size();
    }
}
