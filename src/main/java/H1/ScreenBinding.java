package H1;

/** View binding of R.layout.activity_search (SearchActivity), filled field by field; callers cast the views. */
public final class ScreenBinding {

    public Object root;
    public Object button;
    public Object input;
    public Object progressBar;
    public Object radioGroup;
    public Object recyclerView;
    public Object toolbar;
}
