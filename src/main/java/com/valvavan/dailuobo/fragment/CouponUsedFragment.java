/*
 * Shows the user's coupon list of type 2, fetched page by page from getUserCouponList.cgi into a
 * pull-to-refresh list. onCreateView builds the views, wires the listeners and loads page 1. A
 * refresh calls getListData, which replaces the whole list. A load-more step bumps page and calls
 * getListMoreData, which appends to the same arrayList the adapter holds. The fields page, sumpage
 * and arrayList are shared by both requests and the adapter. A server code of 1001 or 1003 opens a
 * dialog that clears the login, and a successful return from LoginActivity reloads page 1.
 */
package com.valvavan.dailuobo.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.LoginActivity;
import com.valvavan.dailuobo.R;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.CouponEntity;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.CustomListView;
import com.valvavan.dailuobo.view.MyToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CouponUsedFragment extends BaseFragment {

    /**
     * Pull-to-refresh list whose footer and load-more state follow page and sumpage after each
     * response.
     */
    private CustomListView listView;
    private MyListAdapter adapter;
    private ArrayList<CouponEntity> arrayList;
    private TextView noDataTV;
    private LinearLayout noDataLayout;
    /**
     * One-based index of the last page loaded. It is compared with sumpage to decide whether more
     * pages exist.
     */
    private int page=1;
    /**
     * Total page count reported by the server. It starts at 1 so that nothing counts as loadable
     * before the first response.
     */
    private int sumpage=1;
    /**
     * Set only at the end of view setup, so lazyLoad cannot start a request before listView,
     * noDataLayout and adapter exist.
     */
    private boolean isPrepared=false;


    @Override
    protected void lazyLoad() {
        if(isPrepared){
            getListData();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // View setup and listener wiring must finish before getListData runs, because the response
        // handler uses listView, noDataLayout and adapter.
        View view=inflater.inflate(R.layout.fragment_main_coupon,null);
        initView(view);
        setLinstener();
        isPrepared=true;
        getListData();
        return view;
    }

    /**
     * Binds the list and the empty-state views. The adapter is given the same ArrayList object
     * that arrayList refers to, so later appends to arrayList show up through the adapter.
     */
    private void initView(View view){
        noDataLayout=(LinearLayout)view.findViewById(R.id.nodata_layout);
        noDataTV=(TextView)view.findViewById(R.id.nodata_layout_txt);
        noDataTV.setText("无已使用优惠券");
        listView=(CustomListView)view.findViewById(R.id.coupon_list);

        arrayList=new ArrayList<>();
        adapter=new MyListAdapter(getActivity(),arrayList);
        listView.setAdapter(adapter);
        // Refresh and load-more start enabled with the footer hidden. The first response then
        // switches load-more on or off by comparing page with sumpage.
        listView.setCanRefresh(true);
        listView.setCanLoadMore(true);
        listView.setAutoLoadMore(true);
        listView.setMoveToFirstItemAfterRefresh(true);
        listView.setFooterViewInVisible();
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        },0);
    }

    private void setLinstener(){
        listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getListData();
            }
        });
        listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                getListMoreData();
            }
        });
    }

    /**
     * Builds a modal dialog for session errors 1001 and 1003. Its only button resets the stored
     * login flag and token and opens LoginActivity for a result. It is called only with those two
     * codes, so parseInt always receives a numeric string here.
     */
    public void showUserStatusDialog(final String code){
        final Dialog mDialog=new Dialog(getActivity(),R.style.custom_dialog);
        View mDialogContentView= LayoutInflater.from(getActivity()).inflate(R.layout.base_showmsg_dialog_item, null);
        TextView msgTV=(TextView)mDialogContentView.findViewById(R.id.dialog_item_msg);
        TextView btnTV=(TextView)mDialogContentView.findViewById(R.id.dialog_item_btn);
        // codeIndex is never reassigned, so the click listener below may capture it. Codes other
        // than the two cases leave the message unset.
        int codeIndex = Integer.parseInt(code);
        switch (codeIndex) {
            case 1001:
                msgTV.setText(R.string.error_code_1001);
                break;
            case 1003:
                msgTV.setText(R.string.error_code_1003);
                break;
        }
        btnTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (codeIndex){
                    case 1001:
                        ToolSharePerference.putBooleanData(getActivity(),C.fileconfig,C.Logined,false);
                        ToolSharePerference.putStringData(getActivity(),C.fileconfig,C.TOKEN,"");
                        Intent intent=new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, C.ResultCode);
                        mDialog.dismiss();
                        break;
                    case 1003:
                        ToolSharePerference.putBooleanData(getActivity(),C.fileconfig,C.Logined,false);
                        ToolSharePerference.putStringData(getActivity(),C.fileconfig,C.TOKEN,"");
                        Intent intent2=new Intent();
                        intent2.setClass(getActivity(), LoginActivity.class);
                        startActivityForResult(intent2, C.ResultCode);
                        mDialog.dismiss();
                        break;
                }
            }
        });
        mDialog.setContentView(mDialogContentView);
        // Touching outside and the back key are both disabled, so the button is the only way to
        // close the dialog.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1 after the login screen triggers a fresh load from page 1. Any other
        // result leaves the list as it is.
        if(requestCode==C.ResultCode && resultCode==1){
            page=1;
            getListData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reloads from page 1 and replaces the list. Empty or absent responses show a network toast. A
     * non-success result shows the empty-state layout and may raise the session dialog.
     */
    private void getListData(){
        page=1;
        Map<String,String> map=new HashMap<>();
        map.put("currentPage",""+page);
        // The same type value is sent by getListMoreData, so both requests read from one list.
        map.put("type","2");
        CommonParam commonParam=new CommonParam(getActivity());
        new AsyncTask<String,Void,String>(){
            @Override
            protected String doInBackground(String... params) {
                String result= HttpHelper.sendRequestPost(params[0],params[1]);
                // An empty body is mapped to null, so onPostExecute treats it the same as a failed
                // request and shows the network-error toast.
                if(result==null || result.equals("")){
                    result=null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String string) {
                // If the fragment is no longer attached, getResources and getActivity cannot be
                // used, so the response is dropped.
                if (!isAdded()) {
                    return;
                }
                if(string!=null) {
                    ViewUtil.showLog(string);
                    try {
                        // arrayList is cleared before parsing. If the result is not success, the
                        // adapter is then handed this empty list, and the list view is hidden
                        // anyway.
                        arrayList=new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(string);
                        if (jsonObject.getString("result").equals("success")) {
                            listView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            // pageCount and currentPage are read from the nested data object. The
                            // server's currentPage overwrites the local page.
                            sumpage = new JSONObject(jsonObject.getString("data")).getInt("pageCount");
                            page = new JSONObject(jsonObject.getString("data")).getInt("currentPage");
                            Type listType = new TypeToken<ArrayList<CouponEntity>>() {
                            }.getType();
                            Gson gson = new Gson();
                            // arrayList now points at the parsed list, and setListData gives the
                            // adapter that same object. Later appends in getListMoreData therefore
                            // go straight into the adapter's data.
                            arrayList = gson.fromJson(new JSONObject(jsonObject.getString("data")).getString("couponList"), listType);
                            adapter.setListData(arrayList);
                            listView.onRefreshComplete();
                            // Example: with currentPage 1 and pageCount 3, the footer shows and
                            // load-more stays on. With 3 of 3, load-more is switched off.
                            if((page >= sumpage)){
                                listView.setCanLoadMore(false);
                                listView.setFooterViewInVisible();
                            }else{
                                listView.setCanLoadMore(true);
                                listView.setFooterViewVisible();
                            }
                        } else {
                            listView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            adapter.setListData(arrayList);
                            if(jsonObject.getString("code").equals("1001") || jsonObject.getString("code").equals("1003")){
                                showUserStatusDialog(jsonObject.getString("code"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    MyToast.showToastOffNet(getActivity(),getResources().getString(R.string.error_visit),0);
                }
                // Runs on every path that reaches this point, including parse errors and network
                // failure, so the refresh header never stays spinning.
                listView.onRefreshComplete();
                super.onPostExecute(string);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }
        }.execute(C.Url+"getUserCouponList.cgi",commonParam.getMapByEntity(commonParam,map));
    }

    /**
     * Requests the page already raised by onLoadMore and appends the coupons it returns. It does
     * not touch the empty-state views.
     */
    private void getListMoreData(){
        Map<String,String> map=new HashMap<>();
        map.put("currentPage",""+page);
        map.put("type","2");
        CommonParam commonParam=new CommonParam(getActivity());
        new AsyncTask<String,Void,String>(){
            @Override
            protected String doInBackground(String... params) {
                String result= HttpHelper.sendRequestPost(params[0],params[1]);
                if(result==null || result.equals("")){
                    result=null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String string) {
                if (!isAdded()) {
                    return;
                }
                // Undoes the increment made in onLoadMore before looking at the response. Example:
                // page is 1 and becomes 2 for the request. Here it drops back to 1. On success the
                // server's currentPage of 2 is stored, while on failure page stays at 1, so the
                // next load-more asks for page 2 again.
                page--;
                if(string!=null) {
                    ViewUtil.showLog(string);
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        if (jsonObject.getString("result").equals("success")) {
                            sumpage = new JSONObject(jsonObject.getString("data")).getInt("pageCount");
                            page = new JSONObject(jsonObject.getString("data")).getInt("currentPage");
                            ArrayList<CouponEntity> temp=new ArrayList<CouponEntity>();
                            Type listType = new TypeToken<ArrayList<CouponEntity>>() {
                            }.getType();
                            Gson gson = new Gson();
                            temp = gson.fromJson(new JSONObject(jsonObject.getString("data")).getString("couponList"), listType);
                            // New items are appended to the list object the adapter already holds.
                            // This relies on getListData having given the adapter that same
                            // object.
                            for(CouponEntity entity:temp){
                                arrayList.add(entity);
                            }
                            adapter.setListData(arrayList);
                            listView.onLoadMoreComplete();
                            if((page >= sumpage)){
                                listView.setCanLoadMore(false);
                                listView.setFooterViewInVisible();
                            }else{
                                listView.setCanLoadMore(true);
                                listView.setFooterViewVisible();
                            }
                        }else if(jsonObject.getString("code").equals("1001") || jsonObject.getString("code").equals("1003")){
                            showUserStatusDialog(jsonObject.getString("code"));
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_data), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    MyToast.showToastOffNet(getActivity(),getResources().getString(R.string.error_visit),0);
                }
                // Ends the load-more state whatever the outcome, so the footer can start another
                // request.
                listView.onLoadMoreComplete();
                super.onPostExecute(string);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }
        }.execute(C.Url+"getUserCouponList.cgi",commonParam.getMapByEntity(commonParam,map));
    }

    /**
     * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder{
        public TextView moneyTV;
        public TextView descTV;
        public TextView dateTV;
        public TextView typeTV;
        public ImageView imageView;
        public LinearLayout leftLayout;
        public LinearLayout rightLayout;
    }

    /**
     * Renders coupon rows from mList. mList is the list object passed in, not a copy, so changes
     * made through the fragment's arrayList show up after notifyDataSetChanged.
     */
    class MyListAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<CouponEntity> mList = new ArrayList<CouponEntity>();


        public MyListAdapter(Context context, ArrayList<CouponEntity> list) {
            this.mContext = context;
            this.mList = list;
        }

        /**
         * Swaps the backing list and redraws. Callers pass arrayList, which keeps the adapter and
         * the fragment pointing at one list.
         */
        public void setListData(ArrayList<CouponEntity> list){
            this.mList=list;
            this.notifyDataSetChanged();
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
            // Uses the row position as the id, because coupons carry no numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null){
                holder=new ViewHolder();
                convertView=LayoutInflater.from(mContext).inflate(R.layout.list_item_coupon,null);
                holder.moneyTV=(TextView)convertView.findViewById(R.id.list_item_money);
                holder.descTV=(TextView)convertView.findViewById(R.id.list_item_desc);
                holder.dateTV=(TextView)convertView.findViewById(R.id.list_item_date);
                holder.typeTV=(TextView)convertView.findViewById(R.id.list_item_type);
                holder.imageView=(ImageView)convertView.findViewById(R.id.list_item_image);
                holder.rightLayout=(LinearLayout)convertView.findViewById(R.id.list_item_right_layout);
                holder.leftLayout=(LinearLayout)convertView.findViewById(R.id.list_item_left_layout);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }

            // Backgrounds and padding are set on every call, not only when the row is inflated, so
            // a recycled row always starts from the same gray look.
            holder.rightLayout.setBackgroundResource(R.drawable.coupon_list_right_gray_fu_bg);
            holder.leftLayout.setBackgroundResource(R.drawable.coupon_list_left_gray_bg);
            holder.leftLayout.setPadding(ToolUtil.dp2px(mContext,20),0,0,0);

            holder.moneyTV.setText(mList.get(position).getCouponValue());
            holder.descTV.setText(mList.get(position).getCouponDesc());
            holder.dateTV.setText(mList.get(position).getCouponDate());

            // status is compared with equals, so a coupon with a null status would throw here.
            // Values other than 1, 2 or 3 fall to the last branch.
            String status=mList.get(position).getCouponStatus();
            // Each branch, including the last, sets both imageView and typeTV to GONE. Branches 1
            // to 3 also set the label's text, colour, size and boldness, which only show if its
            // visibility is changed.
            if(status.equals("1")){
                holder.imageView.setVisibility(View.GONE);
                holder.typeTV.setVisibility(View.GONE);
                holder.typeTV.setText("点击领取");
                holder.typeTV.setTextColor(getResources().getColor(R.color.light_red_color));
                holder.typeTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                holder.typeTV.getPaint().setFakeBoldText(false);
            }else if(status.equals("2")){
                holder.imageView.setVisibility(View.GONE);
                holder.typeTV.setVisibility(View.GONE);
                holder.typeTV.setText("已领取");
                holder.typeTV.setTextColor(getResources().getColor(R.color.white));
                holder.typeTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
                holder.typeTV.getPaint().setFakeBoldText(true);
            }else if(status.equals("3")){
                holder.imageView.setVisibility(View.GONE);
                holder.typeTV.setVisibility(View.GONE);
                holder.typeTV.setText("抢完啦");
                holder.typeTV.setTextColor(getResources().getColor(R.color.light_red_color));
                holder.typeTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
                holder.typeTV.getPaint().setFakeBoldText(true);
            }else{
                holder.imageView.setVisibility(View.GONE);
                holder.typeTV.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
