/*
 * Holds the fields of one written file, read and written only through its getters and setters.
 * RecordDao.insert copies all five fields into one table row.
 */
package com.brarefen.basics.bean;

/**
 * One file that a tool wrote: a row of the record table.
 */
public class RecordEntity {

    private String name;
    private String path;
    private String duration;
    private String type;
    /**
     * A long because the table stores it in the INTEGER column createTime.
     */
    private long createTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
