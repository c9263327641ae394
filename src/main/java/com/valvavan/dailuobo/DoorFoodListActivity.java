/*
 * Shows a paged, pull-to-refresh list of door-delivery products and lets a logged-in user add
 * items to the shopping cart straight from the list. The list pages come from getProductsList.cgi
 * through an AsyncTask, and each response is also stored in a local cache keyed by the MD5 of a
 * request string, which is read back when there is no network. Tapping an item's add button plays
 * a curved "fly to cart" animation on a transparent overlay; only when it ends is addFoodToCarData
 * posted. The cart badge count is kept in num and written to shared preferences, while per-item
 * cart counts for purchase-limited products are refreshed through getListDataNoRefresh after
 * returning from login, detail or cart screens.
 */
package com.valvavan.dailuobo;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.FoodEntity;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.BezierEvaluator;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ImageLoaderUtils;
import com.valvavan.dailuobo.util.ImageSizeUtil;
import com.valvavan.dailuobo.util.MD5;
import com.valvavan.dailuobo.util.ScaleEvaluator;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.UpLoadLogTools;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.CustomListView;
import com.valvavan.dailuobo.view.MyToast;
import com.valvavan.dailuobo.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every screen it opens that can change the cart (login, product detail, cart) is started for a
 * result, and it also reports result code 1 to its own caller whenever the user leaves by the back
 * arrow or the back key.
 */
public class DoorFoodListActivity extends SuperActivity {
    private CustomListView listView;
    /**
     * Cart badge total: set from the server in getCarDataNum, raised by one after each successful
     * add in addFoodToCarData, and saved under C.carNum each time it changes.
     */
    private int num;
    /**
     * Rows shown by the adapter; the adapter starts out holding this same list object, and
     * getListData replaces the reference with each first-page result while getListMoreData appends
     * to it.
     */
    private ArrayList<FoodEntity> foods = new ArrayList<FoodEntity>();
    private MyListAdapter adapter;
    private LinearLayout noDataLayout;
    private String type = "商品列表";
    /**
     * Sent as the "type" request parameter and used inside the cache key; taken from the "typeID"
     * intent extra.
     */
    private String typeID = "";
    /**
     * Sent as the "id" request parameter and used in the cache key; taken from the "ID" intent
     * extra.
     */
    private String id = "";
    /**
     * Banner image address from the "url" extra; when it is empty the header keeps its default
     * drawable.
     */
    private String imageUrl = "";
    /**
     * Current page, starting at 1; reset to 1 on refresh, raised before a load-more request,
     * lowered again when that request fails, and overwritten by the server's currentPage on
     * success.
     */
    private int page = 1;
    /**
     * Total page count reported by the server; once page reaches it the footer switches to its "no
     * more data" state.
     */
    private int sumpage = 1;

    private LinearLayout topTipLayout;
    private ImageView topTipDelIV;
    private TextView topTipTV;

    private ImageView goTopIV;

    private ImageView carIV;
    private TextView numTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 添加Activity到堆栈
        ExitApp.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏,最好在setContentView之前
        setContentView(R.layout.main_doorfoodlist);
        StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
        // initData must run before initView, because initView reads imageUrl to decide whether to
        // load the banner.
        initData();
        initBar();
        initView();
        setLinstener();
        // Both requests start at creation: the badge count (only when logged in) and the
        // delivery-time tip text.
        getCarDataNum();
        getTipData();
    }

    /**
     * Copies the four string extras into fields; without extras the field defaults stay, so
     * requests go out with an empty type and id.
     */
    private void initData() {
        if (getIntent().getExtras() != null) {
            type = getIntent().getExtras().getString("type");
            typeID = getIntent().getExtras().getString("typeID");
            id = getIntent().getExtras().getString("ID");
            imageUrl = getIntent().getExtras().getString("url");
        }
    }

    private void initBar() {
        ImageView backIV = (ImageView) findViewById(R.id.top_back);
        // Back arrow and back key both finish with result code 1 and an empty intent, so the
        // caller can treat both exits the same way.
        backIV.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(1, intent);
                finish();
            }
        });
        ImageView searchIV = (ImageView) findViewById(R.id.btn_search);
        searchIV.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DoorFoodListActivity.this,
                        SearchActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes only the back key, giving it the same result-code-1 exit as the top back arrow;
        // every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 按下的如果是BACK
            Intent intent = new Intent();
            setResult(1, intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 0 comes from the login screen or the product detail screen; when either returns
        // 1, the badge and the per-item cart counts for limited products are refreshed without
        // reloading the list.
        if (requestCode == 0 && resultCode == 1) {
            getCarDataNum();
            getListDataNoRefresh();
        }
        // Request 1 is the cart screen opened from the cart icon; returning 1 refreshes counts the
        // same way as request 0.
        if (requestCode == 1 && resultCode == 1) {
            getCarDataNum();
            getListDataNoRefresh();
        }
        // A return under C.ResultCode reloads from the first page instead of only refreshing
        // counts.
        if (requestCode == C.ResultCode && resultCode == 1) {
            page = 1;
            getListData();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void initView() {
        topTipLayout = (LinearLayout) findViewById(R.id.doorfoodlist_top_tip_layout);
        topTipDelIV = (ImageView) findViewById(R.id.doorfoodlist_top_del_image);
        topTipTV = (TextView) findViewById(R.id.doorlist_top_tip);
        goTopIV = (ImageView) findViewById(R.id.doorfoodlist_gotop);
        noDataLayout = (LinearLayout) findViewById(R.id.nodata_layout);
        listView = (CustomListView) findViewById(R.id.doorfoodlist_list);

        // The adapter is built around the foods list object itself, so items added to that same
        // object show up after notifyDataSetChanged.
        adapter = new MyListAdapter(this, foods);
        listView.setAdapter(adapter);

        carIV = (ImageView) findViewById(R.id.doorfoodlist_car);
        numTV = (TextView) findViewById(R.id.doorfoodlist_car_num);
        numTV.setVisibility(View.GONE);

        // The overlay must exist before any add-to-cart animation runs, since setAnim places its
        // flying image inside it.
        animation_viewGroup = createAnimLayout();
        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.img_door_list_bg));
        // This banner image is a list header, so it shifts item positions reported by the list;
        // the item click handler compensates for that.
        listView.addHeaderView(imageView);

        // The banner is only replaced by a remote image when a url extra was given; the
        // placeholder drawable covers loading, empty and failed cases.
        if (!"".equals(imageUrl)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.bannar_image_temp)
                    // 设置图片在下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.bannar_image_temp)
                    // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.bannar_image_temp)
                    // 设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true)
                    // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(true)
                    // 设置图片在下载前是否重置，复位
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    // 图像将被以原比例缩放到适合目标的大小
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
            ImageLoaderUtils.displayImage(imageUrl, imageView, options,
                    MyBaseApplication.listFDL);
        }

        // Pull-to-refresh and automatic load-more are both enabled; the footer starts hidden until
        // the first page result sets its state.
        listView.setCanRefresh(true);
        listView.setCanLoadMore(true);
        listView.setAutoLoadMore(true);
        listView.setMoveToFirstItemAfterRefresh(true);
        listView.setFooterViewInVisible();
        // The first page load is posted with zero delay, so it runs from the main thread's message
        // queue after onCreate returns rather than inline during setup.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                getListData();
            }
        }, 0);
    }

    private void setLinstener() {
        // Closing the tip bar only hides it; nothing brings it back while this screen is open.
        topTipDelIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                topTipLayout.setVisibility(View.GONE);
            }
        });

        // Jumping to the top also hides the button at once; the scroll listener shows it again
        // when the first visible row passes 6.
        goTopIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goTopIV.setVisibility(View.GONE);
                listView.setSelection(0);
            }
        });

        carIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a stored login flag the cart icon opens login under request 0; otherwise
                // it opens the cart with flag 2 under request 1, and both returns are handled in
                // onActivityResult.
                if (!ToolSharePerference.getBooleanData(
                        DoorFoodListActivity.this, C.fileconfig,
                        C.Logined)) {
                    Intent intent = new Intent();
                    intent.setClass(DoorFoodListActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 0);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(DoorFoodListActivity.this, CarActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", 2);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
            }
        });

        // A pull-to-refresh always restarts from page 1 and replaces the whole list.
        listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getListData();
            }
        });
        listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page number is raised before the request so that getListMoreData asks for
                // the next page; it is lowered again there if the request fails.
                page++;
                getListMoreData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 减去列表的头部
                position = position - 2;
                // With two rows before the first product, one being the banner image added in
                // initView, a reported position of 2 becomes foods index 0; negative results are
                // header taps and are ignored.
                if (position >= 0) {
                    // Status "0" products are shown greyed in the list and only give a toast here
                    // instead of opening the detail screen.
                    if (foods.get(position).getProductStatus().equals("0")) {
                        Toast.makeText(DoorFoodListActivity.this, "抱歉，该商品已下架", Toast.LENGTH_SHORT).show();
                    } else {
                        UpLoadLogTools tools = new UpLoadLogTools(DoorFoodListActivity.this);
                        tools.sendLogMsg("", "100801", "1007", foods.get(position).getId(), "3");
                        Intent intent = new Intent();
                        intent.setClass(DoorFoodListActivity.this, FoodDetialActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("index", 1);
                        bundle.putString("name", foods.get(position).getName());
                        bundle.putString("foodID", foods.get(position).getId());
                        bundle.putString("status", foods.get(position).getProductStatus());
                        intent.putExtras(bundle);
                        // Opened under request 0, so a detail screen that returns result 1
                        // triggers the badge and limited-count refresh.
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });
        listView.setOnScollerListener(new CustomListView.OnScollerListener() {

            @Override
            public void onScoller(int firstVisiableItem) {
                // The go-top button appears once the first visible row index is greater than 6,
                // for example at 7, and hides again at 6 or less.
                if (firstVisiableItem > 6) {
                    goTopIV.setVisibility(View.VISIBLE);
                } else {
                    goTopIV.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Full-window transparent layer on the decor view that hosts the flying image during the
     * add-to-cart animation; setAnim clears it when the animation ends.
     */
    private FrameLayout animation_viewGroup;

    /**
     * @MethodName : createAnimLayout
     * @Description : 将用于做动画的控件在inflate中的布局中加入一个view
     */
    private FrameLayout createAnimLayout() {
        // Adding the layer to the decor view rather than the content layout lets the animated
        // image travel across the whole window, including over the list and the cart icon.
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        FrameLayout animLayout = new FrameLayout(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * @MethodName : addView2AnimLayout
     * @Description : 将View添加到动画层上
     */
    private View addView2AnimLayout(ViewGroup vg, View view, int[] location) {
        // The view is added first and then given a 30dp square size with left and top margins
        // equal to the given window coordinates, so it starts exactly where the tapped add button
        // sits; the 5-pixel padding shrinks the drawn image inside that square.
        int x = location[0];
        int y = location[1];
        vg.addView(view);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ToolUtil.dp2px(this, 30), ToolUtil.dp2px(this, 30));
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setPadding(5, 5, 5, 5);
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * Flies a copy of the product image from the tapped add button to the cart icon along a
     * quadratic curve while it grows and shrinks; the cart request is only sent once the animation
     * ends, using the given list position.
     */
    private void setAnim(Drawable drawable, final int position, ImageView image) {
        int[] begin = new int[2];// 起始位置
        int[] mid = new int[2];// 中点位置
        int[] end = new int[2];// 终点位置
        int[] tipLocationInWindows = new int[2];// 购物车位置
        int[] foodLocationInWindows = new int[2];// 商品图标位置
        image.getLocationInWindow(foodLocationInWindows);
        carIV.getLocationInWindow(tipLocationInWindows);
        int x1 = foodLocationInWindows[0];
        int y1 = foodLocationInWindows[1];
        // The end point is the cart icon's window corner pushed 10 pixels right and down.
        int x2 = tipLocationInWindows[0] + 10;
        int y2 = tipLocationInWindows[1] + 10;
        // Control point: x halfway between the button and cart, y just below the start by a tenth
        // of the vertical distance; with the button at (100, 800) and the cart at (600, 1500), the
        // end is (610, 1510) and the control point is (355, 871).
        int x3 = x2 + (x1 - x2) / 2;
        int y3 = y1 + Math.abs(y2 - y1) / 10;
        begin[0] = x1;
        begin[1] = y1;
        mid[0] = x3;
        mid[1] = y3;
        end[0] = x2;
        end[1] = y2;

        float points[][] = new float[3][2];
        points[0][0] = x1;
        points[0][1] = y1;
        points[1][0] = x2;
        points[1][1] = y2;
        points[2][0] = x3;
        points[2][1] = y3;
        ViewUtil.showLog("points:(" + x1 + "," + y1 + ")|(" + x3 + "," + y3
                + ")|(" + x2 + "," + y2 + ")");
        // The flying view is a new RoundImageView showing the same drawable as the row image, so
        // the row itself never moves.
        RoundImageView iview = new RoundImageView(this);
        iview.setImageDrawable(drawable);
        iview.setDrawCircleNoBround();
        final View view = addView2AnimLayout(animation_viewGroup, iview, begin);

        PointF sPointF = new PointF(x1, y1);
        PointF ePointF = new PointF(x2, y2);
        PointF midPointF = new PointF(x3, y3);
        // BezierEvaluator is built with the computed control point, and the animator runs from
        // start to end over 800 ms, moving the view with setX and setY on each frame.
        BezierEvaluator evaluator = new BezierEvaluator(midPointF);
        // 开始一个贝塞尔曲线动画
        ValueAnimator animator = ValueAnimator.ofObject(evaluator, sPointF,
                ePointF);
        animator.setDuration(800);
        // 设置监听
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                view.setX(pointF.x);
                view.setY(pointF.y);
            }
        });
        // 开始一个缩放动画
        ValueAnimator animator2 = ValueAnimator.ofObject(new ScaleEvaluator(),
                0.0f, 3.0f);
        animator2.setDuration(500);
        // 设置监听
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float scale = (Float) animation.getAnimatedValue();
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        });
        ValueAnimator animator31 = ValueAnimator.ofObject(new ScaleEvaluator(),
                3.0f, 0.0f);
        animator31.setDuration(300);
        // 设置监听
        animator31.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float scale = (Float) animation.getAnimatedValue();
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        });
        AnimatorSet scealAnim = new AnimatorSet();
        scealAnim.play(animator2).before(animator31);

        AnimatorSet animatorSet = new AnimatorSet();
        // Path and scale sequence start together, so the image shrinks away just as it reaches the
        // cart.
        animatorSet.play(animator).with(scealAnim);
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // While this flag is true, add-button clicks in the adapter do not start another
                // animation.
                isRuning = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            // The overlay is emptied first, then the add request is posted for the same position;
            // the flag is cleared here and again when that request finishes.
            @Override
            public void onAnimationEnd(Animator animation) {
                animation_viewGroup.removeAllViews();
                addFoodToCarData(foods.get(position).getSpecId(), foods.get(position).getId(), position);
                isRuning = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Loads one page of products and replaces the list with it; used for the first load,
     * pull-to-refresh and the C.ResultCode return, each of which sets page to 1 first.
     */
    private void getListData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", typeID);
        map.put("currentPage", page + "");
        map.put("id", id);
        final CommonParam param = new CommonParam(this);
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                String result = "";
                // Online, the server reply is also written to the cache; offline, the cache is
                // read under the same key, so only pages fetched earlier can be shown without a
                // connection.
                if (param.isNetworkConnected(DoorFoodListActivity.this)) {
                    ViewUtil.showLog("从网络获取数据");
                    result = HttpHelper.sendRequestPost(params[0], params[1]);
                    // Cache key is the MD5 of a request-like string; with typeID "3", page 2 and
                    // an empty id the hashed text is "getProductsList.cgi?type=3&Page=2&id=".
                    SqlHander.getInstance(DoorFoodListActivity.this)
                            .insertCach(
                                    MD5.getMD5("getProductsList.cgi?type="
                                            + typeID + "&Page=" + page + "&id="
                                            + id), result);
                    SqlHander.getInstance(DoorFoodListActivity.this).close();
                } else {
                    ViewUtil.showLog("从本地数据库获取数据");
                    result = SqlHander.getInstance(DoorFoodListActivity.this)
                            .selectJSONString(
                                    MD5.getMD5("getProductsList.cgi?type="
                                            + typeID + "&Page=" + page + "&id="
                                            + id));
                    SqlHander.getInstance(DoorFoodListActivity.this).close();
                }
                // An empty string from either the network or the cache becomes null, which
                // onPostExecute treats as a failed visit.
                if (result == null || result.equals("")) {
                    result = null;
                }
                return result;
            }


            @Override
            protected void onPostExecute(String response) {
                if (response != null) {
                    ViewUtil.showLog(response);
                    try {
                        // A fresh list is assigned before parsing, so a failure reply shows an
                        // empty list instead of the old rows.
                        foods = new ArrayList<FoodEntity>();
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("result").equals("success")) {
                            // The server's pageCount and currentPage overwrite sumpage and page,
                            // which then drive the footer state below.
                            sumpage = new JSONObject(jsonObject.getString("data")).getInt("pageCount");
                            page = new JSONObject(jsonObject.getString("data")).getInt("currentPage");
                            Type listType = new TypeToken<ArrayList<FoodEntity>>() {
                            }.getType();
                            Gson gson = new Gson();
                            foods = gson.fromJson(new JSONObject(jsonObject.getString("data")).getString("dataList"), listType);
                            adapter.setListData(foods);
                            // A successful but empty page hides the list and shows the no-data
                            // layout instead.
                            if (foods.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                noDataLayout.setVisibility(View.GONE);
                            } else {
                                listView.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            listView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            adapter.setListData(foods);
                            // Either of the codes 1001 or 1003 is handed to
                            // ViewUtil.showUserStatusDialog; other failure codes only leave the
                            // empty list showing.
                            if (jsonObject.getString("code").equals("1001") || jsonObject.getString("code").equals("1003")) {
                                ViewUtil.showUserStatusDialog(DoorFoodListActivity.this,
                                        jsonObject.getString("code"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a parse error the field is pointed back at the list the adapter still
                        // holds, so foods and the displayed rows stay the same list.
                        foods = adapter.mList;
                    }
                } else {
                    // With no response the rows stay as they were and only the off-network toast
                    // is shown.
                    MyToast.showToastOffNet(DoorFoodListActivity.this,
                            getResources().getString(R.string.error_visit),
                            Toast.LENGTH_SHORT);
                }
                listView.onRefreshComplete();
                // The refresh header is closed either way; with page 3 of sumpage 3 the footer
                // shows no more data, while page 1 of 3 keeps load-more enabled.
                if (page >= sumpage) {
                    listView.setFooterViewNoData();
                } else {
                    listView.setCanLoadMore(true);
                    listView.setFooterViewHasData();
                }
                super.onPostExecute(response);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }
        }.execute(C.Url + "getProductsList.cgi",
                param.getMapByEntity(param, map));
    }

    /**
     * Fetches the page already stored in page and appends its items to the current list, using the
     * same cache key scheme as getListData.
     */
    private void getListMoreData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", typeID);
        map.put("currentPage", page + "");
        map.put("id", id);
        final CommonParam param = new CommonParam(this);
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                String result = "";
                if (param.isNetworkConnected(DoorFoodListActivity.this)) {
                    ViewUtil.showLog("从网络获取数据");
                    result = HttpHelper.sendRequestPost(params[0], params[1]);
                    SqlHander.getInstance(DoorFoodListActivity.this)
                            .insertCach(
                                    MD5.getMD5("getProductsList.cgi?type="
                                            + typeID + "&Page=" + page + "&id="
                                            + id), result);
                    SqlHander.getInstance(DoorFoodListActivity.this).close();
                } else {
                    ViewUtil.showLog("从本地数据库获取数据");
                    result = SqlHander.getInstance(DoorFoodListActivity.this).selectJSONString(MD5.getMD5("getProductsList.cgi?type=" + typeID + "&Page=" + page + "&id=" + id));
                    SqlHander.getInstance(DoorFoodListActivity.this).close();
                }
                if (result == null || result.equals("")) {
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String response) {
                if (response != null) {
                    ViewUtil.showLog(response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // currentPage from the reply replaces page, so the next load-more starts
                        // from the server's own page number.
                        if (jsonObject.getString("result").equals("success")) {
                            sumpage = new JSONObject(jsonObject.getString("data")).getInt("pageCount");
                            page = new JSONObject(jsonObject.getString("data")).getInt("currentPage");
                            ArrayList<FoodEntity> foods = new ArrayList<FoodEntity>();
                            Type listType = new TypeToken<ArrayList<FoodEntity>>() {
                            }.getType();
                            Gson gson = new Gson();
                            foods = gson.fromJson(new JSONObject(jsonObject.getString("data")).getString("dataList"), listType);
                            // Items go into the activity's foods field, not the local list of the
                            // same name, and the adapter is then pointed at that field.
                            for (FoodEntity food : foods) {
                                DoorFoodListActivity.this.foods.add(food);
                            }
                            adapter.setListData(DoorFoodListActivity.this.foods);
                        } else {
                            // A failure reply lowers page again, so the next load-more retries the
                            // same page.
                            page--;
                            if (jsonObject.getString("code").equals("1001") || jsonObject.getString("code").equals("1003")) {
                                ViewUtil.showUserStatusDialog(DoorFoodListActivity.this,
                                        jsonObject.getString("code"));
                            } else {
                                Toast.makeText(
                                        DoorFoodListActivity.this,
                                        getResources().getString(
                                                R.string.error_data),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // With no response the page number is also rolled back before the off-network
                    // toast.
                    page--;
                    MyToast.showToastOffNet(DoorFoodListActivity.this,
                            getResources().getString(R.string.error_visit),
                            Toast.LENGTH_SHORT);
                }
                listView.onLoadMoreComplete();
                // Unlike getListData, the has-data footer call is not made here, only
                // setCanLoadMore.
                if (page >= sumpage) {
                    listView.setFooterViewNoData();
                } else {
                    listView.setCanLoadMore(true);
                }
                super.onPostExecute(response);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }
        }.execute(C.Url + "getProductsList.cgi",
                param.getMapByEntity(param, map));
    }

    /**
     * Refreshes the cart count of purchase-limited products without reloading the list, by asking
     * getLimitedCartProducts.cgi about just those products.
     */
    private void getListDataNoRefresh() {
        StringBuffer ids = new StringBuffer();
        StringBuffer types = new StringBuffer();
        int sum = foods.size();
        final ArrayList<Integer> indexs = new ArrayList<Integer>();
        for (int i = 0; i < sum; i++) {
            // Only rows with a threshold above zero are sent; for thresholds [0, 2, 0, 5] the
            // indices [1, 3] are kept and ids become "idA,idB" with types built the same way.
            if (foods.get(i).getThreshold() > 0) {
                indexs.add(i);
                if(ids.length() == 0){
                    ids.append(foods.get(i).getId());
                    types.append(foods.get(i).getProductType());
                } else{
                    ids.append("," + foods.get(i).getId());
                    types.append("," + foods.get(i).getProductType());
                }
            }
        }
        // No limited products means no request at all.
        if (!"".equals(ids.toString())) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("prodIds", ids.toString());
            map.put("type", types.toString());
            final CommonParam param = new CommonParam(this);
            new AsyncTask<String, Void, String>() {

                @Override
                protected String doInBackground(
                        String... params) {
                    String result = HttpHelper.sendRequestPost(params[0], params[1]);
                    if (result == null || result.equals("")) {
                        result = null;
                    }
                    return result;
                }
                @Override
                protected void onPostExecute(String response) {
                    if (response != null) {
                        ViewUtil.showLog(response);
                        try {
                            ArrayList<FoodEntity> tempfoods = new ArrayList<FoodEntity>();
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("result").equals("success")) {
                                Type listType = new TypeToken<ArrayList<FoodEntity>>() {
                                }.getType();
                                Gson gson = new Gson();
                                tempfoods = gson.fromJson(jsonObject.getString("data"), listType);
                                if (tempfoods.size() > 0) {
                                    int sumin1 = indexs.size();
                                    int sumin2 = tempfoods.size();
                                    // Counts are written back by order: the i-th returned item
                                    // updates the row at the i-th saved index.
                                    for (int i = 0; i < sumin1; i++) {
                                        foods.get(indexs.get(i)).setProdCartNum(tempfoods.get(i).getProdCartNum());
                                    }
                                }
                            } else if (jsonObject.getString("code").equals("1001")
                                    || jsonObject.getString("code").equals("1003")) {
                                ViewUtil.showUserStatusDialog(DoorFoodListActivity.this,
                                        jsonObject.getString("code"));
                            }
                        } catch (
                                Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        MyToast.showToastOffNet(
                                DoorFoodListActivity.this,
                                getResources().getString(R.string.error_visit),
                                Toast.LENGTH_SHORT);
                    }
                    super.onPostExecute(response);
                }

                @Override
                protected void onProgressUpdate(Void... values) {
                    super.onProgressUpdate(values);
                }
            }.execute(C.Url + "getLimitedCartProducts.cgi",
                    param.getMapByEntity(param, map));
        }
    }

    /**
     * Fetches the delivery time window and fills it into the tip bar text.
     */
    private void getTipData() {
        Map<String, String> map = new HashMap<String, String>();
        final CommonParam param = new CommonParam(this);
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                ViewUtil.showLog("从网络获取数据");
                String result = HttpHelper.sendRequestPost(params[0],
                        params[1]);
                if (result == null || result.equals("")) {
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String response) {
                if (response != null) {
                    ViewUtil.showLog(response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("result").equals("success")) {
                            String ss = getResources().getString(R.string.doorfoodlist_about);
                            // The string resource is used as a template: its "@" is replaced by
                            // startTime and then its "#" by endTime.
                            String s1 = ss.replace("@", new JSONObject(jsonObject.getString("data")).getString("startTime"));
                            String s2 = s1.replace("#", new JSONObject(jsonObject.getString("data")).getString("endTime"));
                            topTipTV.setText(s2);
                        } else {
                            if (jsonObject.getString("code").equals("1001") || jsonObject.getString("code").equals("1003")) {
                                ViewUtil.showUserStatusDialog(DoorFoodListActivity.this, jsonObject.getString("code"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast.showToastOffNet(DoorFoodListActivity.this, getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
                }
                super.onPostExecute(response);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }
        }.execute(C.Url + "getDeliveryTime.cgi", param.getMapByEntity(param, map));
    }

    /**
     * Runs only with a stored login flag; otherwise the badge keeps the state set in initView or
     * by earlier calls.
     */
    private void getCarDataNum() {
        if (ToolSharePerference.getBooleanData(DoorFoodListActivity.this, C.fileconfig, C.Logined)) {
            Map<String, String> map = new HashMap<String, String>();
            final CommonParam param = new CommonParam(this);
            new AsyncTask<String, Void, String>() {

                @Override
                protected String doInBackground(String... params) {
                    ViewUtil.showLog("从网络获取数据");
                    String result = HttpHelper.sendRequestPost(params[0], params[1]);
                    if (result == null || result.equals("")) {
                        result = null;
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String response) {
                    if (response != null) {
                        ViewUtil.showLog(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("result").equals("success")) {
                                // The badge total is the sum of two server counts, for example 2
                                // productCountAuto plus 3 productCountDoor gives 5; zero hides the
                                // badge.
                                num = new JSONObject(jsonObject.getString("data")).getInt("productCountAuto") + new JSONObject(jsonObject.getString("data")).getInt("productCountDoor");
                                if (num > 0) {
                                    numTV.setText(num + "");
                                    numTV.setVisibility(View.VISIBLE);
                                } else {
                                    numTV.setVisibility(View.GONE);
                                }
                                // The total is also saved as text under C.carNum in C.fileconfig.
                                ToolSharePerference.putStringData(DoorFoodListActivity.this, C.fileconfig, C.carNum, num + "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        MyToast.showToastOffNet(DoorFoodListActivity.this, getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
                    }
                    super.onPostExecute(response);
                }

                @Override
                protected void onProgressUpdate(Void... values) {
                    super.onProgressUpdate(values);
                }
            }.execute(C.Url + "getShopCount.cgi", param.getMapByEntity(param, map));
        }
    }

    /**
     * Posts a one-unit add for the product at the given list position, sending its spec id,
     * product id and product type.
     */
    private void addFoodToCarData(String specid, String foodid, final int position) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("specId", specid);
        map.put("cityProductId", foodid);
        map.put("type", foods.get(position).getProductType());
        final CommonParam param = new CommonParam(this);
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                ViewUtil.showLog("从网络获取数据");
                String result = HttpHelper.sendRequestPost(params[0], params[1]);
                if (result == null || result.equals("")) {
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String response) {
                if (response != null) {
                    ViewUtil.showLog(response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("result").equals("success")) {
                            // Success bumps the row's cart count, which the limit check in the
                            // adapter reads, and the badge total by one each.
                            foods.get(position).setProdCartNum(foods.get(position).getProdCartNum() + 1);
                            num += 1;
                            if (num > 0) {
                                numTV.setText(num + "");
                                numTV.setVisibility(View.VISIBLE);
                            } else {
                                numTV.setVisibility(View.GONE);
                            }
                            ToolSharePerference.putStringData(DoorFoodListActivity.this, C.fileconfig, C.carNum, num + "");
                        } else {
                            if (jsonObject.getString("code").equals("1001") || jsonObject.getString("code").equals("1003")) {
                                ViewUtil.showUserStatusDialog(DoorFoodListActivity.this, jsonObject.getString("code"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast.showToastOffNet(DoorFoodListActivity.this, getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
                }
                // The flag is cleared whatever the result, including failures and missing
                // responses.
                isRuning = false;
                super.onPostExecute(response);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }
        }.execute(C.Url + "addGoodsFromList.cgi", param.getMapByEntity(param, map));
    }

    /**
     * Guards against starting a second add-to-cart animation; set true when an animation starts
     * and false at its end and after the add request.
     */
    private boolean isRuning = false;

    // 定义的一个ListView的加载类
    class MyListAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<FoodEntity> mList = new ArrayList<FoodEntity>();
        private DisplayImageOptions options;

        /**
         * Binds FoodEntity rows to list_item_foodlistview; the list it holds is replaced wholesale
         * through setListData, and its add buttons call back into the activity's animation and
         * cart request.
         */
        public MyListAdapter(Context context, ArrayList<FoodEntity> list) {
            this.mContext = context;
            this.mList = list;
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.foodlist_image_temp)
                    // 设置图片在下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.foodlist_image_temp)
                    // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.foodlist_image_temp)
                    // 设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
        }

        /**
         * Swaps the displayed list reference and redraws at once; the activity keeps it in step
         * with its foods field.
         */
        public void setListData(ArrayList<FoodEntity> list) {
            this.mList = list;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through a ViewHolder kept in the view's tag, so every branch below
         * must set both the visible and the hidden state of each recycled view.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.list_item_foodlistview, null);
                holder.imageView = (RoundImageView) convertView
                        .findViewById(R.id.list_item_image);
                holder.nofoodTV = (TextView) convertView
                        .findViewById(R.id.list_item_nofood);
                holder.titleTV = (TextView) convertView
                        .findViewById(R.id.list_item_title);
                holder.price1TV = (TextView) convertView
                        .findViewById(R.id.list_item_price1);
                holder.price2TV = (TextView) convertView
                        .findViewById(R.id.list_item_price2);
                holder.limitTV = (TextView) convertView
                        .findViewById(R.id.list_item_limit);
                holder.tipTV = (TextView) convertView
                        .findViewById(R.id.list_item_remark);
                holder.subTitleTV = (TextView) convertView
                        .findViewById(R.id.list_item_subtitle);
                holder.addShopIV = (ImageView) convertView
                        .findViewById(R.id.list_item_addshop);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row image gets the corner radius and the fixed width and height from
            // ImageSizeUtil before loading, so recycled rows do not keep an earlier size.
            holder.imageView.setRectAdius(12);
            int bw = ImageSizeUtil.getInstance(DoorFoodListActivity.this).getFoodlist_img_w();
            int bh = ImageSizeUtil.getInstance(DoorFoodListActivity.this).getFoodlist_img_h();
            ViewGroup.LayoutParams mLayoutParams = holder.imageView.getLayoutParams();
            mLayoutParams.width = bw;
            mLayoutParams.height = bh;
            holder.imageView.setLayoutParams(mLayoutParams);
            ImageLoaderUtils.displayImage(mList.get(position).getImgUrl(), holder.imageView, options,
                    MyBaseApplication.listFDL);

            holder.titleTV.setText(mList.get(position).getName());
            holder.subTitleTV.setText(mList.get(position).getSubTitle());

            // An empty tip string hides the remark label; any other text is shown.
            if ("".equals(mList.get(position).getIconTips())) {
                holder.tipTV.setVisibility(View.GONE);
            } else {
                holder.tipTV.setVisibility(View.VISIBLE);
                holder.tipTV.setText(mList.get(position).getIconTips());
            }
            // Status "0" rows are drawn in grey by a zero-saturation color filter with both the
            // sold-out label and add button hidden; status "2" shows the sold-out label without
            // the add button; any other status shows the add button; the filter is cleared in the
            // other branches because rows are reused.
            if (mList.get(position).getProductStatus().equals("0")) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                holder.imageView.setColorFilter(filter);
                holder.nofoodTV.setVisibility(View.GONE);
                holder.addShopIV.setVisibility(View.GONE);
            } else if (mList.get(position).getProductStatus().equals("2")) {
                holder.imageView.setColorFilter(null);
                holder.nofoodTV.setVisibility(View.VISIBLE);
                holder.addShopIV.setVisibility(View.GONE);
            } else {
                holder.imageView.setColorFilter(null);
                holder.nofoodTV.setVisibility(View.GONE);
                holder.addShopIV.setVisibility(View.VISIBLE);
            }
            holder.price1TV.setText("￥" + mList.get(position).getDisplayPrice());

            // The original price is parsed as a number and shown with two decimals and a
            // strike-through, so "12.5" becomes "￥12.50" and "0.5" becomes "￥0.50".
            holder.price2TV.setText("￥" + new DecimalFormat("##0.00").format(Double.parseDouble(mList.get(position).getOriginalPrice())));
            holder.price2TV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
            holder.price2TV.getPaint().setAntiAlias(true);// 抗锯齿

            // A threshold of 0 means no purchase limit and hides the label; otherwise it reads,
            // for example, "限购2份".
            if (mList.get(position).getThreshold() == 0) {
                holder.limitTV.setVisibility(View.GONE);
            } else {
                holder.limitTV.setVisibility(View.VISIBLE);
                holder.limitTV.setText("限购" + mList.get(position).getThreshold() + "份");
            }

            // The final copy lets the click listener reach this row's image and add button.
            final ViewHolder holder1 = holder;
            holder.addShopIV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Not logged in opens login under request 0; when that returns 1 the activity
                    // refreshes counts.
                    if (!ToolSharePerference.getBooleanData(DoorFoodListActivity.this, C.fileconfig, C.Logined)) {
                        Intent intent = new Intent();
                        intent.setClass(DoorFoodListActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 0);
                    } else {
                        // A limited product whose cart count has reached its threshold, for
                        // example 2 of 2, only gets the limit toast; otherwise the animation
                        // starts if none is running.
                        if (!(foods.get(position).getThreshold() == 0)) {
                            if (foods.get(position).getProdCartNum() >= foods.get(position).getThreshold()) {
                                Toast.makeText(DoorFoodListActivity.this, "对不起，该商品今日限购" + foods.get(position).getThreshold() + "份，您已购买"
                                        + foods.get(position).getProdCartNum() + "份，请重新选择！", Toast.LENGTH_SHORT).show();
                            } else {
                                if (!isRuning) {
                                    setAnim(holder1.imageView.getDrawable(), position, holder1.addShopIV);
                                }
                            }
                        } else {
                            if (!isRuning) {
                                setAnim(holder1.imageView.getDrawable(), position, holder1.addShopIV);
                            }
                        }
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Holds one row's views so getView looks them up only when a row is first inflated.
     */
    static final class ViewHolder {
        public RoundImageView imageView;
        public TextView nofoodTV;
        public TextView titleTV;
        public TextView price1TV;
        public TextView price2TV;
        public TextView limitTV;
        public TextView tipTV;
        public TextView subTitleTV;

        public ImageView addShopIV;
    }
}
