/*
 * Lets the user describe an after-sales problem for one order, attach up to five photos and submit
 * both to the server. The order number and a type flag come from the launching intent. The list
 * images is shared by the grid adapter, the picker results and the upload; it holds photo paths
 * followed by a sentinel entry for the add tile while fewer than five photos exist. Tapping the
 * add tile opens a bottom dialog for camera or gallery, and onActivityResult swaps the sentinel
 * for the returned path. Submitting validates the input, Base64-encodes the photos and posts them
 * from an AsyncTask, finishing with result code 1 on success when type is "1" or "2".
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.UploadFileEntity;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.UploadPersonPhotoUtil;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.CommonGridView;
import com.valvavan.dailuobo.view.MyToast;
import com.valvavan.dailuobo.view.RoundImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class AddServiceActivity extends SuperActivity {

    private CommonGridView gridView;
    private EditText contentET;
    private InputMethodManager imm;
    private LinearLayout rightLayout;
    private TextView orderNOTV,numTV;
    /**
     * Read from the "orderNo" extra, shown above the form and sent with the upload; it stays empty
     * when the intent carries no extras.
     */
    private String orderNO = "";
    /**
     * Only "1" and "2" make a successful submit set result 1 and finish; with any other value the
     * screen stays open after success.
     */
    private String type = "";
    private String postion = "";
    private MyGridListAdapter adapter;
    /**
     * Photo paths in the order they were added, with the sentinel last while there are fewer than
     * five paths. The adapter holds this same list object, so changes here show after setListData
     * or notifyDataSetChanged.
     */
    private ArrayList<String> images;
    private LinearLayout focusLayout;
    /**
     * Set when the camera option is chosen and read when request code 1989 returns; the 1990
     * branch overwrites it with the path taken from the result intent.
     */
    private String mPhotoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData runs before initView because initView prints orderNO. setLinstener runs last
        // because it needs contentET, gridView and images from initView.
        super.onCreate(savedInstanceState);
        ExitApp.getInstance().addActivity(this);
        // Window features must be requested before setContentView, so this call cannot move below
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_addservice);
        StatusBarUtil.setStatusBarColors(AddServiceActivity.this, getResources().getColor(R.color.test));
        initData();
        initBar();
        initView();
        setLinstener();
    }
    private void initData(){
        if(getIntent().getExtras() != null){
            orderNO = getIntent().getExtras().getString("orderNo");
            type = getIntent().getExtras().getString("type");
            postion = getIntent().getExtras().getString("postion");
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back hides the keyboard and finishes, and the event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            imm.hideSoftInputFromWindow(contentET.getWindowToken(), 0);
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    private void initBar() {
        RelativeLayout view = (RelativeLayout) this.findViewById(R.id.topbar);
        TextView barTV = (TextView) view.findViewById(R.id.top_title);
        barTV.setText("提交售后服务");
        LinearLayout backLayout = (LinearLayout) view
                .findViewById(R.id.btn_back_layout);
        backLayout.setVisibility(View.VISIBLE);
        TextView backTV = (TextView) view.findViewById(R.id.btn_back_txt);
        backTV.setText("返回");
        // The second setText replaces the first, so the back label ends up empty.
        backTV.setText("");
        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(contentET.getWindowToken(), 0);
                AddServiceActivity.this.finish();
            }
        });
        rightLayout = (LinearLayout) view
                .findViewById(R.id.top_right_layout);
        TextView rightTV= (TextView) view.findViewById(R.id.top_right_txt);
        rightTV.setText("提交");
        rightTV.setVisibility(View.VISIBLE);
        rightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A description made only of spaces counts as empty because of trim().
                if (contentET.getText().toString().trim().equals("")) {
                    Toast.makeText(AddServiceActivity.this,"请输入问题描述",Toast.LENGTH_SHORT).show();
                    return;
                }
                // A size of 1 means only the add tile is present. One photo gives [path,
                // sentinel], size 2, which passes.
                if(images.size() <= 1){
                    Toast.makeText(AddServiceActivity.this,"请选择至少一张图片",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabling the button blocks repeated submits while the upload runs;
                // onPostExecute enables it again on every path.
                rightLayout.setEnabled(false);
                uploadServiceData(orderNO, contentET.getText().toString().trim());
            }
        });
    }

    private void initView() {
        // imm is first set here, so the back handlers in onKeyDown and initBar rely on initView
        // having run.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        orderNOTV = (TextView)findViewById(R.id.addservice_order);
        contentET = (EditText) findViewById(R.id.addservice_content);
        focusLayout = (LinearLayout) findViewById(R.id.addservice_edit_layout);
        numTV = (TextView)findViewById(R.id.addservice_count);
        gridView = (CommonGridView) findViewById(R.id.addservice_grid);
        images = new ArrayList<String>();
        // The resource id turned into text marks the add tile. getView and the click handler
        // compare entries against this same string.
        images.add(R.drawable.addservice_add_bg + "");
        adapter = new MyGridListAdapter(AddServiceActivity.this, images);
        gridView.setAdapter(adapter);
        orderNOTV.setText("订单号："+orderNO);
    }
    private void setLinstener() {
        contentET.addTextChangedListener(new TextWatcher() {
            // Set when afterTextChanged truncates the text, so the nested call caused by its own
            // setText takes the else branch instead of cutting again.
            boolean flag;
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // These three callbacks switch the box border to the focus style whenever the text
                // is non-empty, and back to the plain style when it is empty.
                if (!s.toString().equals("")) {
                    focusLayout
                            .setBackgroundDrawable(getResources()
                                    .getDrawable(
                                            R.drawable.common_focus_bg_style));
                } else {
                    focusLayout
                            .setBackgroundDrawable(getResources()
                                    .getDrawable(
                                            R.drawable.common_bg_style));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if (!s.toString().equals("")) {
                    focusLayout
                            .setBackgroundDrawable(getResources()
                                    .getDrawable(
                                            R.drawable.common_focus_bg_style));
                } else {
                    focusLayout
                            .setBackgroundDrawable(getResources()
                                    .getDrawable(
                                            R.drawable.common_bg_style));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    focusLayout
                            .setBackgroundDrawable(getResources()
                                    .getDrawable(
                                            R.drawable.common_focus_bg_style));
                } else {
                    focusLayout
                            .setBackgroundDrawable(getResources()
                                    .getDrawable(
                                            R.drawable.common_bg_style));
                }
                // Worked example: pasting 210 characters gives length 210 with flag false, so the
                // text is cut to 200 and flag becomes true. The setText call re-enters with length
                // 200 and flag true, so it clears flag and shows "200/200". Typing exactly the
                // 200th character also rewrites the same text and moves the cursor to the end.
                int lenght = s.toString().length();
                if (lenght >= 200 && !flag) {
                    flag = true;
                    contentET.setText(s.toString().substring(0, 200));
                    Editable etable = contentET.getText();
                    Selection.setSelection(etable, etable.length());
                    numTV.setText("200/200");
                } else {
                    flag = false;
                    numTV.setText(lenght + "/200");
                }
            }
        });
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The id of addservice_add_bg, as text, is the sentinel entry for the add tile.
                // Tapping it opens the picker, and tapping any other tile removes that photo.
                if(images.get(position).equals(R.drawable.addservice_add_bg + "")){//点击添加按钮
                    showCameraDialog();
                }else{
                    // After removing a photo, the add tile returns only if it is missing and fewer
                    // than five entries remain. Example: five photos, remove one, giving four
                    // paths; the sentinel is appended to make five entries.
                    images.remove(position);
                    if(images.size() < 5 && !images.contains(R.drawable.addservice_add_bg + "")){
                        images.add(R.drawable.addservice_add_bg + "");
                    }
                    adapter.setListData(images);
                }
            }
        });
    }
    /**
     * View holder cached in each cell's tag, so recycled cells skip findViewById.
     */
    static class GridViewHandler{
        public RoundImageView image;
        public ImageView delIV;
    }
    /**
     * Shares the activity's images list rather than copying it; setListData stores the given
     * reference and redraws the grid.
     */
    class MyGridListAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<String> mList = new ArrayList<String>();
        public MyGridListAdapter(Context context,
                                 ArrayList<String> list) {
            mContext = context;
            mList = list;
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
            GridViewHandler handler;
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item_addservice, null);
                handler = new GridViewHandler();
                handler.image = (RoundImageView)convertView.findViewById(R.id.grid_item_image);
                handler.delIV = (ImageView)convertView.findViewById(R.id.grid_item_delete);
                convertView.setTag(handler);
            }else{
                handler = (GridViewHandler) convertView.getTag();
            }
            // setRectAdius is applied on every bind, so recycled cells keep the same corners.
            handler.image.setRectAdius(12);
            if(mList.get(position) != null && !mList.get(position).equals("")){
                // Entries that parse as an int are loaded as drawable resources, which covers the
                // sentinel. Anything else, such as a file path, fails the parse and is loaded by
                // Glide as a path.
                try {
                    int avatarResId = Integer.parseInt(mList.get(position));
                    Glide.with(mContext).load(avatarResId).into(handler.image);
                }catch (Exception e){
                    Glide.with(mContext).load(mList.get(position)).into(handler.image);
                }
            }else{
                Glide.with(mContext).load(R.drawable.addservice_add_bg).into(handler.image);
            }
            // Only the add tile hides the delete icon; every photo cell shows it, matching the
            // click handler, which removes any non-sentinel cell that is tapped.
            if(mList.get(position).equals(R.drawable.addservice_add_bg + "")){
                handler.delIV.setVisibility(View.GONE);
            }else{
                handler.delIV.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

    }
    private void showCameraDialog() {
        // Anchored to the bottom and not closed by touches outside it; each option dismisses the
        // dialog after starting its action.
        final Dialog mDialog = new Dialog(AddServiceActivity.this, R.style.custom_dialog);
        View mDialogContentView = LayoutInflater.from(AddServiceActivity.this).inflate(
                R.layout.common_camera_dialog_item, null);
        TextView cameraTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_camera);
        TextView photoTV = (TextView) mDialogContentView
                .findViewById(R.id.dialog_item_photo);
        TextView cancelTV = (TextView) mDialogContentView
                .findViewById(R.id.dialog_item_cancel);
        mDialog.setContentView(mDialogContentView);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.getWindow().setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        mDialog.show();// 显示对话框
        cameraTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path comes back before any picture exists, so it is stored and checked later
                // when the activity result arrives.
                mPhotoPath = UploadPersonPhotoUtil.takePhoto(AddServiceActivity.this);
                mDialog.dismiss();
            }
        });
        photoTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UploadPersonPhotoUtil.selectImageFromLocal(AddServiceActivity.this);
                mDialog.dismiss();
            }
        });
        cancelTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == C.ResultCode && resultCode == 1) {
        }
        // resultCode is not checked here. If no file exists at mPhotoPath, the failure toast shows
        // and images is left unchanged.
        if (requestCode == 1989) {
            if (mPhotoPath == null) {
                return;
            }
            File file = new File(mPhotoPath);
            if (file.isFile()) {
                // Removing the last entry relies on the picker being reachable only through the
                // add tile, which is always last. Example: [p1, sentinel] becomes [p1, p2,
                // sentinel]; at five paths no sentinel is appended.
                images.remove(images.size() - 1);
                images.add(mPhotoPath);
                if(images.size() < 5){
                    images.add(R.drawable.addservice_add_bg + "");
                }
                adapter.setListData(images);
            } else {
                Toast.makeText(AddServiceActivity.this, "拍照失败", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == 1990) {
            // The path is taken from the returned intent rather than from the one saved earlier; a
            // null path ends the method before super is called.
            mPhotoPath = UploadPersonPhotoUtil.getPathFromIntent(data, this);
            if (mPhotoPath == null) {
                return;
            }
            File file = new File(mPhotoPath);
            if (file.isFile()) {
                images.remove(images.size() - 1);
                images.add(mPhotoPath);
                if(images.size() < 5){
                    images.add(R.drawable.addservice_add_bg + "");
                }
                adapter.setListData(images);
            } else {
                Toast.makeText(AddServiceActivity.this, "拍照失败", Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * The photos are decoded and encoded on the calling thread before the AsyncTask starts; only
     * the HTTP request runs in the background.
     */
    private void uploadServiceData(final String orderNO,final String content){
        final Dialog dialog = ViewUtil.showSendMsg(AddServiceActivity.this, "提交中...");
        String datas = "";
        String filenames = "";
        // Drops the add-tile sentinel from a copy so that only photo paths are encoded.
        ArrayList<String> images = new ArrayList<String>(this.images);
        if(images.contains(R.drawable.addservice_add_bg + "")){
            images.remove(R.drawable.addservice_add_bg + "");
        }
        int size = images.size();
        for(int i = 0; i<size; i++){
            // Each file is decoded through getBitmapFromFile with the arguments 720 and 1280. A
            // file that yields null is skipped, so it adds nothing to either joined string.
            Bitmap mBitmap = UploadPersonPhotoUtil.getBitmapFromFile(images.get(i), 720, 1280);
            if (mBitmap == null) {
                continue;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The JPEG is written at quality 60. Base64.DEFAULT inserts line breaks into each
            // encoded image, while the images themselves are separated by commas.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            // Only the entry at the last index gets no trailing comma. Example: "/a/x.jpg" and
            // "/b/y.jpg" give filenames "x.jpg,y.jpg", and datas holds the two encodings in the
            // same order.
            if(i == size-1){
                datas += Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                filenames += images.get(i).substring(images.get(i).lastIndexOf("/")+1, images.get(i).length());
            }else{
                datas += Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)+",";
                filenames += images.get(i).substring(images.get(i).lastIndexOf("/")+1, images.get(i).length())+",";
            }
            // The bitmap is recycled once its bytes are encoded, so at most one decoded photo is
            // held at a time.
            mBitmap.recycle();
        }

        UploadFileEntity entity = new UploadFileEntity();
        entity.setFileName(filenames);
        entity.setPhoto(datas);
        entity.setOrderNo(orderNO);
        entity.setContent(content);
        CommonParam param = new CommonParam(AddServiceActivity.this);
        // params[0] is the submitService.cgi URL built from C.Url, and params[1] is the request
        // body that CommonParam.getMapByEntity builds from the entity.
        new AsyncTask<String, Void, String>(){

            @Override
            protected String doInBackground(String... params) {
                String result = HttpHelper.sendRequestPost(params[0], params[1]);
                // An empty response is treated like a failed request, so onPostExecute shows the
                // network error toast for both.
                if(result == null || result.equals("")){
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if(result != null){
                    ViewUtil.showLog(result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getString throws when a key is missing, for example a failure reply
                        // without "code". That exception is caught below, so nothing is shown
                        // except a logged stack trace.
                        if(jsonObject.getString("result").equals("success")){
                            MyToast.showImageToast(AddServiceActivity.this,
                                    R.drawable.coupon_list_right_image, "提交成功", Toast.LENGTH_SHORT);
                            if(type.equals("1")){
                                Intent data = new Intent();
                                AddServiceActivity.this.setResult(1, data);
                                AddServiceActivity.this.finish();
                            }else if(type.equals("2")){
                                Intent data = new Intent();
                                AddServiceActivity.this.setResult(1, data);
                                AddServiceActivity.this.finish();
                            }
                        }else if(jsonObject.getString("code").equals("1001") ||
                                jsonObject.getString("code").equals("1003")){
                            // Codes 1001 and 1003 are passed to ViewUtil.showUserStatusDialog;
                            // every other failure shows the generic submit error.
                            ViewUtil.showUserStatusDialog(AddServiceActivity.this, jsonObject.getString("code"));
                        }else{
                            Toast.makeText(AddServiceActivity.this,
                                    getResources().getString(R.string.error_submit), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    MyToast.showToastOffNet(AddServiceActivity.this,
                            getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
                }
                // Any exception from dismissing the dialog is ignored, so the button is still
                // enabled again below.
                try{
                    dialog.dismiss();
                }catch(Exception e){
                }
                rightLayout.setEnabled(true);
                super.onPostExecute(result);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

        }.execute(new String[] { C.Url + "submitService.cgi", param.getMapByEntity(param, entity) });
    }
}
