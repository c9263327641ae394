/*
 * Shows a pull-to-refresh list of info articles for the stored city, backed by a local database
 * that is synced from the server when the screen opens. The sync runs only when a shop id is
 * stored. getWebListData posts the newest local entry's time and id, saves any returned items
 * under the city id, and then reloads through getSqlListData. getSqlListData reads the city's
 * whole list into sqlList and shows its first page in reversed order. Each pull refresh calls
 * getSqlMoreListData to reveal one more page from that in-memory list. The page, sumpage and
 * arrayList fields are shared by these steps and the row click handler, and tapping a row opens
 * WebActivity.
 */
package com.valvavan.dailuobo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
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

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.HealthInfoEntity;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ImageLoaderUtils;
import com.valvavan.dailuobo.util.ImageSizeUtil;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.UpLoadLogTools;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.CustomListView;
import com.valvavan.dailuobo.view.MyToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 健康
 *
 */
public class FindActivity extends SuperActivity {

    private CustomListView listView;
    /**
     * Rows currently shown, in display order. The click handler indexes into it, so it is kept as
     * the same list the adapter holds.
     */
    private ArrayList<HealthInfoEntity> arrayList;
    private MyListAdapter adapter;
    /**
     * Count of pages revealed, starting at 1. getSqlListData resets it to 1 and each refresh
     * raises it by one.
     */
    private int page = 1;//页码
    /**
     * Ceiling of the row count over C.Health_PageSize, computed in getSqlListData. It is 0 when
     * the city has no rows.
     */
    private int sumpage = 1;//总页数
    /**
     * Full list for the city as read from the database. getSqlMoreListData pages through it
     * without going back to the database.
     */
    private ArrayList<HealthInfoEntity> sqlList = new ArrayList<HealthInfoEntity>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApp.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.main_find);
        StatusBarUtil.setStatusBarColors(FindActivity.this, getResources().getColor(R.color.test));
        initData();
        initBar();
        initView();
        setLinstener();

        // The adapter and refresh listener must exist before the sync starts, since its callback
        // fills the adapter.
        getWebListData();
    }
    private void initData() {
    }

    /**
     * 标题栏
     */
    private void initBar() {
        RelativeLayout top = (RelativeLayout) findViewById(R.id.topbar);
        TextView tv = (TextView) top.findViewById(R.id.top_title);
        tv.setText("发现");

        LinearLayout ll_back = (LinearLayout) top.findViewById(R.id.btn_back_layout);
        ll_back.setVisibility(View.VISIBLE);
        TextView back = (TextView) top.findViewById(R.id.btn_back_txt);
        back.setText("返回");
        back.setText("");
        // Leaving also calls clearBitmapAll on findFDL, the image loader cache the adapter passes
        // to displayImage.
        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FindActivity.this.finish();
                MyBaseApplication.findFDL.clearBitmapAll();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here. It finishes and clears the image cache the same way as the
        // title-bar button, and returns true so the default handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FindActivity.this.finish();
            MyBaseApplication.findFDL.clearBitmapAll();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        listView = (CustomListView) findViewById(R.id.find_list);
        arrayList = new ArrayList<HealthInfoEntity>();
        adapter = new MyListAdapter(FindActivity.this, arrayList);
        listView.setAdapter(adapter);
        // Paging happens only through pull refresh, because load-more at the bottom is switched
        // off.
        listView.setCanRefresh(true);
        listView.setCanLoadMore(false);
        listView.setAutoLoadMore(false);
        listView.postDelayed(new Runnable() {

            @Override
            public void run() {
            }
        }, 0);
    }

    /**
     * 设置监听
     */
    private void setLinstener() {
        listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pulling reveals one more page from the cached sqlList rather than calling the
                // server.
                getSqlMoreListData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                UpLoadLogTools tool=new UpLoadLogTools(FindActivity.this);
                // The list view's positions run one ahead of arrayList indexes, so each lookup
                // here uses position-1.
                tool.sendLogMsg("","4001","40",arrayList.get(position-1).getInfoId(),"6");

                Intent intent = new Intent();
                intent.setClass(FindActivity.this, WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("index", 1);
                bundle.putString("id", arrayList.get(position-1).getInfoId());
                bundle.putString("type", "发现");
                bundle.putString("weburl", arrayList.get(position-1).getInfoUrl());
                bundle.putString("content", arrayList.get(position-1).getInfoContent());
                bundle.putString("image", arrayList.get(position-1).getInfoPhoto());
                intent.putExtras(bundle);
                FindActivity.this.startActivity(intent);
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from a screen started with C.ResultCode and result 1 reloads from the
        // database, which also resets paging to the first page.
        if(requestCode==C.ResultCode && resultCode==1){
            getSqlListData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取数据
     */
    private void getWebListData() {

        // Without a stored shop id, or with id "0", nothing is fetched and getSqlListData is not
        // called from here, so the list stays empty.
        if(!ToolSharePerference.getStringData(this, C.fileconfig,
                C.ShopID).equals("")
                && !ToolSharePerference.getStringData(this, C.fileconfig,
                C.ShopID).equals("0")) {
            Map<String, String> maps = new HashMap<String, String>();

            HealthInfoEntity healthInfoEntity1 = new HealthInfoEntity();
            // cityId is final so the callback can tag downloaded rows with the same city used for
            // the local lookup.
            final String cityId = ToolSharePerference.getStringData(
                    FindActivity.this, C.fileconfig, C.CityID);
            healthInfoEntity1 = SqlHander.getInstance(FindActivity.this)
                    .getLastInfo(cityId);
            maps.put("infoTime", healthInfoEntity1.getCreateTime());// 获取本地数据库时间最近一条
            maps.put("infoId", healthInfoEntity1.getInfoId());//获取本地数据库ID

            CommonParam cp = new CommonParam(FindActivity.this);
            new AsyncTask<String, Void, String>() {

                protected String doInBackground(String... params) {
                    String response = HttpHelper.sendRequestPost(params[0], params[1]);
                    // An empty body is treated like a failed request, so onPostExecute shows the
                    // network error toast.
                    if (response == null || response.equals("")) {
                        response = null;
                    }
                    return response;
                }

                protected void onPostExecute(String response) {
                    if (response != null) {
                        ViewUtil.showLog(response);
                        try {
                            ArrayList<HealthInfoEntity> listList = new ArrayList<HealthInfoEntity>();
                            JSONObject jsonobject = new JSONObject(response);
                            if (jsonobject.getString("result").equals("success")) {
                                Type listType = new TypeToken<ArrayList<HealthInfoEntity>>() {}.getType();
                                Gson gson = new Gson();
                                listList = gson.fromJson(jsonobject.getString("data"), listType);

                                // Each item is tagged with the city id before insertion, since
                                // rows are read back per city with getHealthList(cityId).
                                if(listList.size()>0){
                                    for (int i = 0, len = listList.size(); i < len; i++) {
                                        listList.get(i).setCityId(cityId);
                                    }

                                    SqlHander.getInstance(FindActivity.this).insertHealth(listList);
                                    SqlHander.getInstance(FindActivity.this).close();
                                }

                                // The list is reloaded from the database whether or not new rows
                                // arrived.
                                getSqlListData();
                            } else {
                                // A non-success result still shows what is stored locally. Codes
                                // 1001 and 1003 additionally open the user status dialog.
                                getSqlListData();
                                if(jsonobject.getString("code").equals("1001")
                                        || jsonobject.getString("code").equals("1003") ){
                                    ViewUtil.showUserStatusDialog(FindActivity.this, jsonobject.getString("code"));
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        MyToast.showToastOffNet(FindActivity.this, FindActivity.this.getResources().getString(R.string.error_visit), 0);
                    }
                    super.onPostExecute(response);
                }

                protected void onProgressUpdate(Void... values) {
                    super.onProgressUpdate(values);
                }
            }.execute(
                    (C.Url + "getHealthInfo.cgi"),
                    cp.getMapByEntity(cp, maps));
        }
    }
    /**
     * 获取列表数据
     */
    private void getSqlListData() {
        // Resetting page here means any reload, such as the one after onActivityResult, goes back
        // to showing one page.
        page=1;
        final String cityId = ToolSharePerference.getStringData(this, C.fileconfig,
                C.CityID);
        new AsyncTask<Void ,Void, ArrayList<HealthInfoEntity>>(){

            protected ArrayList<HealthInfoEntity> doInBackground(Void... params) {
                ArrayList<HealthInfoEntity> sqlLists = new ArrayList<HealthInfoEntity>();
                // The database read runs on the background thread, and the result is handled on
                // the UI thread in onPostExecute.
                sqlLists = SqlHander.getInstance(FindActivity.this).getHealthList(cityId);
                SqlHander.getInstance(FindActivity.this).close();
                return sqlLists;
            }

            protected void onPostExecute(ArrayList<HealthInfoEntity> response) {
                if (response != null) {
                    // sqlList keeps the full list so later refreshes can page through it in
                    // memory.
                    sqlList=response;
                    int size=response.size();
                    // sumpage is the ceiling of size over the page size. With a page size of 10,
                    // 23 rows give 3 pages, 20 rows give 2, and 0 rows give 0.
                    if(size%C.Health_PageSize>0){
                        sumpage=size/C.Health_PageSize+1;
                    }else{
                        sumpage=size/C.Health_PageSize;
                    }

                    ArrayList<HealthInfoEntity> templist = new ArrayList<HealthInfoEntity>();
                    int getsize=0;
                    // getsize is how many leading rows to show: page times the page size before
                    // the last page, and all rows on it. With 0 rows, page 1 exceeds sumpage 0, so
                    // getsize stays 0 and the list is empty.
                    if(page<sumpage){
                        getsize=page*C.Health_PageSize;
                    }else if(page==sumpage){
                        getsize=size;
                    }
                    for (int i = 0; i < size; i++) {
                        if(i<getsize){
                            templist.add(response.get(i));
                        }
                    }
                    int temp_size=templist.size();

                    arrayList=new ArrayList<HealthInfoEntity>();
                    // The first getsize rows are copied in reverse, so the first database row ends
                    // up at the bottom.
                    for (int i = 1; i <= temp_size; i++) {
                        arrayList.add(templist.get(temp_size-i));
                    }
                    adapter.setListData(arrayList);
                    if(arrayList.size()>0){
                        // The list starts scrolled to its last row.
                        listView.setSelection(arrayList.size()-1);
                    }

                    // Refresh is turned off once every page is shown, so no further page can be
                    // requested.
                    if(page>=sumpage){
                        listView.setCanRefresh(false);
                    }else{
                        listView.setCanRefresh(true);
                    }
                }
                super.onPostExecute(response);
            }

            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }
        }.execute();
    }
    /**
     * 获取列表数据
     */
    private void getSqlMoreListData() {
        // page is raised on the UI thread before the task starts, so the background step reads the
        // new value.
        page++;
        new AsyncTask<Void ,Void, ArrayList<HealthInfoEntity>>(){

            protected ArrayList<HealthInfoEntity> doInBackground(Void... params) {
                ArrayList<HealthInfoEntity> sqlist = new ArrayList<HealthInfoEntity>();
                int size=sqlList.size();
                ArrayList<HealthInfoEntity> templist = new ArrayList<HealthInfoEntity>();
                int getsize=0;
                // A page past the last one still takes every row, so extra pulls cannot shrink the
                // list.
                if(page<sumpage){
                    getsize=page*C.Health_PageSize;
                }else if(page==sumpage){
                    getsize=size;
                }else{
                    getsize=size;
                }
                for (int i = 0; i < size; i++) {
                    if(i<getsize){
                        templist.add(sqlList.get(i));
                    }
                }
                int temp_size=templist.size();
                // Reversing puts the newly revealed rows at the top, above the rows already shown.
                for (int i = 1; i <= temp_size; i++) {
                    sqlist.add(templist.get(temp_size-i));
                }
                return sqlist;
            }

            protected void onPostExecute(ArrayList<HealthInfoEntity> response) {
                if (response!= null) {
                    adapter.setListData(response);
                    // The difference is how many rows were added above the old ones. Selecting
                    // that count plus one, 50dp from the top, keeps the previously topmost row in
                    // view. For example, with a page size of 10, going from 10 rows to 20 selects
                    // position 11.
                    if(response.size()-arrayList.size()>=0){
                        listView.setSelectionFromTop(response.size()-arrayList.size()+1, ToolUtil.dp2px(FindActivity.this, 50));
                    }else{
                        listView.setSelection(0);
                    }
                    // arrayList is replaced only after the difference is taken, and it is now the
                    // same list the adapter holds.
                    arrayList=response;

                    if(page>=sumpage){
                        listView.setCanRefresh(false);
                    }else{
                        listView.setCanRefresh(true);
                    }
                }
                // The refresh indicator is closed after every load.
                listView.onRefreshComplete();
                super.onPostExecute(response);
            }

            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }
        }.execute();
    }

    /**
     * Adapter over a list it shares by reference. setListData swaps that reference and redraws.
     */
    class MyListAdapter extends BaseAdapter {
        private ArrayList<HealthInfoEntity> mList = new ArrayList<HealthInfoEntity>();
        private Context mContext;
        private DisplayImageOptions options;

        public MyListAdapter(Context context, ArrayList<HealthInfoEntity> list) {
            mContext = context;
            mList = list;
            // A placeholder shows while loading, for an empty url and on failure.
            // resetViewBeforeLoading clears a recycled row's old image first, and RGB_565 stores
            // two bytes per pixel.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.health_list_temp)
                    .showImageForEmptyUri(R.drawable.health_list_temp)
                    .showImageOnFail(R.drawable.health_list_temp)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
        }

        public void setListData(ArrayList<HealthInfoEntity> list) {
            mList = list;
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated once per row and their children cached in a ViewHolder tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.list_item_findfragment, null);
                holder.titleTV = (TextView) convertView.findViewById(R.id.list_item_title);
                holder.contentTV = (TextView) convertView.findViewById(R.id.list_item_content);
                holder.dateTV = (TextView) convertView.findViewById(R.id.list_item_time);
                holder.imageView = (ImageView) convertView.findViewById(R.id.list_item_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleTV.setText(mList.get(position).getInfoTitle());
            // Content is hidden only for an exact empty string. A null content leaves the view
            // visible.
            if("".equals(mList.get(position).getInfoContent())){
                holder.contentTV.setVisibility(View.GONE);
            }else{
                holder.contentTV.setVisibility(View.VISIBLE);
            }
            holder.contentTV.setText(mList.get(position).getInfoContent());
            holder.dateTV.setText(mList.get(position).getCreateTime());
            // The image keeps the configured health-list aspect ratio at the screen width minus
            // 52dp. For a 1080px screen at 3x density, iw = 1080 - 156 = 924, and a 2:1 base size
            // gives vh = 462.
            int bw = ImageSizeUtil.getInstance(FindActivity.this).getHealthlist_img_w();
            int bh = ImageSizeUtil.getInstance(FindActivity.this).getHealthlist_img_h();
            int sw = getResources().getDisplayMetrics().widthPixels;
            int iw = sw - ToolUtil.dp2px(mContext, 52);
            int vh = iw * bh / bw;
            ViewGroup.LayoutParams mLayoutParams = holder.imageView.getLayoutParams();
            mLayoutParams.width = iw;
            mLayoutParams.height = vh;
            holder.imageView.setLayoutParams(mLayoutParams);
            // Images load through findFDL, the cache that both back actions clear.
            ImageLoaderUtils.displayImage(mList.get(position).getInfoPhoto(),holder.imageView, options, MyBaseApplication.findFDL);
            return convertView;
        }
    }

    /**
     * Holds a row's child views in its tag for reuse by getView.
     */
    static class ViewHolder {
        public TextView dateTV;
        public TextView titleTV;
        public TextView contentTV;
        public ImageView imageView;
    }
}
