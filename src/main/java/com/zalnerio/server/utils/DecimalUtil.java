/*
 * Subtracts two decimal strings exactly with BigDecimal: "10.50" minus "3.2" gives "7.30".
 */
package com.zalnerio.server.utils;

import java.math.BigDecimal;

/**
 * 金额计算，避免浮点误差
 */
public class DecimalUtil {

    /**
     * 减法 v1 - v2
     */
    public static String subtract(String v1, String v2) {
        return new BigDecimal(v1.trim()).subtract(new BigDecimal(v2.trim())).toPlainString();
    }
}
