/*
 * Firestore data model for a support request, whose five fields map through @PropertyName to
 * snake_case document keys. The no-argument constructor and setters let Firestore's mapper build
 * it, and the full constructor serves callers in code. supportDate carries @ServerTimestamp, so
 * when it is written as null Firestore fills in the server's time.
 */
package com.chat.chinadating.Reports;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

public final class SupportClass {

    @ServerTimestamp
    @PropertyName("support_date")
    private Timestamp supportDate;

    @PropertyName("support_info")
    private String supportInfo;

    @PropertyName("support_name")
    private String supportName;

    @PropertyName("support_texts")
    private String supportTexts;

    @PropertyName("support_user")
    private String supportUser;

    /**
     * Firestore's object mapper needs a public no-argument constructor to create instances from
     * documents.
     */
    public SupportClass() {}

    @PropertyName("support_date")
    public Timestamp getSupport_date() { return supportDate; }

    @PropertyName("support_date")
    public void setSupport_date(Timestamp supportDate) { this.supportDate = supportDate; }

    public SupportClass(Timestamp support_date, String support_info, String support_name, String support_texts, String support_user) {
        this.supportDate = support_date;
        this.supportInfo = support_info;
        this.supportName = support_name;
        this.supportTexts = support_texts;
        this.supportUser = support_user;
    }

    @PropertyName("support_info")
    public String getSupport_info() { return supportInfo; }

    @PropertyName("support_name")
    public String getSupport_name() { return supportName; }

    @PropertyName("support_texts")
    public String getSupport_texts() { return supportTexts; }

    @PropertyName("support_user")
    public String getSupport_user() { return supportUser; }

    @PropertyName("support_info")
    public void setSupport_info(String val) { this.supportInfo = val; }

    @PropertyName("support_name")
    public void setSupport_name(String val) { this.supportName = val; }

    @PropertyName("support_texts")
    public void setSupport_texts(String val) { this.supportTexts = val; }

    @PropertyName("support_user")
    public void setSupport_user(String val) { this.supportUser = val; }
}
