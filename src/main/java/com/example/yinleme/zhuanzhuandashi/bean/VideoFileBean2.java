/*
 * Pairs a string with a list of VideoFileBean. The list stays null until set, so a reader must
 * check it.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

public class VideoFileBean2 {
    private String data;
    private List<VideoFileBean> list;

    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public List<VideoFileBean> getList() { return list; }
    public void setList(List<VideoFileBean> list) { this.list = list; }
}
