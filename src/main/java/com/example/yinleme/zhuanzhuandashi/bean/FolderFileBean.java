/*
 * Keeps a path beside a File. Because the File is transient, Java and Gson serialization skip it,
 * so only the path survives a round trip.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.io.File;

public class FolderFileBean {
    private transient File file;
    private String path;

    public File getFile() { return file; }
    public void setFile(File file) { this.file = file; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
}
