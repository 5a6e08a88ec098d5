package com.gardatra.egou.view;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

import com.gardatra.egou.listener.tabHost.LiuTengListener;
import com.gardatra.egou.listener.tabHost.LiuTengListenerFore;
import com.gardatra.egou.listener.tabHost.LiuTengListenerThree;
import com.gardatra.egou.listener.tabHost.LiuTengListenerTwo;

/**
 * MainActivity's fragment tab host. Each tab's fragment registers its LiuTeng callback here, and
 * choosing a tab calls that tab's callback: 0 home, 1 categories, 2 cart, 3 me.
 */
public class CostomFragmentTabHost extends FragmentTabHost {

    private LiuTengListener liuTeng;
    private LiuTengListenerTwo liuTengTwo;
    private LiuTengListenerThree liuTengThree;
    private LiuTengListenerFore liuTengFore;

    public CostomFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLiuTeng(LiuTengListener liuTeng) {
        this.liuTeng = liuTeng;
    }

    public void setLiuTengTwo(LiuTengListenerTwo liuTengTwo) {
        this.liuTengTwo = liuTengTwo;
    }

    public void setLiuTengThree(LiuTengListenerThree liuTengThree) {
        this.liuTengThree = liuTengThree;
    }

    public void setLiuTengFore(LiuTengListenerFore liuTengFore) {
        this.liuTengFore = liuTengFore;
    }

    @Override
    public void onTabChanged(String tabId) {
        super.onTabChanged(tabId);
        // A tab whose fragment has not registered yet has no callback.
        switch (getCurrentTab()) {
            case 0:
                if (liuTeng != null) {
                    liuTeng.liuTeng();
                }
                break;
            case 1:
                if (liuTengTwo != null) {
                    liuTengTwo.liuTeng();
                }
                break;
            case 2:
                if (liuTengThree != null) {
                    liuTengThree.liuTeng();
                }
                break;
            case 3:
                if (liuTengFore != null) {
                    liuTengFore.liuTeng();
                }
                break;
        }
    }
}
