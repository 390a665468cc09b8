package com.chat.chinadating.Reports;

import static org.junit.Assert.assertTrue;

import com.google.firebase.Timestamp;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class ReportedUsersActivityTest extends AdminTest {
    @Test
    public void listsTheReports() {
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
        waitFor(() -> texts(screen).contains("Lily"));
        assertTrue(texts(screen).contains("Fake profile"));
    }
}
