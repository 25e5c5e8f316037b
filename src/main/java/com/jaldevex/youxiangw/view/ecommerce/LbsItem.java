/*
 * An immutable LBS type with an int id, a name and a description, which LbsAction builds from one
 * reply item.
 */
package com.jaldevex.youxiangw.view.ecommerce;

/** One LBS type: a category of nearby shops. */
public class LbsItem {
    private final int id;
    private final String name;
    private final String desc;

    public LbsItem(int id, String name, String desc) {
        this.id = id;
        this.name = name;
        this.desc = desc;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
