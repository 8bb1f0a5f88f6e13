/*
 * Pairs two int values, ncount and type, as public fields with plain accessors; both default to 0
 * and, with no toString override, the inherited Object form is printed.
 */
package com.cydalio.cucc.httprequestlib.entity;

public class GetUnreadCountDataContextChild {

    public int ncount;
    public int type;

    public int getNcount() {
        return ncount;
    }

    public int getType() {
        return type;
    }

    public void setNcount(int ncount) {
        this.ncount = ncount;
    }

    public void setType(int type) {
        this.type = type;
    }
}
