/*
 * Maps integer weather codes to Chinese weather description strings and returns a degree-sign
 * string, all through static methods with no state.
 */
package com.pelrotix.apps.utils;

public class WeatherUtils {
    /**
     * Every code from 0 to 47 has a case. There is no default branch, so codes outside that range,
     * such as -1 or 48, return the empty string. Many codes share one string: 5, 6, 7 and 18 all
     * give the same text, and so do 25, 31 to 34 and 36.
     */
    public static String getWeatherByCode(int code) {
        String weather = "";
        // The cases are not in numeric order (10 comes before 9, 35 before 18, 28 before 27). Each
        // case ends in a break, so this order does not change any result.
        switch (code) {
            case 0:
                weather = "龙卷风";
                break;
            case 1:
                weather = "热带风暴";
                break;
            case 2:
                weather = "飓风";
                break;
            case 3:
                weather = "大暴雨";
                break;
            case 4:
                weather = "雷阵雨";
                break;
            case 5:
            case 6:
            case 7:
                weather = "雨夹雪";
                break;
            case 8:
                weather = "冻雨";
                break;
            // Code 10 gives the same text as code 8, so callers cannot tell these two codes apart.
            case 10:
                weather = "冻雨";
                break;
            case 9:
                weather = "小雨";
                break;
            case 11:
            case 12:
                weather = "阵雨";
                break;
            case 13:
            case 14:
            case 15:
                weather = "阵雪";
                break;
            case 16:
                weather = "雪";
                break;
            case 17:
                weather = "冰雹";
                break;
            case 35:
                weather = "雨夹冰雹";
                break;
            case 18:
                weather = "雨夹雪";
                break;
            case 19:
                weather = "扬沙";
                break;
            case 20:
                weather = "雾";
                break;
            case 22:
                weather = "雾霾";
                break;
            // Codes 21 and 22 map to the same string.
            case 21:
                weather = "雾霾";
                break;
            case 23:
                weather = "大风";
                break;
            case 24:
                weather = "微风";
                break;
            case 25:
                weather = "晴";
                break;
            case 26:
            case 28:
            case 27:
                weather = "阴";
                break;
            case 29:
            case 30:
                weather = "多云";
                break;
            // Code 36 is grouped with 31 to 34, and the text is the same as for code 25.
            case 31:
            case 32:
            case 33:
            case 34:
            case 36:
                weather = "晴";
                break;
            case 37:
                weather = "局部雷阵雨";
                break;
            // Codes 38 and 39 give the same text as 37 and 47.
            case 38:
            case 39:
                weather = "局部雷阵雨";
                break;
            case 40:
                weather = "局部阵雨";
                break;
            case 41:
                weather = "大雪";
                break;
            case 42:
                weather = "局部阵雪";
                break;
            case 43:
                weather = "大雪";
                break;
            // Code 44 gives the same text as 29 and 30.
            case 44:
                weather = "多云";
                break;
            case 45:
                weather = "雷阵雨";
                break;
            case 46:
                weather = "阵雪";
                break;
            case 47:
                weather = "局部雷阵雨";
                break;
        }
        return weather;
    }

    /**
     * Returns the degree sign as a constant one-character string.
     */
    public static String getWeatherTag() {
        return "°";
    }
}
