/*
 * Reply of serviceAddress. ConvertManager prefixes data.url to a tool path such as "/img/compress"
 * to form the conversion URL. msg keeps its default text when absent.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class ServiceAddressBean {
    private int code;
    private String msg = "服务异常!";
    private DataBean data;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        private String url;
        private String serverid;
        private String appSecret;

        public String getUrl() { return url; }
        public String getServerid() { return serverid; }
        public String getAppSecret() { return appSecret; }
    }
}
