/*
 * Vertically scrolling headline ticker in which two stacked rows inside a frame take turns sliding
 * up out of view while the other slides in. Each row shows a MarqueeBean's headline name in both
 * its title and content text. setList fills the rows, and start runs the cycle when there are at
 * least two items. onAnimationEnd reloads the row that just left with the headline two positions
 * ahead and starts the next swap unless stop was called. index counts completed swaps, so index
 * modulo the list size is the headline in view, which onClick reports to the position listener.
 */
package com.valvavan.dailuobo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavan.dailuobo.R;
import com.valvavan.dailuobo.entity.MarqueeBean;

import java.util.ArrayList;

/**
 * 头条滚动自定义view
 */
public class MyMarqueeLayout extends LinearLayout implements View.OnClickListener, Animation.AnimationListener {

    private Context mContext;
    /**
     * Distance of one swap, taken from the manual measurement of the inflated item.
     */
    private int itemHeight;
    /**
     * Set by stop and cleared by start; read when a swap ends to decide whether to schedule the
     * next one.
     */
    private boolean stoped;
    private ArrayList<MarqueeBean> arrayList = new ArrayList<>();
    private FrameLayout mainLayout;
    private LinearLayout oneLayout, twoLayout;
    private TextView oneTitleTV, oneContentTV, twoTitleTV, twoContentTV;
    /**
     * Number of completed swaps; its parity picks which row leads the next animation.
     */
    private int index;

    public MyMarqueeLayout(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public MyMarqueeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public MyMarqueeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.base_marqueelayout_item,null,false);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        this.addView(view);
        // The item is measured by hand here so that its height is known before layout runs.
        measureView(view);
        itemHeight = view.getMeasuredHeight();

        mainLayout = (FrameLayout) view.findViewById(R.id.marqueelayout_layout);
        oneLayout = (LinearLayout) view.findViewById(R.id.marqueelayout_one);
        twoLayout = (LinearLayout) view.findViewById(R.id.marqueelayout_two);
        oneTitleTV = (TextView) view.findViewById(R.id.marqueelayout_one_title);
        oneContentTV = (TextView) view.findViewById(R.id.marqueelayout_one_content);
        twoTitleTV = (TextView) view.findViewById(R.id.marqueelayout_two_title);
        twoContentTV = (TextView) view.findViewById(R.id.marqueelayout_two_content);

        if (arrayList.size()>=2){
            oneTitleTV.setText(arrayList.get(0).getHeadlineName());
            oneContentTV.setText(arrayList.get(0).getHeadlineName());
            twoTitleTV.setText(arrayList.get(1).getHeadlineName());
            twoContentTV.setText(arrayList.get(1).getHeadlineName());
        }

        mainLayout.setOnClickListener(this);
    }

    /**
     * 有些view在设计阶段获取不到尺寸
     * 则需要手动测量
     *
     * @param childView
     */
    private void measureView(View childView) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) childView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = (LinearLayout.LayoutParams) new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int measureWidth = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
        int measureHeight;
        int height = layoutParams.height;
        // Only an explicit positive height is measured exactly; MATCH_PARENT (-1) and WRAP_CONTENT
        // (-2) fall through to UNSPECIFIED, giving the content's natural height.
        if (height > 0) {
            measureHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            measureHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        childView.measure(measureWidth, measureHeight);
    }

    private void startAnim(LinearLayout firstLayout,LinearLayout seconedLayout){
        // The outgoing row moves from 0 to -itemHeight while the incoming row moves from
        // +itemHeight to 0; both wait 2000 ms and then run for 200 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,0,-itemHeight);
        translateAnimation.setDuration(200);
        // Fill-after keeps each row at its end offset once the animation finishes, so the row that
        // left stays shifted up until its next animation.
        translateAnimation.setFillAfter(true);
        translateAnimation.setStartOffset(2000);

        TranslateAnimation translateAnimation1 = new TranslateAnimation(0,0,itemHeight,0);
        translateAnimation1.setDuration(200);
        translateAnimation1.setStartOffset(2000);
        translateAnimation1.setFillAfter(true);

        firstLayout.startAnimation(translateAnimation);
        seconedLayout.startAnimation(translateAnimation1);
        // Only the outgoing animation carries the listener, so onAnimationEnd runs once per swap.
        translateAnimation.setAnimationListener(this);
    }

    public void setList(ArrayList<MarqueeBean> list){
        // Placeholder text is shown first and then overwritten below according to the list size.
        oneTitleTV.setText("小番茄头条正在准备中...");
        oneContentTV.setText("小番茄头条正在准备中...");
        twoTitleTV.setText("小番茄头条正在准备中...");
        twoContentTV.setText("小番茄头条正在准备中...");

        // The list is kept by reference and must not be null, since its size is read right away;
        // index is not reset here.
        arrayList = list;
        if (list.size() == 0){
            oneTitleTV.setText("小番茄头条正在准备中...");
            oneContentTV.setText("小番茄头条正在准备中...");
            twoTitleTV.setText("小番茄头条正在准备中...");
            twoContentTV.setText("小番茄头条正在准备中...");
        }

        // With one headline, both rows show it, and start will not animate a single item.
        if (list.size() == 1){
            oneTitleTV.setText(list.get(0).getHeadlineName());
            oneContentTV.setText(list.get(0).getHeadlineName());
            twoTitleTV.setText(list.get(0).getHeadlineName());
            twoContentTV.setText(list.get(0).getHeadlineName());
        }

        if (list.size() >= 2){
            oneTitleTV.setText(list.get(0).getHeadlineName());
            oneContentTV.setText(list.get(0).getHeadlineName());
            twoTitleTV.setText(list.get(1).getHeadlineName());
            twoContentTV.setText(list.get(1).getHeadlineName());
        }

        invalidate();

    }

    public void start(){
        // With fewer than two items, the rows stay still.
        if (arrayList.size()>1) {
            stoped = false;
            // An even index means row one is in view, so it leaves and row two enters; an odd
            // index swaps the roles.
            if (index % 2 == 0) {
                startAnim(oneLayout,twoLayout);
            } else {
                startAnim(twoLayout,oneLayout);
            }
        }
    }

    public void stop(){
        // Setting the flag keeps onAnimationEnd from scheduling another swap.
        stoped = true;
        if (oneLayout != null){
            oneLayout.clearAnimation();
        }
        if (twoLayout != null){
            twoLayout.clearAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.marqueelayout_layout:
                //点击事件
                if (positionListener != null) {
                    if (arrayList.size() != 0) {
                        // index can grow past the list size, so it is wrapped; with 3 headlines
                        // and index 5, the click reports position 2.
                        if (index < arrayList.size()) {
                            positionListener.onClick(index);
                        } else {
                            int position = index % arrayList.size();
                            positionListener.onClick(position);
                        }

                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // An empty list would make the modulo below divide by zero, so nothing happens then.
        if (arrayList.size() != 0) {
            // The row that just left showed the headline at index and the other row already shows
            // index + 1, so the leaving row is loaded with the one two ahead; with 3 headlines and
            // index 0, row one gets item 2.
            int position = (index + 2) % arrayList.size();

            if (index % 2 == 0) {
                oneTitleTV.setText(arrayList.get(position).getHeadlineName());
                oneContentTV.setText(arrayList.get(position).getHeadlineName());

                if (!stoped) {
                    startAnim(twoLayout, oneLayout);
                }
            } else {
                twoTitleTV.setText(arrayList.get(position).getHeadlineName());
                twoContentTV.setText(arrayList.get(position).getHeadlineName());

                if (!stoped) {
                    startAnim(oneLayout, twoLayout);
                }
            }

            // Advancing index keeps its parity matching the row now in view, for both the next
            // swap and onClick.
            index++;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Receives the list position of the headline in view when the frame is clicked.
     */
    public interface onClickPositionListener{
        void onClick(int position);
    }

    private onClickPositionListener positionListener;
    public void setListener(onClickPositionListener listener){
        positionListener = listener;
    }
}
