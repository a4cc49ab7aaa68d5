package com.zentafen.library.manager;

/**
 * Attribution statistics (events and purchases). A plain stand-in: nothing is recorded or sent.
 */
public class TenjinStatisticsManager {

    private static final TenjinStatisticsManager instance = new TenjinStatisticsManager();

    public static TenjinStatisticsManager Instance() {
        return instance;
    }

    public void statisticsEvent(String eventName) {
    }

    public void transaction(String productId, String currencyCode, int quantity, double unitPrice,
                            String purchaseData, String signature) {
    }
}
