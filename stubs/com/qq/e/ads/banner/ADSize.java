// Stand-in for the GDT ad SDK's com.qq.e.ads.banner.ADSize: only the size this app asks for.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
