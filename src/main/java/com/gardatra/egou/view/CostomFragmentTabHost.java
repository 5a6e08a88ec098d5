/*
 * Extends TabHost to switch fragments in a container, one FragmentManager transaction per tab
 * change. addTab fills three lists in tab order: fragment class, arguments, and a fragment slot
 * made only on first use. onTabChanged hides the fragment last shown, adds or shows the chosen
 * one, commits, and then calls the listener slot for that index. setup must be called before any
 * addTab, because adding the first tab makes it current and runs onTabChanged, which needs the
 * manager and container.
 */
package com.gardatra.egou.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import com.gardatra.egou.listener.tabHost.LiuTengListener;
import com.gardatra.egou.listener.tabHost.LiuTengListenerFore;
import com.gardatra.egou.listener.tabHost.LiuTengListenerThree;
import com.gardatra.egou.listener.tabHost.LiuTengListenerTwo;

import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity's fragment tab host. The first time a tab is chosen its fragment is added to the
 * container; after that the tabs' fragments are kept and only hidden and shown, so each keeps its
 * page. Each tab's fragment registers its LiuTeng callback here, and choosing a tab calls that
 * tab's callback: 0 home, 1 categories, 2 cart, 3 me.
 */
public class CostomFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    private LiuTengListener liuTeng;
    private LiuTengListenerTwo liuTengTwo;
    private LiuTengListenerThree liuTengThree;
    private LiuTengListenerFore liuTengFore;

    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    private final List<Class<?>> classes = new ArrayList<Class<?>>();
    private final List<Bundle> args = new ArrayList<Bundle>();
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * The fragment now visible, hidden at the next change; null before the first change.
     */
    private Fragment shown;

    public CostomFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        // The base setup() finds the tab widget and content views and must run before any tab is
        // added.
        setup();
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
        setOnTabChangedListener(this);
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        // The tab's own content is an empty view: its page is the fragment in the container.
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(context);
            }
        });
        classes.add(clss);
        this.args.add(args);
        // A null slot marks a tab whose fragment has not been made yet.
        fragments.add(null);
        // Added last, because adding can fire onTabChanged, which reads the three lists at the new
        // index.
        addTab(tabSpec);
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
        // getCurrentTab gives the index in add order, which is also the index into the three
        // lists; tabId serves only as the fragment tag.
        int index = getCurrentTab();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (shown != null) {
            transaction.hide(shown);
        }
        if (fragments.get(index) == null) {
            // Creates the fragment by class name with this tab's arguments, once per tab.
            fragments.set(index, Fragment.instantiate(context, classes.get(index).getName(), args.get(index)));
            transaction.add(containerId, fragments.get(index), tabId);
        } else {
            // An existing fragment is shown rather than recreated, so its views and state stay as
            // they were.
            transaction.show(fragments.get(index));
        }
        shown = fragments.get(index);
        // commit only schedules the transaction, so the callback below can run before the new
        // fragment is on screen.
        transaction.commit();
        // A tab whose fragment has not registered yet has no callback.
        switch (index) {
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
