package org.cocos2dx.lua;

/**
 * Result codes handed to the game with SDK callbacks.
 */
public class SdkCode {
    /**
     * This is the code PurchaseTest expects on every sdkRechargeResult.
     */
    public static final int kNone = 0;
}
