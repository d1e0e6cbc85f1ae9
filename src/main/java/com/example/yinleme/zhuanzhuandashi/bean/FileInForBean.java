/*
 * Describes one file as it moves through the tool screens. FileManager.startConvert fills path,
 * name and size (bytes from File.length()) and passes the bean as Gson JSON in the data extra.
 * Fields it leaves unset travel with their defaults: false, 0, and -1 for number.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class FileInForBean {
    private String path;
    private String name;
    private String origin;
    private long time;
    private long size;
    private long newSize;
    private boolean check;
    private boolean isgundong;
    private boolean ispwd;
    /**
     * Starts at -1, the only field with a non-zero default.
     */
    private int number = -1;
    private int status;
    private int progress;
    private int mindex;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getOrigin() { return origin; }
    public void setOrigin(String origin) { this.origin = origin; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public long getNewSize() { return newSize; }
    public void setNewSize(long newSize) { this.newSize = newSize; }
    public boolean isCheck() { return check; }
    public void setCheck(boolean check) { this.check = check; }
    /**
     * The getter is named getIsgundong, not isIsgundong, so Java callers and Kotlin property
     * access both go through that name.
     */
    public boolean getIsgundong() { return isgundong; }
    public void setIsgundong(boolean isgundong) { this.isgundong = isgundong; }
    public boolean isIspwd() { return ispwd; }
    public void setIspwd(boolean ispwd) { this.ispwd = ispwd; }
    public int getNumber() { return number; }
    public void setNumber(int number) { this.number = number; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public int getMindex() { return mindex; }
    public void setMindex(int mindex) { this.mindex = mindex; }
}
