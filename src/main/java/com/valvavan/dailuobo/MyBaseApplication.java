/*
 * Application start-up that configures the third-party SDKs (social sharing, crash capture, push,
 * chat, maps, image loading, database) and the app-wide listeners before any screen runs. The
 * instance initializer sets the share-platform keys and silences the share SDK's logs and toasts.
 * onCreate then runs the other set-up steps in a fixed sequence and ends by scheduling a repeating
 * broadcast alarm. Two receivers, registered once here, write network state and Home-key presses
 * into shared preferences and static flags in C that other screens read. The chat notification
 * callbacks read the customer-service name and per-user nick and avatar from shared preferences.
 */
package com.valvavan.dailuobo;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.error.CrashHandler;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.ImageLoaderUtils;
import com.valvavan.dailuobo.util.ImageSizeUtil;
import com.valvavan.dailuobo.util.ViewUtil;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FirstDisplayListener;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.utils.Log;

import java.util.List;

/**
 * 应用程序入口，初始化信息
 */
public class MyBaseApplication extends Application {
    /**
     * Display listeners shared app-wide; they are created in onCreate, so they are null until the
     * application has started.
     */
    public static FirstDisplayListener detailFDL;
    public static FirstDisplayListener appFDL;
    public static FirstDisplayListener findFDL;
    public static FirstDisplayListener showImageFDL;
    public static FirstDisplayListener listFDL;
    public static FirstDisplayListener orderFDL;
    /**
     * Both receivers are kept in fields after startReceive registers them on the application
     * context.
     */
    private MyWifiReceive wifiReceive;
    private MyHomeReceive homeReceive;
    {
        //微信 appid appsecret
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //新浪微博 appkey appsecret
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
        // QQ和Qzone appid appkey
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        //关闭日志
        Log.LOG = false;
        //关闭Toast提示
        Config.IsToastTip = false;
    }

    /**
     * The crash handler is installed only when C.isDebug is false; in debug builds the push SDK
     * logs instead. The image size helper, image loader and database handler are set up here,
     * before any activity can use them.
     */
    @Override
    public void onCreate() {
        android.util.Log.d("MyBaseApplication", "[MyBaseApplication] onCreate");
        super.onCreate();

        if (C.isDebug) {
            JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
            if (android.os.Build.VERSION.SDK_INT >= 9) {
            }
        } else {
            //注册异常捕获
            CrashHandler crashHandler = CrashHandler.getInstance();
            //注册crashHandler
            crashHandler.init(getApplicationContext());
            JPushInterface.setDebugMode(false);
        }
        initHX();//初始化环信服务
        // 初始化jpush 注册,初始化设备的信息，并建立长连接.
        JPushInterface.init(getApplicationContext());
        //初始化百度的sdk
        SDKInitializer.initialize(this);
        // 注册广播接收者
        startReceive();
        // 初始化截取图片的工具类
        ImageSizeUtil.getInstance(getApplicationContext());
        //初始化图片加载器
        ImageLoaderUtils.initImageLoader(getApplicationContext());
        // 初始化数据库文件
        SqlHander.initSQLHandler(getApplicationContext());
        detailFDL = new FirstDisplayListener();
        appFDL = new FirstDisplayListener();
        findFDL = new FirstDisplayListener();
        showImageFDL = new FirstDisplayListener();
        listFDL = new FirstDisplayListener();
        orderFDL = new FirstDisplayListener();

        startAlarm();//定时发送启动广播
    }

    /**
     * Sets up the chat client, then the UI kit. The profile provider, the notification texts and
     * the message listener are registered only when the UI kit's init returns true. The chat debug
     * mode is set in both cases.
     */
    private void initHX() {
        EMOptions options = new EMOptions();
        EMClient.getInstance().init(getApplicationContext(), options);
        if (EaseUI.getInstance().init(getApplicationContext(), null)) {
            EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
                @Override
                public EaseUser getUser(String username) {
                    // Each chat user's nick and avatar come from local preferences, not from the
                    // chat server.
                    return getUserInfo(username);
                }
            });
            //设置通知扩展栏信息显示
            EaseUI.getInstance().getNotifier().setNotificationInfoProvider(new EaseNotifier.EaseNotificationInfoProvider() {
                //设置通知的图标和标题
                @Override
                public String getTitle(EMMessage emMessage) {
                    return null;
                }

                @Override
                public int getSmallIcon(EMMessage emMessage) {
                    // Every chat notification uses the app icon as its small icon.
                    return R.drawable.icon;
                }

                //设置通知点击后打开客服页面
                @Override
                public Intent getLaunchIntent(EMMessage emMessage) {
                    // A tap on a notification opens the customer-service chat, with the sender's
                    // id passed as the "userId" extra.
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), KeFuChatActivity.class);
                    intent.putExtra("userId", emMessage.getFrom());
                    return intent;
                }

                @Override
                public String getLatestText(EMMessage emMessage, int fromUsersNum, int messageNum) {
                    // The customer-service display name stored under C.KFName in the C.fileconfig
                    // preferences file.
                    String kfname = ToolSharePerference.getStringData(getApplicationContext(), C.fileconfig, C.KFName);
                    // For one sender and one message, the text is the name, a colon and the
                    // message digest, with any 2–3 character bracketed token such as "[微笑]" turned
                    // into "[表情]". Otherwise it is a count summary, e.g. 2 senders and 5 messages
                    // give "2 个联系人，发来 5 条消息".
                    String ticker = fromUsersNum == 1 && messageNum == 1 ? kfname + ":" + EaseCommonUtils
                            .getMessageDigest(emMessage, MyBaseApplication.this.getApplicationContext()).replaceAll("\\[.{2,3}\\]", "[表情]") : fromUsersNum + " 个联系人，发来 " + messageNum + " 条消息";
                    return ticker;
                }

                @Override
                public String getDisplayedText(EMMessage emMessage) {
                    // Emoji tokens are replaced only for text messages. The sender is shown as
                    // "客服" when its id equals the stored customer-service name, and by its raw id
                    // otherwise.
                    String ticker = EaseCommonUtils.getMessageDigest(emMessage, MyBaseApplication.this.getApplicationContext());
                    if (emMessage.getType() == EMMessage.Type.TXT) {
                        ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
                    }
                    String kfname = ToolSharePerference.getStringData(getApplicationContext(), C.fileconfig, C.KFName);
                    return emMessage.getFrom().equals(kfname) ? "客服: " + ticker : emMessage.getFrom() + ": " + ticker;
                }
            });


            EMMessageListener messageListener = new EMMessageListener() {

                @Override
                public void onMessageReceived(List<EMMessage> messages) {

                    // A notification is posted when no activity of the UI kit is in the
                    // foreground, or when the C.ISChat flag is false, meaning no chat screen is
                    // showing. Only the last message of the batch goes to the notifier.
                    if (!EaseUI.getInstance().hasForegroundActivies() || !C.ISChat) {//没有当前活动，或者不在聊天界面则发通知栏
                        int lens = messages.size();
                        EMMessage teachmessage = messages.get(lens - 1);
                        EaseUI.getInstance().getNotifier().onNewMsg(teachmessage);
                    }
                }

                @Override
                public void onCmdMessageReceived(List<EMMessage> messages) {
                    //收到透传消息
                }

                @Override
                public void onMessageReadAckReceived(List<EMMessage> messages) {
                    //收到已读回执
                }

                @Override
                public void onMessageDeliveryAckReceived(List<EMMessage> message) {
                    //收到已送达回执
                }

                @Override
                public void onMessageChanged(EMMessage message, Object change) {
                    //消息状态变动
                }
            };

            //注册消息监听
            EMClient.getInstance().chatManager().addMessageListener(messageListener);
        }

         //环信调试模式，开发测试时使用
        if (C.isDebug) {
            // The chat SDK's debug logging follows the same C.isDebug switch as the push SDK.
            EMClient.getInstance().setDebugMode(true);

        } else {
            EMClient.getInstance().setDebugMode(false);
        }


    }

    // 根据usernames 注册获取用户信息
    private EaseUser getUserInfo(String username) {
        // Reads from a preferences file named after the username itself, using the C.NICKNAME and
        // C.AVATAR keys. Whatever getStringData returns for a missing entry is set as is.
        EaseUser user = new EaseUser(username);
        //可根据username获取用户在自己服务器信息表里的用户名和昵称，并setNick,setAvatar
        String nick = ToolSharePerference.getStringData(getApplicationContext(), username, C.NICKNAME);
        user.setNick(nick);
        String avatar = ToolSharePerference.getStringData(getApplicationContext(), username, C.AVATAR);
        user.setAvatar(avatar);
        return user;
    }

    /**
     * Builds an image loader configuration and hands it to ImageLoaderUtils.init. onCreate calls
     * ImageLoaderUtils.initImageLoader rather than this method.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Thread.NORM_PRIORITY is 5, so loader threads run at priority 3, below the UI thread.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        //设置加载图片的默认宽高，如果显示的时加载的size大于默认好，则可以用硬盘的文件，内存占用较小.控制内存
        config.memoryCacheExtraOptions(480, 800);
        //GC清理的memory 是弱引用，容易被gc清理.
        config.memoryCache(new WeakMemoryCache());
        //设置的memory 是强引用的memory ，这个不容易被gc.
        config.memoryCache(new LRULimitedMemoryCache(2 * 1024 * 1024));
        //以md5编码命名，方便从硬盘中获取,避免重复
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // The disk cache is capped at 50 × 1024 × 1024 bytes, i.e. 50 MB.
        config.diskCacheSize(50 * 1024 * 1024);
        //后加入的任务先加载
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        // Three download threads take tasks in LIFO order, so the images most recently requested,
        // usually the visible ones, load first.
        config.threadPoolSize(3);

        // Connect timeout is 10 000 ms and read timeout 20 000 ms.
        config.imageDownloader(new BaseImageDownloader(context, 10 * 1000, 20 * 1000));
        config.defaultDisplayImageOptions(DisplayImageOptions.createSimple());

        /**
         * 获取系统分配的内存空间信息
         */
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        //最大可用内存的1/16
        int size = (int) (Runtime.getRuntime().maxMemory() / 16);
        android.util.Log.i("空余内存", "size：" + size);

        ImageLoaderUtils.init(config.build());
    }

    /**
     * The network flag is set to true before the receiver is registered, so screens read "online"
     * until the first connectivity broadcast says otherwise.
     */
    private void startReceive() {
        //监听网络状态变化
        //默认网络是通的.
        ToolSharePerference.putBooleanData(getApplicationContext(), C.fileconfig, C.IsNetOK, true);
        wifiReceive = new MyWifiReceive();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//过滤网络变化广播
        registerReceiver(wifiReceive, mFilter);
        //监听用户点击 home 键
        homeReceive = new MyHomeReceive();
        IntentFilter mFilter2 = new IntentFilter();
        mFilter2.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeReceive, mFilter2);
    }

    /**
     * The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a "reason" extra. "homekey" means a short
     * Home press and sets the static C.HOME flag; "recentapps" is received but changes nothing.
     */
    public class MyHomeReceive extends BroadcastReceiver {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    //短按 Home 键
                    C.HOME = true;
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    // 长按 Home 键 或者 activity 切换键
                }
            }
        }
    }

    /**
     * 接收网络变化
     */
    public class MyWifiReceive extends BroadcastReceiver {
        /**
         * 广播接收方法
         *
         * @param context 上下文
         * @param intent  内容
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state stored under C.IsNetOK depends only on whether an active network exists;
            // the type of network is not checked. When no network is active, a long toast is also
            // shown.
            String action = intent.getAction();
            if ((ConnectivityManager.CONNECTIVITY_ACTION).equals(action)) {//如果网络状态发生变化
                ViewUtil.showLog("监听到网络变化");
                //获取网络连接管理器
                ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo gprs = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                //获取代表网络连接状态的类
                NetworkInfo activNetwork = conn.getActiveNetworkInfo();
                if (activNetwork != null) {
                    // 表示有active网络接口，有网络连接
                    ToolSharePerference.putBooleanData(context, C.fileconfig, C.IsNetOK, true);
                } else {
                    // 表示无active网络接口,网络中断
                    Toast.makeText(getApplicationContext(), "网络连接失败，请检查网络设置", Toast.LENGTH_LONG).show();
                    ToolSharePerference.putBooleanData(context, C.fileconfig, C.IsNetOK, false);
                }
            }
        }
    }

    /**
     * 判断是否是3.0 以上的手机运行 app.
     */
    private static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private static boolean isLargeHeap(Context context) {
        // Tests the FLAG_LARGE_HEAP bit, which is set when the manifest requests a large heap.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
    }

    @Override
    public void onLowMemory() {
        // Frees the image loader's in-memory bitmaps when the system reports low memory; the disk
        // cache is kept.
        ImageLoaderUtils.getImageLoader().clearMemoryCache();
        super.onLowMemory();
    }

    /**
     * 启动闹钟服务，定期发送 dailuobo.LAUNCHER 广播.
     */
    private void startAlarm() {
        // FLAG_INCLUDE_STOPPED_PACKAGES, added on API 12 and up, lets the broadcast reach
        // receivers in packages that are stopped. setFlags replaces all flags on the intent.
        Intent intent = new Intent(  "dailuobo.LAUNCHER" );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }

        // Request code 0 with flags 0 yields the same PendingIntent on each start, so each call to
        // setRepeating replaces the earlier alarm.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE  );
        // RTC_WAKEUP fires even while the device sleeps. The first broadcast is immediate, then
        // one is sent every 10 000 ms, i.e. every 10 seconds.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 10000, pi );
    }
}
