// Stand-in for the location SDK's BDLocation (com.baidu.location): the result of one locating run.
// On failure city and adCode are null and locType is LOC_FAIL.
package com.baidu.location;

public class BDLocation {
    public static final int LOC_OK = 1;
    public static final int LOC_FAIL = 0;
    private final String city;
    private final String adCode;
    private final int locType;

    BDLocation(String city, String adCode, int locType) {
        this.city = city;
        this.adCode = adCode;
        this.locType = locType;
    }

    public String getCity() {
        return city;
    }

    public String getAdCode() {
        return adCode;
    }

    public int getLocType() {
        return locType;
    }
}
