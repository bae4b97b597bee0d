/*
 * Read-only holder for a code and a list of entries each carrying one invitation_code;
 * MyYaoTwoAdapter flattens this list into strings.
 */
package com.zalnerio.server.entitys;

import java.util.List;

/**
 * 下级邀请
 */
public class MyYaoTwo {

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String invitation_code;

        public String getInvitation_code() {
            return invitation_code;
        }
    }
}
