/*
 * Shows one after-sales service order and lets the user delete it once it is processed. onCreate
 * reads the service number from the launching intent, builds the top bar, views and click
 * handlers, then calls getData. getData posts the number to the detail endpoint in the background
 * and, on success, parses the reply into entity, fills the text views and hands the picture list
 * to the grid adapter. The delete icon opens a confirm dialog that calls deleteData, which returns
 * result code 1 and finishes once the server reports success.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.ServiceEntity;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.CommonGridView;
import com.valvavan.dailuobo.view.MyToast;
import com.valvavan.dailuobo.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 售后服务详情
 */

public class ServiceDetailActivity extends SuperActivity {
    /**
     * Text views filled only by getData's success path; until then they keep whatever the layout
     * declares.
     */
    private TextView serviceNoTV;
    private TextView orderTV;
    private TextView contentTV;
    private TextView replyTV;
    private TextView statusTV;
    private TextView resultTV;
    private TextView timeTV;

    /**
     * resultIV opens the reply image full screen when clicked; orderIV shows one of two order-type
     * icons.
     */
    private ImageView resultIV;
    private ImageView orderIV;
    private CommonGridView gridView;
    private MyGridListAdapter adapter;
    private LinearLayout resultLayout;
    /**
     * Top-right delete button; getData hides it while the order is still being processed.
     */
    private LinearLayout shareLayout;

    //服务序号
    private String serviceNo = "";

    /**
     * Picture list shared with the adapter: getData builds a new list and passes the same object
     * to setListData, so the grid click handler and the adapter always index the same entries.
     */
    private ArrayList<String> images;
    /**
     * Stays null until a detail request succeeds; the delete button and the result image click
     * both do nothing while it is null.
     */
    private ServiceEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order of the calls below matters: initData must set serviceNo before getData sends
        // it, and initBar and initView must create shareLayout, the adapter and the text views
        // before the background reply writes to them.
        ExitApp.getInstance().addActivity(this);
        //去除Activity标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_servicedetail);
        StatusBarUtil.setStatusBarColors(this,getResources().getColor(R.color.test));
        initData();
        initBar();
        initView();
        setLinstener();
        getData();
    }

    private void initData() {
        // Without extras serviceNo keeps its empty default and the request is still sent with an
        // empty number.
        if (getIntent().getExtras() != null){
            serviceNo = getIntent().getExtras().getString("serviceNo");
        }
    }

    private void initBar() {
        RelativeLayout view = (RelativeLayout) findViewById(R.id.topbar);
        TextView top_title = (TextView) view.findViewById(R.id.top_title);;
        top_title.setText("详情");
        LinearLayout back = (LinearLayout) view.findViewById(R.id.btn_back_layout);
        back.setVisibility(View.VISIBLE);
        TextView back_button = (TextView) view.findViewById(R.id.btn_back_txt);
        back_button.setText("返回");
        // The back label ends up blank because this second call overwrites "返回".
        back_button.setText("");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareLayout = (LinearLayout) view.findViewById(R.id.top_right_layout);
        ImageView shareIV = (ImageView) view.findViewById(R.id.top_right_image);
        shareIV.setImageDrawable(getResources().getDrawable(R.drawable.top_delete_bg));
        shareIV.setVisibility(View.VISIBLE);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion needs both a service number and a loaded entity, since deleteData reads
                // the order number from entity.
                if (!serviceNo.equals("") && entity != null){
                    //弹出删除提示框
                    showDeleteDialog();
                }

            }
        });
    }

    private void initView() {
        serviceNoTV = (TextView) findViewById(R.id.servicedetail_service);
        orderTV = (TextView) findViewById(R.id.servicedetail_order);
        contentTV = (TextView) findViewById(R.id.servicedetail_content);
        replyTV = (TextView) findViewById(R.id.servicedetail_reply);
        resultTV = (TextView) findViewById(R.id.servicedetail_result);
        statusTV = (TextView) findViewById(R.id.servicedetail_status);
        timeTV = (TextView) findViewById(R.id.servicedetail_time);

        resultIV = (ImageView) findViewById(R.id.servicedetail_result_image);
        orderIV = (ImageView) findViewById(R.id.servicedetail_order_image);

        gridView = (CommonGridView) findViewById(R.id.servicedetail_grid);
        images = new ArrayList<String >();
        adapter = new MyGridListAdapter(this,images);
        gridView.setAdapter(adapter);

        resultLayout = (LinearLayout) findViewById(R.id.servicedetail_result_layout);
    }

    private void setLinstener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position comes from the grid, which has as many cells as this list, so
                // get(position) stays in range; an empty entry, such as the first one produced by
                // ",a", opens nothing.
                if (images != null && images.size() >= 0){
                    if (!images.get(position).equals("")){
                        Intent intent = new Intent();
                        intent.setClass(ServiceDetailActivity.this, ShowBigImageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("image",images.get(position));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });

        resultIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity != null){
                    // The reply URL from the last successful load is passed to the viewer under
                    // the "image" key, the same key the grid cells use.
                    if (!"".equals(entity.getReplyUrl())){
                        Intent intent = new Intent();
                        intent.setClass(ServiceDetailActivity.this, ShowBigImageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("image",entity.getReplyUrl());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 弹出删除订单提示框
     */
    private void showDeleteDialog() {
        final Dialog mDialog = new Dialog(this, R.style.custom_dialog);
        // Inflated with a null parent, so layout params in the item's root are not applied until
        // the dialog sets the content view.
        View mDialogContentView = LayoutInflater.from(this).inflate(R.layout.cancel_order_dialog_item, null);

        TextView titleTV = (TextView) mDialogContentView.findViewById(R.id.cancel_dialog_item_title);
        TextView contentTV = (TextView) mDialogContentView.findViewById(R.id.cancel_dialog_item_content);
        // The labels are crossed over: the view named cancel shows "确定" and triggers deletion,
        // while the view named ok shows "取消" and only closes the dialog.
        final TextView cancelTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_cancel);
        final TextView okTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_ok);

        titleTV.setText("删除服务单");
        contentTV.setText("确定要删除该服务单吗？");
        cancelTV.setTextColor(getResources().getColor(R.color.refund_ok_color));
        cancelTV.setText("确定");
        okTV.setText("取消");
        okTV.setTextColor(getResources().getColor(R.color.refund_cancel_color));

        mDialog.setContentView(mDialogContentView);
        // Only the two buttons close the dialog; a touch outside does not.
        mDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        mDialog.show();

        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before deleteData opens its own progress dialog, so the
                // two are never shown together.
                mDialog.dismiss();
                //删除数据
                deleteData();
            }
        });
    }


    /**
     * 获取数据
     */
    private void getData() {
        // Progress dialog closed at the end of onPostExecute on every path, whether the request
        // succeeded, failed or threw.
        final Dialog dialog = ViewUtil.showSendMsg(this, "获取数据中...");

        Map<String, String> map = new HashMap<>();
        //服务单的序号
        map.put("serviceNo",serviceNo);
        // param.getMapByEntity builds the second execute argument from this map; doInBackground
        // receives the URL as params[0] and that value as params[1].
        final CommonParam param = new CommonParam(this);
        //执行线程
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = HttpHelper.sendRequestPost(params[0], params[1]);
                // An empty body is turned into null, so onPostExecute treats it the same as a
                // failed request and shows the network error toast.
                if (result == null || result.equals("")) {
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    ViewUtil.showLog(result);
                    try {
                        JSONObject json = new JSONObject(result);
                        // Any result other than "success" shows the server's msg field; a reply
                        // without result or msg throws and is caught below with no toast.
                        if (json.getString("result").equals("success")) {
                            Type listType = new TypeToken<ServiceEntity>() {
                            }.getType();
                            Gson gson = new Gson();
                            // entity is assigned before the views are filled, so if a later step
                            // throws, entity stays set even though some views were not updated.
                            entity = gson.fromJson(json.getString("data"), listType);
                            serviceNoTV.setText("服务号："+entity.getServiceNo());
                            orderTV.setText("订单号"+entity.getOrderNo());
                            contentTV.setText(entity.getContent());
                            // Only an order type that is neither empty nor "1" gets the second
                            // icon: "2" shows type2, while "1" or "" shows type1.
                            if (!"".equals(entity.getOrderType()) && !"1".equals(entity.getOrderType())){
                                orderIV.setImageDrawable(getResources().getDrawable(R.drawable.img_orderlist_type2));
                            }else {
                                orderIV.setImageDrawable(getResources().getDrawable(R.drawable.img_orderlist_type1));
                            }

                            // An empty reply shows the fixed promise text instead of a blank
                            // field.
                            if (entity.getReply().equals("")){
                                replyTV.setText("好鲜生已收到您的售后服务申请，我们将在3个工作日内进行处理。");
                            }else {
                                replyTV.setText(entity.getReply());
                            }


                            // An empty result shows "待定" in the in-progress colour; any other text
                            // is shown in the done colour.
                            if (entity.getResult().equals("")){
                                resultTV.setText("待定");
                                resultTV.setTextColor(getResources().getColor(R.color.service_ing_color));
                            }else {
                                resultTV.setText(entity.getResult());
                                resultTV.setTextColor(getResources().getColor(R.color.service_ok_color));
                            }

                            // Status "1" means in progress: the delete button and result section
                            // are hidden; every other status value counts as processed and shows
                            // both.
                            if (entity.getStatus().equals("1")) {
                                shareLayout.setVisibility(View.GONE);
                                statusTV.setText("处理中");
                                statusTV.setTextColor(getResources().getColor(R.color.service_ing_color));
                                resultLayout.setVisibility(View.GONE);
                            }else {
                                shareLayout.setVisibility(View.VISIBLE);
                                statusTV.setText("已处理");
                                statusTV.setTextColor(getResources().getColor(R.color.service_ok_color));
                                resultLayout.setVisibility(View.VISIBLE);

                            }

                            // A new list is built on each load rather than clearing the old one,
                            // and passed to the adapter below.
                            images = new ArrayList<String>();
                            if (!entity.getPics().equals("")){
                                // Split on commas: "a.jpg,b.jpg" gives two cells, while "a.jpg,"
                                // gives one because String.split drops trailing empty strings; a
                                // value with no comma is added whole.
                                if (entity.getPics().contains(",")){
                                    String[] s = entity.getPics().split(",");
                                    int length = s.length;
                                    for (int i =0;i<length ;i++){
                                        images.add(s[i]);
                                    }
                                }else {
                                    images.add(entity.getPics());
                                }
                            }

                            adapter.setListData(images);

                            timeTV.setText("申请时间："+entity.getApplyTime());

                            // An empty reply URL hides the result image; otherwise it is shown
                            // with the local add_bg drawable and tapping it opens the URL.
                            if ("".equals(entity.getReplyUrl())){
                                resultIV.setVisibility(View.GONE);
                            }else {
                                resultIV.setVisibility(View.VISIBLE);
                                Glide.with(ServiceDetailActivity.this) //穿进来的Activity
                                        .load(R.drawable.addservice_add_bg)
                                        .into(resultIV);
                            }
                        } else {
                            Toast.makeText(ServiceDetailActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    MyToast.showToastOffNet(ServiceDetailActivity.this, getResources().getString(R.string.error_visit), 0);
                }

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
        }.execute(C.Url + "serviceDetial.cgi", param.getMapByEntity(param, map));
    }


    /**
     * 删除服务单
     */
    private void deleteData() {
        // Reads entity.getOrderNo, so it may only run after a successful detail load; the delete
        // button's entity check enforces this.
        final Dialog dialog = ViewUtil.showSendMsg(this, "提交数据中...");

        Map<String, String> map = new HashMap<>();
        //服务单的序号
        map.put("serviceNo",serviceNo);
        map.put("orderNo",entity.getOrderNo());
        final CommonParam param = new CommonParam(this);
        //执行线程
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = HttpHelper.sendRequestPost(params[0], params[1]);
                if (result == null || result.equals("")) {
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    ViewUtil.showLog(result);
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.getString("result").equals("success")) {
                            Intent intent = new Intent();
                            // Result code 1 with an empty intent signals the caller that the order
                            // was deleted; on failure the activity stays open and shows the server
                            // message.
                            setResult(1,intent);
                            finish();

                        } else {
                            Toast.makeText(ServiceDetailActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    MyToast.showToastOffNet(ServiceDetailActivity.this, getResources().getString(R.string.error_visit), 0);
                }

                try {
                    // The catch swallows any dismiss failure, for example when the activity has
                    // already finished after a successful delete.
                    dialog.dismiss();
                } catch (Exception e) {
                }
                super.onPostExecute(result);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }
        }.execute(C.Url + "serviceDelete.cgi", param.getMapByEntity(param, map));
    }

    /**
     * Grid adapter over image strings; each cell shows either a drawable resource id or a URL.
     */
    class MyGridListAdapter extends BaseAdapter {

        private ArrayList<String> mList = new ArrayList<String>();
        private Context mContext;

        /**
         * Keeps the caller's list by reference, so changes to that list appear after the next
         * notifyDataSetChanged.
         */
        public MyGridListAdapter(Context context, ArrayList<String> list) {
            mContext = context;
            this.mList = list;
        }

        /**
         * 设置新的list数据
         */
        public void setListData(ArrayList<String> list) {
            // Swaps in the new list and redraws; the activity passes the same object it keeps in
            // images.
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
            // Rows have no stable ids, so the position doubles as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // Row views are reused: a new cell is inflated and its holder stored in the tag, and a
            // recycled cell gets its holder back from the tag.
            GridViewHandler handler = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.gridview_item_addservice, null);
                handler = new GridViewHandler();
                handler.image = (RoundImageView) convertView.findViewById(R.id.grid_item_image);
                handler.delIV = (ImageView) convertView.findViewById(R.id.grid_item_delete);
                convertView.setTag(handler);
            } else {
                handler = (GridViewHandler) convertView.getTag();
            }

            handler.image.setRectAdius(12);
            if (mList.get(position) != null && !mList.get(position).equals("")) {
                try {
                    // A string that parses as an int, such as "2131165184", is loaded as a
                    // resource id; anything else makes parseInt throw and is loaded as a URL in
                    // the catch.
                    int avatarResId = Integer.parseInt(mList.get(position));
                    Glide.with(mContext) //穿进来的Activity
                            .load(avatarResId)

                            .into(handler.image);
                }catch (Exception e){
                    Glide.with(mContext) //穿进来的Activity
                            .load(mList.get(position)) //需要加载的图片的url

                            .into(handler.image);
                }



            }else {
                // A null or empty entry shows the add_bg placeholder instead of an image.
                Glide.with(mContext) //穿进来的Activity
                        .load(R.drawable.addservice_add_bg)
                        .into(handler.image);
            }

            // The delete icon is hidden in every cell, so pictures cannot be removed from this
            // grid.
            handler.delIV.setVisibility(View.GONE);

            return convertView;
        }
    }

    /**
     * Holder stored in each cell's tag so getView avoids repeated findViewById calls on reused
     * cells.
     */
    static class GridViewHandler {
        public RoundImageView image;
        public ImageView delIV;
    }
}
