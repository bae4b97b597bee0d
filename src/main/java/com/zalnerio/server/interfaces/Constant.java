/*
 * Builds every endpoint URL from one base read once from the system property server.url, with a
 * local fallback when it is unset. BASEPATH2 is public so other code can reach the bare base; the
 * API prefix is private and only forms the endpoint constants, each being the prefix plus one path
 * segment. The tabs array lists the three order-tab labels.
 */
package com.zalnerio.server.interfaces;

/**
 * 接口地址：都建在系统属性 server.url 上（默认 http://127.0.0.1:8080）
 */
public class Constant {
    /**
     * Read once when the class initialises; setting server.url afterwards changes none of these
     * strings.
     */
    public static final String BASEPATH2 = System.getProperty("server.url", "http://127.0.0.1:8080");
    /**
     * Must stay above the endpoint fields: they are not compile-time constants, so static
     * initialisers run in textual order, and naming API before its declaration is an illegal
     * forward reference.
     */
    private static final String API = BASEPATH2 + "/api/";

    // 我的订单的三个标签：全部、进行中、已完成
    public static final String[] tabs = {"全部", "进行中", "已完成"};

    /**
     * For example, with server.url set to a base B, ABOUTSTRING becomes B followed by
     * /api/aboutstring; changing the base changes every endpoint together.
     */
    public static final String ABOUTSTRING = API + "aboutstring";
    public static final String APPUPDATECHECKPATH = API + "appupdatecheckpath";
    public static final String BINDACCOUNTGETDATAREQUESTCODE = API + "bindaccountgetdatarequestcode";
    public static final String BINDYINHANGKA = API + "bindyinhangka";
    public static final String CHANGEPHONEYZM = API + "changephoneyzm";
    public static final String CLOSECAR = API + "closecar";
    public static final String CODE = API + "code";
    public static final String DIAPHONEREQUESTPATH = API + "diaphonerequestpath";
    public static final String DRAIVERREGIN = API + "draiverregin";
    public static final String DRIVERSENDDISTANCE = API + "driversenddistance";
    public static final String GETPERSONINFOPATH = API + "getpersoninfopath";
    public static final String LOGIN = API + "login";
    public static final String MYMSGCLEARDRIVERREQUESTPATH = API + "mymsgcleardriverrequestpath";
    public static final String MYMSGINFOHAVEDRIVERREQUESTPATH = API + "mymsginfohavedriverrequestpath";
    public static final String MYTHREE = API + "mythree";
    public static final String MYTWO = API + "mytwo";
    public static final String NEARORDERS = API + "nearorders";
    public static final String ORDERECIVEREQUESTPATH = API + "ordereciverequestpath";
    public static final String ORDERFUSEREQUESTPATH = API + "orderfuserequestpath";
    public static final String ORDERFUSEREQUESTPATHSS = API + "orderfuserequestpathss";
    public static final String ORDERREQUEST = API + "orderrequest";
    public static final String ORDERWHOLEREQUESTPATH = API + "orderwholerequestpath";
    public static final String PERSONMSGDRIVERREQUESTPATH = API + "personmsgdriverrequestpath";
    public static final String QRMODIFY = API + "qrmodify";
    public static final String REGISTER = API + "register";
    public static final String REGIYZM = API + "regiyzm";
    public static final String RETRPASSWORD = API + "retrpassword";
    public static final String RETRPASSWORDYZM = API + "retrpasswordyzm";
    public static final String SENDDRIVER = API + "senddriver";
    public static final String SHARE = API + "share";
    public static final String SHEMHMING = API + "shemhming";
    public static final String SHENSHUZHONGXIN = API + "shenshuzhongxin";
    public static final String SIJITIXIAN1 = API + "sijitixian1";
    public static final String SIJIYUE = API + "sijiyue";
    public static final String SOUNDSPLAY = API + "soundsplay";
    public static final String STATEQUERY = API + "statequery";
    public static final String THREEFENXIAO = API + "threefenxiao";
    public static final String THREEYAO = API + "threeyao";
    public static final String TRANSLATIONRECORD = API + "translationrecord";
    public static final String TWOFEN = API + "twofen";
    public static final String USERPINGJIA = API + "userpingjia";
    public static final String USERRETURN = API + "userreturn";
    public static final String WEIXINBANGDING = API + "weixinbangding";
    public static final String XIUGAIMIMA = API + "xiugaimima";
    public static final String XIUGAIZILIAO = API + "xiugaiziliao";
    public static final String ZHIFUBAOBANGDING = API + "zhifubaobangding";
}
