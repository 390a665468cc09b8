/*
 * Firestore data model for one visit document, mapping the visit_nm name, visit_im image and
 * visit_on time fields through @PropertyName. The no-argument constructor lets
 * DocumentSnapshot.toObject build it.
 */
package com.chat.chinadating.Visitors;

import com.google.firebase.Timestamp;

import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

public final class VisitorsClass implements java.io.Serializable {

    @PropertyName("visit_nm")
    private String visit_nm;
    @PropertyName("visit_im")
    private String visit_im;
    @PropertyName("visit_on")
    @ServerTimestamp
    private transient Timestamp visit_on;

    public VisitorsClass() {
    }


    @PropertyName("visit_on")
    public Timestamp getVisit_on() {
        return visit_on;
    }

    @PropertyName("visit_on")
    public void setVisit_on(Timestamp visit_on) {
        this.visit_on = visit_on;
    }

    public VisitorsClass(String visit_nm, String visit_im, Timestamp visit_on) {
        this.visit_nm = visit_nm;
        this.visit_im = visit_im;
        this.visit_on = visit_on;
    }

    @PropertyName("visit_im")
    public String getVisit_im() {
        return visit_im;
    }

    @PropertyName("visit_nm")
    public String getVisit_nm() {
        return visit_nm;
    }

    @PropertyName("visit_im")
    public void setVisit_im(String visit_im) {
        this.visit_im = visit_im;
    }

    @PropertyName("visit_nm")
    public void setVisit_nm(String visit_nm) {
        this.visit_nm = visit_nm;
    }
}
