/*
 * One video from the MediaStore scan in CommonUtils.getVideoFiles. path and fileName come from
 * DATA and DISPLAY_NAME, duration is in milliseconds and size in bytes. check starts false, for
 * selection lists.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class VideoFileBean {
    private String path;
    private String fileName;
    private long duration;
    private long size;
    private boolean check;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public boolean isCheck() { return check; }
    public void setCheck(boolean check) { this.check = check; }
}
