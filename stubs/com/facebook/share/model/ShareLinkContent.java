package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for a link to share on Facebook.
 */
public class ShareLinkContent {
    /**
     * Public fields here, where the SDK offers getters such as getContentUrl.
     */
    public final String contentTitle;
    public final String contentDescription;
    public final Uri contentUrl;
    public final Uri imageUrl;

    private ShareLinkContent(Builder b) {
        contentTitle = b.mTitle;
        contentDescription = b.mDescription;
        contentUrl = b.mContentUrl;
        imageUrl = b.mImageUrl;
    }

    public static class Builder {
        private String mTitle;
        private String mDescription;
        private Uri mContentUrl;
        private Uri mImageUrl;

        public Builder setContentTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            mContentUrl = url;
            return this;
        }

        public Builder setImageUrl(Uri url) {
            mImageUrl = url;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
