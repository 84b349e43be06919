/*
 * Holds one saved inward record as three strings: the barcode number, the inward date exactly as
 * the server returned it, and the display serial number, each with a getter and setter.
 */
package com.branemex.dhlstockinward;

public class BarcodeList {
    String barcodeno,inwarddate,sno;

    public BarcodeList(String barcodeno,String inwarddate, String sno) {
        this.barcodeno = barcodeno;
        this.inwarddate = inwarddate;
        this.sno = sno;

    }

    public String getBarcodeno() {
        return barcodeno;
    }

    public void setBarcodeno(String barcodeno) {
        this.barcodeno = barcodeno;
    }

    public String getInwarddate() {
        return inwarddate;
    }

    public void setInwarddate(String inwarddate) {
        this.inwarddate = inwarddate;
    }

    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }


}
