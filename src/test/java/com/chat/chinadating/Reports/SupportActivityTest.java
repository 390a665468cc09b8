package com.chat.chinadating.Reports;

import static org.junit.Assert.assertTrue;

import com.google.firebase.Timestamp;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class SupportActivityTest extends AdminTest {
    @Test
    public void listsTheReports() {
        signUpAdmin();
        Map<String, Object> report = new HashMap<>();
        report.put("support_user", "u2");
        report.put("support_name", "Lily");
        report.put("support_date", Timestamp.now());
        report.put("support_info", "Account");
        report.put("support_texts", "I cannot log in");
        put("supports/s1", report);
        SupportActivity screen = launch(SupportActivity.class, fromHub(hub -> hub.binding.supportRow));
        waitFor(() -> texts(screen).contains("I cannot log in"));
        assertTrue(texts(screen).contains("Account"));
    }
}
