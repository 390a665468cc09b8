package bindings;

// View binding of the donation screen (R.layout.activity_donation): the fixed-amount buttons, the custom amount
// field and button, and the text with the user's donation total. Callers cast the views.
public final class ActivityAdminMessageBinding {
    public Object donate1Button;
    public Object donate5Button;
    public Object donate10Button;
    public Object donate25Button;
    public Object donate50Button;
    public Object donate100Button;
    public Object donate250Button;
    public Object customDonateButton;
    public Object customAmountInput;
    public Object totalText;
}
