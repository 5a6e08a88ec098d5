/*
 * Sets up process-wide state when the app starts and offers login-session helpers. onCreate fills
 * the static handles (the application, its context, a Handler on the main thread and that thread's
 * id), configures the shared ImageLoader and restores the session key from PreferenceHelper. The
 * static getters return null or 0 until onCreate has run. The session key lives in a field and is
 * mirrored to preferences on every set or logout, so it survives restarts. A list kept through
 * addActivityToList and removeActivityFromList lets appExit finish each listed activity before
 * ending the process.
 */
package com.gardatra.egou.global;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.gardatra.egou.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类为 Application, 负责初始化全局资源, 以及提供session相关方法
 *
 */
public class GardaTraApplication extends Application {
    private static Application instance;
    private static Context context;
    // 定义一个主线程中的实例：Handler对象
    private static Handler handler;
    private static int mainThreadId;

    private List<Activity> activityList = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        // 创建一个Handler的实例，获得一个与主线程绑定(依附)的Handler对象
        handler = new Handler();
        // 通过android.os.Process这个API获得主线程ID
        mainThreadId = android.os.Process.myTid();

        initImageLoader();
        // Restores a saved login, so isLogined is true after a restart without logging in again.
        sessionKey = PreferenceHelper.getSessionKey(this);
    }

    // 添加Activity到容器中
    public void addActivityToList(Activity activity) {
        activityList.add(activity);
    }

    // 从容器中删除Activity
    public void removeActivityFromList(Activity activity) {
        activityList.remove(activity);
    }

    // 遍历所有Activity并finish，然后退出程序
    public void appExit() {
        // Only activities still in the list are finished. System.exit then ends the process
        // whatever else is running.
        for (Activity activity : activityList) {
            activity.finish();
        }
        System.exit(0);
    }

    // 获取全局的Activity列表
    public List<Activity> getActivityList() {
        return activityList;
    }


    /** 获取全局的Context */
    public static Context getContext() {
        return context;
    }

    /** 获取一个Handler */
    public static Handler getHandler() {
        return handler;
    }

    /** 获取主线程的id */
    public static int getMainThreadId() {
        return mainThreadId;
    }

    public static Application getInstance() {
        return instance;
    }

    private String sessionKey;

    /**
     * 是否已经登录
     */
    public boolean isLogined() {
        // Null and empty both count as logged out.
        return sessionKey != null && !sessionKey.isEmpty();
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
        // A null or empty key clears the stored copy instead of saving it, which matches the test
        // in isLogined.
        if (sessionKey != null && !sessionKey.isEmpty()) {
            PreferenceHelper.saveSessionKey(this, sessionKey);
        } else {
            PreferenceHelper.removeSessionKey(this);
        }
    }

    /**
     * 注销
     */
    public void logout() {
        sessionKey = null;
        PreferenceHelper.removeSessionKey(this);
    }

    /**
     * Must run before any ImageLoader display call, and onCreate calls it once. Three download
     * threads run at priority 3 (5 - 2), and cached files are named by the URI's hash code. The
     * disk cache holds up to 209,715,200 bytes and the LRU memory cache 2,097,152 bytes. Only one
     * size of each image is kept in memory.
     */
    private void initImageLoader() {
        // This configuration tuning is custom.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                // 在内存中缓存图片有两种尺寸，一种是用来显示的较小尺寸，一种是用来适配ImageLoaderConfiguration的 maxImageWidthForMemoryCache和maxImageHeightForMemoryCache属性的较大尺寸
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .diskCacheSize(200 * 1024 * 1024) // 200 Mb
                .imageDownloader(new BaseImageDownloader(this, 3000, 30000)) // connectTimeout (3 s), readTimeout (30 s)超时时间
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
}
