/*
 * Maps grade ids to display names through a fixed grade table, and appends a map of parameters to
 * a URL as a query string.
 */
package com.ps.gsp.gatherstudypithy.utils;

import com.ps.gsp.gatherstudypithy.bean.Grade;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * application's tool
 */
public class MyUtils {

    /**
     * A fixed-size list shared by every caller. Id 99 is preschool and id 0 is the no-limit entry,
     * which matches the 0 and 不限 defaults that SharedUtils returns for the stored grade.
     */
    public static final List<Grade> grades = Arrays.asList(
            new Grade("学前", 99),
            new Grade("一年级", 1),
            new Grade("二年级", 2),
            new Grade("三年级", 3),
            new Grade("四年级", 4),
            new Grade("五年级", 5),
            new Grade("六年级", 6),
            new Grade("初一", 7),
            new Grade("初二", 8),
            new Grade("初三", 9),
            new Grade("高一", 10),
            new Grade("高二", 11),
            new Grade("高三", 12),
            new Grade("不限", 0)
    );

    public static List<Grade> getGradeList() {
        return grades;
    }

    public static String getGradeNameById(int id) {
        String result = "未知";
        // Scans the whole list without stopping, so a duplicated id resolves to its last entry; an
        // unknown id keeps 未知.
        for (int i = 0; i < grades.size(); i++) {
            if (grades.get(i).getGradeId() == id) {
                result = grades.get(i).getGradeName();
            }
        }
        return result;
    }

    public static String getUrl(String url, Map<String, Object> params) {
        String urlString = "";
        if (url != null && !url.isEmpty()) {
            urlString = url;
            int ParamsSize = params.size();
            if (ParamsSize != 0) {
                urlString += "?";
                int num = 0;
                for (String key : params.keySet()) {
                    // num counts the keys seen so far, so only the last one skips the trailing &.
                    // Url a with {x=1, y=2} becomes a?x=1&y=2 in the map's iteration order, with
                    // no encoding, and every value must be non-null.
                    if (++num == ParamsSize) {
                        urlString += key + "=" + params.get(key).toString();
                    }
                    if (num < ParamsSize) {
                        urlString += (key + "=" + params.get(key).toString() + "&");
                    }
                }
            }
        }
        return urlString;
    }

}
