/*
 * An event carrying an sku string, set once and read through getSku.
 */
package com.jalbeza.app.pixel_art.events;

public class EventConsumePayment {
    private String sku;

    public EventConsumePayment(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
