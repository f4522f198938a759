package com.facebook.share.model;

/**
 * Stand-in for a Facebook game request to send to friends.
 */
public class GameRequestContent {
    public enum ActionType {
        SEND, ASKFOR, TURN
    }

    /**
     * Public fields here, where the SDK offers getters such as getMessage and getActionType.
     */
    public final String to;
    public final ActionType actionType;
    public final String objectId;
    public final String message;

    private GameRequestContent(Builder b) {
        to = b.mTo;
        actionType = b.mActionType;
        objectId = b.mObjectId;
        message = b.mMessage;
    }

    public static class Builder {
        private String mTo;
        private ActionType mActionType;
        private String mObjectId;
        private String mMessage;

        public Builder setTo(String to) {
            mTo = to;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            mActionType = actionType;
            return this;
        }

        public Builder setObjectId(String objectId) {
            mObjectId = objectId;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
