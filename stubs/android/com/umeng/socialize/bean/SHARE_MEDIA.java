// Stand-in for the share service: the share target the caller names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN_CIRCLE
}
