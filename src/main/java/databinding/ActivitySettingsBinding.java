/*
 * Keeps the privacy screen's root, toolbar and switches as typed fields, so code can read and set
 * the switches without looking them up.
 */
package databinding;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/** View binding of R.layout.activity_privacy (PrivacyActivity): the twelve privacy switches in id order. */
public final class ActivitySettingsBinding {

    public final CoordinatorLayout root;
    /**
     * The switches carry numbers instead of names, so which privacy option a field controls is
     * fixed only by the layout's id order; reordering those ids changes what every field means.
     */
    public final SwitchCompat switch1;
    public final SwitchCompat switch2;
    public final SwitchCompat switch3;
    public final SwitchCompat switch4;
    public final SwitchCompat switch5;
    public final SwitchCompat switch6;
    public final SwitchCompat switch7;
    public final SwitchCompat switch8;
    public final SwitchCompat switch9;
    public final SwitchCompat switch10;
    public final SwitchCompat switch11;
    public final SwitchCompat switch12;
    public final Toolbar toolbar;

    /**
     * Each field is assigned from the argument of the same position and type, so swapping two
     * switch arguments compiles but ties a field to the wrong option.
     */
    public ActivitySettingsBinding(CoordinatorLayout root, SwitchCompat switch1, SwitchCompat switch2, SwitchCompat switch3, SwitchCompat switch4, SwitchCompat switch5, SwitchCompat switch6, SwitchCompat switch7, SwitchCompat switch8, SwitchCompat switch9, SwitchCompat switch10, SwitchCompat switch11, SwitchCompat switch12, Toolbar toolbar) {
        this.root = root;
        this.switch1 = switch1;
        this.switch2 = switch2;
        this.switch3 = switch3;
        this.switch4 = switch4;
        this.switch5 = switch5;
        this.switch6 = switch6;
        this.switch7 = switch7;
        this.switch8 = switch8;
        this.switch9 = switch9;
        this.switch10 = switch10;
        this.switch11 = switch11;
        this.switch12 = switch12;
        this.toolbar = toolbar;
    }
}
