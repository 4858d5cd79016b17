/*
 * Wraps a purchase SKU string as an event; constructor and setter store it unchecked.
 */
package com.jalbeza.app.pixel_art.events;

public class EventPayment {
    private String SKU;

    public EventPayment(String sku) {
        SKU = sku;
    }

    public String getSKU() {
        return SKU;
    }

    public void setSKU(String sku) {
        SKU = sku;
    }
}
