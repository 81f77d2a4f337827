// Stand-in for the splash-ad SDK's error, not the real library: an error code and message.
package com.sxwl.ads.bean

class SxwlError(val code: Int, val message: String)
