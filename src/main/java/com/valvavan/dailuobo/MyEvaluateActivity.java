/*
 * Screen with two swipeable tabs: items still to be evaluated (page 0) and items already evaluated
 * (page 1). Tapping a tab header or swiping both run setHead, which highlights the selected
 * header. A receiver for the "notevaluate" action updates the count badges on each header and is
 * unregistered in onDestroy. Leaving through the top-bar back button or the Back key sets result
 * code 3 before finishing.
 */
package com.valvavan.dailuobo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavan.dailuobo.fragment.EvaluatedFragment;
import com.valvavan.dailuobo.fragment.NotEvaluateFragment;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.StatusBarUtil;

import java.util.ArrayList;

public class MyEvaluateActivity extends SuperFragmentActivity {

    private ViewPager vp;
    private RelativeLayout layout1;
    private RelativeLayout layout2;
    private TextView txtTV1;
    private TextView txtTV2;
    private View line1;
    private View line2;
    /**
     * Replaced by a new list in initPager. The adapter reads this field on every call, so it
     * always sees the current list.
     */
    private ArrayList<Fragment> arrayList = new ArrayList<>();
    private TextView headerMunLeft;
    private TextView headerMunRight;
    private MyReceiver receiver;
    /**
     * Starting tab; 0 selects the not-evaluated page.
     */
    int index = 0;


    /**
     * initView must run before initPager and setLinstener, because both use vp and the header
     * views that initView looks up. initView's call to setHead also needs the header views
     * assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApp.getInstance().addActivity(this);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_evaluate);
        //修改状态栏颜色
        StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
        initData();
        initBar();
        initView();
        initPager();

        setLinstener();
    }

    private void setLinstener() {
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setHead is called directly because onPageSelected does not fire when the tapped
                // tab is already the current page.
                vp.setCurrentItem(0);
                setHead(0);
            }
        });
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp.setCurrentItem(1);
                setHead(1);
            }
        });
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int index) {

                setHead(index);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private void initView() {
        vp = (ViewPager) findViewById(R.id.pager_myevaluate);

        layout1 = (RelativeLayout) findViewById(R.id.main_head_1_layout);
        layout2 = (RelativeLayout) findViewById(R.id.main_head_2_layout);
        txtTV1 = (TextView) findViewById(R.id.main_head_1_txt);
        txtTV2 = (TextView) findViewById(R.id.main_head_2_txt);
        line1 = findViewById(R.id.main_head_1_line);
        line2 = findViewById(R.id.main_head_2_line);
        headerMunLeft = (TextView) findViewById(R.id.tv_head_1_num);
        headerMunRight = (TextView) findViewById(R.id.tv_head_2_num);
        setHead(index);
    }

    private void initBar() {
        RelativeLayout top = (RelativeLayout) findViewById(R.id.topbar);
        ((TextView) top.findViewById(R.id.top_title))
                .setText("我的评价");
        LinearLayout back = (LinearLayout) top
                .findViewById(R.id.btn_back_layout);
        back.setVisibility(View.VISIBLE);
        ((TextView) top.findViewById(R.id.btn_back_txt))
                .setText("");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                // Result code 3 tells the caller that this screen was closed; the Back key sets
                // the same code.
                setResult(3, intent);
                finish();
            }
        });
    }

    private void initData() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("notevaluate");
        receiver = new MyReceiver();
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initData, so the receiver never outlives the activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void initPager() {
        arrayList = new ArrayList<>();
        EvaluatedFragment evaluatedFragment = new EvaluatedFragment();
        NotEvaluateFragment notEvaluateFragment = new NotEvaluateFragment();
        // The order fixes the page indexes: 0 is not evaluated (left header) and 1 is evaluated
        // (right header), matching setHead and the badge updates.
        arrayList.add(notEvaluateFragment);
        arrayList.add(evaluatedFragment);
        vp.setAdapter(new MyAdapter(getSupportFragmentManager()));

        vp.setCurrentItem(index);
    }

    //设置头部是变色状态
    private void setHead(int index) {
        // The selected tab gets pay_ok_color, 18sp text and a visible underline; the other tab
        // gets shopdetial_txt_select, 16sp text and no underline. Any index other than 0 or 1
        // changes nothing.
        switch (index) {
            case 0://加载第一个部分时,显示第一个文本有颜色
                txtTV1
                        .setTextColor(getResources().getColor(R.color.pay_ok_color));
                line1.setVisibility(View.VISIBLE);
                txtTV1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                txtTV2.setTextColor(getResources().getColor(
                        R.color.shopdetial_txt_select));
                line2.setVisibility(View.GONE);
                txtTV2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                break;
            case 1://加载第二个部分时,显示第二个文本有颜色
                txtTV2
                        .setTextColor(getResources().getColor(R.color.pay_ok_color));
                line2.setVisibility(View.VISIBLE);
                txtTV2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                txtTV1.setTextColor(getResources().getColor(
                        R.color.shopdetial_txt_select));
                line1.setVisibility(View.GONE);
                txtTV1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                break;

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the same result as the top-bar back button and finishes before the default key
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            setResult(3, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Serves pages straight from arrayList, so the page count is the list size, which is two here.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The "type" extra chooses which badge to update: 0 updates only the left badge, 1
            // only the right, and any other value, including -1 when the extra is absent, updates
            // both. A count of "0" hides a badge; any other string, such as "3", is shown as the
            // badge text.
            int type = intent.getIntExtra("type", -1);
            //待评价或者已评价有一个发生变化
            if (type == 0) {
                String s = intent.getStringExtra("notevaluatenum");
                if(s.equals("0")){
                    headerMunLeft.setVisibility(View.GONE);
                }else{
                    headerMunLeft.setVisibility(View.VISIBLE);
                    headerMunLeft.setText(s);
                }

            } else if (type == 1) {
                String s = intent.getStringExtra("evaluatednum");
                if(s.equals("0")){
                    headerMunRight.setVisibility(View.GONE);
                }else{
                    headerMunRight.setVisibility(View.VISIBLE);
                    headerMunRight.setText(s);
                }
            }else{
                // Both counts are read in this branch; an exception from either update is caught
                // and printed, so no error leaves the receiver.
                try {
                    String s = intent.getStringExtra("evaluatednum");
                    String ss = intent.getStringExtra("notevaluatenum");
                    if(s.equals("0")){
                        headerMunRight.setVisibility(View.GONE);
                    }else{
                        headerMunRight.setVisibility(View.VISIBLE);
                        headerMunRight.setText(s);
                    }

                    if(ss.equals("0")){
                        headerMunLeft.setVisibility(View.GONE);
                    }else{
                        headerMunLeft.setVisibility(View.VISIBLE);
                        headerMunLeft.setText(ss);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }
}
