package com.evlerex.zhzz.event.bean;

/**
 * Body of CHDZService.disposeEvent: what the current user does with an event
 * (handleType "receive", "refuse" or "submit").
 */
public class DisposeEvent {

    private String eventId;
    private String handleType;
    private String personId;
    private boolean attachmentFlag;
    private String replyContent;

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setHandleType(String handleType) {
        this.handleType = handleType;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setAttachmentFlag(boolean attachmentFlag) {
        this.attachmentFlag = attachmentFlag;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }
}
