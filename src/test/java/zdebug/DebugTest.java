package zdebug;
import static org.robolectric.Shadows.shadowOf;
import app.profile.tasks.ProfileRepository;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import java.util.*;
import testing.AppTest;
public class DebugTest extends AppTest {
    @Test public void t() {
        String me = signUp("ann@example.com", "secret1");
        put("users/" + me, com.chat.chinadating.Profile.ProfileActivityTest.user(me, "Ann"));
        put("users/bob", com.chat.chinadating.Profile.ProfileActivityTest.user("bob", "Bob"));
        ProfileRepository.instance = null;
        ProfileRepository r = ProfileRepository.getInstance(RuntimeEnvironment.getApplication());
        r.requestProfile("bob", null);
        long t0=System.currentTimeMillis(); android.content.Intent in=null;
        while ((in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null && System.currentTimeMillis()-t0 < 20000) { shadowOf(android.os.Looper.getMainLooper()).idle(); try{Thread.sleep(10);}catch(Exception e){} }
        System.out.println("took " + (System.currentTimeMillis()-t0) + " " + in);
        System.out.println("pending=" + r.pendingRequests + " missing=" + r.missingIds + " cache=" + ((androidx.collection.LruCache) r.memoryCache).snapshot());
    }
}
