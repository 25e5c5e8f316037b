/*
 * An immutable id and name pair of the area picker, with the id kept as the string the reply
 * gives.
 */
package com.jaldevex.youxiangw.view.ecommerce;

/** A province or a city of the area picker. */
public class LbsAreaItem {
    private final String id;
    private final String name;

    public LbsAreaItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
