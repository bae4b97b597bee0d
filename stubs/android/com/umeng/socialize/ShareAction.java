// Stand-in for the share service: hands the link, title and description to Android's share chooser.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    // The result comes back through UMShareAPI.onActivityResult.
    public void share() {
        listener.onStart(platform);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, web.title);
        // setPlatform does not choose the app, and the thumbnail is dropped; the user picks an app
        // in the chooser, where Umeng opens the named platform.
        send.putExtra(Intent.EXTRA_TEXT, web.title + "\n" + web.description + "\n" + web.url);
        try {
            activity.startActivityForResult(Intent.createChooser(send, web.title), UMShareAPI.REQUEST_CODE);
            UMShareAPI.get(activity).waitFor(platform, listener);
        } catch (ActivityNotFoundException e) {
            listener.onError(platform, e);
        }
    }
}
