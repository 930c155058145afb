/*
 * Membership plan with an id, a name, and real and cost prices as both description text and plain
 * strings.
 */
package com.privalio.qingteng.model;

import java.io.Serializable;

public class MemberModel implements Serializable {
    public String id;
    public String name;
    public String realPriceDesc;
    public String costDesc;
    public String costPrice;
    public String realPrice;
}
