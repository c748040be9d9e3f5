/*
 * Holds the string constant for the normal payment type.
 */
package com.dorvetec.ohbike.staticinfo;

public class PaymentStatic {
    public static final String PAYMENT_TYPE_NORMAL = "normal";
}
