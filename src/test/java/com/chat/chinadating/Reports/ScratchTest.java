package com.chat.chinadating.Reports;

import android.content.Intent;
import com.google.firebase.Timestamp;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import java.util.HashMap;
import java.util.Map;

public class ScratchTest extends AdminTest {
    @Test
    public void users() {
        ShadowLog.stream = System.out;
        io.reactivex.rxjava3.plugins.RxJavaPlugins.setErrorHandler(e -> { System.out.println("RXERR"); e.printStackTrace(System.out); });
        signUpAdmin();
        Map<String, Object> report = new HashMap<>();
        report.put("report_texts", "Lily");
        report.put("report_image", "thumb");
        report.put("report_from", "u3");
        report.put("report_user", "u2");
        report.put("report_info", "Fake profile");
        report.put("report_date", Timestamp.now());
        put("reports/user/reports/u2", report);
        ReportedUsersActivity screen = launch(ReportedUsersActivity.class, fromHub(hub -> hub.binding.reportedUsersRow));
        idle(); idle();
        System.out.println("ITEMS " + screen.items.size() + " loading=" + screen.loading.get() + " ready=" + screen.loader.ready.get() + " " + texts(screen));
    }
}
