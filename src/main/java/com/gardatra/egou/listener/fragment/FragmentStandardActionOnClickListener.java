/*
 * Opens another screen from a StandardAction stored on the clicked view under tag_action. The
 * action's type string picks the target activity, and its objectId becomes the id extra where the
 * type needs one. Its properties map is then copied in as string extras, and the screen starts
 * with a right-in, left-out slide. A missing tag, or one of another class, shows a toast, while an
 * unknown type does nothing.
 */
package com.gardatra.egou.listener.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.gardatra.egou.R;
import com.gardatra.egou.activity.ActivitiesActivity;
import com.gardatra.egou.activity.ActivitiesActivityTwo;
import com.gardatra.egou.activity.CateProductActivity;
import com.gardatra.egou.activity.MainActivity;
import com.gardatra.egou.activity.ProductDetailActivity;
import com.gardatra.egou.activity.StandardAction;
import com.gardatra.egou.activity.WebViewActivity;

import java.util.Map;

/**
 * 直接使用标准协议完成页面间的跳转
 */
public class FragmentStandardActionOnClickListener implements View.OnClickListener {

    /**
     * The host activity is captured in the constructor, so the listener has to be built while the
     * fragment is attached and getActivity() returns non-null.
     */
    private Activity activity;

    public FragmentStandardActionOnClickListener(Fragment fragment) {
        this.activity = fragment.getActivity();
    }

    @Override
    public void onClick(View v) {
        System.out.println("我被点击了");
        Object tag = v.getTag(R.id.tag_action);
        if (tag != null && (tag instanceof StandardAction)) {
            StandardAction action = (StandardAction) tag;
            if ("product".equals(action.type)) {
                // For product, activity, activityTwo, category and good_category, objectId must
                // hold an Integer, or the cast throws ClassCastException.
                Integer productId = (Integer) action.objectId;
                Intent intent = new Intent(activity, ProductDetailActivity.class);
                // A boxed Integer matches putExtra(String, Serializable) under Java overload
                // rules, so PRODUCT_ID and ACTIVITY_ID are stored as Serializable values.
                intent.putExtra("PRODUCT_ID", productId);
                copyPropertiesToIntent(action, intent);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else if ("activity".equals(action.type)) {
                Integer activityId = (Integer) action.objectId;
                Intent intent = new Intent(activity, ActivitiesActivity.class);
                intent.putExtra("ACTIVITY_ID", activityId);
                copyPropertiesToIntent(action, intent);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else if ("activityTwo".equals(action.type)) {
                Integer activityId = (Integer) action.objectId;
                Intent intent = new Intent(activity, ActivitiesActivityTwo.class);
                intent.putExtra("ACTIVITY_ID", activityId);
                copyPropertiesToIntent(action, intent);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else if ("link".equals(action.type)) {
                // link adds no id extra, so WebViewActivity receives only the copied properties.
                Intent intent = new Intent(activity, WebViewActivity.class);
                copyPropertiesToIntent(action, intent);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else if ("category".equals(action.type)) {
                Intent intent = new Intent(activity, CateProductActivity.class);
                // Here the id is unboxed, so putExtra(String, int) stores a plain int, unlike the
                // Integer ids above.
                intent.putExtra("CATEGORY_ID", ((Integer) action.objectId).intValue());
                copyPropertiesToIntent(action, intent);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else if ("good_category".equals(action.type)) {
                // good_category opens MainActivity rather than a category screen, passing the same
                // CATEGORY_ID int.
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("CATEGORY_ID", ((Integer) action.objectId).intValue());
                copyPropertiesToIntent(action, intent);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        } else {

            Toast.makeText(v.getContext(), "参数不正确", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 将标准协议的“属性”复制到Intent中
     */
    private void copyPropertiesToIntent(StandardAction action, Intent intent) {
        // Properties are copied after the id extra, so a property whose key is, for example,
        // CATEGORY_ID replaces the id with its string value; a null map adds nothing.
        Map<String, String> properties = action.getProperties();
        if (properties != null) {
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
    }
}
