package com.rensara.sdk.pay.gp;

/**
 * Google Play payment settings.
 */
public class GGPay {
    /**
     * The game server checks a Google Play purchase posted here and delivers the goods.
     */
    public static final String EG_GGPAY_NOTIFY_URL = "http://api.gameserver.example:8093/gamepaysdk/pay/sdk/google/notify";
}
