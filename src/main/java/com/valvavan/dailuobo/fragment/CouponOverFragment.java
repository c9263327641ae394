/*
 * Shows a paged, pull-to-refresh list of the user's coupons, all drawn in gray, fetched from
 * getUserCouponList.cgi with type 3. onCreateView builds the views and loads page 1 through
 * getListData; a pull to refresh reloads page 1, and scrolling to the end raises page and calls
 * getListMoreData, which appends the next page. Both loaders run an AsyncTask and share the page,
 * sumpage and arrayList fields with the adapter. When the server answers with code 1001 or 1003,
 * showUserStatusDialog clears the saved login and opens LoginActivity, and onActivityResult
 * reloads page 1 once login reports result code 1.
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

public class CouponOverFragment extends BaseFragment {
    /**
     * Rows currently shown; after any setListData call the adapter holds this same list object, so
     * getListMoreData can append to it directly.
     */
    private ArrayList<CouponEntity> arrayList;
    private LinearLayout noDataLayout;
    private TextView noDataTV;
    private CustomListView listView;

    private MyListAdapter adapter;
    /**
     * Page the list has reached, normally the server's currentPage; onLoadMore raises it before a
     * request and getListMoreData lowers it again when the answer comes back.
     */
    private int page = 1;
    /**
     * Total page count from the server's pageCount; once page reaches it, load-more is switched
     * off.
     */
    private int sumpage = 1;

    /**
     * Set only after onCreateView has found the views, so lazyLoad never calls getListData while
     * listView or adapter is still null.
     */
    private boolean isPrepared = false;
    @Override
    protected void lazyLoad() {
        if (isPrepared) {
            getListData();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated, wired and given its first load before being returned, so the list
        // starts filling as soon as the fragment is created.
        View view = inflater.inflate(R.layout.fragment_main_coupon, null);
        initView(view);
        setLinstener();
        isPrepared = true;
        getListData();
        return view;
    }

    private void initView(View view) {
        noDataLayout = (LinearLayout) view.findViewById(R.id.nodata_layout);
        noDataTV = (TextView) view.findViewById(R.id.nodata_layout_txt);
        // Empty-state text saying there are no expired coupons, shown when a page-1 request does
        // not succeed.
        noDataTV.setText("无已过期优惠券");
        listView = (CustomListView) view.findViewById(R.id.coupon_list);
        arrayList = new ArrayList<>();
        // The adapter starts on the same empty list as arrayList; later loads swap in the parsed
        // lists.
        adapter = new MyListAdapter(getActivity(), arrayList);

        listView.setAdapter(adapter);
        listView.setCanRefresh(true); // 下拉刷新
        listView.setCanLoadMore(true); // 加载更多
        listView.setAutoLoadMore(true); // 自动加载更多
        listView.setMoveToFirstItemAfterRefresh(true); // 刷新完后始终移动到第一条
        // The footer stays hidden until a successful load reports more pages than the current one.
        listView.setFooterViewInVisible();

        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 0);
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
                // The next page number is raised before the request so getListMoreData sends it as
                // currentPage; for example, page 1 becomes 2 and currentPage=2 is requested.
                page += 1;
                getListMoreData();
            }

        });
    }

    /**
     * The code must be a numeric string, because Integer.parseInt throws on anything else; callers
     * only pass "1001" or "1003", and only those two codes set a message or give the button an
     * action.
     */
    public void showUserStatusDialog(String code){
        final Dialog mDialog = new Dialog(getActivity(), R.style.custom_dialog);
        View mDialogContentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.base_showmsg_dialog_item, null);
        TextView msgTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_msg);
        TextView btnTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_btn);
        final int codeIndex = Integer.parseInt(code);
        switch (codeIndex) {
            case 1001:
                msgTV.setText(R.string.error_code_1001);
                break;
            case 1003:
                msgTV.setText(R.string.error_code_1003);
                break;
            default:
                break;
        }
        btnTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (codeIndex) {
                    case 1001: {
                        // Clearing the logged-in flag and the token before opening LoginActivity
                        // means a new token must be saved by login before later requests carry
                        // one.
                        ToolSharePerference.putBooleanData(getActivity(),
                                C.fileconfig, C.Logined, false);
                        ToolSharePerference.putStringData(getActivity(),
                                C.fileconfig, C.TOKEN, "");
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        // The result comes back to onActivityResult under C.ResultCode, where a
                        // result code of 1 reloads the first page.
                        startActivityForResult(intent, C.ResultCode);
                        mDialog.dismiss();
                        break;
                    }
                    case 1003: {
                        ToolSharePerference.putBooleanData(getActivity(),
                                C.fileconfig, C.Logined, false);
                        ToolSharePerference.putStringData(getActivity(),
                                C.fileconfig, C.TOKEN, "");
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, C.ResultCode);
                        mDialog.dismiss();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        mDialog.setContentView(mDialogContentView);
        // The dialog cannot be dismissed by touching outside it or by pressing back, so the button
        // is the only way to close it.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when login returns result code 1 to this fragment's request; any other
        // outcome leaves the list as it was.
        if (requestCode == C.ResultCode
                && resultCode == 1) {
            page = 1;
            getListData();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getListData() {
        // A refresh always restarts from page 1, whatever page load-more had reached.
        page = 1;
        Map<String, String> map = new HashMap<String,String>();
        map.put("currentPage", "" + page);
        // Both loaders send the same type value, so pages appended by getListMoreData come from
        // the same list as page 1.
        map.put("type", "3");
        final CommonParam commonParam = new CommonParam(getActivity());
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String response = HttpHelper.sendRequestPost(params[0],
                        params[1]);
                // An empty body is turned into null so onPostExecute has a single offline check
                // that shows the error_visit toast.
                if (response == null || response.equals("")) {
                    response = null;
                }
                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                // The fragment may have been detached while the request ran; getActivity and
                // getResources below need it attached, so the result is dropped.
                if (!isAdded()) {
                    return;
                }
                if(response != null){
                    ViewUtil.showLog(response);
                    try {
                        // Starts from an empty list so that a response without success, or one
                        // that fails to parse, leaves an empty list for the no-data branch.
                        arrayList = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.getString("result").equals("success")){
                            listView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            // The data field is read as a string and parsed again for each value;
                            // pageCount, currentPage and couponList all come from that one object.
                            sumpage = new JSONObject(jsonObject.getString("data")).getInt("pageCount");
                            page = new JSONObject(jsonObject.getString("data")).getInt("currentPage");

                            Type listType = new TypeToken<ArrayList<CouponEntity>>() {
                            }.getType();
                            Gson gson = new Gson();
                            // Gson fills the list from the couponList JSON array; the adapter then
                            // holds this very object, which getListMoreData appends to.
                            arrayList = gson.fromJson(new JSONObject(jsonObject.getString("data")).getString("couponList"), listType);
                            adapter.setListData(arrayList);
                            listView.onRefreshComplete();

                            // Example: pageCount 3 and currentPage 1 keep load-more on and show
                            // the footer; after page 3 loads, 3 >= 3 turns both off.
                            if(page >= sumpage){
                                listView.setCanLoadMore(false);
                                listView.setFooterViewInVisible();
                            } else {
                                listView.setCanLoadMore(true);
                                listView.setFooterViewVisible();
                            }
                        }else{
                            listView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            adapter.setListData(arrayList);
                            // Any failure hides the list; only codes 1001 and 1003 also open the
                            // login dialog, other codes just show the empty state.
                            if(jsonObject.getString("code").equals("1001")|| jsonObject.getString("code").equals("1003")){
                                showUserStatusDialog(jsonObject.getString("code"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    MyToast.showToastOffNet(getActivity(), getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
                }
                // Runs on every path, including offline and parse errors, so the pull-to-refresh
                // header never stays spinning.
                listView.onRefreshComplete();
                super.onPostExecute(response);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }
        }.execute(C.Url + "getUserCouponList.cgi",
                commonParam.getMapByEntity(commonParam, map));
    }

    /**
     * Expects page to have been raised already by onLoadMore; it sends that page and appends the
     * returned coupons to the rows already shown.
     */
    private void getListMoreData() {
        Map<String, String> map = new HashMap<String,String>();
        map.put("currentPage", "" + page);
        map.put("type", "3");
        final CommonParam commonParam = new CommonParam(getActivity());
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String response = HttpHelper.sendRequestPost(params[0],
                        params[1]);
                if (response == null || response.equals("")) {
                    response = null;
                }
                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                if (!isAdded()) {
                    return;
                }
                // Undoes the increment from onLoadMore, so a failed or offline request leaves page
                // at the last loaded value; on success it is overwritten by the server's
                // currentPage anyway. Example: page 1 becomes 2 before the request, 1 here, then 2
                // from the server.
                page--;
                if(response != null){
                    ViewUtil.showLog(response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.getString("result").equals("success")){
                            sumpage = new JSONObject(jsonObject.getString("data")).getInt("pageCount");
                            page = new JSONObject(jsonObject.getString("data")).getInt("currentPage");

                            Type listType = new TypeToken<ArrayList<CouponEntity>>() {
                            }.getType();
                            Gson gson = new Gson();
                            ArrayList<CouponEntity> arrayList1 = gson.fromJson(new JSONObject(jsonObject.getString("data")).getString("couponList"), listType);
                            // Appends into arrayList, which is the adapter's own list after the
                            // last setListData, so earlier pages stay above the new rows.
                            for(CouponEntity entity : arrayList1){
                                arrayList.add(entity);
                            }
                            // Passing the same list again mainly triggers notifyDataSetChanged so
                            // the appended rows are drawn.
                            adapter.setListData(arrayList);
                            listView.onLoadMoreComplete();

                            if(page >= sumpage){
                                listView.setCanLoadMore(false);
                                listView.setFooterViewInVisible();
                            } else {
                                listView.setCanLoadMore(true);
                                listView.setFooterViewVisible();
                            }

                        }else if(jsonObject.getString("code").equals("1001")|| jsonObject.getString("code").equals("1003")){
                            showUserStatusDialog(jsonObject.getString("code"));
                        }else{
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_data), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    MyToast.showToastOffNet(getActivity(), getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
                }
                // Ends the load-more state on every path so the list can ask for the next page
                // again.
                listView.onLoadMoreComplete();
                super.onPostExecute(response);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }
        }.execute(C.Url + "getUserCouponList.cgi",
                commonParam.getMapByEntity(commonParam, map));
    }

    /**
     * Holds the row's subviews so that recycled rows skip the findViewById lookups in getView.
     */
    static class ViewHolder {
        public TextView moneyTV;
        public TextView descTV;
        public TextView dateTV;
        public TextView typeTV;
        public ImageView imageView;
        public LinearLayout rightLayout;
        public LinearLayout leftLayout;
    }

    /**
     * Being an inner class, it reads colors through the fragment's getResources, so rows are bound
     * only while the fragment is attached.
     */
    class MyListAdapter extends BaseAdapter {
        private ArrayList<CouponEntity> mList = new ArrayList<>();
        private Context mContext;

        public MyListAdapter(final Context context,
                             final ArrayList<CouponEntity> list) {
            mContext = context;
            mList = list;
        }

        public void setListData(final ArrayList<CouponEntity> list) {
            // Stores the caller's list itself rather than a copy, so later changes to that list
            // show after the next notifyDataSetChanged.
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(final int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // The id is just the position, so ids shift whenever rows are added before a given
            // row.
            return position;
        }

        @Override
        public View getView(int position, View conView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered; otherwise the holder
            // saved in its tag is reused.
            if (conView == null) {
                holder = new ViewHolder();
                conView = LayoutInflater.from(mContext).inflate(
                        R.layout.list_item_coupon, null);
                holder.moneyTV = (TextView) conView
                        .findViewById(R.id.list_item_money);
                holder.descTV = (TextView) conView
                        .findViewById(R.id.list_item_desc);
                holder.dateTV = (TextView) conView
                        .findViewById(R.id.list_item_date);
                holder.typeTV =  (TextView) conView
                        .findViewById(R.id.list_item_type);
                holder.imageView =  (ImageView) conView
                        .findViewById(R.id.list_item_image);
                holder.rightLayout = (LinearLayout) conView
                        .findViewById(R.id.list_item_right_layout);
                holder.leftLayout = (LinearLayout) conView
                        .findViewById(R.id.list_item_left_layout);
                conView.setTag(holder);
            } else {
                holder = (ViewHolder) conView.getTag();
            }
            // Every row gets the gray backgrounds and a 20dp left padding whatever its status, and
            // these are set again on each bind so recycled rows keep the same look.
            holder.rightLayout.setBackgroundResource(R.drawable.coupon_list_right_gray_fu_bg);
            holder.leftLayout.setBackgroundResource(R.drawable.coupon_list_left_gray_bg);
            holder.leftLayout.setPadding(ToolUtil.dp2px(mContext,20), 0, 0, 0);
            holder.moneyTV.setText(mList.get(position).getCouponValue());
            holder.descTV.setText(mList.get(position).getCouponDesc());
            holder.dateTV.setText(mList.get(position).getCouponDate());

            // The status must not be null, since equals is called on it directly.
            String status = mList.get(position).getCouponStatus();
            // Each status branch hides both the image and the type label, so only value,
            // description and date are visible; the text, color, size and bold set in the first
            // three branches stay on the hidden label.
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
            }else {
                holder.imageView.setVisibility(View.GONE);
                holder.typeTV.setVisibility(View.GONE);
            }
            return conView;
        }

    }
}
