/*
 * Holds one recorded user action as three plain strings with getters and setters; nothing here
 * checks or converts them.
 */
package cn.elvato.weather.bean;

/**
 * One user action: the page, the event on it and when it happened, as Utils reports it.
 */
public class UserBehavior {

    private String pageName;    //页面名称
    private String eventName;    //事件名称
    /**
     * Kept as text rather than a date type, so sorting or parsing depends on the format the caller
     * writes.
     */
    private String operationDate;    //操作时间 如：2014-05-01 08:15:00

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getOperationDate() {
        return operationDate;
    }

    public void setOperationDate(String operationDate) {
        this.operationDate = operationDate;
    }
}
