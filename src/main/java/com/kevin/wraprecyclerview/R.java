package com.kevin.wraprecyclerview;

public final class R {
    public static final class attr {

        public static final int layoutManager = 0x7f0100e1;
        public static final int reverseLayout = 0x7f0100e3;
        public static final int spanCount = 0x7f0100e2;
        public static final int stackFromEnd = 0x7f0100e4;
    }

    public static final class dimen {

        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f06088a;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f06088b;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f06088c;
    }

    public static final class id {

        public static final int item_touch_helper_previous_elevation = 0x7f0c0005;
    }

    public static final class styleable {

        public static final int[] RecyclerView = { android.R.attr.orientation, R.attr.layoutManager, R.attr.spanCount, R.attr.reverseLayout,
                R.attr.stackFromEnd };
        /**
         * <p>
         * This symbol is the offset where the {@link android.R.attr#orientation}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name android:orientation
         */
        public static final int RecyclerView_android_orientation = 0;
        /**
         * <p>
         * This symbol is the offset where the
         * {@link R.attr#layoutManager} attribute's
         * value can be found in the {@link #RecyclerView} array.
         *
         * @attr name layoutManager
         */
        public static final int RecyclerView_layoutManager = 1;
        /**
         * <p>
         * This symbol is the offset where the
         * {@link R.attr#reverseLayout} attribute's
         * value can be found in the {@link #RecyclerView} array.
         *
         * @attr name reverseLayout
         */
        public static final int RecyclerView_reverseLayout = 3;
        /**
         * <p>
         * This symbol is the offset where the
         * {@link R.attr#spanCount} attribute's
         * value can be found in the {@link #RecyclerView} array.
         *
         * @attr name spanCount
         */
        public static final int RecyclerView_spanCount = 2;
        /**
         * <p>
         * This symbol is the offset where the
         * {@link R.attr#stackFromEnd} attribute's
         * value can be found in the {@link #RecyclerView} array.
         *
         * @attr name stackFromEnd
         */
        public static final int RecyclerView_stackFromEnd = 4;
    }

}
