/*
 * Collects the fields of one event report through setters only; nothing in the class reads them
 * back. Strings that are never set stay null, and the three flags stay false. location is a
 * LocationBean with no fields, and attachments holds the FileInfo list of files that were already
 * uploaded.
 */
package com.evlerex.zhzz.report.bean;

import com.evlerex.rxjava.bean.FileInfo;

import java.util.List;

/**
 * Body of CHDZService.eventUpload: one event reported from EventReportActivity, with the files
 * uploaded for it.
 */
public class ReportEventBean {

    /**
     * The area and organisation ids and the event's catalog, category, source, level, name,
     * number, situation, status and type are plain strings, with no check of their form.
     */
    private String areaId;
    private String eventCatalog;
    private String eventCategory;
    private String eventFrom;
    private String eventLevel;
    private String eventName;
    private String eventNumber;
    private String eventSituation;
    private String eventStatus;
    private String eventType;
    private String handleStatus;
    private String handleType;
    private String happenAddress;
    private String happenPlace;
    /**
     * The time is kept as a string in whatever format the caller writes, because the setter does
     * no parsing.
     */
    private String happenTime;
    private String orgId;
    private String reporterOrg;
    /**
     * The reporter's id, name, phone and organisation are stored exactly as the caller gives them.
     */
    private String reporterId;
    private String reporterName;
    private String reporterTel;
    /**
     * These flags are primitives, so a flag that is never set reads as false rather than being
     * absent.
     */
    private boolean submitFlag;
    private boolean urgentFlag;
    private boolean evaluateFlag;
    private LocationBean location;
    private List<FileInfo> attachments;

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setEventCatalog(String eventCatalog) {
        this.eventCatalog = eventCatalog;
    }

    public void setEventCategory(String eventCategory) {
        this.eventCategory = eventCategory;
    }

    public void setEventFrom(String eventFrom) {
        this.eventFrom = eventFrom;
    }

    public void setEventLevel(String eventLevel) {
        this.eventLevel = eventLevel;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventNumber(String eventNumber) {
        this.eventNumber = eventNumber;
    }

    public void setEventSituation(String eventSituation) {
        this.eventSituation = eventSituation;
    }

    public void setEventStatus(String eventStatus) {
        this.eventStatus = eventStatus;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setHandleStatus(String handleStatus) {
        this.handleStatus = handleStatus;
    }

    public void setHandleType(String handleType) {
        this.handleType = handleType;
    }

    public void setHappenAddress(String happenAddress) {
        this.happenAddress = happenAddress;
    }

    public void setHappenPlace(String happenPlace) {
        this.happenPlace = happenPlace;
    }

    public void setHappenTime(String happenTime) {
        this.happenTime = happenTime;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setReporterOrg(String reporterOrg) {
        this.reporterOrg = reporterOrg;
    }

    public void setReporterId(String reporterId) {
        this.reporterId = reporterId;
    }

    public void setReporterName(String reporterName) {
        this.reporterName = reporterName;
    }

    public void setReporterTel(String reporterTel) {
        this.reporterTel = reporterTel;
    }

    public void setSubmitFlag(boolean submitFlag) {
        this.submitFlag = submitFlag;
    }

    public void setUrgentFlag(boolean urgentFlag) {
        this.urgentFlag = urgentFlag;
    }

    public void setEvaluateFlag(boolean evaluateFlag) {
        this.evaluateFlag = evaluateFlag;
    }

    public void setLocation(LocationBean location) {
        this.location = location;
    }

    public void setAttachments(List<FileInfo> attachments) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show up
        // in this object.
        this.attachments = attachments;
    }

    /**
     * Where the event happened; sent empty, as the form has no position field.
     */
    public static class LocationBean {
    }
}
