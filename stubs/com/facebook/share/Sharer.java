package com.facebook.share;

/**
 * Stand-in for the result of a Facebook share.
 */
public interface Sharer {
    class Result {
        private final String mPostId;

        public Result(String postId) {
            mPostId = postId;
        }

        public String getPostId() {
            return mPostId;
        }
    }
}
