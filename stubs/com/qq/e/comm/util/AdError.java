// Stand-in for the GDT ad SDK's com.qq.e.comm.util.AdError: the error handed to onNoAD.
package com.qq.e.comm.util;

public class AdError {
}
