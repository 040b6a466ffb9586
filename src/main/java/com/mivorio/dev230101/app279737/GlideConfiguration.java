package com.mivorio.dev230101.app279737;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

public class GlideConfiguration implements a {
    @Override
    public final void a(f_2 builder) {
        // PREFER_ARGB_8888 asks Glide for full 32-bit colour bitmaps instead of smaller formats.
        builder.g = com.bumptech.glide.load.a_2.PREFER_ARGB_8888;
    }
}
