package com.chat.chinadating.Reports;

import static org.junit.Assert.assertTrue;

import com.google.firebase.Timestamp;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class ReportedCommentsActivityTest extends AdminTest {
    @Test
    public void listsTheReports() {
        signUpAdmin();
        Map<String, Object> report = new HashMap<>();
        report.put("report_texts", "You are ugly");
        report.put("report_from", "u3");
        report.put("report_user", "u2");
        report.put("report_info", "Harassment");
        report.put("report_date", Timestamp.now());
        report.put("user_name", "Lily");
        report.put("user_thumb", "thumb");
        report.put("comment_post", "p1");
        put("reports/comment/reports/c1", report);
        ReportedCommentsActivity screen = launch(ReportedCommentsActivity.class, fromHub(hub -> hub.binding.reportedCommentsRow));
        waitFor(() -> texts(screen).contains("You are ugly"));
        assertTrue(texts(screen).contains("Harassment"));
    }
}
