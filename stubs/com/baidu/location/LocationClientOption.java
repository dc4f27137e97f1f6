// Stand-in for the location SDK's LocationClientOption (com.baidu.location).
package com.baidu.location;

public class LocationClientOption {
    boolean needAddress;

    public void setIsNeedAddress(boolean isNeedAddress) {
        needAddress = isNeedAddress;
    }
}
