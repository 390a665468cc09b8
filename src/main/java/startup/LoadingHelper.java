package startup;

/** The location LocationActivity resolves (GPS fix + geocoded place) before it saves it to the user's profile. */
public final class LoadingHelper {

    public boolean valid;

    public String city;
    public String state;
    public String country;
    public String location;

    public double latitude;
    public double longitude;

    public final void clear() {
        valid = false;
        city = null;
        state = null;
        country = null;
        location = null;
        latitude = 0.0d;
        longitude = 0.0d;
    }
}
