/*
 * Describes one pickable media item by its path. The selected flag starts false, and duration and
 * size are longs that stay 0 until set.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class ImageSelectBean {
    private String path;
    private boolean select;
    private long duration;
    private long size;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
}
