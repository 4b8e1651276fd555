/*
 * Holds title, intime and supvnm strings, set once in the constructor; there are no setters, so an
 * instance never changes after it is created.
 */
package com.norrolin.k1supervisorapp;

public class Item {
    private String title;
    private String intime;
    private String supvnm;

    public Item(String title, String intime, String supvnm) {
        this.title = title;
        this.intime = intime;
        this.supvnm = supvnm;
    }

    public String getTitle() {
        return title;
    }

    public String getIntime() {
        return intime;
    }
    public String getSupvnm() {
        return supvnm;
    }



}
