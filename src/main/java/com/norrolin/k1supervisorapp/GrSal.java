/*
 * Holds one salary payment as three strings, a name, an amount paid and a paid date, which
 * GrSalDetAdapter prints and searches by name.
 */
package com.norrolin.k1supervisorapp;

public class GrSal {
    private String name;
    /**
     * Kept as the given text; nothing here parses or checks amounts or dates.
     */
    private String paidamt;
    private String paiddate;

    public GrSal(String name, String paidamt,String paiddate){
        this.name = name;
        this.paidamt = paidamt;
        this.paiddate = paiddate;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getPaidamt() {
        return paidamt;
    }
    public void setPaidamt(String paidamt) {
        this.paidamt = paidamt;
    }
    public String getPaiddate() {
        return paiddate;
    }
    public void setPaiddate(String paiddate) {
        this.paiddate = paiddate;
    }
}
