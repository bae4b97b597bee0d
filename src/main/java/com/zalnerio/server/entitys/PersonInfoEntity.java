/*
 * Read-only holder for a code and one nested entry whose five fields are all typed Object, so each
 * getter returns whatever value was supplied and callers convert it, for example with toString.
 */
package com.zalnerio.server.entitys;

/**
 * 司机个人资料
 */
public class PersonInfoEntity {

    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private Object id;
        private Object username;
        private Object sex;
        private Object age;
        private Object photo;

        public Object getId() {
            return id;
        }

        public Object getUsername() {
            return username;
        }

        public Object getSex() {
            return sex;
        }

        public Object getAge() {
            return age;
        }

        public Object getPhoto() {
            return photo;
        }
    }
}
