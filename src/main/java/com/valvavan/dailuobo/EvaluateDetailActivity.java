/*
 * Shows the review details for one order. It reads the order number, order type and a "Type" flag
 * from the intent extras, then builds the title bar, a product list and a footer view holding two
 * image grids and two comment texts. In the background it fetches the comment detail from the
 * server, or from the local cache when offline. The result fills the product rows, the grid of the
 * user's images and the grid of the service images, and sets the caller's result code. A Handler
 * message then writes the comment texts and hides the service section when there is no service
 * comment.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.EvaluteEntity;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ImageLoaderUtils;
import com.valvavan.dailuobo.util.ImageSizeUtil;
import com.valvavan.dailuobo.util.MD5;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.CommonGridView;
import com.valvavan.dailuobo.view.MyToast;
import com.valvavan.dailuobo.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity for the review screen. All parsing happens in the AsyncTask's onPostExecute, which runs
 * on the main thread, so the adapters and fields below are only changed from that thread.
 */
public class EvaluateDetailActivity extends SuperActivity{

    private ListView listView;

    private TextView orderText;
    /**
     * Taken from the "orderID" extra. It is sent as the request parameter, used as the suffix of
     * the cache key and shown in the header text.
     */
    private String orderNo = "";
    private TextView myCommentText;
    private TextView serviceCommentText;
    /**
     * Taken from the "Type" extra. It is only compared with "1" after a successful load, to choose
     * result code 1 or 10.
     */
    private String type = "";

    private ImageView ordetTypeIcon;
    /**
     * Only decides which order-type icon initView shows.
     */
    private String orderType = "";

    /**
     * Product rows for MyListAdapter. onPostExecute replaces the whole object, and the rating
     * listener writes star counts back into it by position.
     */
    private ArrayList<EvaluteEntity> arrayList;
    private MyListAdapter adapter;

    private CommonGridView myEvaluateListview;
    /**
     * The same list object is handed to myEvaluateAdapter. onPostExecute appends parsed URLs into
     * it, so the grid sees them once notified.
     */
    private ArrayList<String> myEvaluateImages;
    private MyGridListAdapter myEvaluateAdapter;
    private LinearLayout llService;

    private CommonGridView myServiceListview;
    /**
     * Shared with myServiceAdapter in the same way as myEvaluateImages, and filled from
     * "serviceCommentUrl".
     */
    private ArrayList<String> myServiceImages;
    private MyGridListAdapter myServiceAdapter;
    private ArrayList<String> keFuEvaluateimages;

    /**
     * These three strings are filled from the "data" object. handlersetView reads myComment and
     * serviceComment after parsing.
     */
    private String myComment = "";
    private String serviceComment = "";
    private String imagesTwo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApp.getInstance().addActivity(this);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_evaluate_detail);
        StatusBarUtil.setStatusBarColors(this, this.getResources().getColor(
                R.color.test));
        // The order matters. initData fills orderNo and orderType before initView reads them.
        // setLinstener needs the grids created in initView. getListData runs last because its
        // callback fills the adapters initView created.
        initData();
        initBar();
        initView();
        setLinstener();
        getListData();
    }

    private void setLinstener() {
        // Tapping one of the user's own images opens ShowBigImageActivity. The stored string at
        // that position is passed under "image", and empty entries are skipped.
        myEvaluateListview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (myEvaluateImages != null
                        && myEvaluateImages.size() >= 0
                        && !myEvaluateImages.get(position).equals("")) {
                    Intent intent = new Intent();
                    intent.setClass(EvaluateDetailActivity.this,
                            ShowBigImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("image", myEvaluateImages.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        // Same behaviour for the service images, read from myServiceImages.
        myServiceListview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (myServiceImages != null
                        && myServiceImages.size() >= 0
                        && !myServiceImages.get(position).equals("")) {
                    Intent intent = new Intent();
                    intent.setClass(EvaluateDetailActivity.this,
                            ShowBigImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("image", myServiceImages.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });

    }

    /**
     * 接收传入的orderID
     *
     * */
    private void initData(){
        // With no extras, all three fields keep their "" defaults. The screen then requests and
        // caches under an empty order number.
        if(getIntent().getExtras() != null){
            orderNo = getIntent().getExtras().getString("orderID");
            orderType = getIntent().getExtras().getString("orderType");
            type = getIntent().getExtras().getString("Type");
        }
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.evaluatedetail_list);
        orderText = (TextView) findViewById(R.id.evaluatedetail_order);
        ordetTypeIcon = (ImageView) findViewById(R.id.evaluatedetail_order_image);

        // Inflated with no parent and later attached as the list footer, so the comments and grids
        // scroll below the product rows. Their views must be looked up in topView, not in the
        // activity.
        View topView = LayoutInflater.from(this).inflate(R.layout.list_bottom_item_evaluate_detail, null);
        myCommentText = (TextView) topView.findViewById(R.id.evaluatedetail_content);
        serviceCommentText = (TextView) topView.findViewById(R.id.tv_service_comment);
        myEvaluateListview = (CommonGridView)topView.findViewById(R.id.evaluatedetail_grid);
        myServiceListview = (CommonGridView)topView.findViewById(R.id.servicedetail_grid);
        llService = (LinearLayout) topView.findViewById(R.id.ll_service);/*服务平台评论*/
        // The first icon is used when either orderType or orderNo equals "1"; any other value gets
        // the second icon.
        if ("1".equals(orderType) || "1".equals(orderNo)){
            ordetTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_orderlist_type1));
        }else{
            ordetTypeIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.img_orderlist_type2));
        }

        // These lists are created empty and shared by reference with the grid adapters. That is
        // why onPostExecute can just add to them and then notify.
        myEvaluateImages = new ArrayList<String>();
        myServiceImages = new ArrayList<String>();

        myEvaluateAdapter = new MyGridListAdapter(this, myEvaluateImages);
        myServiceAdapter = new MyGridListAdapter(this, myServiceImages);
        myEvaluateListview.setAdapter(myEvaluateAdapter);
        myServiceListview.setAdapter(myServiceAdapter);

        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(topView);
        orderText.setText("订单号：" + orderNo);
        arrayList = new ArrayList<EvaluteEntity>();
        adapter = new MyListAdapter(this, arrayList);
        listView.setAdapter(adapter);
    }

    /**
     * 设置titlebar
     */
    private void initBar() {
        RelativeLayout topbar = (RelativeLayout) findViewById(R.id.topbar);
        TextView title = (TextView)topbar.findViewById(R.id.top_title);
        title.setText("评价详情");
        LinearLayout ll = (LinearLayout) topbar.findViewById(R.id.btn_back_layout);
        ll.setVisibility(View.VISIBLE);
        TextView btn = (TextView) topbar.findViewById(R.id.btn_back_txt);
        btn.setText("");
        ll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

    }

    /**
     * Handles rating messages from MyListAdapter. arg1 is the adapter position and arg2 the new
     * rating. The position becomes a child index by subtracting the first visible position:
     * position 7 with the first visible row at 5 gives child 2, whose RatingBar gets the progress.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int start = listView.getFirstVisiblePosition();

            RatingBar bar = (RatingBar) listView.getChildAt(
                    msg.arg1 - start).findViewById(R.id.list_item_ratingbar);
            bar.setProgress(msg.arg2);
            super.handleMessage(msg);
        }
    };

    /**
     * Shows a progress dialog, then runs the request in an AsyncTask. execute passes the URL as
     * params[0] and the encoded parameter map as params[1]. Inside doInBackground the varargs name
     * hides the local map.
     */
    private void getListData() {
        final Dialog dialog = ViewUtil
                .showSendMsg(this, "获取数据中...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderNo", orderNo);
        final CommonParam param = new CommonParam(this);
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                String response = "";
                // Online, the server response is fetched and cached. Offline, the cached response
                // for this order is read instead.
                if (param.isNetworkConnected(EvaluateDetailActivity.this)) {
                    ViewUtil.showLog("从网络获取数据");
                    response = HttpHelper.sendRequestPost(params[0], params[1]);

                    // Online responses are stored under the MD5 of the endpoint name plus the
                    // order number. The offline branch below reads that same key back.
                    SqlHander.getInstance(EvaluateDetailActivity.this).insertCach(
                            MD5.getMD5("getCommentDetail.cgi" + orderNo), response);
                    // The handler is closed after each single use, both here and in the offline
                    // branch.
                    SqlHander.getInstance(EvaluateDetailActivity.this).close();
                } else {
                    ViewUtil.showLog("从本地数据库获取数据");
                    response = SqlHander.getInstance(EvaluateDetailActivity.this)
                            .selectJSONString(MD5.getMD5("getCommentDetail.cgi" + orderNo));
                    SqlHander.getInstance(EvaluateDetailActivity.this).close();
                }

                // An empty response is treated like a missing one. A network result with no body
                // and an offline cache miss both reach the error toast in onPostExecute.
                if (response == null || response.equals("")){
                    response = null;
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    ViewUtil
                            .showLog(result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Reset before parsing. On failure, or in the catch block, the adapter
                        // gets either an empty list or the rows parsed before the error.
                        arrayList = new ArrayList<EvaluteEntity>();
                        if (jsonObject.getString("result").equals("success")) {
                            // A literal "null" data string counts as no details. Only
                            // serviceComment is cleared, but the footer message is still sent, so
                            // the service section gets hidden.
                            if(jsonObject.getString("data").equals("null")){
                                serviceComment = "";
                            }else {
                                Type listType = new TypeToken<ArrayList<EvaluteEntity>>(){}.getType();
                                Gson gson = new Gson();
                                // Each field re-parses the "data" string. A missing key makes
                                // getString throw JSONException, which jumps to the catch block
                                // and skips the adapter updates below.
                                String myImages = new JSONObject(jsonObject.getString("data")).getString("myCommnetImgUrl");
                                myComment = new JSONObject(jsonObject.getString("data")).getString("myComment");
                                serviceComment = new JSONObject(jsonObject.getString("data")).getString("serviceComment");
                                imagesTwo = new JSONObject(jsonObject.getString("data")).getString("serviceCommentUrl");
                                arrayList = gson.fromJson(new JSONObject(jsonObject.getString("data")).getString("dataList"), listType);
                                // Comma-separated URLs become separate entries: "a.jpg,b.jpg" adds
                                // two, "a.jpg" adds one, and an empty string adds none. Entries
                                // are appended, and getListData is only called from onCreate.
                                if(!myImages.equals("")){
                                    if(myImages.contains(",")){
                                        String[] myEImages = myImages.split(",");
                                        for(int i=0;i<myEImages.length;i++){
                                            myEvaluateImages.add(myEImages[i]);
                                        }
                                    }else{
                                        myEvaluateImages.add(myImages);
                                    }
                                }

                                if(!imagesTwo.equals("")){
                                    if(imagesTwo.contains(",")){
                                        String[] myEImages = imagesTwo.split(",");
                                        for(int i=0;i<myEImages.length;i++){
                                            myServiceImages.add(myEImages[i]);
                                        }
                                    }else{
                                        myServiceImages.add(imagesTwo);
                                    }
                                }

                                // The grid adapters get the same list objects they already hold,
                                // so this mainly triggers a redraw.
                                myEvaluateAdapter.setListData(myEvaluateImages);
                                myServiceAdapter.setListData(myServiceImages);
                                // The product adapter now shares the new arrayList object. The
                                // rating listener's writes to the field therefore land in the list
                                // being displayed.
                                adapter.setListData(arrayList);

                                // The result code is set only when detailed data was parsed: 1
                                // when the Type extra was "1", otherwise 10.
                                if (type .equals("1")){
                                    Intent mIntent = new Intent();
                                    setResult(1, mIntent);
                                }else {
                                    Intent mIntent = new Intent();
                                    setResult(10, mIntent);
                                }
                            }

                            // The empty message is queued on the main thread. handlersetView runs
                            // after this callback returns, so it sees the comment fields set
                            // above.
                            Message messages = new Message();
                            handlersetView.sendMessage(messages);
                        }else {
                            // Failure path. It rebinds a fresh adapter around the reset empty
                            // list.
                            adapter = new MyListAdapter(EvaluateDetailActivity.this, arrayList);
                            listView.setAdapter(adapter);

                            // Codes "1001" and "1003" go to ViewUtil.showUserStatusDialog; every
                            // other failure code shows the generic data error toast.
                            if(jsonObject.getString("code").equals("1001") || jsonObject.getString("code").equals("1003") ){
                                ViewUtil.showUserStatusDialog(EvaluateDetailActivity.this,jsonObject.getString("code"));
                            }
                            else {
                                Toast.makeText(EvaluateDetailActivity.this,getResources().getString(R.string.error_data),
                                        Toast.LENGTH_SHORT).show();
                            }


                        }

                    } catch (Exception e) {
                        // After a parse error, whatever arrayList holds is still shown. The dialog
                        // below is dismissed on every path.
                        e.printStackTrace();
                        adapter.setListData(arrayList);
                    }
                }else {
                    MyToast.showToastOffNet(EvaluateDetailActivity.this, getResources().getString(
                            R.string.error_visit), Toast.LENGTH_SHORT);
                }
                // Any exception from dismiss is ignored, so the callback always finishes.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                super.onPostExecute(result);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }
        }.execute(
                C.Url + "getCommentDetail.cgi",
                param.getMapByEntity(param, params));
    }

    /**
     * Fills the footer texts after a successful response. The service section is only ever hidden
     * here, never made visible again.
     */
    private Handler handlersetView = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (serviceComment.equals("")){
                llService.setVisibility(View.GONE);
            }
            try {
                myCommentText.setText(myComment);
                serviceCommentText.setText(serviceComment);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Adapter for product rows. It keeps a reference to the list it is given, not a copy.
     */
    class MyListAdapter extends BaseAdapter {

        private ArrayList<EvaluteEntity> mList = new ArrayList<EvaluteEntity>();
        private Context mContext;
        private DisplayImageOptions options;

        public MyListAdapter(Context context, ArrayList<EvaluteEntity> list) {
            this.mContext = context;
            mList = list;
            // The temp image appears while loading, for empty URLs and on failure. Images are
            // cached in memory and on disk and decoded as RGB_565, which uses two bytes per pixel.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.orderlist_image_temp)
                    .showImageForEmptyUri(R.drawable.orderlist_image_temp)
                    .showImageOnFail(R.drawable.orderlist_image_temp)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new SimpleBitmapDisplayer()).build();
        }

        public void setListData(ArrayList<EvaluteEntity> list) {
            mList = list;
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
         * Uses the ViewHolder pattern. New rows are inflated and tagged, and recycled rows reuse
         * the holder from their tag.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.list_item_evaluate, null);
                holder.imageView = (RoundImageView) convertView.findViewById(R.id.list_item_image);
                holder.titleTV = (TextView) convertView.findViewById(R.id.list_item_title);
                holder.contentTV = (TextView) convertView.findViewById(R.id.list_item_content);
                holder.bar = (RatingBar) convertView.findViewById(R.id.list_item_ratingbar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.imageView.setRectAdius(12f);
            // Image width and height come from ImageSizeUtil and are reapplied on every bind,
            // since recycled rows keep old layout params.
            int bw = ImageSizeUtil.getInstance(EvaluateDetailActivity.this)
                    .getOrderlist_img_w();
            int bh = ImageSizeUtil.getInstance(EvaluateDetailActivity.this)
                    .getOrderlist_img_h();

            ViewGroup.LayoutParams mLayoutParams = holder.imageView
                    .getLayoutParams();
            mLayoutParams.width = bw;
            mLayoutParams.height = bh;
            holder.imageView.setLayoutParams(mLayoutParams);
            ImageLoaderUtils.displayImage(mList.get(position).getProductImageUrl(),holder.imageView,options, MyBaseApplication.orderFDL);

            holder.titleTV.setText(mList.get(position).getProductName());
            // Builds a price line such as "￥12.50x2" from price "12.5" and count 2. A price that
            // is not numeric makes parseDouble throw here.
            holder.contentTV.setText("￥"
                    + new DecimalFormat("##0.00").format(Double
                    .parseDouble(mList.get(position).getPrice()))
                    + "x" + mList.get(position).getCount());
            // This runs before the new listener is attached. The previous listener may fire, but
            // fromUser is false, so nothing is written back.
            holder.bar.setProgress(mList.get(position).getStarCount());

            // A listener is attached on every bind, so it captures the position the recycled row
            // shows now.
            holder.bar
                    .setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar,
                                                    float rating, boolean fromUser) {
                            // A rating below one whole star becomes 1. Dragging to 0 stores 1 and
                            // sends 1 to the handler, which redraws the bar at 1.
                            if ((int) rating == 0) {
                                rating = 1;
                            }
                            if (fromUser) {
                                // Writes to the activity's arrayList, which after a successful
                                // load is the same object as mList. The handler message then
                                // redraws the visible bar.
                                arrayList.get(position).setStarCount(
                                        (int) rating);
                                Message message = new Message();
                                message.arg1 = position;
                                message.arg2 = (int) rating;
                                handler.sendMessage(message);
                            }
                        }
                    });

            return convertView;
        }

    }

    /**
     * Caches a product row's child views in its tag to avoid repeated findViewById calls.
     */
    static class ViewHolder {
        private RoundImageView imageView;
        private TextView titleTV;
        private TextView contentTV;
        private RatingBar bar;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key event is still passed to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Grid adapter for image strings. Like MyListAdapter, it keeps a reference to the caller's
     * list.
     */
    class MyGridListAdapter extends BaseAdapter{
        private ArrayList<String> mList = new ArrayList<String>();

        private Context mContext;

        public MyGridListAdapter(Context context,ArrayList<String> list){
            this.mContext = context;
            this.mList = list;
        }

        public void setListData(ArrayList<String> list){
            mList = list;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GridViewHandler myHandler = null;
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item_addservice,null);
                myHandler = new GridViewHandler();
                myHandler.image = (RoundImageView)convertView.findViewById(R.id.grid_item_image);
                myHandler.delIV = (ImageView)convertView.findViewById(R.id.grid_item_delete);
                convertView.setTag(myHandler);
            }else {
                myHandler = (GridViewHandler) convertView.getTag();
            }

            myHandler.image.setRectAdius(12f);
            // A string that parses as an int is loaded by Glide as a resource id. An image URL
            // fails parseInt and is loaded as a string in the catch branch. Null or empty entries
            // show the add background.
            if(mList.get(position) != null && !mList.get(position).equals("")){
                try {
                    int avatarResId = Integer.parseInt(mList.get(position));
                    Glide.with(mContext).load(avatarResId).into(myHandler.image);
                } catch (Exception e) {
                    Glide.with(mContext).load(mList.get(position)).into(myHandler.image);
                }
            }
            else{
                Glide.with(mContext).load(R.drawable.addservice_add_bg).into(myHandler.image);
            }

            // The delete icon in the shared grid item layout is hidden in every bound cell, so
            // images can only be tapped to view.
            myHandler.delIV.setVisibility(View.GONE);

            return convertView;
        }
    }

    /**
     * Holds a grid cell's image and delete icon, stored in the cell's tag.
     */
    static class GridViewHandler{
        public RoundImageView image;
        public ImageView delIV;
    }
}
