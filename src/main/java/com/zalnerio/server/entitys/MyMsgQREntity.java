/*
 * Holds one reply from a request for a user's unread messages: a text status code, a message and a
 * list of message records. Gson-style getters and setters expose each field, and every class here
 * implements Serializable, so an instance can be put into a Bundle or Intent extra. The inner
 * DataBean describes one record. Every one of its fields uses the same type parameter, which the
 * caller chooses.
 */
package com.zalnerio.server.entitys;

import java.io.Serializable;
import java.util.List;

public class MyMsgQREntity<T> implements Serializable {

    /**
     * code : 200
     * message : 查询用户未读消息成功
     * data : [{"allss":"2","id":1,"content":"话费有效期证明，代打车财路滚滚","status":0,"propellingtime":1479894332496,"did":44,"uid":"0","alls":"0","allmsg":0,"clear":0}]
     */

    private String code;
    /**
     * Status code kept as text, so callers compare it as a string, for example equals("200"), not
     * as a number.
     */
    private String message;
    /**
     * Declared with the raw DataBean type, so the element's type parameter is not fixed here. It
     * can be null when the reply has no data.
     */
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Fields of one message record. All eleven fields share the single type T. A caller that reads
     * both text such as content and numbers such as propellingtime therefore needs a type wide
     * enough for both, such as Object.
     */
    public static class DataBean<T> implements Serializable{
        /**
         * allss : 2
         * id : 1
         * content : 话费有效期证明，代打车财路滚滚
         * status : 0
         * propellingtime : 1479894332496
         * did : 44
         * uid : 0
         * alls : 0
         * allmsg : 0
         * clear : 0
         */
        private T allmsg;
        private T allss;
        private T id;
        private T content;
        private T username;
        private T status;
        private T propellingtime;
        private T did;
        private T uid;
        private T alls;
        private T clear;

        public T getAllmsg() {
            return allmsg;
        }

        public void setAllmsg(T allmsg) {
            this.allmsg = allmsg;
        }

        public T getAllss() {
            return allss;
        }

        public void setAllss(T allss) {
            this.allss = allss;
        }

        public T getId() {
            return id;
        }

        public void setId(T id) {
            this.id = id;
        }

        public T getContent() {
            return content;
        }

        public void setContent(T content) {
            this.content = content;
        }

        public T getUsername() {
            return username;
        }

        public void setUsername(T username) {
            this.username = username;
        }

        public T getStatus() {
            return status;
        }

        public void setStatus(T status) {
            this.status = status;
        }

        public T getPropellingtime() {
            return propellingtime;
        }

        public void setPropellingtime(T propellingtime) {
            this.propellingtime = propellingtime;
        }

        public T getDid() {
            return did;
        }

        public void setDid(T did) {
            this.did = did;
        }

        public T getUid() {
            return uid;
        }

        public void setUid(T uid) {
            this.uid = uid;
        }

        public T getAlls() {
            return alls;
        }

        public void setAlls(T alls) {
            this.alls = alls;
        }

        public T getClear() {
            return clear;
        }

        public void setClear(T clear) {
            this.clear = clear;
        }
    }
}
