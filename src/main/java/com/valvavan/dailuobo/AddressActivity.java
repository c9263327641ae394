/*
 * Shows the user's delivery addresses from getDoorList.cgi and lets the user add, edit, delete or
 * mark one as default. onCreate builds the title bar, views and listeners, then calls getListData.
 * getListData loads the list on an AsyncTask and hands it to MyListAdapter. Online, it fetches the
 * list and caches the response; offline, it reads that cache. The adapter's row buttons either
 * call setDefault, go through showDeleteDialog to deleteData, or open AddAddressActivity. All of
 * these share the arrayList field, and each callback edits it by row position and pushes it back
 * into the adapter.
 */
package com.valvavan.dailuobo;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.entity.AddressEntity;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.MD5;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.MyToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 收货地址列表页
 */
public class AddressActivity extends SuperActivity {
    private Button addBtn;
    private ListView listView;
    private LinearLayout nodataLayout;
    private MyListAdapter adapter;
    /**
     * Rows shown by the list. getListData replaces this reference on each load. setDefault,
     * deleteData and the row listeners index into it by adapter position, so it is kept in step
     * with the adapter's list through setListData.
     */
    private ArrayList<AddressEntity> arrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApp.getInstance().addActivity(this);
        // The window feature has to be requested before setContentView, or Android throws when it
        // is requested afterwards.
        requestWindowFeature(getWindow().FEATURE_NO_TITLE);
        setContentView(R.layout.main_address);
        StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
        initBar();
        initView();
        setLinstener();
        // Starts the first load; the adapter bound in initView shows nothing until this finishes.
        getListData();
    }

    private void initBar() {
        RelativeLayout successLayout = (RelativeLayout) this.findViewById(R.id.topbar);
        TextView title = (TextView) successLayout.findViewById(R.id.top_title);
        title.setText("收货地址管理");
        LinearLayout btnBackLayout = (LinearLayout) successLayout.findViewById(R.id.btn_back_layout);
        btnBackLayout.setVisibility(View.VISIBLE);
        TextView btnBack = (TextView) successLayout.findViewById(R.id.btn_back_txt);
        // The label is blanked, and the click listener sits on the surrounding layout rather than
        // on this text view.
        btnBack.setText("");
        btnBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressActivity.this.finish();
            }
        });
    }

    private void initView() {
        nodataLayout = (LinearLayout) findViewById(R.id.address_nodata_layout);
        listView = (ListView) findViewById(R.id.address_list);
        // Gives the field and the new adapter the same empty list object, so later in-place edits
        // on arrayList are the adapter's data too.
        arrayList = new ArrayList<>();
        adapter = new MyListAdapter(this, arrayList);
        listView.setAdapter(adapter);
        addBtn = (Button) findViewById(R.id.address_btn);
    }

    private void setLinstener() {
        // Taps on a row itself do nothing; every row action comes from the select, edit and delete
        // areas wired in getView.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // Opens AddAddressActivity in "add" mode with request code 0, the same code edit uses, so
        // onActivityResult handles both the same way.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AddressActivity.this, AddAddressActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "add");
                bundle.putInt("index",1);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 0 returning result code 1 triggers a reload; any other result leaves the
        // current list untouched.
        if (requestCode == 0 && resultCode == 1) {
            getListData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 列表适配器
     */
    class MyListAdapter extends BaseAdapter {
        /**
         * Holds the list passed in by reference, not a copy, so after the constructor or
         * setListData it is the same object as the activity's arrayList.
         */
        private ArrayList<AddressEntity> mList = new ArrayList<>();
        private Context mContext;

        public MyListAdapter(Context context, ArrayList<AddressEntity> list) {
            this.mContext = context;
            this.mList = list;
        }

        /**
         * Swaps the backing list and redraws every visible row. It is used after each load and
         * after local default or delete changes.
         */
        public void setListData(ArrayList<AddressEntity> list) {
            this.mList = list;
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
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, but their child views are looked up again on every call
            // rather than cached.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_address, null);
            }
            TextView titleTV = (TextView) convertView.findViewById(R.id.list_item_title);
            TextView shopTV = (TextView) convertView.findViewById(R.id.list_item_shop);
            TextView addressTV = (TextView) convertView.findViewById(R.id.list_item_address);
            TextView defaultTV = (TextView) convertView.findViewById(R.id.list_item_default);

            LinearLayout selectLayout = (LinearLayout) convertView.findViewById(R.id.list_item_select_layout);
            LinearLayout editLayout = (LinearLayout) convertView.findViewById(R.id.list_item_edit_layout);
            LinearLayout deleteLayout = (LinearLayout) convertView.findViewById(R.id.list_item_delete_layout);

            ImageView selectIV = (ImageView) convertView.findViewById(R.id.list_item_select_image);
            titleTV.setText(mList.get(position).getStoreName());
            shopTV.setText(mList.get(position).getDoorName()+"  "+mList.get(position).getDoorPhone());
            // Builds the address line by joining city, area, the fixed "(小区)" label and the street
            // address. For example, 城市A, 区B and 1号 give "城市A区B(小区)1号".
            addressTV.setText(mList.get(position).getCityName() + mList.get(position).getAreaName() + "(小区)" + mList.get(position).getDoorAddress());
            // An isDefault of "1" marks the default entry and gets the selected image and "当前默认".
            // Any other value, including null, shows the "设置为默认" prompt.
            if("1".equals(mList.get(position).getIsDefault())){
                defaultTV.setText("当前默认");
                selectIV.setBackgroundResource(R.drawable.list_selected_bg);
            }else{
                defaultTV.setText("设置为默认");
                selectIV.setBackgroundResource(R.drawable.list_select_bg);
            }

            selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the select area on the row that is already default sends nothing.
                    // Any other row sends its door id and its position, which setDefault uses to
                    // update the list locally.
                    if(!"1".equals(mList.get(position).getIsDefault())){
                        setDefault(mList.get(position).getDoorId(),position);
                    }
                }
            });

            editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit mode copies the row's fields into the Bundle under fixed keys. It uses
                    // request code 0 like add, so a result of 1 reloads the list. The position is
                    // the one captured when this row was bound.
                    Intent intent = new Intent();
                    intent.setClass(AddressActivity.this, AddAddressActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "edit");
                    bundle.putInt("index",1);
                    bundle.putString("id",arrayList.get(position).getDoorId());
                    bundle.putString("name",arrayList.get(position).getDoorName());
                    bundle.putString("storename",arrayList.get(position).getStoreName());
                    bundle.putString("address",arrayList.get(position).getDoorAddress());
                    bundle.putString("phone",arrayList.get(position).getDoorPhone());
                    bundle.putString("area",arrayList.get(position).getAreaName());
                    bundle.putString("areaId",arrayList.get(position).getAreaId());
                    bundle.putString("city",arrayList.get(position).getCityName());
                    bundle.putString("isdefault",arrayList.get(position).getIsDefault());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                }
            });

            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion goes through a confirmation dialog first; no request is sent until
                    // the user confirms.
                    showDeleteDialog(arrayList.get(position).getDoorId()
                            , arrayList.get(position).getDoorAddress(), position);
                }
            });
            return convertView;
        }
    }


    /**
     * 弹出删除收货地址的确认对话框
     *
     * @param addId    地址id
     * @param addname  地址
     * @param position 列表位置
     */
    private void showDeleteDialog(final String addId, String addname, final int position) {
        // Reuses a three-item layout: the first item holds the question, the second is the red
        // confirm button and the third cancels. The addname argument is not shown in the dialog.
        final Dialog mDialog = new Dialog(this, R.style.custom_dialog);
        // 自定义布局应用视图
        View mDialogContentView = LayoutInflater.from(this).inflate(R.layout.common_camera_dialog_item, null);
        // 初始化视图
        final TextView cameraTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_camera);
        TextView photoTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_photo);
        TextView cancelTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_cancel);
        cameraTV.setText("您确定要删除此条收货地址信息吗？");
        cameraTV.setTextColor(getResources().getColor(R.color.main_txt_select));
        cameraTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        photoTV.setText("确定");
        photoTV.setTextColor(getResources().getColor(R.color.red));
        mDialog.setContentView(mDialogContentView);
        // Only the items close the dialog; touches outside it are ignored. The bottom gravity
        // makes it appear as a sheet at the bottom of the screen.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.show();
        // Tapping the question text also just closes the dialog.
        cameraTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        photoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog before starting the request. The id and position sent are
                // those captured when the dialog was opened.
                mDialog.dismiss();
                deleteData(addId,position);
            }
        });

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * 获取收货列表信息
     */
    private void getListData() {
        // The progress dialog opens on the calling thread, and onPostExecute dismisses it on every
        // path.
        final Dialog dialog = ViewUtil.showSendMsg(AddressActivity.this, "获取数据中...");
        // No extra fields for the list request. getMapByEntity combines the common parameters with
        // this map into the string passed as the second execute argument, which is posted with the
        // URL.
        Map<String, String> map = new HashMap<>();
        final CommonParam param = new CommonParam(this);
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                String response = null;
                    // Online, the fetched response is stored under the MD5 of the endpoint name,
                    // whatever it contains. The offline branch reads the same key, so it shows the
                    // last stored response.
                    if (param.isNetworkConnected(AddressActivity.this)) {
                        ViewUtil.showLog("从网络获取数据");
                        // 从网络获取数据
                        response = HttpHelper.sendRequestPost(params[0], params[1]);
                        // 将返回结果保存到本地数据库
                        SqlHander.getInstance(AddressActivity.this).insertCach(MD5.getMD5("getDoorList.cgi"), response);
                        SqlHander.getInstance(AddressActivity.this).close();
                    } else {
                        ViewUtil.showLog("从本地数据库获取数据");

                        // 网络未连接的情况下就从本地数据库获取数据
                        response = SqlHander.getInstance(AddressActivity.this).selectJSONString(MD5.getMD5("getDoorList.cgi"));
                        SqlHander.getInstance(AddressActivity.this).close();
                    }
                // An empty string is treated the same as null, so onPostExecute only has to check
                // for null.
                if (response == null || response.equals("")) {
                    response = null;
                }
                return response;

            }

            @Override
            protected void onPostExecute(String response) {
                if (response != null) {
                    ViewUtil.showLog(response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Starts from a fresh empty list. If parsing fails before Gson fills it,
                        // the catch block pushes this empty list into the adapter.
                        arrayList = new ArrayList<>();
                        if (jsonObject.getString("result").equals("success")) {
                            // The expected shape is {result:"success", data:{dataList:[...]}}.
                            // data is read with getString and parsed again, so it may arrive as a
                            // nested object or as a JSON string. Gson then maps dataList into
                            // AddressEntity objects.
                            Type type = new TypeToken<ArrayList<AddressEntity>>() {
                            }.getType();
                            Gson gson = new Gson();
                            JSONObject object = new JSONObject(jsonObject.getString("data"));
                            arrayList = gson.fromJson(object.getString("dataList"), type);

                            adapter.setListData(arrayList);

                            // An empty list hides the ListView and shows the no-data layout
                            // instead.
                            if (arrayList.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                nodataLayout.setVisibility(View.GONE);
                            } else {
                                listView.setVisibility(View.GONE);
                                nodataLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // On a non-success result, a new adapter bound to the empty list
                            // replaces the old one, rather than the old adapter being updated.
                            adapter = new MyListAdapter(AddressActivity.this, arrayList);
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.GONE);
                            nodataLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        adapter.setListData(arrayList);
                    }
                } else {
                    // With a null or empty response, only visibility changes; the adapter keeps
                    // whatever rows it had.
                    listView.setVisibility(View.GONE);
                    nodataLayout.setVisibility(View.VISIBLE);
                }
                // Any exception raised while dismissing the progress dialog is ignored.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                super.onPostExecute(response);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }
        }.execute(C.Url + "getDoorList.cgi", param.getMapByEntity(param, map));
    }


    /**
     * 设置默认地址
     */
    private void setDefault(String id, final int position) {
        final Dialog dialog = ViewUtil.showSendMsg(AddressActivity.this, "提交数据中...");
        Map<String, String> map = new HashMap<>();
        // The only extra field is doorId, sent with the common parameters to setDefaultDoor.cgi.
        map.put("doorId", id);
        final CommonParam param = new CommonParam(this);
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                String response = null;
                response = HttpHelper.sendRequestPost(params[0], params[1]);
                if (response == null || response.equals("")) {
                    response = null;
                }
                return response;

            }

            @Override
            protected void onPostExecute(String response) {
                if (response != null) {
                    ViewUtil.showLog(response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // On success the change is applied locally without reloading: every entry
                        // is set to "0", then the tapped position to "1". For example, with three
                        // rows where row 2 is default, tapping row 0 leaves only row 0 at "1".
                        if (jsonObject.getString("result").equals("success")) {
                            int length = arrayList.size();
                            for(int i=0;i<length;i++){
                                arrayList.get(i).setIsDefault("0");
                            }
                            arrayList.get(position).setIsDefault("1");
                            adapter.setListData(arrayList);
                        } else {
                            // Shows the server's msg field when the result is not success.
                            Toast.makeText(AddressActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null or empty response shows the error_visit string through MyToast.
                    MyToast.showToastOffNet(AddressActivity.this, getResources().getString(R.string.error_visit), 0);
                }
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                super.onPostExecute(response);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }
        }.execute(C.Url + "setDefaultDoor.cgi", param.getMapByEntity(param, map));
    }


    /**
     * 删除当前信息
     */
    private void deleteData(String id, final int position) {
        final Dialog dialog = ViewUtil.showSendMsg(AddressActivity.this, "提交数据中...");
        Map<String, String> map = new HashMap<>();
        map.put("doorId", id);
        final CommonParam param = new CommonParam(this);
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                String response = null;
                response = HttpHelper.sendRequestPost(params[0], params[1]);
                if (response == null || response.equals("")) {
                    response = null;
                }
                return response;

            }

            @Override
            protected void onPostExecute(String response) {
                if (response != null) {
                    ViewUtil.showLog(response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("result").equals("success")) {
                            // Removes the row by position so the list redraws at once, before the
                            // reload below.
                            arrayList.remove(position);
                            adapter.setListData(arrayList);
                        } else {
                            Toast.makeText(AddressActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast.showToastOffNet(AddressActivity.this, getResources().getString(R.string.error_visit), 0);
                }
                try {
                    // A full reload follows in every case: success, server failure or no response.
                    // It opens its own progress dialog and replaces the locally edited list with
                    // the server's.
                    getListData();
                    dialog.dismiss();
                } catch (Exception e) {
                }
                super.onPostExecute(response);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }
        }.execute(C.Url + "delDoor.cgi", param.getMapByEntity(param, map));
    }

}
