package com.jaltato.util.expandablerecyclerview;

public final class R {

    public static final class attr {

        public static final int layoutManager = 0x7f0100e1;
        public static final int reverseLayout = 0x7f0100e3;
        public static final int spanCount = 0x7f0100e2;
        public static final int stackFromEnd = 0x7f0100e4;
    }

    public static final class dimen {

        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f06088a;
    }

    public static final class id {

        public static final int item_touch_helper_previous_elevation = 0x7f0c0005;
    }

    public static final class string {
        public static final int app_name = 0x7f070032;
    }

    public static final class styleable {

        public static final int[] RecyclerView = { android.R.attr.orientation, R.attr.layoutManager, R.attr.spanCount, R.attr.reverseLayout,
                R.attr.stackFromEnd };
        public static final int RecyclerView_android_orientation = 0x00000000;
        public static final int RecyclerView_layoutManager = 0x00000001;
        public static final int RecyclerView_reverseLayout = 0x00000003;
        public static final int RecyclerView_spanCount = 0x00000002;
        public static final int RecyclerView_stackFromEnd = 0x00000004;

    }

}
