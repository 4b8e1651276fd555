/*
 * Holds four strings read through getters; the three-argument constructor leaves itmids null.
 * ItemListRqs fills title with the item name, paid with a quantity label, grdid with a size label
 * and itmids with the item id.
 */
package com.norrolin.k1supervisorapp;

public class ItemGr {
    private String title;
    private String paid;
    private String grdid;
    private String itmids;

    public ItemGr(String title, String paid, String grdid) {
        this.title = title;
        this.paid = paid;
        this.grdid = grdid;
    }
    public ItemGr(String title, String paid, String grdid, String itmids) {
        this.title = title;
        this.paid = paid;
        this.grdid = grdid;
        this.itmids = itmids;
    }

    public String getTitle() {
        return title;
    }

    public String getPaid() {
        return paid;
    }
    public String getGrdid() {
        return grdid;
    }

    public String getItmids() {
        return itmids;
    }

}
