/*
 * Shows a fixed three-row customer-service contact list under a back button. onCreate inflates the
 * layout, wires the back button and then sets an inline adapter. Its getView chooses each row's
 * icon, label, value and click action from the position alone. Row 0 opens the dialer with the
 * number filled in, and row 1 offers a chooser of apps that can send to the service mail address.
 * Any other position copies the account text to the clipboard and confirms with a toast.
 */
package com.gardatra.egou.activity;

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

import com.gardatra.egou.R;

public class ConsumerServiceActivity extends Activity {
    private final String TAG = ConsumerServiceActivity.class.getSimpleName();
    
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumer_service);
        initBackBtn();
        initCtrl();
    }

    private void initCtrl() {
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText("客服");
        
        listView = (ListView) findViewById(R.id.listview);
        
        // The adapter holds no data array: getCount fixes the row count at three, and getView
        // derives everything from the position, so getItem and getItemId just echo the index.
        listView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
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
                // convertView is ignored and a fresh row is inflated on every call, so each
                // listener is set on a new view and no row keeps another position's action.
                // Passing parent with attachToRoot false gives the row the ListView's layout
                // params without adding it to the list.
                RelativeLayout view = (RelativeLayout) LayoutInflater.from(
                        ConsumerServiceActivity.this).inflate(R.layout.layout_consumer_service_row, parent, false);
                
                ImageView ivIco = (ImageView) view.findViewById(R.id.iv_ico);
                TextView tvDescription = (TextView) view.findViewById(R.id.tv_description);
                TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
                
                if(position == 0){
                    ivIco.setImageDrawable(getResources().getDrawable(R.mipmap.consumer_service_tel));
                    tvDescription.setText("客服电话");
                    tvContent.setText("400 000 0000");
                    view.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            
                            // ACTION_DIAL only fills the number into the dialer; the user still
                            // has to press call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                            // FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task instead of
                            // stacking it on this activity's task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    
                    });
                }else if(position == 1){
                    ivIco.setImageDrawable(getResources().getDrawable(R.mipmap.consumer_service_email));
                    tvDescription.setText("客服邮箱");
                    tvContent.setText("service@shop.example");
                    view.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);     
                            intent.setType("plain/text");
                            // EXTRA_EMAIL takes an array of recipients, so the single address is
                            // wrapped in a one-element array.
                            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "service@shop.example" });  
                            // createChooser shows the app picker on every tap instead of going
                            // straight to a remembered default app.
                            startActivity(Intent.createChooser(intent, "发送邮件"));
                        }
                    
                    });
                    
                }else{
                    ivIco.setImageDrawable(getResources().getDrawable(R.mipmap.consumer_service_wechat));
                    tvDescription.setText("官方微信");
                    tvContent.setText("shop_official");
                    view.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            ClipboardManager cmb = (ClipboardManager) ConsumerServiceActivity.this.getSystemService(
                                    Context.CLIPBOARD_SERVICE); 
                            // The first argument of newPlainText is only a label for the clip; the
                            // second is the text that gets pasted.
                            cmb.setPrimaryClip(ClipData.newPlainText("text", "shop_official"));
                            Toast.makeText(ConsumerServiceActivity.this, 
                                    "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                        }
                    
                    });
                }
                
                
                return view;
            }});
    }
    
    private void initBackBtn(){
        ImageView backBtn = (ImageView) findViewById(R.id.back_button);
        if(backBtn != null){
            backBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    finish();
                    // Called right after finish() so the slide pair replaces the default exit
                    // animation.
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            });
        }else{
            // A layout without back_button only logs here, so the screen still opens.
            Log.e(TAG, "try to init back button, " +
                    "but no id back_button was defined");
        }
        
    }
    
}
