/*
 * Maps one report document to and from Firestore, binding each field to its report_* name with
 * @PropertyName. A null report_date on write is filled in by the server because of
 * @ServerTimestamp. The getters never return null.
 */
package com.chat.chinadating.Reports;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

/**
 * POJO representing a single user report document in Firestore.
 * All property names match the Firestore field names exactly.
 * The getters return empty defaults instead of null.
 */
public final class ReportedUserClass {

    @PropertyName("report_user")
    private String report_user;

    @PropertyName("report_texts")
    private String report_texts;

    @PropertyName("report_image")
    private String report_image;

    @PropertyName("report_date")
    @ServerTimestamp
    private Timestamp report_date;

    @PropertyName("report_info")
    private String report_info;

    @PropertyName("report_from")
    private String report_from;

    // Required no-argument constructor for Firestore deserialisation
    public ReportedUserClass() {
    }

    /**
     * Stores its arguments as given, nulls included; the getters apply the defaults when read.
     */
    public ReportedUserClass(String report_user,
                             String report_texts,
                             String report_image,
                             Timestamp report_date,
                             String report_info,
                             String report_from) {
        this.report_user = report_user;
        this.report_texts = report_texts;
        this.report_image = report_image;
        this.report_date = report_date;
        this.report_info = report_info;
        this.report_from = report_from;
    }

    @PropertyName("report_user")
    public String getReport_user() {
        return report_user != null ? report_user : "";
    }

    @PropertyName("report_texts")
    public String getReport_texts() {
        return report_texts != null ? report_texts : "";
    }

    @PropertyName("report_image")
    public String getReport_image() {
        return report_image != null ? report_image : "";
    }

    @PropertyName("report_date")
    public Timestamp getReport_date() {
        // Missing dates read as the Unix epoch, with a new object on each call. parseSnapshot
        // reads report_date from the snapshot, not through this getter, so this default does not
        // bypass its null check.
        return report_date != null ? report_date : new Timestamp(0L, 0);
    }

    @PropertyName("report_info")
    public String getReport_info() {
        return report_info != null ? report_info : "";
    }

    @PropertyName("report_from")
    public String getReport_from() {
        return report_from != null ? report_from : "";
    }
}
