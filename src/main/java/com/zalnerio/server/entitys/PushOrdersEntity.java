/*
 * Holds a code and a list of order entries, and is Serializable so the whole list can travel in an
 * Intent extra; NavQian reads it back under "pushOrdersEntity" or "pushOrdersEntity2" and picks
 * one entry by position.
 */
package com.zalnerio.server.entitys;

import java.io.Serializable;
import java.util.List;

/**
 * 推送订单
 */
public class PushOrdersEntity implements Serializable {

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * The only setter, letting a caller replace the list before the object is passed on.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Must also be Serializable, since serializing the outer object writes every entry in the
     * list.
     */
    public static class DataBean implements Serializable {
        private Object id;
        private Object nmber;
        private Object account;
        private Object addresses;
        private Object down;
        private Object gotime;
        private Object numpeo;
        private Object routes;
        private String status;
        /**
         * NavQian parses these as doubles after toString().trim(), so they must hold numeric text
         * when that path is used.
         */
        private Object latitude;
        private Object longitude;
        private Object latitudel;
        private Object longitudel;

        public Object getId() {
            return id;
        }

        public Object getNmber() {
            return nmber;
        }

        public Object getAccount() {
            return account;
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

        public Object getNumpeo() {
            return numpeo;
        }

        public Object getRoutes() {
            return routes;
        }

        public String getStatus() {
            return status;
        }

        public Object getLatitude() {
            return latitude;
        }

        public Object getLongitude() {
            return longitude;
        }

        public Object getLatitudel() {
            return latitudel;
        }

        public Object getLongitudel() {
            return longitudel;
        }
    }
}
