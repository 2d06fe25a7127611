/*
 * Lists the mipmap resource ids pic_00000 through pic_00049, fifty in all, in numeric order, so
 * index i holds pic_i.
 */
package com.quaralia.app.project.utils;

import com.quaralia.app.R;

public class PicIdProvider {
    public static int[] getPicIds() {
        // A new array is built on every call, so a caller may reorder or overwrite it without
        // affecting any other caller.
        return new int[]{R.mipmap.pic_00000, R.mipmap.pic_00001, R.mipmap.pic_00002, R.mipmap.pic_00003, R.mipmap.pic_00004, R.mipmap.pic_00005, R.mipmap.pic_00006, R.mipmap.pic_00007, R.mipmap.pic_00008, R.mipmap.pic_00009, R.mipmap.pic_00010, R.mipmap.pic_00011, R.mipmap.pic_00012, R.mipmap.pic_00013, R.mipmap.pic_00014, R.mipmap.pic_00015, R.mipmap.pic_00016, R.mipmap.pic_00017, R.mipmap.pic_00018, R.mipmap.pic_00019, R.mipmap.pic_00020, R.mipmap.pic_00021, R.mipmap.pic_00022, R.mipmap.pic_00023, R.mipmap.pic_00024, R.mipmap.pic_00025, R.mipmap.pic_00026, R.mipmap.pic_00027, R.mipmap.pic_00028, R.mipmap.pic_00029, R.mipmap.pic_00030, R.mipmap.pic_00031, R.mipmap.pic_00032, R.mipmap.pic_00033, R.mipmap.pic_00034, R.mipmap.pic_00035, R.mipmap.pic_00036, R.mipmap.pic_00037, R.mipmap.pic_00038, R.mipmap.pic_00039, R.mipmap.pic_00040, R.mipmap.pic_00041, R.mipmap.pic_00042, R.mipmap.pic_00043, R.mipmap.pic_00044, R.mipmap.pic_00045, R.mipmap.pic_00046, R.mipmap.pic_00047, R.mipmap.pic_00048, R.mipmap.pic_00049};
    }
}
