// Stand-in for the SMS billing vendor's SDK (Downjoy SMS pack), which no registry serves:
// one order as PurchaseCanvas reads it; this pack has no free first message.
package com.downjoy.j2me.smspack.util;

public final class SMSPackInfoVO {
    private final String order;
    private final String number;
    private final int price;

    SMSPackInfoVO(String order, String number, int price) {
        this.order = order;
        this.number = number;
        this.price = price;
    }

    // the order text
    public String a() {
        return order;
    }

    // the number the message goes to
    public String b() {
        return number;
    }

    // the price of one message in yuan
    public int c() {
        return price;
    }

    // the free first message's text
    public String d() {
        return null;
    }

    // the free first message's number
    public String e() {
        return null;
    }

    // the notice shown under the price text
    public String f() {
        return "";
    }
}
