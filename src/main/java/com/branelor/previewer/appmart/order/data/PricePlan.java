package com.branelor.previewer.appmart.order.data;

import lombok.Getter;

/**
 * One price plan of the order; an annual plan has "Annual" in its name.
 */
@Getter
public class PricePlan {
    private final String name;
    private final String price;
    /**
     * Null when the plans file has no "plansPrices" for this plan.
     */
    private final String plansPrices;

    public PricePlan(String name, String price, String plansPrices) {
        this.name = name;
        this.price = price;
        this.plansPrices = plansPrices;
    }
}
