// Stand-in for Glide's GlideBuilder under its shrunk name "f_2": the settings a GlideModule may
// change; here only the decode format, in its shrunk field "g".
package com.bumptech.glide;

import com.bumptech.glide.load.DecodeFormat;

public class f_2 {
    public DecodeFormat g = DecodeFormat.PREFER_RGB_565;
}
