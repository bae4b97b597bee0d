/*
 * Holds a code and a list of order entries; both levels are Serializable, so the list can be
 * placed in an Intent or Bundle. Entry fields mix Object and String types, and the Object ones
 * need converting by callers, for example with toString.
 */
package com.zalnerio.server.entitys;

import java.io.Serializable;
import java.util.List;

/**
 * 我的订单
 */
public class WholeOrderEntity implements Serializable {

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Serializable is required here too, because serializing the outer object writes each entry.
     */
    public static class DataBean implements Serializable {
        private Object id;
        private Object nmber;
        private Object addresses;
        private Object down;
        private Object gotime;
        private Object overtime;
        /**
         * actual_time, price, lirun and distance are strings, so arithmetic on them needs parsing
         * first.
         */
        private String actual_time;
        private Object rid;
        private Object status;
        private String price;
        private String lirun;
        private String distance;
        private Object pd;
        private String comment_u;
        private String score_u;
        private String comment_content;
        private String comment_score;

        public Object getId() {
            return id;
        }

        public Object getNmber() {
            return nmber;
        }

        public Object getAddresses() {
            return addresses;
        }

        public Object getDown() {
            return down;
        }

        public Object getGotime() {
            return gotime;
        }

        public Object getOvertime() {
            return overtime;
        }

        public String getActual_time() {
            return actual_time;
        }

        public Object getRid() {
            return rid;
        }

        public Object getStatus() {
            return status;
        }

        public String getPrice() {
            return price;
        }

        public String getLirun() {
            return lirun;
        }

        /**
         * The only setter in the entry, so lirun is the one field that can change after the object
         * is built; every other value stays as supplied.
         */
        public void setLirun(String lirun) {
            this.lirun = lirun;
        }

        public String getDistance() {
            return distance;
        }

        public Object getPd() {
            return pd;
        }

        public String getComment_u() {
            return comment_u;
        }

        public String getScore_u() {
            return score_u;
        }

        public String getComment_content() {
            return comment_content;
        }

        public String getComment_score() {
            return comment_score;
        }
    }
}
