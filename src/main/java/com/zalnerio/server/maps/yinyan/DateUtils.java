/*
 * Converts between a Chinese-style date-time text and Unix seconds, using the default time zone in
 * both directions.
 */
package com.zalnerio.server.maps.yinyan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 */
public class DateUtils {

    /**
     * "yyyy年M月d日H时m分s秒" 转为时间戳（秒）
     */
    public static String getTimeToStamp(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日H时m分s秒");
        String reTime = null;
        try {
            Date date = sdf.parse(time);
            // Dividing milliseconds by 1000 drops any fraction; text that fails to parse leaves
            // the result null.
            reTime = String.valueOf(date.getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return reTime;
    }

    /**
     * 时间戳（秒）转为 "yyyy-MM-dd HH:mm:ss"
     */
    public static String getDate(int time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Multiplying by 1000L keeps the product in long; in int, 3,000,000 seconds times 1000
        // would exceed 2,147,483,647 and wrap.
        return sdf.format(new Date(time * 1000L));
    }
}
