/*
 * Shows profile fields read from ToolSharePerference (photo, name, sex, birthday, address) and
 * lets each one be changed. Name, sex and home open other activities for a result. The address row
 * opens an activity without waiting for a result. Birthday and photo are edited in bottom dialogs.
 * Sex, home and birthday changes are posted to updatePersonInfo.cgi by uploadPersonInfoData, which
 * stores the new value on success and otherwise restores the view from storage. For the photo,
 * onActivityResult chains the camera, gallery and crop results under request codes 1989, 1990 and
 * 1991, then uploadImageData sends the cropped bitmap, with the fields mPhotoPath, tagPath and
 * mBitmap carrying state from each step to the next.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.UploadFileEntity;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ImageSizeUtil;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.UploadPersonPhotoUtil;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.BirthdayTimePicker;
import com.valvavan.dailuobo.view.MyToast;
import com.valvavan.dailuobo.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人信息主页面
 */
public class PersonInfoActivity extends SuperActivity {

    /**
     * Row containers that get their click listeners in setLinstener. homeLayout edits the text
     * shown in addressTV, while addressLayout only opens AddressActivity.
     */
    private LinearLayout photoLayout, addressLayout,
            nameLayout, sexLayout, homeLayout, birthdayLayout;
    private RoundImageView photoIV;
    /**
     * addressTV is bound to R.id.personinfo_home, so it shows the value edited through homeLayout
     * and stored under C.Address.
     */
    private TextView nameTV, sexTV, addressTV, birthdayTV;

    /**
     * Built in initView and read by setViewData, so initView must run first. The same placeholder
     * drawable covers loading, an empty URI and failure.
     */
    private DisplayImageOptions options;

    /**
     * mPhotoPath holds the camera or gallery source path and supplies both the upload file name
     * and the stored avatar value. tagPath is the crop output that the 1991 branch decodes. name
     * is set only from the name editor's result.
     */
    private String name = "", sex = "", mPhotoPath = "", tagPath = "";
    /**
     * Cropped bitmap decoded from tagPath. It is sent by uploadImageData, shown after a successful
     * upload and recycled in onDestroy.
     */
    private Bitmap mBitmap;
    /**
     * Set to the crop source Uri in the 1989 and 1990 branches of onActivityResult.
     */
    private Uri mUri = null;
    /**
     * Birthday as yyyy-MM-dd, built by showDateDialog and updated by the picker listener. The
     * confirm button sends whatever it holds at the moment of the click.
     */
    private String nowDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApp.getInstance().addActivity(this);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_personinfo);
        StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
        initBar();
        // initView finds the views and builds options, and setViewData and setLinstener use both,
        // so running either of them first would hit null fields.
        initView();
        setViewData();
        setLinstener();
    }

    /**
     * 初始化titlebar
     **/
    private void initBar() {
        RelativeLayout top = (RelativeLayout) findViewById(R.id.topbar);
        TextView titleTV = (TextView) top.findViewById(R.id.top_title);
        titleTV.setText("我的资料");
        LinearLayout backLayout = (LinearLayout) top
                .findViewById(R.id.btn_back_layout);
        backLayout.setVisibility(View.VISIBLE);
        TextView backTV = (TextView) top.findViewById(R.id.btn_back_txt);
        backTV.setText("我的");
        // The second setText replaces the label set just above, so the back row shows no text.
        backTV.setText("");

        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back from the title bar returns result code 1 with an empty Intent, the same as
                // the hardware back key in onKeyDown.
                Intent intent = new Intent();
                setResult(1, intent);
                finish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with result 1, and super.onKeyDown still runs afterwards for every
        // key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            setResult(1, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化layout
     **/

    private void initView() {
        photoLayout = (LinearLayout) findViewById(R.id.personinfo_photo_layout);
        addressLayout = (LinearLayout) findViewById(R.id.personinfo_address_layout);
        nameLayout = (LinearLayout) findViewById(R.id.personinfo_name_layout);
        nameTV = (TextView) findViewById(R.id.personinfo_name);
        sexLayout = (LinearLayout) findViewById(R.id.personinfo_sex_layout);
        sexTV = (TextView) findViewById(R.id.personinfo_sex);
        photoIV = (RoundImageView) findViewById(R.id.personinfo_photo);

        photoIV.setDrawCircle();
        homeLayout = (LinearLayout) findViewById(R.id.personinfo_home_layout);
        birthdayLayout = (LinearLayout) findViewById(R.id.personinfo_birthday_layout);
        birthdayTV = (TextView) findViewById(R.id.personinfo_birth);
        addressTV = (TextView) findViewById(R.id.personinfo_home);

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.me_image_login_bg)
                .showImageForEmptyUri(R.drawable.me_image_login_bg)
                .showImageOnFail(R.drawable.me_image_login_bg).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)//设置图片在加载前是否重置、复位
                .displayer(new CircleBitmapDisplayer(Color.WHITE, 5)) // 设置成圆角图片

                .build();

    }

    /**
     * 为view设置从SharePerference中取数据
     **/
    private void setViewData() {
        String photo = ToolSharePerference.getStringData(PersonInfoActivity.this,
                C.fileconfig, C.Photo);
        // An empty stored photo leaves the placeholder as the background. Otherwise the view is
        // resized to ImageSizeUtil's photo size before ImageLoader fills it asynchronously, and
        // AnimateFirstDisplayListener fades it in the first time that URI is shown.
        if (photo.equals("")) {
            photoIV.setBackgroundResource(R.drawable.me_image_login_bg);
        } else {
            int bw = ImageSizeUtil.getInstance(PersonInfoActivity.this)
                    .getPhoto_img_w();
            int bh = ImageSizeUtil.getInstance(PersonInfoActivity.this)
                    .getPhoto_img_h();

            ViewGroup.LayoutParams mLayoutParams = photoIV.getLayoutParams();
            mLayoutParams.width = bw;
            mLayoutParams.height = bh;
            photoIV.setLayoutParams(mLayoutParams);
            ImageLoader.getInstance().displayImage(photo, photoIV, options,
                    new AnimateFirstDisplayListener());
        }


        // Stored strings are shown as they are, so an empty stored value shows an empty row.
        nameTV.setText(ToolSharePerference.getStringData(PersonInfoActivity.this,
                C.fileconfig, C.LoginName));
        sexTV.setText(ToolSharePerference.getStringData(PersonInfoActivity.this,
                C.fileconfig, C.Gander));
        birthdayTV.setText(
                ToolSharePerference.getStringData(PersonInfoActivity.this,
                        C.fileconfig, C.Birthday));
        addressTV.setText(ToolSharePerference.getStringData(PersonInfoActivity.this,
                C.fileconfig, C.Address));


    }

    /**
     * 为view设置监听器
     **/

    private void setLinstener() {
        photoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Photo and birthday changes need the network, so both rows check
                // ToolUtil.judgeNet first and show a toast instead of opening a dialog.
                if (!ToolUtil.judgeNet(PersonInfoActivity.this)) {
                    Toast.makeText(PersonInfoActivity.this, "网络连接失败，请检查网络设置",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                showCameraDialog();
            }
        });
        nameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request codes 3, 4 and 5 pair the name, sex and home rows with the matching
                // branches of onActivityResult. The current text is passed under the extra keys
                // "name" and "sex".
                Intent intent = new Intent();
                intent.setClass(PersonInfoActivity.this, EditPersonNameActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("name", nameTV.getText().toString());
                intent.putExtras(bundle);

                startActivityForResult(intent, 3);
            }
        });
        sexLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PersonInfoActivity.this, SelectSexActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("sex", sexTV.getText().toString());
                intent.putExtras(bundle);

                startActivityForResult(intent, 4);
            }
        });
        birthdayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ToolUtil.judgeNet(PersonInfoActivity.this)) {
                    Toast.makeText(PersonInfoActivity.this, "网络连接失败，请检查网络设置",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                showDateDialog();
            }
        });
        homeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PersonInfoActivity.this, SelectHomeActivity.class);

                startActivityForResult(intent, 5);
            }
        });
        addressLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Started without a result, so no onActivityResult branch runs when
                // AddressActivity closes.
                Intent intent = new Intent();
                intent.setClass(PersonInfoActivity.this, AddressActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 拍照修改头像
     **/
    private void showCameraDialog() {
        final Dialog mDialog = new Dialog(this, R.style.custom_dialog);
        View mDialogContentView = LayoutInflater.from(this).inflate(
                R.layout.common_camera_dialog_item, null);
        TextView cameraTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_camera);
        TextView photoTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_photo);
        TextView cancelTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_cancel);

        mDialog.setContentView(mDialogContentView);
        // Anchored to the bottom of the screen, and a touch outside does not close it. Each button
        // dismisses it after acting.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.show();

        cameraTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // takePhoto returns the path that the 1989 branch of onActivityResult opens. The
                // gallery choice leaves mPhotoPath to be filled from the returned intent in the
                // 1990 branch.
                mPhotoPath = UploadPersonPhotoUtil.takePhoto(PersonInfoActivity.this);
                mDialog.dismiss();
            }
        });
        photoTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UploadPersonPhotoUtil.selectImageFromLocal(PersonInfoActivity.this);
                mDialog.dismiss();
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
     * 选择出生日期
     **/

    private void showDateDialog() {
        final Dialog mDialog = new Dialog(this, R.style.custom_dialog);
        View mDialogContentView = LayoutInflater.from(this).inflate(
                R.layout.common_birthday_dialog_item, null);
        BirthdayTimePicker birthTP = (BirthdayTimePicker) mDialogContentView
                .findViewById(R.id.dialog_item_birthpicker);
        TextView sureTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_sure);
        TextView cancelTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_cancel);

        mDialog.setContentView(mDialogContentView);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.show();

        // nowDate defaults to today. Calendar.MONTH is zero-based, so 1 is added and both parts
        // are padded, e.g. MONTH 2 and DATE 5 give the suffix -03-05.
        Calendar calendar = Calendar.getInstance();
        nowDate = calendar.get(Calendar.YEAR) + "-"
                + getNewString(calendar.get(Calendar.MONTH) + 1) + "-"
                + getNewString(calendar.get(Calendar.DATE));
        String birth = ToolSharePerference.getStringData(PersonInfoActivity.this,
                C.fileconfig, C.Birthday);
        // A stored birthday that parses as yyyy-MM-dd replaces both nowDate and the picker's start
        // date. A ParseException leaves today's value in nowDate and the picker untouched.
        if (!birth.equals("")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = dateFormat.parse(birth);
                calendar.setTime(date);
                nowDate = calendar.get(Calendar.YEAR) + "-"
                        + getNewString(calendar.get(Calendar.MONTH) + 1) + "-"
                        + getNewString(calendar.get(Calendar.DATE));
                birthTP.setNewDate(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        birthTP.setOnBirthdayTimeChangedListener(new BirthdayTimePicker.OnBirthdayTimeChangedListener() {
            @Override
            public void onDateTimeChanged(BirthdayTimePicker view, int year,
                                          int month, int day) {
                // The listener's month is padded as it arrives, with no +1, matching the 1-based
                // month given to setNewDate above.
                nowDate = year + "-" + getNewString(month) + "-"
                        + getNewString(day);
            }
        });

        sureTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm sends type 2. birthdayTV changes only when the server answers success,
                // and the dialog closes at once without waiting for the reply.
                uploadPersonInfoData(2, nowDate);
                mDialog.dismiss();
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
     * Left-pads values below 10 to two digits, e.g. 7 gives 07 and 12 stays 12.
     */
    private String getNewString(int num) {
        if (num < 10)
            return "0" + num;
        return "" + num;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == C.ResultCode) {
            if (resultCode == 1) {

            }
        }
        if (requestCode == 3) {
            if (resultCode == 1) {
                // The new name is only shown here. Nothing is uploaded or stored, so setViewData
                // shows the stored C.LoginName again the next time the activity is created.
                name = data.getExtras().getString("name");
                nameTV.setText(name);
            }
        }
        if (requestCode == 4) {
            if (resultCode == 1) {
                // The sex text is shown before the upload. If the upload fails,
                // uploadPersonInfoData restores the stored C.Gander value. On success the shown
                // value is written to storage.
                sexTV.setText(data.getExtras().getString("sex"));
                uploadPersonInfoData(3, data.getExtras().getString("id"));
            }
        }
        if (requestCode == 5) {
            if (resultCode == 1) {
                // The home result carries both display text and an id. The id is uploaded as type
                // 4, and the text shown now is stored only if that upload succeeds.
                addressTV.setText(data.getExtras().getString("address"));
                uploadPersonInfoData(4, data.getExtras().getString("id"));
            }
        }
        // 拍照返回
        if (requestCode == 1989) {
            // A null path returns early, which also skips the super call at the end of this
            // method.
            if (mPhotoPath == null) {
                return;
            }
            File file = new File(mPhotoPath);
            // A non-empty file is cropped into a fresh avatar path kept in tagPath for the crop
            // branch. An empty file is handed with the returned intent to getUriAndSave instead.
            if (file.isFile()) {
                if (file.length() > 0) {
                    mUri = Uri.fromFile(file);
                    tagPath = UploadPersonPhotoUtil.createAvatarPath();
                    Uri u = Uri.fromFile(new File(tagPath));
                    UploadPersonPhotoUtil.cropRawPhoto(mUri, PersonInfoActivity.this, u);
                } else {
                    UploadPersonPhotoUtil.getUriAndSave(PersonInfoActivity.this, data,
                            mPhotoPath);
                }
            } else {
                Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
            }
        }
        // 相册选图返回
        if (requestCode == 1990) {
            // Each gallery pick overwrites mPhotoPath, so the uploaded file name comes from the
            // picked image rather than from the crop target.
            mPhotoPath = UploadPersonPhotoUtil.getPathFromIntent(data, this);
            if (mPhotoPath == null)
                return;

            File file = new File(mPhotoPath);
            if (file.isFile()) {

                // copyAndCrop reports back through the callback. The callback deletes and
                // recreates output_image.jpg under cc_file on external storage as the crop target,
                // so an earlier crop result is not reused, and records that path in tagPath.
                // Exceptions inside the callback are swallowed.
                UploadPersonPhotoUtil.copyAndCrop(file, this,
                        new UploadPersonPhotoUtil.CopyFileCallback() {
                            @Override
                            public void copyCallback(Uri uri, String path) {
                                try {
                                    mUri = uri;

                                    File outputImage = new File(
                                            Environment.getExternalStorageDirectory()
                                                    + "/cc_file", "output_image.jpg");
                                    try {
                                        if (outputImage.exists()) {
                                            outputImage.delete();
                                        }
                                        outputImage.createNewFile();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    Uri u = Uri.fromFile(outputImage);
                                    tagPath = outputImage.getAbsolutePath();
                                    UploadPersonPhotoUtil.cropRawPhoto(uri,
                                            PersonInfoActivity.this, u);
                                } catch (Exception e) {

                                }
                            }
                        });
            } else {
                Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
            }
        }
        // 裁剪返回
        if (requestCode == 1991) {
            // The placeholder drawable is decoded only to read its size, which bounds the decoded
            // crop. It is recycled right after.
            Bitmap bitmap_none = BitmapFactory.decodeResource(getResources(),
                    R.drawable.me_image_login_bg, null);
            int width = bitmap_none.getWidth();
            int height = bitmap_none.getHeight();

            ViewUtil.showLog("onActivityResult--width:" + width + "|height:"
                    + height);
            // 控制裁切后的图片大小
            bitmap_none.recycle();

            // This branch does not check resultCode. A null bitmap, e.g. when tagPath holds no
            // readable image, shows the crop-failed toast and nothing is sent.
            mBitmap = UploadPersonPhotoUtil.getBitmapFromFile(tagPath, width,
                    height);
            if (mBitmap != null) {
                ViewUtil.showLog("onActivityResult--mBitmapwidth:"
                        + mBitmap.getWidth() + "|mBitmapheight:"
                        + mBitmap.getHeight());
                uploadImageData();
            } else {
                Toast.makeText(this, "剪裁失败", Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传图片
     **/
    private void uploadImageData() {
        // The progress dialog stays up until onPostExecute dismisses it, whatever the outcome.
        final Dialog dialog = ViewUtil.showSendMsg(PersonInfoActivity.this, "上传头像中...");

        String datas = "";
        // PNG is lossless, so the quality argument of 100 has no effect. Base64.DEFAULT output
        // includes line breaks. If mBitmap is null, an empty string is sent as the photo.
        if (mBitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            datas = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }

        UploadFileEntity entity = new UploadFileEntity();
        // The file name is the text after the last slash, e.g. /x/y/pic.jpg gives pic.jpg. A path
        // with no slash gives lastIndexOf -1, plus 1 is 0, so the whole path is used.
        entity.setFileName(mPhotoPath.substring(mPhotoPath.lastIndexOf("/") + 1, mPhotoPath.length()));
        entity.setPhoto(datas);
        CommonParam param = new CommonParam(PersonInfoActivity.this);

        // The URL and the string from getMapByEntity are passed to execute as params[0] and
        // params[1] and posted off the main thread.
        new AsyncTask<String, Void, String>() {
            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected String doInBackground(String... params) {
                String result = HttpHelper.sendRequestPost(params[0], params[1]);
                // An empty body becomes null, so onPostExecute takes the same offline branch as a
                // failed request.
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
                            // On success, mPhotoPath is stored under C.AVATAR in the preference
                            // file named by the stored C.HXName value, not in C.fileconfig.
                            // C.Photo, which setViewData reads, is not written here.
                            ToolSharePerference.putStringData(PersonInfoActivity.this,
                                    ToolSharePerference.getStringData(PersonInfoActivity.this,
                                            C.fileconfig, C.HXName),
                                    C.AVATAR, mPhotoPath);
                            Bitmap bitmap_none = BitmapFactory.decodeResource(
                                    getResources(), R.drawable.me_image_login_bg, null);
                            int width = bitmap_none.getWidth();
                            int height = bitmap_none.getHeight();

                            ViewUtil.showLog("onActivityResult--width:" + width
                                    + "|height:" + height);
                            // 控制裁切后的图片大小
                            bitmap_none.recycle();

                            // The avatar shown is mBitmap scaled to the placeholder's size, not an
                            // image reloaded from the server.
                            photoIV.setImageBitmap(UploadPersonPhotoUtil
                                    .zoomBitmapForImageView(mBitmap, width, height));
                        } else {
                            // Codes 1001 and 1003 go to ViewUtil.showUserStatusDialog, and any
                            // other failure shows the generic submit error.
                            if (jsonObject.getString("code").equals("1001")
                                    || jsonObject.getString("code").equals("1003")) {
                                ViewUtil.showUserStatusDialog(PersonInfoActivity.this,
                                        jsonObject.getString("code"));
                            } else {
                                Toast.makeText(PersonInfoActivity.this,
                                        getResources().getString(R.string.error_submit),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        // A JSON error, such as a missing result or code key, is only printed. The
                        // dialog is still dismissed below.
                        e.printStackTrace();
                    }
                } else {
                    MyToast.showToastOffNet(PersonInfoActivity.this,
                            getResources().getString(R.string.error_visit),
                            Toast.LENGTH_SHORT);
                }
                try {
                    // Errors from dismiss are ignored, so super.onPostExecute is still reached.
                    dialog.dismiss();
                } catch (Exception e) {
                }
                super.onPostExecute(response);
            }
        }.execute(C.Url + "uploadPersonPhoto.cgi",
                param.getMapByEntity(param, entity));

    }

    // type 2-出生日期 3-性别 4-地区
    private void uploadPersonInfoData(final int type, final String content) {
        final Dialog dialog = ViewUtil.showSendMsg(PersonInfoActivity.this, "提交数据中...");

        // type is sent as text, e.g. 3 becomes "3". content is the birthday string for type 2 and
        // the picked id for types 3 and 4.
        Map<String, String> map = new HashMap<>();
        map.put("type", type + "");
        map.put("content", content);
        CommonParam param = new CommonParam(PersonInfoActivity.this);

        new AsyncTask<String, Void, String>() {
            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected String doInBackground(String... params) {
                // Same request path as uploadImageData: an empty reply is turned into null so it
                // counts as no response.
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
                            // On success the birthday is written to the view and to storage. Sex
                            // and address text were already set in onActivityResult and are now
                            // stored.
                            switch (type) {
                                // Only the birthday view is written here, because the sex and
                                // address rows were updated before the upload began.
                                case 2:
                                    birthdayTV.setText(content);
                                    ToolSharePerference.putStringData(
                                            PersonInfoActivity.this, C.fileconfig,
                                            C.Birthday, content);
                                    break;
                                case 3:
                                    ToolSharePerference.putStringData(
                                            PersonInfoActivity.this, C.fileconfig,
                                            C.Gander, sexTV.getText().toString());
                                    break;
                                case 4:
                                    ToolSharePerference.putStringData(
                                            PersonInfoActivity.this, C.fileconfig,
                                            C.Address, addressTV.getText().toString());
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // Any non-success answer puts back the stored value for the type,
                            // undoing the early display of sex or address. For type 2 it rewrites
                            // the unchanged birthday text.
                            switch (type) {
                                case 2:
                                    birthdayTV.setText(ToolSharePerference
                                            .getStringData(PersonInfoActivity.this,
                                                    C.fileconfig, C.Birthday));
                                    break;
                                case 3:
                                    sexTV.setText(ToolSharePerference
                                            .getStringData(PersonInfoActivity.this,
                                                    C.fileconfig, C.Gander));
                                    break;
                                case 4:
                                    addressTV.setText(ToolSharePerference
                                            .getStringData(PersonInfoActivity.this,
                                                    C.fileconfig, C.Address));
                                    break;
                                default:
                                    break;
                            }
                            // Codes 1001 and 1003 open the user status dialog after the restore;
                            // other codes show the submit error.
                            if (jsonObject.getString("code").equals("1001")
                                    || jsonObject.getString("code").equals("1003")) {
                                ViewUtil.showUserStatusDialog(PersonInfoActivity.this,
                                        jsonObject.getString("code"));
                            } else {
                                Toast.makeText(PersonInfoActivity.this,
                                        getResources().getString(R.string.error_submit),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        // A JSONException here, e.g. no result key, skips both storing and
                        // restoring, so a shown sex or address stays on screen without being
                        // saved.
                        e.printStackTrace();
                    }
                } else {

                    // With no response, the stored value is restored before the offline toast is
                    // shown.
                    switch (type) {
                        case 2:
                            birthdayTV.setText(ToolSharePerference
                                    .getStringData(PersonInfoActivity.this,
                                            C.fileconfig, C.Birthday));
                            break;
                        case 3:
                            sexTV.setText(ToolSharePerference.getStringData(
                                    PersonInfoActivity.this, C.fileconfig,
                                    C.Gander));
                            break;
                        case 4:
                            addressTV.setText(ToolSharePerference.getStringData(
                                    PersonInfoActivity.this, C.fileconfig,
                                    C.Address));
                            break;
                        default:
                            break;
                    }

                    MyToast.showToastOffNet(PersonInfoActivity.this,
                            getResources().getString(R.string.error_visit),
                            Toast.LENGTH_SHORT);
                }
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                super.onPostExecute(response);
            }
        }.execute(C.Url + "updatePersonInfo.cgi",
                param.getMapByEntity(param, map));
    }

    @Override
    protected void onDestroy() {
        // Frees the cropped bitmap kept since the 1991 branch. The field is null if no crop has
        // finished.
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * Fades each image URI in for 500 ms the first time any instance sees it loaded.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * Static, so the record of shown URIs is shared by all listeners for the life of the
         * process. synchronizedList wraps each contains and add call. Entries are never removed.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // A null bitmap records nothing, so a later successful load of the same URI still
            // fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
