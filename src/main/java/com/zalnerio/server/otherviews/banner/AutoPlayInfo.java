/*
 * Holds one banner slide for AutoPlayingViewPager: the image URL loaded with Glide, the title
 * shown in the caption strip, and the link passed back on click.
 */
package com.zalnerio.server.otherviews.banner;

/**
 * 轮播图的一项：图片地址、广告链接、标题
 */
public class AutoPlayInfo {
    private String imageUrl;
    private String adLinks;
    private String title;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAdLinks() {
        return adLinks;
    }

    public void setAdLinks(String adLinks) {
        this.adLinks = adLinks;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
