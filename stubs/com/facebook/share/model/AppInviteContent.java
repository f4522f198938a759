package com.facebook.share.model;

/**
 * Stand-in for a Facebook app invite.
 */
public class AppInviteContent {
    /**
     * Public fields here; the SDK gives getApplinkUrl and getPreviewImageUrl instead.
     */
    public final String applinkUrl;
    public final String previewImageUrl;

    private AppInviteContent(Builder b) {
        applinkUrl = b.mApplinkUrl;
        previewImageUrl = b.mPreviewImageUrl;
    }

    public static class Builder {
        private String mApplinkUrl;
        private String mPreviewImageUrl;

        public Builder setApplinkUrl(String url) {
            mApplinkUrl = url;
            return this;
        }

        public Builder setPreviewImageUrl(String url) {
            mPreviewImageUrl = url;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(this);
        }
    }
}
