// Stand-in for Umeng social's SHARE_MEDIA (not served): the platforms the guild part names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ
}
