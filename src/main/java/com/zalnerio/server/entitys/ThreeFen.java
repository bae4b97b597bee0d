/*
 * Read-only holder for a code and one nested entry with three strings named one, two and three.
 */
package com.zalnerio.server.entitys;

/**
 * 三级分销
 */
public class ThreeFen {

    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String one;
        private String two;
        private String three;

        public String getOne() {
            return one;
        }

        public String getTwo() {
            return two;
        }

        public String getThree() {
            return three;
        }
    }
}
