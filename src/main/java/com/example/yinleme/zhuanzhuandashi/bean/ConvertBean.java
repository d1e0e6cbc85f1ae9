/*
 * Reply of a conversion. ConvertManager treats code 1 with a data block as success, then downloads
 * data.url and reports record_id back. msg keeps its default text when the reply omits it.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class ConvertBean {
    private int code;
    private String msg = "服务异常!";
    private Data data;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    public static class Data {
        private String url;
        private String name;
        private String record_id;

        public String getUrl() { return url; }
        public String getName() { return name; }
        public String getRecord_id() { return record_id; }
    }
}
