/*
 * Shows a fixed three-row contact list: phone, email and an official messaging account, each row
 * with an icon, a label, a value and its own tap action. onCreate loads the layout, wires the back
 * button and then installs the list adapter. The adapter builds every row from its position alone
 * and reads no data source, so any change to the contacts means editing the branches in getView.
 */
package com.gardatra.egou;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ConsumerServiceActivity extends Activity {

    private final String TAG = ConsumerServiceActivity.class.getSimpleName();

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumer_service);
        initBackBtn();
        // Runs after setContentView, since the listview it looks up only exists once the layout is
        // inflated.
        initCtrl();
    }

    private void initCtrl() {
        listView = findViewById(R.id.listview);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The count is fixed at three; positions 0 and 1 have their own branches and any
                // other position falls through to the final branch.
                return 3;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every call inflates a new row and ignores convertView, then picks the icon,
                // texts and click action by position.
                RelativeLayout row = (RelativeLayout) LayoutInflater.from(ConsumerServiceActivity.this)
                        .inflate(R.layout.layout_consumer_service_row, parent, false);
                ImageView imageView = row.findViewById(R.id.iv_ico);
                TextView tvDescription = row.findViewById(R.id.tv_description);
                TextView tvContent = row.findViewById(R.id.tv_content);
                if (position == 0) {
                    imageView.setImageDrawable(getResources().getDrawable(R.mipmap.consumer_service_tel));
                    tvDescription.setText("客服电话");
                    tvContent.setText("400 000 0000");
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_DIAL only opens the dialer with the number filled in, so no
                            // call permission is needed and the user still has to press call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                            // Starts the dialer in its own task rather than in this activity's
                            // task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                } else if (position == 1) {
                    imageView.setImageDrawable(getResources().getDrawable(R.mipmap.consumer_service_email));
                    tvDescription.setText("客服邮箱");
                    tvContent.setText("service@shop.example");
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("plain/text");
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "service@shop.example" });
                            // Wrapping the intent in a chooser makes the system show an app picker
                            // on every tap instead of reusing a remembered default.
                            startActivity(Intent.createChooser(intent, "发送邮件"));
                        }
                    });
                } else {
                    imageView.setImageDrawable(getResources().getDrawable(R.mipmap.consumer_service_wechat));
                    tvDescription.setText("官方微信");
                    tvContent.setText("shop_official");
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // Copies the account name as plain text under the label "text", and
                            // the toast confirms the copy because nothing else visibly changes.
                            clipboardManager.setPrimaryClip(ClipData.newPlainText("text", "shop_official"));
                            Toast.makeText(ConsumerServiceActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                return row;
            }
        });
    }

    private void initBackBtn() {
        // 返回按钮，单击效果
        ImageView backBtn = findViewById(R.id.back_button);
        // A layout without back_button gets a log line instead of a NullPointerException.
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    // Called right after finish so this screen leaves with the left-in/right-out
                    // animation instead of the default one.
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            });
        } else {
            Log.e(TAG, "try to init back button, but no id back_button was defined");
        }
    }
}
