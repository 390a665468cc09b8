package com.chat.chinadating.Reports;

import static org.junit.Assert.assertTrue;

import com.google.firebase.Timestamp;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class ReportedPostsActivityTest extends AdminTest {
    @Test
    public void listsTheReports() {
        signUpAdmin();
        Map<String, Object> report = new HashMap<>();
        report.put("report_texts", "Buy cheap watches");
        report.put("report_image", "image");
        report.put("report_from", "u3");
        report.put("report_user", "u2");
        report.put("report_info", "Spam");
        report.put("report_date", Timestamp.now());
        report.put("user_name", "Lily");
        report.put("user_thumb", "thumb");
        put("reports/post/reports/p1", report);
        ReportedPostsActivity screen = launch(ReportedPostsActivity.class, fromHub(hub -> hub.binding.reportedPostsRow));
        waitFor(() -> texts(screen).contains("Buy cheap watches"));
        assertTrue(texts(screen).contains("Spam"));
    }
}
