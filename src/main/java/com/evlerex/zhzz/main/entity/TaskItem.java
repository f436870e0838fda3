package com.evlerex.zhzz.main.entity;

/**
 * One row of the task list, read from R.raw.*_task_list. The icon and the badge count are set in
 * code after parsing.
 */
public class TaskItem {

    private int itemId;
    private int iconId;
    private String subject;
    private int redPoint;

    public int getItemId() {
        return itemId;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getSubject() {
        return subject;
    }

    public int getRedPoint() {
        return redPoint;
    }

    public void setRedPoint(int redPoint) {
        this.redPoint = redPoint;
    }
}
