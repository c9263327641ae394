/*
 * Shows the user's evaluated orders as a paged list loaded from myComment.cgi with type "2", each
 * row carrying order number, up to five thumbnails, amount paid and buttons for extra service and
 * viewing the evaluation. getListData fetches page 1 and replaces the list, while getListMoreData,
 * fired when the list view asks for more, appends the next page; both read currentPage and
 * pageCount from the response to set the list footer. The arrayList field is shared with
 * MyListAdapter: the first-page load swaps in a new list, and load-more appends to that same list
 * before notifying the adapter. A first-page response also broadcasts "notevaluate" with the
 * comment count. Detail screens are opened for a result, and a resultCode of 1 triggers a reload
 * of page 1, as does the "evaluated" broadcast.
 */
package com.valvavan.dailuobo.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.AddServiceActivity;
import com.valvavan.dailuobo.DoorOrderDetailActivity;
import com.valvavan.dailuobo.EvaluateDetailActivity;
import com.valvavan.dailuobo.MyBaseApplication;
import com.valvavan.dailuobo.OrderDetialActivity;
import com.valvavan.dailuobo.R;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.OrderEntity;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ImageLoaderUtils;
import com.valvavan.dailuobo.util.ImageSizeUtil;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.UpLoadLogTools;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.Anticlockwise;
import com.valvavan.dailuobo.view.CommonGridView;
import com.valvavan.dailuobo.view.CustomListView;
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

public class EvaluatedFragment extends BaseFragment
{
    /**
     * List view with load-more support; the item click handler maps list position n to arrayList
     * index n - 1, so position 0 is not a data row.
     */
    private CustomListView lsEvaluate;
    /**
     * Empty-state layout, shown in place of the list when a first-page response is not a success
     * or has a "null" data value.
     */
    private LinearLayout noData;
    private MyListAdapter adapter;
    private MyReceiver receiver;
    /**
     * Page number of the last loaded page: bumped before a load-more request, decremented when its
     * response arrives, then overwritten by the server's currentPage on success.
     */
    int page = 1;// 当前页
    /**
     * Server's pageCount; page >= sumPage switches the footer to its no-data state. It starts at
     * 0, so a failed first load with page 1 also gives the no-data footer.
     */
    int sumPage = 0;
    /**
     * commentCount from the latest successful first-page response, sent as the "evaluatednum"
     * extra of the "notevaluate" broadcast.
     */
    int num = 0;
    int p = 0;
    /**
     * Backing list of rows, also held by the adapter; getListData replaces the reference with the
     * parsed page-1 list and getListMoreData appends to it.
     */
    private ArrayList<OrderEntity> arrayList = new ArrayList<OrderEntity>();
    private ArrayList<OrderEntity> arrayLists = new ArrayList<OrderEntity>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_evaluated_fragment, null);
        // initView must run first: the listener setup and the request started by initData both use
        // lsEvaluate and adapter.
        initView(view);
        setLinstener();
        initData();
        return view;
    }

    private void initData()
    {
        // The request is asynchronous, so the receiver below is registered before any result
        // arrives.
        getListData();
        IntentFilter filter = new IntentFilter();
        filter.addAction("evaluated");
        Activity context = getActivity();
        receiver = new MyReceiver();
        // Each onCreateView registers a receiver, and onDestroyView unregisters it. Any
        // "evaluated" broadcast reloads page 1.
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroyView()
    {
        // Nulling the field after unregistering keeps a second onDestroyView from calling
        // unregisterReceiver on a receiver that is no longer registered, which Android rejects
        // with an IllegalArgumentException.
        if (receiver != null)
        {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    private void setLinstener()
    {
        lsEvaluate.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore()
            {
                // The page is advanced before the request so getListMoreData sends the next page
                // number: page 1 sends currentPage=2; the response handler undoes the increment
                // and then takes the server's value.
                page = page + 1;
                getListMoreData();
            }
        });
        lsEvaluate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Without a connection only a toast is shown and no log or navigation happens.
                if (!ToolUtil.judgeNet(getActivity()))
                {
                    Toast.makeText(getActivity(), "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    UpLoadLogTools uploadTools = new UpLoadLogTools(getActivity());
                    // Sends a log record tagged with the tapped order's number before leaving the
                    // list.
                    uploadTools.sendLogMsg("", "5003", "200803", arrayList.get(position - 1).getOrderNo(), "4");
                    Intent intent = new Intent();
                    // orderType "1" opens OrderDetialActivity; every other value, null included,
                    // opens DoorOrderDetailActivity.
                    if ("1".equals(arrayList.get(position - 1).getOrderType()))
                    {
                        intent.setClass(getActivity(), OrderDetialActivity.class);
                    }
                    else
                    {
                        intent.setClass(getActivity(), DoorOrderDetailActivity.class);
                    }
                    // Copies the row's alreadySee flag into the static C.EVALUATE_READED_STATU:
                    // "1" gives 1, anything else 0.
                    if (arrayList.get(position - 1).getAlreadySee().equals("1"))
                    {
                        C.EVALUATE_READED_STATU = 1;
                    }
                    else
                    {
                        C.EVALUATE_READED_STATU = 0;
                    }
                    p = position - 1;
                    // Request code 0 ties the detail screen's result to onActivityResult, where
                    // resultCode 1 reloads page 1.
                    Bundle bunble = new Bundle();
                    bunble.putInt("type", 1);
                    bunble.putInt("index", 6);
                    bunble.putString("orderId", arrayList.get(position - 1).getOrderNo());
                    intent.putExtras(bunble);
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    private void initView(View view)
    {
        lsEvaluate = (CustomListView) view.findViewById(R.id.ls_evaluate);
        noData = (LinearLayout) view.findViewById(R.id.ll_evaluate);
        // The adapter starts on the empty arrayList; rows appear once getListData's response calls
        // setListData.
        lsEvaluate.setCanLoadMore(true);
        lsEvaluate.setAutoLoadMore(true);
        adapter = new MyListAdapter(getActivity(), arrayList);
        lsEvaluate.setAdapter(adapter);
    }

    @Override
    protected void lazyLoad()
    {

    }

    /*
     * 请求网络数据
     */
    private void getListData()
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("currentPage", "1");
        map.put("type", "2");
        CommonParam param = new CommonParam(getActivity());
        AsyncTask<String, Void, String> task;
        task = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params)
            {
                String result = HttpHelper.sendRequestPost(params[0], params[1]);
                // An empty body is folded into null so the single null check in onPostExecute
                // covers both a failed request and an empty reply.
                if (result == null || result.equals(""))
                {
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result)
            {
                // The response can arrive after the fragment is detached; returning early keeps
                // getActivity and getResources from being used without a host.
                if (!isAdded())
                {
                    return;
                }
                if (null != result)
                {
                    ViewUtil.showLog(result);
                    try
                    {
                        JSONObject jsonobj = new JSONObject(result);
                        // Both checks are needed: a "success" result whose data is the literal
                        // string "null" still takes the empty-state branch.
                        if (jsonobj.getString("result").equals("success") && !jsonobj.getString("data").equals("null"))
                        {
                            lsEvaluate.setVisibility(View.VISIBLE);
                            noData.setVisibility(View.GONE);
                            // Each field is read from a fresh parse of the data string; page,
                            // sumPage and num all come from the same data object.
                            page = new JSONObject(jsonobj.getString("data")).getInt("currentPage");
                            sumPage = new JSONObject(jsonobj.getString("data")).getInt("pageCount");
                            num = new JSONObject(jsonobj.getString("data")).getInt("commentCount");
                            Type listType = new TypeToken<ArrayList<OrderEntity>>() {
                            }.getType();
                            Gson gson = new Gson();
                            arrayList = gson.fromJson(new JSONObject(jsonobj.getString("data")).getString("dataList"),
                                    listType);
                            // Every freshly loaded row gets remanderSecond "600"; rows appended by
                            // load-more are left as parsed.
                            if (arrayList.size() > 0)
                            {
                                for (int i = 0; i < arrayList.size(); i++)
                                {
                                    arrayList.get(i).setRemanderSecond("600");
                                }
                            }
                            // Hands the adapter the new list reference, so later appends to
                            // arrayList in getListMoreData reach the same list it displays.
                            adapter.setListData(arrayList);
                            // 评论
                            String number = String.valueOf(num);
                            // Tells listeners of "notevaluate" how many comments exist, as a
                            // string, with type 1 identifying this list.
                            Intent intent = new Intent();
                            intent.setAction("notevaluate");
                            intent.putExtra("evaluatednum", number);
                            intent.putExtra("type", 1);
                            getActivity().sendBroadcast(intent);
                        }
                        else
                        {
                            // 数据异常
                            lsEvaluate.setVisibility(View.GONE);
                            noData.setVisibility(View.VISIBLE);
                            // On a non-success reply the count broadcast is "0", the list is
                            // replaced by an empty one on a fresh adapter, and load-more is turned
                            // off.
                            Intent intent = new Intent();
                            intent.setAction("notevaluate");
                            intent.putExtra("evaluatednum", "0");
                            intent.putExtra("type", 1);
                            getActivity().sendBroadcast(intent);
                            arrayList = new ArrayList<OrderEntity>();
                            adapter = new MyListAdapter(getActivity(), arrayList);
                            lsEvaluate.setAdapter(adapter);// 设置列表
                            lsEvaluate.setCanLoadMore(false);
                            lsEvaluate.setFooterViewInVisible();
                            // Codes "1001" and "1003" get the user-status dialog; other failure
                            // codes only leave the empty state.
                            if (jsonobj.getString("code").equals("1001") || jsonobj.getString("code").equals("1003"))
                            {
                                ViewUtil.showUserStatusDialog(getActivity(), jsonobj.getString("code"));
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // JSON or Gson errors are only printed; the footer update below still
                        // runs, so the list leaves its refreshing state either way.
                        e.printStackTrace();
                    }
                }
                else
                {
                    MyToast.showToastOffNet(getActivity(), getResources().getString(R.string.error_visit), 0);
                }
                lsEvaluate.onRefreshComplete();
                // Footer choice after a first-page load: page 1 with pageCount 3 re-enables
                // load-more and shows the has-data footer, while page 3 of 3 shows the no-data
                // footer.
                if (page >= sumPage)
                {
                    lsEvaluate.setFooterViewNoData();
                }
                else
                {
                    lsEvaluate.setCanLoadMore(true);
                    lsEvaluate.setFooterViewHasData();
                }
                super.onPostExecute(result);
            }

            @Override
            protected void onProgressUpdate(Void... values)
            {
                super.onProgressUpdate(values);
            }

        };
        task.execute(C.Url + "myComment.cgi", param.getMapByEntity(param, map));
    }

    /*
     * 加载更多
     */
    private void getListMoreData()
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("currentPage", page + "");
        map.put("type", "2");
        CommonParam param = new CommonParam(getActivity());
        AsyncTask<String, Void, String> task;
        task = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params)
            {
                String result = HttpHelper.sendRequestPost(params[0], params[1]);
                if (result == null || result.equals(""))
                {
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result)
            {
                if (!isAdded())
                {
                    return;
                }
                // Undoes the listener's increment before looking at the reply, so a failed request
                // for page 2 leaves page at 1 and the next scroll asks for page 2 again; on
                // success the server's currentPage replaces it.
                page--;
                if (null != result)
                {

                    ViewUtil.showLog(result);
                    try
                    {
                        ArrayList<OrderEntity> noticeList = new ArrayList<OrderEntity>();
                        JSONObject jsonobj = new JSONObject(result);
                        if (jsonobj.getString("result").equals("success"))
                        {
                            page = new JSONObject(jsonobj.getString("data")).getInt("currentPage");
                            sumPage = new JSONObject(jsonobj.getString("data")).getInt("pageCount");
                            Type listType = new TypeToken<ArrayList<OrderEntity>>() {
                            }.getType();
                            Gson gson = new Gson();
                            noticeList = gson.fromJson(new JSONObject(jsonobj.getString("data")).getString("dataList"),
                                    listType);
                            // Appends into the list the adapter already holds, then notifies it
                            // through setListData.
                            for (OrderEntity noticeEntity : noticeList)
                            {
                                arrayList.add(noticeEntity);
                            }
                            adapter.setListData(arrayList);
                        }
                        else if (jsonobj.getString("code").equals("1001") || jsonobj.getString("code").equals("1003"))
                        {
                            ViewUtil.showUserStatusDialog(getActivity(), jsonobj.getString("code"));
                        }
                        else
                        {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_data),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    MyToast.showToastOffNet(getActivity(), getResources().getString(R.string.error_visit), 0);
                }
                lsEvaluate.onLoadMoreComplete();
                // Same footer rule as the first-page load, but an unfinished list uses
                // setFooterViewVisible instead of setFooterViewHasData.
                if (page >= sumPage)
                {
                    lsEvaluate.setFooterViewNoData();
                }
                else
                {
                    lsEvaluate.setCanLoadMore(true);
                    lsEvaluate.setFooterViewVisible();
                }
                super.onPostExecute(result);
            }

            @Override
            protected void onProgressUpdate(Void... values)
            {
                super.onProgressUpdate(values);
            }

        };
        task.execute(C.Url + "myComment.cgi", param.getMapByEntity(param, map));
    }

    /**
     * Posts the order number to seeAlreadyReplyOrder.cgi; the list itself is not changed here, and
     * it is refreshed through onActivityResult when the evaluation screen returns resultCode 1.
     */
    private void getRead(String orderId)
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderNo", orderId);
        CommonParam param = new CommonParam(getActivity());
        AsyncTask<String, Void, String> task;
        task = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params)
            {
                // Empty replies become null, so only a missing response shows the offline toast.
                String result = HttpHelper.sendRequestPost(params[0], params[1]);
                if (result == null || result.equals(""))
                {
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result)
            {
                if (!isAdded())
                {
                    return;
                }
                if (null != result)
                {
                    ViewUtil.showLog(result);
                    try
                    {
                        ArrayList<OrderEntity> noticeList = new ArrayList<OrderEntity>();
                        JSONObject jsonobj = new JSONObject(result);
                        if (jsonobj.getString("result").equals("success"))
                        {
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    MyToast.showToastOffNet(getActivity(), getResources().getString(R.string.error_visit), 0);
                }
                super.onPostExecute(result);
            }

            @Override
            protected void onProgressUpdate(Void... values)
            {
                super.onProgressUpdate(values);
            }

        };
        task.execute(C.Url + "seeAlreadyReplyOrder.cgi", param.getMapByEntity(param, map));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request codes 0 (row tap or service button) and 1 (view evaluation) with resultCode 1
        // reload page 1 and attach a new adapter over the current arrayList; when the reply
        // arrives, setListData feeds that new adapter, since the field now points to it.
        arrayLists.clear();
        if (requestCode == 0 && resultCode == 1)
        {
            page = 1;
            getListData();
            adapter = new MyListAdapter(getActivity(), arrayList);
            lsEvaluate.setAdapter(adapter);
        }
        if (requestCode == 1 && resultCode == 1)
        {
            page = 1;
            getListData();
            adapter = new MyListAdapter(getActivity(), arrayList);
            lsEvaluate.setAdapter(adapter);
        }
        // The C.ResultCode path reloads page 1 but keeps the existing adapter.
        if (requestCode == C.ResultCode && resultCode == 1)
        {
            page = 1;
            getListData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Public entry for other code to reload the list from page 1.
     */
    public void refersh()
    {
        page = 1;
        getListData();
    }

    /**
     * Inner, non-static receiver, so onReceive calls this fragment's getListData directly.
     */
    public class MyReceiver extends BroadcastReceiver
    {
        // 收到广播后重新加载列表
        @Override
        public void onReceive(Context context, Intent intent)
        {
            getListData();
        }

    }

    /**
     * 已评价订单列表适配器
     */
    class MyListAdapter extends BaseAdapter
    {
        private ArrayList<OrderEntity> mList = new ArrayList<OrderEntity>();
        private Context mContext;
        private int seconds;

        public MyListAdapter(Context context, ArrayList<OrderEntity> list)
        {
            this.mContext = context;
            this.mList = list;
        }

        /**
         * Replaces the row list and redraws; getListData passes a new list, getListMoreData the
         * same list with rows appended.
         */
        public void setListData(ArrayList<OrderEntity> list)
        {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return mList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row positions serve as ids, so ids shift whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHandler handler;
            // Views are looked up once per inflated row and cached in a ViewHandler tag; recycled
            // rows reuse it, so each bind below must reset every view state it relies on.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_orderlist, null);
                handler = new ViewHandler();
                handler.orderTV = (TextView) convertView.findViewById(R.id.list_item_order);
                handler.typeTV = (TextView) convertView.findViewById(R.id.list_item_type);
                handler.moneyTV = (TextView) convertView.findViewById(R.id.list_item_money);
                handler.oprationTV = (TextView) convertView.findViewById(R.id.list_item_operation);
                handler.serviceTV = (TextView) convertView.findViewById(R.id.list_item_service);
                handler.gridView = (CommonGridView) convertView.findViewById(R.id.list_item_grid);
                handler.deleteLayout = (LinearLayout) convertView.findViewById(R.id.list_item_delete_layout);
                handler.okIV = (ImageView) convertView.findViewById(R.id.list_item_ok);
                handler.gridViewMoreIV = (ImageView) convertView.findViewById(R.id.list_item_grid_more);
                handler.point = (ImageView) convertView.findViewById(R.id.img_point);
                handler.topImageIV = (ImageView) convertView.findViewById(R.id.list_item_top_image);
                handler.topLayout = (LinearLayout) convertView.findViewById(R.id.list_item_top_layout);
                convertView.setTag(handler);
            }
            else
            {
                handler = (ViewHandler) convertView.getTag();
            }
            // orderType "0" or "1" gets the first type icon with no strip background; any other
            // type gets the second icon plus the strip background.
            if ("0".equals(mList.get(position).getOrderType()) || "1".equals(mList.get(position).getOrderType()))
            {
                handler.topImageIV.setImageDrawable(getResources().getDrawable(R.drawable.img_orderlist_type1));
                handler.topLayout.setBackgroundDrawable(null);
            }
            else
            {
                handler.topImageIV.setImageDrawable(getResources().getDrawable(R.drawable.img_orderlist_type2));
                handler.topLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_orderlist_bg));
            }
            /* 订单号赋值 */
            handler.orderTV.setText(mList.get(position).getOrderNo());
            // Registers the order number view for the host's context menu on every bind, recycled
            // rows included.
            registerForContextMenu(handler.orderTV);// 注册上下文菜单，将TextView注册上去
            // 切割图片
            ArrayList<String> lists = new ArrayList<String>();
            // The image field is a comma-separated URL list, cut to five: "a,b,c,d,e,f,g" splits
            // into 7 parts, shows a to e and turns on the "more" marker; a value with no comma
            // becomes one cell.
            if (mList.get(position).getOrderImgUrl().contains(","))
            {
                String[] ss = mList.get(position).getOrderImgUrl().split(",");
                int length = ss.length;
                if (length > 5)
                {
                    handler.gridViewMoreIV.setVisibility(View.VISIBLE);
                }
                else
                {
                    handler.gridViewMoreIV.setVisibility(View.GONE);
                }
                if (length > 5)
                {
                    length = 5;
                }
                for (int i = 0; i < length; i++)
                {
                    lists.add(ss[i]);
                }
            }
            else
            {
                lists.add(mList.get(position).getOrderImgUrl());
                handler.gridViewMoreIV.setVisibility(View.GONE);
            }
            // The dot marks rows whose alreadySee is "1", the same condition under which the
            // view-evaluation button calls getRead.
            if (mList.get(position).getAlreadySee().equals("1"))
            {
                handler.point.setVisibility(View.VISIBLE);
            }
            else
            {
                handler.point.setVisibility(View.GONE);
            }
            // Each bind builds a new grid adapter for that row's URLs, so recycled rows never keep
            // the previous row's thumbnails.
            MyGridListAdapter gridAdapter = new MyGridListAdapter(mContext, lists);
            handler.gridView.setAdapter(gridAdapter);
            // Fixed look for evaluated orders: the status label is set but hidden, "查看评价" is
            // shown, delete is hidden and the service and ok views are shown.
            handler.typeTV.setVisibility(View.GONE);
            handler.typeTV.setBackgroundResource(R.drawable.orderlist_solid_red_txt_style);
            handler.oprationTV.setBackgroundResource(R.drawable.orderlist_stroke_green_style);
            handler.typeTV.setText("已评价");
            handler.oprationTV.setTextColor(getResources().getColor(R.color.test));
            handler.oprationTV.setText("查看评价");
            handler.oprationTV.setVisibility(View.VISIBLE);
            handler.deleteLayout.setVisibility(View.GONE);
            handler.okIV.setVisibility(View.VISIBLE);
            handler.serviceTV.setVisibility(View.VISIBLE);
            // totalFee is parsed as a double and formatted to two decimals, at least one integer
            // digit: "12.5" shows as 12.50 and "0.5" as 0.50.
            handler.moneyTV.setText("实付总额：￥" + new DecimalFormat("##0.00").format(Double.parseDouble(mList.get(position)
                    .getTotalFee())));

            // Listeners are set again on every bind so a recycled row acts on its current
            // position; request code 0 makes a resultCode of 1 from AddServiceActivity reload page
            // 1.
            handler.serviceTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    p = position;
                    Intent addIntent = new Intent(getActivity(), AddServiceActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("orderNo", mList.get(position).getOrderNo());
                    bundle.putString("type", "1");
                    addIntent.putExtras(bundle);
                    startActivityForResult(addIntent, 0);
                }
            });
            /* 查看评价 */
            handler.oprationTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0)
                {
                    // Reports the order as seen only when alreadySee is "1"; the evaluation screen
                    // opens regardless, under request code 1.
                    if (mList.get(position).getAlreadySee().equals("1"))
                    {
                        getRead(mList.get(position).getOrderNo().toString());
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), EvaluateDetailActivity.class);
                    Bundle bunble = new Bundle();
                    bunble.putString("orderID", mList.get(position).getOrderNo());
                    bunble.putString("orderType", mList.get(position).getOrderType());
                    bunble.putString("Type", "1");
                    intent.putExtras(bunble);
                    startActivityForResult(intent, 1);
                }
            });

            return convertView;
        }
    }

    /**
     * View cache for one order row, kept as the row view's tag by MyListAdapter.getView.
     */
    static final class ViewHandler
    {
        /* 顶端图标 */
        public ImageView topImageIV;

        public LinearLayout topLayout;

        /* 小点 */
        public ImageView point;

        /* 订单号 */
        public TextView orderTV;

        /* 状态 */
        public TextView typeTV;

        /* 金额 */
        public TextView moneyTV;

        /* 操作 */
        public TextView oprationTV;

        /* 服务 */
        public TextView serviceTV;

        /** gridview */
        public CommonGridView gridView;

        public Anticlockwise secondAn;

        public ImageView gridViewMoreIV;

        public LinearLayout deleteLayout;

        public ImageView okIV;
    }

    /**
     * 订单图片网格适配器
     */
    class MyGridListAdapter extends BaseAdapter
    {
        private DisplayImageOptions options;

        private ArrayList<String> mList = new ArrayList<String>();

        private Context mContext;

        public MyGridListAdapter(Context context, ArrayList<String> list)
        {
            this.mContext = context;
            this.mList = list;
            // Loading, empty-URI and failed loads all use the same placeholder; RGB_565 uses half
            // the memory of ARGB_8888 per pixel, and resetting before loading keeps a recycled
            // cell from showing its old image while the new one loads.
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.orderlist_image_temp)
                    .showImageForEmptyUri(R.drawable.orderlist_image_temp)
                    .showImageOnFail(R.drawable.orderlist_image_temp).cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                    .displayer(new SimpleBitmapDisplayer()).build();
        }

        public void setListData(ArrayList<String> list)
        {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return mList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            GridViewHandler handler;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_orderlist, null);
                handler = new GridViewHandler();
                handler.image = (RoundImageView) convertView.findViewById(R.id.grid_item_image);
                convertView.setTag(handler);
            }
            else
            {
                handler = (GridViewHandler) convertView.getTag();
            }

            // Each bind makes the grid non-clickable, unpressed and disabled, so the grid itself
            // does not respond to touches as its own selectable list.
            parent.setClickable(false);
            parent.setPressed(false);
            parent.setEnabled(false);

            handler.image.setRectAdius(12);
            // The image view is tagged with its URL before the load is started.
            handler.image.setTag(mList.get(position).toString());
            // Width and height come from the shared ImageSizeUtil instance, so every order-list
            // thumbnail gets the same size.
            int bw = ImageSizeUtil.getInstance(getActivity()).getOrderlist_img_w();
            int bh = ImageSizeUtil.getInstance(getActivity()).getOrderlist_img_h();
            ViewGroup.LayoutParams mLayoutParams = handler.image.getLayoutParams();
            mLayoutParams.width = bw;
            mLayoutParams.height = bh;
            handler.image.setLayoutParams(mLayoutParams);
            // Loads the URL through ImageLoaderUtils with this adapter's options and
            // MyBaseApplication.orderFDL.
            ImageLoaderUtils.displayImage(mList.get(position).toString(), handler.image, options,
                    MyBaseApplication.orderFDL);
            return convertView;
        }
    }

    /**
     * View cache for one thumbnail cell, stored as the cell's tag.
     */
    static final class GridViewHandler
    {
        public RoundImageView image;

    }
}
