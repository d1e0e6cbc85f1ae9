/*
 * Reply of userInfo, parsed by Gson. data holds the user and its vip block, and inside that
 * package_auth holds the plan's limits. Each level is null when the JSON lacks it, so callers go
 * from data to vip to package_auth, checking each in turn. Every field below the top level is a
 * String, flags and counts included, so callers compare or parse text.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class MyBean {
    private int code;
    private String msg = "服务异常!";
    private DataBean data;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    /**
     * Getters only; Gson sets the fields by reflection.
     */
    public static class DataBean {
        private String isvip;
        private String vip_type;
        private String vip_times;
        private String free_times;
        private String user_id;
        private String nickname;
        private String have_singleday_package;
        private String avatar;
        private String mobile;
        private VipBean vip;

        public String getIsvip() { return isvip; }
        public String getVip_type() { return vip_type; }
        public String getVip_times() { return vip_times; }
        public String getFree_times() { return free_times; }
        public String getUser_id() { return user_id; }
        public String getNickname() { return nickname; }
        public String getHave_singleday_package() { return have_singleday_package; }
        public String getAvatar() { return avatar; }
        public String getMobile() { return mobile; }
        public VipBean getVip() { return vip; }
    }

    /**
     * exptime is kept as the raw string the server sends.
     */
    public static class VipBean {
        private String name;
        private String exptime;
        private PackageAuthBean package_auth;

        public String getName() { return name; }
        public String getExptime() { return exptime; }
        public PackageAuthBean getPackage_auth() { return package_auth; }
    }

    /**
     * Limits arrive as text; a count such as "5" must be parsed before any numeric comparison.
     */
    public static class PackageAuthBean {
        private String file_maxsize;
        private String file_limit_num;
        private String have_watermark;
        private String table_merge;
        private String batch_process;

        public String getFile_maxsize() { return file_maxsize; }
        public String getFile_limit_num() { return file_limit_num; }
        public String getHave_watermark() { return have_watermark; }
        public String getTable_merge() { return table_merge; }
        public String getBatch_process() { return batch_process; }
    }
}
