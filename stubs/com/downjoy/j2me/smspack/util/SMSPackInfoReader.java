// Stand-in for the SMS billing vendor's SDK (Downjoy SMS pack), which no registry serves:
// builds the order that PurchaseCanvas sends from the values it is given.
package com.downjoy.j2me.smspack.util;

public final class SMSPackInfoReader {

    public static SMSPackInfoVO a(String game, String item, String channel, String number, String price) {
        return new SMSPackInfoVO(game + item + channel, number, Integer.parseInt(price));
    }
}
