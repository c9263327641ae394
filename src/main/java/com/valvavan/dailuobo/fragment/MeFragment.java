/*
 * Builds the personal-center tab. The header switches between a logged-in card (name, level, round
 * photo) and a logged-out prompt, rows open the order, coupon, address, service, feedback,
 * agreement and settings screens, and badges show order counts. Entries that need an account first
 * read the stored C.Logined flag. When it is false they start LoginActivity with request code 0 (5
 * for coupons) and record the tapped entry in index, so onActivityResult can continue to that
 * screen after a login result of 1. Server data arrives through AsyncTask requests whose
 * onPostExecute updates views and writes values back through ToolSharePerference; getPersonData is
 * the main refresh path, rerun after logins, after returns from child screens and on the "exit"
 * broadcast. The hosting activity must implement GoGetFoodListener, and the receiver registered in
 * initData is released in onDestroy.
 */
package com.valvavan.dailuobo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.valvavan.dailuobo.AddressActivity;
import com.valvavan.dailuobo.AgreementActivity;
import com.valvavan.dailuobo.FeedBackActivity;
import com.valvavan.dailuobo.FindActivity;
import com.valvavan.dailuobo.LoginActivity;
import com.valvavan.dailuobo.MessageActivity;
import com.valvavan.dailuobo.MyCouponActivity;
import com.valvavan.dailuobo.MyEvaluateActivity;
import com.valvavan.dailuobo.OrderListActivity;
import com.valvavan.dailuobo.PersonInfoActivity;
import com.valvavan.dailuobo.R;
import com.valvavan.dailuobo.ServiceActivity;
import com.valvavan.dailuobo.SettingActivity;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.HealthInfoEntity;
import com.valvavan.dailuobo.entity.PersonInfoEntity;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.DownloadApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ImageLoaderUtils;
import com.valvavan.dailuobo.util.ImageSizeUtil;
import com.valvavan.dailuobo.util.MD5;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.UpLoadLogTools;
import com.valvavan.dailuobo.util.UploadPersonPhotoUtil;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.MyToast;
import com.valvavan.dailuobo.view.NetImageView;
import com.valvavan.dailuobo.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Overrides BaseFragment's lazyLoad hook. The view fields are bound once in initView and then
 * reused by drawView, the click handlers and the request callbacks.
 */
public class MeFragment extends BaseFragment {

    /**
     * Header band. drawView resizes it to the screen width and swaps its background between the
     * logged-in and logged-out drawables.
     */
    private LinearLayout topLayout;


    /**
     * Logged-in card in the header. It is visible only while the stored login flag is true, and
     * tapping it opens PersonInfoActivity with request code 2.
     */
    private LinearLayout loginLayout;


    // 订单列表
    private LinearLayout orderLayout;


    // 待付款订单列表
    private LinearLayout payLayout;


    // 待取货订单列表
    private LinearLayout getFoodLayout;


    // 待评价订单列表
    private LinearLayout scoreLayout;


    // 售后服务
    private LinearLayout cancelLayout;


    // 我的优惠券
    private LinearLayout couponLayout;


    // 分享
    private LinearLayout shareLayout;


    // 设置
    private RelativeLayout setting;




    // 地址管理
    private LinearLayout addressLayout;




    /**
     * Logged-out prompt shown in place of loginLayout. Tapping it resets index to -1 before
     * starting LoginActivity, so a successful login only refreshes the page.
     */
    private LinearLayout unLoginLayout;


    // 检查更新
    private LinearLayout versionLayout;

    private LinearLayout aboutLayout;


    // 客服
    private LinearLayout kefuLayout;

    // 使用协议
    private LinearLayout agreementLayout;

    /**
     * Row for FindActivity. Its pointIV dot is shown by getCarDataNum when the server reports
     * hasNewInfo "1", and it is hidden again on tap.
     */
    private RelativeLayout findLayout;

    /**
     * The count badges (payNumTV, getNumTV, discussNumTV, backNumTV, sendProductNumTV) are hidden
     * whenever their count is "0" or the user is logged out. couponTV, balanceTV and scoreTV
     * always show a value with a unit suffix.
     */
    private TextView couponTV,balanceTV,scoreTV,nameTV,levelTV,payNumTV,getNumTV,discussNumTV,backNumTV,sendProductNumTV,versionTV;



    /**
     * Last profile that getPersonData parsed from the getPersonInfo.cgi data object; it is null
     * until the first successful response.
     */
    private PersonInfoEntity personInfo;

    /**
     * Round avatar in the logged-in card. drawPhoto sizes it from ImageSizeUtil and loads the
     * photo URL into it.
     */
    private RoundImageView photoIV;

    private NetImageView unloginIV;

    private LinearLayout sendProductLayout;

    /**
     * Remembers which entry sent the user to LoginActivity: -1 for the header, the message button
     * and the login prompt; 0 all orders, 1 to pay, 2 to pick up, 9 awaiting delivery, 5 to
     * evaluate, 3 after-sales, 4 customer service, 10 addresses. onActivityResult reads it after a
     * login result of 1 to pick the next screen. Rows that do not set it leave the previous value
     * in place.
     */
    private int index = -1;

    /**
     * Customer-service number taken from personInfo.getTel(). It stays empty until getPersonData
     * succeeds and is passed as the "tel" extra to FeedBackActivity.
     */
    private String tel = "";


    /**
     * messageIV is the top-right message icon, switched between the dotted and plain drawables by
     * the unread count from SqlHander. pointIV is the new-content dot on the find row.
     */
    private ImageView messageIV,pointIV;

    /**
     * The hosting activity, cast in onAttach. It is called when a screen started with request 1
     * returns result 2.
     */
    private GoGetFoodListener foodListener;

    /**
     * Receiver for the "exit" action. It is registered once in initData, then unregistered and set
     * back to null in onDestroy.
     */
    private MyReceiver myReceiver;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException unless the hosting activity implements GoGetFoodListener.
        foodListener = (GoGetFoodListener)activity;

        if(null!=activity.getIntent()){
            Intent intent = activity.getIntent();
            intent.getData();
        }
    }

    /**
     * Refreshes the whole page: header state, then profile and badges when logged in, cart counts
     * when a shop id is stored, and finally the message icon.
     */
    @Override
    protected void lazyLoad() {
        // Registers the receiver again if onDestroy has cleared it. The null check inside initData
        // keeps a repeated call from registering a second receiver.
        initData();

        // Any exception from drawView is swallowed here so the later refreshes still run. One
        // example is the ArithmeticException raised when ImageSizeUtil reports a zero image width.
        try {
            drawView();
        }catch (Exception e){

        }

        // Profile and order counts are requested only when logged in. Otherwise the badges keep
        // whatever drawView and MyReceiver last left on them.
        if(ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)){
            //  订单数目
            getPersonData();
        }
        // getCarDataNum also updates the find-row dot and the stored carNum and foodNum, so those
        // stay as they were while ShopID is "" or "0".
        if(!ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.ShopID).equals("")
                && !ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.ShopID).equals("0")){
            // 购物车数目
            getCarDataNum();
        }

        // Recomputed on every lazyLoad, so a change in the unread count since the last refresh
        // shows up as the dotted or plain icon.
        if( null!= messageIV){
            if(SqlHander.getInstance(getActivity()).getUnReadNum() > 0){
                messageIV.setImageDrawable(getResources().getDrawable(R.drawable.main_msg_point_click_style));
            }else{
                messageIV.setImageDrawable(getResources().getDrawable(R.drawable.main_msg_click_style));
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Order matters here. initView binds the views that drawView (called at its end) and
     * setLinstener use, so setLinstener must come after it; initBar only needs the top-bar views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_main_me, null);

        initBar(layout);
        initData();
        initView(layout);
        setLinstener();

        return layout;
    }

    /**
     * Registers myReceiver on the activity for the "exit" action. The method is called from both
     * onCreateView and lazyLoad, and the null check makes later calls do nothing until onDestroy
     * clears the field.
     */
    private void initData(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("exit");
        if(null == myReceiver){
            myReceiver = new MyReceiver();
            getActivity().registerReceiver(myReceiver, intentFilter);
        }
    }

    /**
     * Sets up the top-right message button. Its icon reflects the unread count, and a tap opens
     * MessageActivity (request 3) or, when logged out, LoginActivity (request 0).
     */
    private void initBar(View layout){
        // This local shareLayout shadows the field of the same name. It is the top bar's right
        // button, while the field is bound to the share row in initView.
        LinearLayout shareLayout = (LinearLayout)layout.findViewById(R.id.top_right_layout);

        messageIV = (ImageView)layout.findViewById(R.id.top_right_image);

        if(SqlHander.getInstance(getActivity()).getUnReadNum() > 0){
            messageIV.setImageDrawable(getResources().getDrawable(R.drawable.main_msg_point_click_style));
        }else{
            messageIV.setImageDrawable(getResources().getDrawable(R.drawable.main_msg_click_style));
        }

        messageIV.setVisibility(View.VISIBLE);

        shareLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(!ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)){
                    // With index -1, a login result only redraws the header and reloads profile
                    // data; it does not go on to MessageActivity.
                    index = -1;
                    //未登录过
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 0);
                }else{
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MessageActivity.class);
                    // Request 3 returning result 1 makes onActivityResult recompute the message
                    // icon from the unread count.
                    startActivityForResult(intent, 3);
                }
            }
        });

    }

    /**
     * Binds every view used later. It must run before drawView and setLinstener, since both
     * dereference these fields without null checks.
     */
    private void initView(View layout){
        topLayout = (LinearLayout)layout.findViewById(R.id.me_top_layout);

        unLoginLayout = (LinearLayout)layout.findViewById(R.id.me_unlogin_layout);

        loginLayout = (LinearLayout)layout.findViewById(R.id.me_login_layout);


        orderLayout = (LinearLayout)layout.findViewById(R.id.me_order_layout);
        payLayout  = (LinearLayout)layout.findViewById(R.id.me_order_fukuan_layout);
        getFoodLayout = (LinearLayout)layout.findViewById(R.id.me_order_quhuo_layout);
        scoreLayout = (LinearLayout)layout.findViewById(R.id.me_order_pingjia_layout);
        cancelLayout = (LinearLayout)layout.findViewById(R.id.me_order_shouhou_layout);
        couponLayout = (LinearLayout)layout.findViewById(R.id.me_coupon_layout);
        shareLayout = (LinearLayout)layout.findViewById(R.id.me_share_layout);
        kefuLayout = (LinearLayout)layout.findViewById(R.id.me_kefu_layout);
        agreementLayout = (LinearLayout)layout.findViewById(R.id.me_agreement_layout);

        findLayout = (RelativeLayout)layout.findViewById(R.id.rl_me_find);

        setting = (RelativeLayout)layout.findViewById(R.id.me_setting_layout);

        addressLayout = (LinearLayout)layout.findViewById(R.id.me_address_layout);

        sendProductLayout = (LinearLayout)layout.findViewById(R.id.me_order_sendproduct_layout);

        sendProductNumTV = (TextView)layout.findViewById(R.id.me_sendproductnum);


        pointIV = (ImageView)layout.findViewById(R.id.find_point);

        nameTV = (TextView)layout.findViewById(R.id.me_name);
        levelTV = (TextView)layout.findViewById(R.id.me_level);
        couponTV = (TextView)layout.findViewById(R.id.me_coupon);
        balanceTV = (TextView)layout.findViewById(R.id.me_balance);
        scoreTV = (TextView)layout.findViewById(R.id.me_score);
        payNumTV = (TextView)layout.findViewById(R.id.me_paynum);
        getNumTV = (TextView)layout.findViewById(R.id.me_getnum);
        discussNumTV = (TextView)layout.findViewById(R.id.me_discussnum);
        backNumTV = (TextView)layout.findViewById(R.id.me_backnum);




        unloginIV = (NetImageView)layout.findViewById(R.id.me_unlogin_image);
        unloginIV.setDrawCircle();
        photoIV = (RoundImageView)layout.findViewById(R.id.me_photo);
        photoIV.setDrawCircle();

        // Draws the header right after binding, so the first frame already matches the stored
        // login state.
        drawView();
    }


    /**
     * Scales the header band to the screen width, keeping the aspect ratio from ImageSizeUtil. It
     * then shows the logged-in card or the logged-out prompt according to the stored login flag.
     */
    private void drawView(){
        int bw = ImageSizeUtil.getInstance(getActivity()).getMe_top_img_w();
        int bh = ImageSizeUtil.getInstance(getActivity()).getMe_top_img_h();
        LinearLayout.LayoutParams mLayoutParams;

        int sw = getResources().getDisplayMetrics().widthPixels;
        // The product is taken before dividing, because bh/bw alone would truncate to 0 in integer
        // math. Example: bw 750, bh 400 and a 1080-pixel screen give 400*1080 = 432000 and
        // 432000/750 = 576, so the band becomes 1080 by 576. A bw of 0 throws ArithmeticException.
        int vh = (int)(bh*sw)/bw;



        // The cast requires topLayout's parent in fragment_main_me to be a LinearLayout; any other
        // parent type throws ClassCastException.
        mLayoutParams = (LinearLayout.LayoutParams)topLayout.getLayoutParams();
        mLayoutParams.width = sw;
        mLayoutParams.height = vh;
        topLayout.setLayoutParams(mLayoutParams);

        if(ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)){
            //登陆

            loginLayout.setVisibility(View.VISIBLE);

            topLayout.setBackgroundResource(R.drawable.bg_login);

            unLoginLayout.setVisibility(View.GONE);

            // Name and level come from values stored by getPersonData, so a logged-in header shows
            // the last known profile before the network answers. Each text is set only when it
            // differs from what is already shown.
            if(!nameTV.getText().toString().equals(ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.LoginName))){
                nameTV.setText(ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.LoginName));
            }
            if(!levelTV.getText().toString().equals(ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.UserType))){
                levelTV.setText(ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.UserType));
            }

            // Uses the stored C.Photo URL. getPersonData later calls drawPhoto again with the
            // profile photo from the server.
            drawPhoto(ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.Photo));

        }else{

            // The logged-out branch does not reset labels or badges; MyReceiver does that after an
            // "exit" broadcast when the flag is false.
            loginLayout.setVisibility(View.GONE);

            topLayout.setBackgroundResource(R.drawable.me_unlogin_bg);

            unLoginLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sizes the avatar from ImageSizeUtil, then loads url through the image loader with a white
     * 5-pixel circular border. When url is empty it falls back to the placeholder drawable.
     */
    private void drawPhoto(String url){
        // One placeholder covers loading, an empty URI and failure. RGB_565 uses 2 bytes per pixel
        // instead of the 4 of ARGB_8888, and resetViewBeforeLoading clears the previous picture
        // while the new one loads.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.me_image_login_bg)
                .showImageForEmptyUri(R.drawable.me_image_login_bg)
                .showImageOnFail(R.drawable.me_image_login_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new CircleBitmapDisplayer(Integer.valueOf(Color.WHITE),5))
                .build();

        int bw = ImageSizeUtil.getInstance(getActivity()).getPhoto_img_w();
        int bh = ImageSizeUtil.getInstance(getActivity()).getPhoto_img_h();
        ViewGroup.LayoutParams mLayoutParams;

        mLayoutParams = photoIV.getLayoutParams();
        mLayoutParams.width = bw;
        mLayoutParams.height = bh;
        photoIV.setLayoutParams(mLayoutParams);


        // An empty URL skips the loader and sets the placeholder as background. url must not be
        // null, since equals is called on it.
        if(url.equals("")){
            photoIV.setBackgroundResource(R.drawable.me_image_login_bg);
        }else{
            // AnimateFirstDisplayListener fades the image in on its first display and updates the
            // stored avatar once loading completes.
            ImageLoaderUtils.displayImage(url, photoIV, options, new AnimateFirstDisplayListener());
        }
    }

    //设置监听
    private void setLinstener(){
        // Every entry below either opens its screen directly or, when the stored login flag is
        // false, starts LoginActivity. Where index is set, it is set before that check, so
        // onActivityResult knows where to continue.
        unLoginLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //登录
                index = -1;
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 0);

            }
        });


        loginLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //个人信息
                new UpLoadLogTools(getActivity()).sendLogMsg("", "5001", "50", "", "");
                Intent intent = new Intent();
                intent.setClass(getActivity(), PersonInfoActivity.class);
                startActivityForResult(intent, 2);
            }
        });

        couponLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //优惠券列表
                if(!ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)){
                    //未登录过
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    // Request 5 is used only on this path. A login result of 1 on it opens
                    // MyCouponActivity directly, without consulting index.
                    startActivityForResult(intent, 5);
                }else{
                    new UpLoadLogTools(getActivity()).sendLogMsg("", "5010", "50", "", "");
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MyCouponActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("", 0);
                    bundle.putInt("", 0);
                    intent.putExtras(bundle);
                    // Started without a request code, so returning from the coupon list does not
                    // pass through onActivityResult.
                    startActivity(intent);
                }
            }
        });

        orderLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // index 0 opens the full order list, either here or after login. The same
                // OrderListActivity serves the 1, 2 and 9 rows, each with its own index and type
                // 3.
                index = 0;
                //订单列表
                if(!ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)){
                    //未登录过
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 0);
                }else{
                    new UpLoadLogTools(getActivity()).sendLogMsg("", "5002", "50", "", "");
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OrderListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", index);
                    bundle.putInt("type", 3);
                    intent.putExtras(bundle);
                    // Results on request 1: result 1 redraws the header and reloads profile data,
                    // result 3 only reloads profile data, and result 2 hands control to the
                    // hosting activity through goGetFood.
                    startActivityForResult(intent, 1);
                }
            }
        });

        payLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                index = 1;
                //待付款订单
                if(!ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)){
                    //未登录过
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 0);
                }else{
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OrderListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 3);
                    bundle.putInt("index", index);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
            }
        });

        getFoodLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //待取货订单
                index = 2;
                if(!ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)){
                    //未登录过
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 0);
                }else{
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OrderListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", index);
                    bundle.putInt("type", 3);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
            }
        });

        sendProductLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //待发货订单
                index = 9;
                if(!ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)){
                    //未登录过
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 0);
                }else{
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OrderListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", index);
                    bundle.putInt("type", 3);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
            }
        });



        // index 5 is passed to MyEvaluateActivity with type 3 under request 1, so its results are
        // handled like those of the order lists.
        scoreLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //待评价订单
                index = 5;
                if(!ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)){
                    //未登录过
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 0);
                }else{
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MyEvaluateActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", index);
                    bundle.putInt("type", 3);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);

                }
            }
        });


        // After-sales uses index 3, one of the values onActivityResult keeps off the order-list
        // path. A login result instead sends the same log entry and opens ServiceActivity.
        cancelLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //售后服务
                index = 3;
                if(!ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)){
                    //未登录过
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 0);
                }else{
                    new UpLoadLogTools(getActivity()).sendLogMsg("", "500503", "50", "", "");
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ServiceActivity.class);
                    startActivity(intent);
                }
            }
        });


        // index 10 makes a login result open AddressActivity instead of an order list.
        addressLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //地址管理
                index = 10;
                if(!ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)){
                    //未登录过
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 0);
                }else{
                    Intent intent = new Intent(getActivity(),AddressActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Needs no login. Tapping hides the new-content dot at once, and it stays hidden until
        // getCarDataNum reports hasNewInfo "1" again.
        findLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                pointIV.setVisibility(View.GONE);
                //发现
                Intent intent = new Intent(getActivity(), FindActivity.class);
                startActivity(intent);

            }
        });

        // index 4 routes a login result to FeedBackActivity. tel may still be empty there if
        // getPersonData has not returned yet.
        kefuLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                index = 4;
                if(!ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)){
                    //未登录过
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 0);
                }else{
                    //代表从个人中心进入咨询客服
                    Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("tel", tel);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            }
        });

        // Agreement and settings need no login and leave index unchanged.
        agreementLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                new UpLoadLogTools(getActivity()).sendLogMsg("", "5011", "50", "", "");
                Intent intent = new Intent(getActivity(), AgreementActivity.class);
                startActivity(intent);
            }
        });

        // When logged in, getShareText fetches the texts first and then opens the share board, so
        // nothing is shared until that request succeeds.
        shareLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //分享
                if(!ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)){
                    //未登录过
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 0);
                }else{
                    getShareText();
                }
            }
        });

        setting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //设置
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });
    }

    /**
     * Dispatches on the request code. 0 is a login started by an entry and 5 one started by the
     * coupon row; 1 is a child list screen, 2 the profile screen, 3 the message screen, and
     * C.ResultCode a login started from showUserStatusDialog. Each branch tests its own
     * request/result pair.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == 0 && resultCode == 1){
            drawView();
            // Order-list indexes go straight to OrderListActivity. The exclusions send 4, 10 and 3
            // to the branches below and keep -1 from opening anything. Example: index 1 (to pay)
            // opens OrderListActivity with index 1 and type 3 under request 1.
            if(index != -1 && index !=7 && index != 4 && index != 10 && index != 3) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), OrderListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("index", index);
                bundle.putInt("type", 3);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
            // index 10 (address row) continues to AddressActivity without a request code.
            if(index != -1 && index !=7 && index == 10) {
                Intent intent = new Intent(getActivity(),AddressActivity.class);
                startActivity(intent);
            }
            // index 4 (customer-service row) continues to FeedBackActivity with the current tel.
            if(index != -1 && index !=7 && index == 4) {
                Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("tel", tel);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            // index 3 repeats the after-sales row's logged-in path, including its log entry.
            if(index == 3){
                new UpLoadLogTools(getActivity()).sendLogMsg("", "500503", "50", "", "");
                Intent intent = new Intent();
                intent.setClass(getActivity(), ServiceActivity.class);
                startActivity(intent);
            }
            // index -1 means the login came from the header, the message button or the logged-out
            // prompt, so only profile data is reloaded. The stored flag is checked again before
            // that request.
            if(index == -1){
                if(ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)) {
                    getPersonData();
                }
            }
        }

        // Result 3 from a child screen only reloads profile data, without redrawing the header.
        if(requestCode == 1 && resultCode == 3 ){
            getPersonData();
        }

        if(requestCode == 1 && resultCode == 1){
            drawView();
            if(ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)) {
                getPersonData();
            }
        }

        // Result 2 calls goGetFood on the hosting activity captured in onAttach.
        if(requestCode == 1 && resultCode == 2){
            if(null != foodListener){
                foodListener.goGetFood();
            }
        }

        if(requestCode == 2 && resultCode == 1){
            drawView();
            if(ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)) {
                getPersonData();
            }
        }

        // Only request 3 with result 1 refreshes the message icon; any other result leaves the dot
        // as drawn.
        if(requestCode == 3 && resultCode == 1 ){
            if(SqlHander.getInstance(getActivity()).getUnReadNum() > 0){
                messageIV.setImageDrawable(getResources().getDrawable(R.drawable.main_msg_point_click_style));
            }else{
                messageIV.setImageDrawable(getResources().getDrawable(R.drawable.main_msg_click_style));
            }
        }

        // A successful login from the coupon row opens MyCouponActivity with request 1, so its
        // return can reload profile data.
        if(requestCode == 5 && resultCode == 1){
            //进入优惠券界面
            Intent intent = new Intent();
            intent.setClass(getActivity(), MyCouponActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("", 0);
            bundle.putInt("", 0);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        }

        // Login started from showUserStatusDialog. Result 1 reloads profile data, which also
        // redraws the avatar, name and level.
        if(requestCode == C.ResultCode && resultCode == 1){
            getPersonData();
        }

        // Every result, whatever its codes, is also passed to the superclass and then to
        // UMShareAPI, which serves the share flow started in getShareText.
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs after the image loader finishes. It fades the avatar in the first time a URI is shown
     * in this fragment, then stores the photo URL and a local avatar file path when they are
     * missing or out of date.
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if(loadedImage != null){
                ImageView imageView = (ImageView) view;
                // displayedImages belongs to the fragment, so a URI already shown here appears
                // again without the 500 ms fade.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }

                // The avatar path is kept in a ToolSharePerference file named by the value stored
                // at C.HXName, under key C.AVATAR.
                String name = ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.HXName);
                // Rewrites when no photo URL is stored, when the stored URL differs from the one
                // just loaded, or when that file has no avatar path. For example, after the
                // profile photo changes, the new URI differs and both values are replaced.
                if(ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.Photo).equals("") ||
                        !ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.Photo).equals(imageUri) ||
                        ToolSharePerference.getStringData(getActivity(), name, C.AVATAR).equals("")){
                    ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.Photo, imageUri);
                    String path = UploadPersonPhotoUtil.createAvatarPath(name, loadedImage);
                    // If createAvatarPath returns "", the previous avatar path stays in place
                    // while the new URL is already stored.
                    if(!path.equals("")){
                        ToolSharePerference.putStringData(getActivity(), name, C.AVATAR, path);
                    }
                }
            }
        }
    }


    /**
     * URIs that have already faded in. The list is wrapped by Collections.synchronizedList, so
     * each add and contains call locks the list.
     */
    final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    //显示订单数目
    private void getShowData(){
        // Requests getGoodsCount.cgi and shows the pay, pickup, evaluate and customer-service
        // counts; a zero count hides its badge.
        Map<String,String> map = new HashMap<String,String>();
        final CommonParam param = new CommonParam(getActivity());

        // doInBackground runs on AsyncTask's worker thread, and onPostExecute runs on the UI
        // thread, where the views are touched.
        new AsyncTask<String, Void, String>(){
            // Captured when the task is created, so doInBackground uses a fixed Context even if
            // the fragment detaches meanwhile.
            private final Context context = getActivity();

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected String doInBackground(String... arg0) {
                String response = null;
                // Online, the fresh response replaces the cached copy stored under the MD5 of
                // "getGoodsCount.cgi". Offline, that cached copy is read instead, so the counts
                // can be out of date.
                if(param.isNetworkConnected(context)){
                    ViewUtil.showLog("从网络获取数据");
                    response = HttpHelper.sendRequestPost(arg0[0], arg0[1]);
                    SqlHander.getInstance(context).insertCach(MD5.getMD5("getGoodsCount.cgi"), response);
                    SqlHander.getInstance(context).close();
                }else{
                    ViewUtil.showLog("从本地数据库获取数据");
                    response = SqlHander.getInstance(context).selectJSONString(MD5.getMD5("getGoodsCount.cgi"));
                    SqlHander.getInstance(context).close();
                }

                // A null or empty response becomes null, which onPostExecute reports with the
                // offline toast.
                if(response == null || response.equals("")){
                    return null;
                }

                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                // Stops if the fragment is no longer attached, since getActivity() would then
                // return null for the toasts and resource calls below.
                if (!isAdded()) {
                    return;
                }
                if(result != null){
                    ViewUtil.showLog(result);
                    try{
                        JSONObject jsonObject = new JSONObject(result);
                        if(jsonObject.getString("result").equals("success")){

                            JSONObject object = new JSONObject(jsonObject.getString("data"));

                            // Each count hides its badge at 0 and otherwise shows the number as
                            // text; for example, a payCnt of 2 shows "2".
                            if(object.getInt("payCnt") == 0){
                                payNumTV.setVisibility(View.GONE);
                            }else{
                                payNumTV.setVisibility(View.VISIBLE);
                                payNumTV.setText(""+object.getInt("payCnt"));
                            }

                            if(object.getInt("pickupCnt") == 0){
                                getNumTV.setVisibility(View.GONE);
                            }else{
                                getNumTV.setVisibility(View.VISIBLE);
                                getNumTV.setText(""+object.getInt("pickupCnt"));
                            }

                            if(object.getInt("evaluateCnt") == 0){
                                discussNumTV.setVisibility(View.GONE);
                            }else{
                                discussNumTV.setVisibility(View.VISIBLE);
                                discussNumTV.setText(""+object.getInt("myCommentCount"));
                            }

                            if(object.getInt("customerServiceCnt") == 0){
                                backNumTV.setVisibility(View.GONE);
                            }else{
                                backNumTV.setVisibility(View.VISIBLE);
                                backNumTV.setText(""+object.getInt("customerServiceCnt"));
                            }

                        }else{
                            // A non-success result shows the server's msg text as a short toast.
                            Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }else{
                    MyToast.showToastOffNet(getActivity(), getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
                }
                super.onPostExecute(result);
            }}.execute(new String[]{C.Url+"getGoodsCount.cgi", param.getMapByEntity(param, map)});
    }

    /**
     * Fetches getPersonInfo.cgi and parses the data object into personInfo. It then writes profile
     * fields back to storage, registers the JPush alias and fills the header, balance and badges.
     * Codes 1001 and 1003 open showUserStatusDialog; other failures leave the views unchanged.
     */
    private void getPersonData(){
        Map<String,String> map = new HashMap<String,String>();
        final CommonParam param = new CommonParam(getActivity());

        new AsyncTask<String, Void, String>(){
            private final Context context = getActivity();

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected String doInBackground(String... arg0) {
                String response = null;
                if(param.isNetworkConnected(context)){
                    ViewUtil.showLog("从网络获取数据");
                    response = HttpHelper.sendRequestPost(arg0[0], arg0[1]);

                    // The cache key includes the current token, so each login has its own cached
                    // profile: the MD5 of "getPersonInfo.cgi?token=" followed by the token.
                    // Offline reads use the same key, so they find nothing once the token has
                    // changed.
                    SqlHander.getInstance(context).insertCach(
                            MD5.getMD5("getPersonInfo.cgi" + "?token=" + ToolSharePerference.getStringData(context,
                                    C.fileconfig, C.TOKEN)), response);
                    SqlHander.getInstance(context).close();
                }else{
                    ViewUtil.showLog("从本地数据库获取数据");
                    response = SqlHander.getInstance(context).selectJSONString(
                            MD5.getMD5("getPersonInfo.cgi" + "?token=" + ToolSharePerference.getStringData(context,
                                    C.fileconfig, C.TOKEN)));
                    SqlHander.getInstance(context).close();
                }

                if(response == null || response.equals("")){
                    return null;
                }

                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                if (!isAdded()) {
                    return;
                }
                if(result != null){
                    ViewUtil.showLog(result);
                    try{
                        JSONObject jsonObject = new JSONObject(result);
                        if(jsonObject.getString("result").equals("success")){
                            // Any exception from here on, such as a malformed balance, is caught
                            // below and leaves every later view update undone.
                            Type listType = new TypeToken<PersonInfoEntity>(){}.getType();
                            Gson gson = new Gson();
                            personInfo = gson.fromJson(jsonObject.getString("data"),
                                    listType);

                            // Redraws the avatar with the server photo. Its loader callback then
                            // refreshes the stored C.Photo and avatar path.
                            drawPhoto(personInfo.getPhoto());

                            // These stored values feed drawView, which reads C.LoginName and
                            // C.UserType the next time the header is drawn.
                            ToolSharePerference.putStringData(getActivity(),
                                    C.fileconfig,
                                    C.LoginName, personInfo.getNickName());

                            ToolSharePerference.putStringData(getActivity(),
                                    C.fileconfig, C.MOB_NUM, personInfo.getMobile());

                            ToolSharePerference.putStringData(getActivity(),
                                    C.fileconfig, C.Birthday, personInfo.getBirthday());

                            ToolSharePerference.putStringData(getActivity(),
                                    C.fileconfig, C.Gander, personInfo.getGander());

                            ToolSharePerference.putStringData(getActivity(),
                                    C.fileconfig, C.Address, personInfo.getAddress());

                            ToolSharePerference.putStringData(getActivity(),
                                    C.fileconfig,
                                    C.UserType, personInfo.getUserLevel());

                            ToolSharePerference.putStringData(getActivity(),
                                    C.fileconfig,
                                    C.wxLoginName, personInfo.getWxNickname());


                            if(!personInfo.getOpenId().equals("")){
                                ToolSharePerference.putBooleanData(getActivity(),
                                        C.fileconfig, C.BINDING_PHONE, true);
                            }else{
                                ToolSharePerference.putBooleanData(getActivity(),
                                        C.fileconfig, C.BINDING_PHONE, false);
                            }

                            // The alias is registered with the application context only for a
                            // non-empty jpushName, and the callback only logs the alias it
                            // receives.
                            if(personInfo.getJpushName() != null && !personInfo.getJpushName().equals("")){
                                //极光推送的别名
                                JPushInterface.setAlias(getActivity().getApplicationContext(),
                                        personInfo.getJpushName(), new TagAliasCallback() {

                                            @Override
                                            public void gotResult(int code, String alias, Set<String> tags) {
                                                ViewUtil.showLog(alias);
                                            }
                                        });
                            }

                            if(!nameTV.getText().toString().equals(personInfo.getNickName())){
                                nameTV.setText(personInfo.getNickName());
                            }

                            if(!levelTV.getText().toString().equals(personInfo.getUserLevel())){
                                levelTV.setText(personInfo.getUserLevel());
                            }

                            // Kept for the customer-service row and the index 4 login path, which
                            // pass it to FeedBackActivity.
                            tel = personInfo.getTel();

                            // The login flag is checked again for each label, because MyReceiver
                            // also calls getPersonData after an "exit" broadcast, when the flag
                            // may already be false. The logged-out branches show zero values and
                            // hide the badges.
                            if(!ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)){
                                couponTV.setText("0张");
                            }else{
                                couponTV.setText(personInfo.getCouponCount()+"张");
                            }

                            if(!ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)){
                                balanceTV.setText("0元");
                            }else{
                                // Balance is parsed as a double and formatted with at least one
                                // integer digit and exactly two decimals. For example, "0.5" shows
                                // 0.50元 and "1234.567" shows 1234.57元; a non-numeric balance
                                // throws NumberFormatException into the catch.
                                balanceTV.setText(new DecimalFormat("##0.00").format(Double.parseDouble((personInfo.getBalance()))) + "元");
                            }

                            if(!ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)){
                                scoreTV.setText("0个");
                            }else{
                                scoreTV.setText(personInfo.getScore()+"个");
                            }

                            if(!ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)){
                                payNumTV.setVisibility(View.GONE);
                            }else{
                                // Counts arrive as strings, so only the exact text "0" hides the
                                // badge.
                                if(personInfo.getPayCnt().equals("0")){
                                    payNumTV.setVisibility(View.GONE);
                                }else{
                                    payNumTV.setVisibility(View.VISIBLE);
                                    payNumTV.setText(personInfo.getPayCnt());
                                }
                            }

                            if(!ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)){
                                getNumTV.setVisibility(View.GONE);
                            }else{
                                if(personInfo.getPickupCnt().equals("0")){
                                    getNumTV.setVisibility(View.GONE);
                                }else{
                                    getNumTV.setVisibility(View.VISIBLE);
                                    getNumTV.setText(personInfo.getPickupCnt());
                                }
                            }

                            if(!ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)){
                                discussNumTV.setVisibility(View.GONE);
                            }else{
                                if(personInfo.getMyCommentCount().equals("0")){
                                    discussNumTV.setVisibility(View.GONE);

                                    // Both branches reset the numeric badge background, because
                                    // the showImage branch below may have switched it to the text
                                    // style on an earlier response.
                                    discussNumTV.setBackgroundResource(R.drawable.common_num_bg_style);
                                }else{
                                    discussNumTV.setVisibility(View.VISIBLE);

                                    discussNumTV.setBackgroundResource(R.drawable.common_num_bg_style);
                                    discussNumTV.setText(personInfo.getMyCommentCount());

                                }
                            }

                            if(!ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)){
                                sendProductNumTV.setVisibility(View.GONE);
                            }else{
                                if(personInfo.getWaitReceiveCnt().equals("0")){
                                    sendProductNumTV.setVisibility(View.GONE);
                                    sendProductNumTV.setBackgroundResource(R.drawable.common_num_bg_style);
                                }else{
                                    sendProductNumTV.setVisibility(View.VISIBLE);
                                    sendProductNumTV.setBackgroundResource(R.drawable.common_num_bg_style);
                                    sendProductNumTV.setText(personInfo.getWaitReceiveCnt());
                                }
                            }

                            // Runs after the comment-count block, so it wins. With showImage "1",
                            // the evaluate badge is shown with the text background and the
                            // character 礼, whatever the count or login state.
                            if(personInfo.getShowImage().equals("1")){
                                discussNumTV.setVisibility(View.VISIBLE);
                                discussNumTV.setBackgroundResource(R.drawable.common_txt_bg_style);
                                discussNumTV.setText("礼");
                            }

                            if(!ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)){
                                backNumTV.setVisibility(View.GONE);
                            }else{
                                if(personInfo.getCustomerServiceCnt().equals("0")){
                                    backNumTV.setVisibility(View.GONE);
                                }else{
                                    backNumTV.setVisibility(View.VISIBLE);
                                    backNumTV.setText(personInfo.getCustomerServiceCnt());
                                }
                            }
                        }else if (jsonObject.getString("code").equals("1001")
                                || jsonObject.getString("code").equals("1003")) {
                            // Only codes 1001 and 1003 get a dialog. Any other failure code, and a
                            // null result, change nothing on screen in this request.
                            showUserStatusDialog(jsonObject.getString("code"));
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
                super.onPostExecute(result);
            }}.execute(new String[]{C.Url+"getPersonInfo.cgi", param.getMapByEntity(param, map)});
    }

    /**
     * Shows a progress dialog and fetches getVersion.cgi. It stores the download URL and version
     * name, then compares the server versionCode with the installed one to offer an update through
     * DownloadApp.
     */
    private void checkVersion(){
        final Dialog dialog = ViewUtil.showSendMsg(getActivity(), "检查版本...");

        Map<String,String> map = new HashMap<String,String>();
        final CommonParam param = new CommonParam(getActivity());

        new AsyncTask<String, Void, String>(){

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected String doInBackground(String... arg0) {
                // No cache fallback here: offline, the request returns null and the offline toast
                // is shown.
                String response = HttpHelper.sendRequestPost(arg0[0], arg0[1]);
                if(response == null || response.equals("")){
                    return null;
                }

                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                if (!isAdded()) {
                    return;
                }
                if(result != null){
                    ViewUtil.showLog(result);
                    try{
                        JSONObject jsonObject = new JSONObject(result);
                        if(jsonObject.getString("result").equals("success")){
                            String appurl = new JSONObject(jsonObject.getString("data")).getString("downloadUrl");
                            String appcode = new JSONObject(jsonObject.getString("data")).getString("versionCode");
                            String appversion = new JSONObject(jsonObject.getString("data")).getString("versionName");
                            // updateText 文本中如果出现分号 应替换为换行
                            String appupdateTxt = new JSONObject(jsonObject.getString("data")).getString("updateText");
                            String appisMust = new JSONObject(jsonObject.getString("data")).getString("isMust");
                            ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.AppUrl, appurl);
                            ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.AppVersion, appversion);

                            if (appupdateTxt.contains(";")) {
                                // Semicolons become line breaks, so "Fix A;Fix B" is shown on two
                                // lines.
                                appupdateTxt = appupdateTxt.replace(";", "\n");
                            }
                            PackageManager manager = getActivity().getPackageManager();
                            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
                            // Compared as integers. A server "12" against an installed 11 offers
                            // the update, while an equal or lower code shows the up-to-date toast;
                            // a non-numeric versionCode throws into the catch.
                            if(Integer.parseInt(appcode) > info.versionCode){
                                //需要更新
                                DownloadApp app = new DownloadApp(getActivity());
                                // isMust "1" passes true to DownloadDialog, and any other value
                                // passes false.
                                if (appisMust.equals("1")) {
                                    //强制升级
                                    app.DownloadDialog(appversion, appupdateTxt, true);

                                } else {
                                    //非强制升级
                                    app.DownloadDialog(appversion, appupdateTxt, false);
                                }
                            }else{
                                //不需要更新
                                Toast.makeText(getActivity(), "您当前已经是最新的版本，感谢您的支持", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_data), Toast.LENGTH_SHORT).show();
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }else{
                    MyToast.showToastOffNet(getActivity(), getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
                }
                // Dismissed after the result is handled, whether the check succeeded, failed or
                // threw. The try ignores any exception from dismiss.
                try{
                    dialog.dismiss();
                }catch(Exception ex){

                }
                super.onPostExecute(result);
            }}.execute(new String[]{C.Url+"getVersion.cgi", param.getMapByEntity(param, map)});
    }

    /**
     * Callback for finished shares. Cancel and error are ignored; a result shows a toast and sends
     * a log entry whose fourth argument is 1 for QQ, 2 QZONE, 3 WEIXIN, 4 WEIXIN_CIRCLE and 5
     * "app_sina".
     */
    private UMShareListener umListener = new UMShareListener(){

        @Override
        public void onCancel(SHARE_MEDIA arg0) {

        }

        @Override
        public void onError(SHARE_MEDIA arg0, Throwable arg1) {

        }

        @Override
        public void onResult(SHARE_MEDIA arg0) {
            Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
            // Platforms are compared by enum name. A platform outside these five still gets the
            // toast but no log entry.
            if(arg0.name().equals(SHARE_MEDIA.QQ.name())){
                new UpLoadLogTools(getActivity()).sendLogMsg("", "500801", "5008", "1", "7");
            }else if(arg0.name().equals(SHARE_MEDIA.QZONE.name())){
                new UpLoadLogTools(getActivity()).sendLogMsg("", "500801", "5008", "2", "7");
            }else if(arg0.name().equals(SHARE_MEDIA.WEIXIN.name())){
                new UpLoadLogTools(getActivity()).sendLogMsg("", "500801", "5008", "3", "7");
            }else if(arg0.name().equals(SHARE_MEDIA.WEIXIN_CIRCLE.name())){
                new UpLoadLogTools(getActivity()).sendLogMsg("", "500801", "5008", "4", "7");
            }else if(arg0.name().equals("app_sina")){
                new UpLoadLogTools(getActivity()).sendLogMsg("", "500801", "5008", "5", "7");
            }
        }

    };


    /**
     * Fetches the share title, text and URL, and stores the text plus URL under C.ShareText before
     * opening the share board. Sharing only happens after this request succeeds.
     */
    private void getShareText(){
        Map<String,String> map = new HashMap<String,String>();
        final CommonParam param = new CommonParam(getActivity());

        new AsyncTask<String, Void, String>(){

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected String doInBackground(String... arg0) {
                // No cached copy is used, so sharing needs the network; a null result shows a
                // network toast.
                String response = HttpHelper.sendRequestPost(arg0[0], arg0[1]);
                if(response == null || response.equals("")){
                    return null;
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                if (!isAdded()) {
                    return;
                }
                if(result != null){
                    ViewUtil.showLog(result);
                    try{
                        JSONObject jsonObject = new JSONObject(result);
                        if(jsonObject.getString("result").equals("success")){
                            final String ShareText = new JSONObject(jsonObject.getString("data")).getString("shareText");
                            final String shareUrl = new JSONObject(jsonObject.getString("data")).getString("shareUrl");
                            final String shareTitle = new JSONObject(jsonObject.getString("data")).getString("shareTitle");
                            // Stored as the text, a full-width comma, then the URL.
                            ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.ShareText, ShareText + "，" + shareUrl);
                            // The share image is decoded from a bundled drawable, not fetched from
                            // the server.
                            final UMImage image = new UMImage(getActivity(),
                                    BitmapFactory.decodeResource(getResources(), R.drawable.img_me_share));

                            // The board lists four platforms plus a custom "app_sina" button. The
                            // callback recognizes that button by snsPlatform.mShowWord and shares
                            // it to SHARE_MEDIA.SINA explicitly, since SINA is not in the display
                            // list.
                            new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                                    .addButton("app_sina", "app_sina", "umeng_socialize_sina_on", "umeng_socialize_sina_off")
                                    .setShareboardclickCallback(new ShareBoardlistener() {
                                        @Override
                                        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                            if(snsPlatform.mShowWord.equals("app_sina")){
                                                new UpLoadLogTools(getActivity()).sendLogMsg("", "5008", "50", "5", "7");
                                                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.SINA)//传入平台
                                                        .withTitle(shareTitle)//分享标题
                                                        .withText(ShareText)
                                                        .withTargetUrl(shareUrl)
                                                        .withMedia(image)
                                                        .setCallback(umListener)//回调监听器
                                                        .share();
                                            }else{
                                                // WeChat and Moments need the WeChat client, and
                                                // QZONE needs the QQ client; without it only a toast
                                                // appears. QQ itself is shared without a client
                                                // check.
                                                if(share_media.name().equals(SHARE_MEDIA.WEIXIN.name())
                                                        && !ToolUtil.isWeixinAvilible(getActivity())){
                                                    Toast.makeText(getActivity(), "您还未安装微信客户端！", Toast.LENGTH_SHORT).show();
                                                }else if(share_media.name().equals(SHARE_MEDIA.WEIXIN_CIRCLE.name())
                                                        && !ToolUtil.isWeixinAvilible(getActivity())){
                                                    Toast.makeText(getActivity(), "您还未安装微信客户端！", Toast.LENGTH_SHORT).show();
                                                }else if(share_media.name().equals(SHARE_MEDIA.QZONE.name())
                                                        && !ToolUtil.isQQClientAvailable(getActivity())){
                                                    Toast.makeText(getActivity(), "您还未安装QQ客户端！", Toast.LENGTH_SHORT).show();
                                                }else{
                                                    //打点
                                                    if(share_media.name().equals(SHARE_MEDIA.QQ.name())){
                                                        new UpLoadLogTools(getActivity()).sendLogMsg("", "5008", "50", "1", "7");
                                                    }else if(share_media.name().equals(SHARE_MEDIA.QZONE.name())){
                                                        new UpLoadLogTools(getActivity()).sendLogMsg("", "5008", "50", "2", "7");
                                                    }else if(share_media.name().equals(SHARE_MEDIA.WEIXIN.name())){
                                                        new UpLoadLogTools(getActivity()).sendLogMsg("", "5008", "50", "3", "7");
                                                    }else if(share_media.name().equals(SHARE_MEDIA.WEIXIN_CIRCLE.name())){
                                                        new UpLoadLogTools(getActivity()).sendLogMsg("", "5008", "50", "4", "7");
                                                    }else if(share_media.name().equals("app_sina")){
                                                        new UpLoadLogTools(getActivity()).sendLogMsg("", "5008", "50", "5", "7");
                                                    }

                                                    // Every platform gets the same title, text, URL and
                                                    // image, and umListener handles the outcome.
                                                    new ShareAction(getActivity()).setPlatform(share_media)//传入平台
                                                            .withTitle(shareTitle)//分享标题
                                                            .withText(ShareText)
                                                            .withTargetUrl(shareUrl)
                                                            .withMedia(image)
                                                            .setCallback(umListener)//回调监听器
                                                            .share();
                                                }

                                            }
                                        }
                                    }).open();

                        }else{
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_data), Toast.LENGTH_SHORT).show();
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }else{
                    MyToast.showToastNet(getActivity(), getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
                }
                super.onPostExecute(result);
            }}.execute(new String[]{C.Url+"getShareText.cgi", param.getMapByEntity(param, map)});
    }


    /**
     * Implemented by the hosting activity, which onAttach casts to this type. goGetFood is called
     * when a screen started with request 1 returns result 2.
     */
    public interface GoGetFoodListener{
        public void goGetFood();
    }


    /**
     * Shows a modal message for server codes 1001 and 1003. Its button clears the stored login
     * flag and token, then starts LoginActivity with C.ResultCode, whose result 1 reloads profile
     * data. The dialog cannot be cancelled by touching outside or by back, so the button is the
     * only way out.
     */
    public void showUserStatusDialog(String code){
        final Dialog mDialog = new Dialog(getActivity(), R.style.custom_dialog);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View mDialogContentView = inflater.inflate(R.layout.base_showmsg_dialog_item, null);
        final TextView msgTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_msg);
        TextView btnTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_btn);

        // Integer.parseInt throws NumberFormatException for a non-numeric code; both callers pass
        // only "1001" or "1003".
        final int codeIndex = Integer.parseInt(code);

        switch (codeIndex) {
            case 1001:
                msgTV.setText(R.string.error_code_1001);
                break;

            case 1003:
                msgTV.setText(R.string.error_code_1003);
                break;
            // Any other code keeps the layout's own message text, and the button below does
            // nothing for it, so the dialog stays up.
            default:
                break;
        }

        btnTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (codeIndex) {
                    case 1001:
                        // Both codes take the same steps. The flag and token are cleared before
                        // LoginActivity starts, so the rest of the page treats the user as logged
                        // out even if the login is abandoned.
                        ToolSharePerference.putBooleanData(getActivity(), C.fileconfig, C.Logined, false);

                        ToolSharePerference.putStringData(getActivity(),
                                C.fileconfig, C.TOKEN, "");
                        // 去重新登陆
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, C.ResultCode);
                        mDialog.dismiss();
                        break;

                    case 1003:
                        ToolSharePerference.putBooleanData(getActivity(), C.fileconfig, C.Logined, false);

                        ToolSharePerference.putStringData(getActivity(),
                                C.fileconfig, C.TOKEN, "");
                        // 去重新登陆
                        Intent intent2 = new Intent();
                        intent2.setClass(getActivity(), LoginActivity.class);
                        startActivityForResult(intent2, C.ResultCode);
                        mDialog.dismiss();
                        break;
                    default:
                        break;
                }

            }
        });

        mDialog.setContentView(mDialogContentView);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.show();
    }


    /**
     * Sends the creation time and id of the last HealthInfoEntity stored for the current city to
     * getShopCount.cgi. The reply sets the stored carNum and foodNum and the find-row dot.
     */
    private void getCarDataNum(){
        Map<String,String> map = new HashMap<String,String>();

        //存给服务器
        HealthInfoEntity entity = SqlHander.getInstance(getActivity()).getLastInfo(
                ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.CityID));
        // Read on the UI thread before the task starts; getLastInfo must return an entity, or this
        // line throws NullPointerException.
        map.put("infoTime", entity.getCreateTime());
        map.put("infoId", entity.getInfoId());
        SqlHander.getInstance(getActivity()).close();

        final CommonParam param = new CommonParam(getActivity());



        new AsyncTask<String, Void, String>(){

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected String doInBackground(String... arg0) {
                // No cache fallback; a null result leaves the stored counts and the dot unchanged.
                String response = HttpHelper.sendRequestPost(arg0[0], arg0[1]);
                if(response == null || response.equals("")){
                    return null;
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                if (!isAdded()) {
                    return;
                }
                if(result != null){
                    ViewUtil.showLog(result);
                    try{
                        JSONObject jsonObject = new JSONObject(result);
                        if(jsonObject.getString("result").equals("success")){

                            int num = new JSONObject(jsonObject.getString("data")).getInt("productCount");
                            // Counts are stored as strings; this fragment does not display them
                            // itself.
                            ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.carNum, num + "");

                            int foodnum = new JSONObject(jsonObject.getString("data")).getInt("goodsCount");
                            ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.foodNum, foodnum + "");

                            // hasNewInfo "1" shows the find-row dot, and any other value hides it.
                            if(new JSONObject(jsonObject.getString("data")).getString("hasNewInfo").equals("1")){
                                pointIV.setVisibility(View.VISIBLE);
                            }else{
                                pointIV.setVisibility(View.GONE);
                            }

                        }else if (jsonObject.getString("code").equals("1001")
                                || jsonObject.getString("code").equals("1003")) {
                            showUserStatusDialog(jsonObject.getString("code"));
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
                super.onPostExecute(result);
            }

        }.execute(new String[]{C.Url+"getShopCount.cgi", param.getMapByEntity(param, map)});
    }

    /**
     * Unregisters the receiver registered in initData, and clearing the field lets a later
     * initData register a new one. When getActivity() is already null, nothing is unregistered.
     */
    @Override
    public void onDestroy() {
        if(null != myReceiver && null != getActivity()){
            getActivity().unregisterReceiver(myReceiver);
            myReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Handles the "exit" action registered in initData. It reloads profile data and redraws the
     * header, and when logged out it resets the labels and hides every badge at once instead of
     * waiting for the request.
     */
    public class MyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // getPersonData only starts a task here. Its onPostExecute runs later and checks the
            // login flag again before writing labels, so it does not undo the logged-out reset
            // below.
            getPersonData();
            drawView();
            if(!ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)){
                //未登录
                scoreTV.setText("0个");
                couponTV.setText("0张");
                balanceTV.setText("0元");
                payNumTV.setVisibility(View.GONE);
                getNumTV.setVisibility(View.GONE);
                discussNumTV.setVisibility(View.GONE);
                sendProductNumTV.setVisibility(View.GONE);
                backNumTV.setVisibility(View.GONE);
            }
        }

    }

}
