/*
 * Turns a tap into navigation using the StandardAction stored in the view's R.id.tag_action tag.
 * The action's type selects the target screen: product, activity, web link, category list or the
 * main screen with a category. The action's properties are copied into the intent as extras. A
 * missing tag, or one of another class, shows a toast, and an unknown type does nothing.
 */
package com.gardatra.egou.listener.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.gardatra.egou.R;
import com.gardatra.egou.activity.ActivitiesActivity;
import com.gardatra.egou.activity.CateProductActivity;
import com.gardatra.egou.activity.MainActivity;
import com.gardatra.egou.activity.ProductDetailActivity;
import com.gardatra.egou.activity.StandardAction;
import com.gardatra.egou.activity.WebViewActivity;
import com.gardatra.egou.base.BaseActivity;

import java.util.Map;
import java.util.Set;

/**
 * OnClickListener(Listener of standard action)
 */
public class StandardActionOnClickListener implements View.OnClickListener {
    private BaseActivity activity;

    public StandardActionOnClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Object tag = v.getTag(R.id.tag_action);
        // instanceof is already false for null, so either case falls to the toast.
        if(tag != null && tag instanceof StandardAction) {
            StandardAction action = (StandardAction) tag;

            if("product".equals(action.type)) {
                // objectId must be an Integer for these types, or the cast throws
                // ClassCastException.
                Integer productId = (Integer) action.objectId;
                // 跳转到商品详情页
                Intent intent = new Intent(activity, ProductDetailActivity.class);
                intent.putExtra("PRODUCT_ID", productId);
                // Properties are copied after the id, so a property named PRODUCT_ID would replace
                // it.
                copyPropertiesToIntent(action, intent);

                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else if("activity".equals(action.type)) {
                Integer activityId = (Integer) action.objectId;
                // 跳转到活动详情页
                Intent intent = new Intent(activity, ActivitiesActivity.class);
                intent.putExtra("ACTIVITY_ID", activityId);
                copyPropertiesToIntent(action, intent);

                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else if("link".equals(action.type)) {
                // 跳转到网页详情页
                Intent intent = new Intent(activity, WebViewActivity.class);
                // A link carries no id; the web screen gets only the copied properties.
                copyPropertiesToIntent(action, intent);

                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else if("category".equals(action.type)) {
                // 跳转到商品分类列表页
                Intent intent = new Intent(activity, CateProductActivity.class);
                // Unboxing throws NullPointerException if objectId is null.
                intent.putExtra("CATEGORY_ID", ((Integer) action.objectId).intValue());
                copyPropertiesToIntent(action, intent);

                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else if("good_category".equals(action.type)) {
                // 跳转商品分类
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
     * A null property map adds nothing; each entry becomes a String extra under its own key.
     */
    private void copyPropertiesToIntent(StandardAction action, Intent intent) {
        Map<String, String> properties = action.getProperties();
        if(properties != null) {
            Set<Map.Entry<String, String>> entrys = properties.entrySet();
            for(Map.Entry<String, String> entry :entrys) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
    }
}
