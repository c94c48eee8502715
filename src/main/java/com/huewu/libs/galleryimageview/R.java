package com.huewu.libs.galleryimageview;

public final class R {
    public static final class anim {
        public static final int slide_in_down=0x7f040001;
        public static final int slide_in_up=0x7f040004;
        public static final int slide_out_down=0x7f040005;
        public static final int slide_out_up=0x7f040008;
    }
    public static final class color {
        public static final int transparent_black=0x7f070017;
    }
    public static final class drawable {
        public static final int ic_action_search=0x7f0200ec;
        public static final int ic_launcher=0x7f0200ed;
    }
    public static final class layout {
        public static final int pzs_bottom;
        public static final int pzs_header;

        static {
            pzs_bottom=0x7f03007d;
            pzs_header=0x7f03007e;
        }
    }
    public static final class string {
        public static final int app_name=0x7f0a000f;
    }
    public static final class style {
        public static final int AppTheme=0x7f0b0059;
    }
}
