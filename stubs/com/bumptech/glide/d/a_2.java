// Stand-in for Glide's GlideModule under its shrunk name "d.a_2": a module changes Glide's
// settings in its one method a(builder).
package com.bumptech.glide.d;

import com.bumptech.glide.f_2;

public interface a_2 {
    void a(f_2 builder);
}
