/*
 * Firestore data model for a reported post, mapping each snake_case document field to a Java field
 * through @PropertyName on both the field and its getter. Firestore fills it through the empty
 * constructor, while the full constructor builds one for writing.
 */
package com.chat.chinadating.Reports;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

public final class ReportedPostClass {

    /**
     * If left null on write, Firestore stores the server's time instead.
     */
    @PropertyName("report_date")
    @ServerTimestamp
    private Timestamp reportDate;

    @PropertyName("report_from")
    private String reportFrom;

    @PropertyName("report_image")
    private String reportImage;

    @PropertyName("report_info")
    private String reportInfo;

    @PropertyName("report_texts")
    private String reportTexts;

    @PropertyName("report_user")
    private String reportUser;

    @PropertyName("user_name")
    private String userName;

    @PropertyName("user_thumb")
    private String userThumb;

    /**
     * Firestore needs this constructor to create the object before filling its fields.
     */
    public ReportedPostClass() {
    }

    public ReportedPostClass(Timestamp reportDate, String reportFrom, String reportImage, String reportInfo, String reportTexts, String reportUser, String userName, String userThumb) {
	this.reportDate = reportDate;
	this.reportFrom = reportFrom;
	this.reportImage = reportImage;
	this.reportInfo = reportInfo;
	this.reportTexts = reportTexts;
	this.reportUser = reportUser;
	this.userName = userName;
	this.userThumb = userThumb;
    }

    /**
     * The annotation keeps serialization on report_date rather than a name derived from the
     * getter.
     */
    @PropertyName("report_date")
    public Timestamp getReport_date() {
	return reportDate;
    }

    @PropertyName("report_from")
    public String getReport_from() {
	return reportFrom;
    }

    @PropertyName("report_image")
    public String getReport_image() {
	return reportImage;
    }

    @PropertyName("report_info")
    public String getReport_info() {
	return reportInfo;
    }

    @PropertyName("report_texts")
    public String getReport_texts() {
	return reportTexts;
    }

    @PropertyName("report_user")
    public String getReport_user() {
	return reportUser;
    }

    @PropertyName("user_name")
    public String getUser_name() {
	return userName;
    }

    @PropertyName("user_thumb")
    public String getUser_thumb() {
	return userThumb;
    }
}
