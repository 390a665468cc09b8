package startup;

/** The location LocationActivity resolves (GPS fix + geocoded place) before it saves it to the user's profile. */
public final class LoadingHelper {

    public boolean resolved;

    public String locality;
    public String adminArea;
    public String countryName;
    public String addressLine;

    public double latitude;
    public double longitude;

    public final void reset() {
        resolved = false;
        locality = null;
        adminArea = null;
        countryName = null;
        addressLine = null;
        latitude = 0.0d;
        longitude = 0.0d;
    }
}
