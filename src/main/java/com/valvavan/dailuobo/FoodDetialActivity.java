/*
 * Shows one product's detail screen: a two-page pager under a tab header, a bottom bar with plus
 * and minus buttons for this product's cart quantity, a cart badge and a share button. onCreate
 * reads the product id from intent extras or a link's query, builds the views and the pager, wires
 * the listeners and fetches the cart total. Product data reaches showMessage, which sets specId,
 * productType, the daily limit and the image list that the add animation and the buttons depend
 * on. Adding first plays a flying-icon animation and only then posts to the server; isRuning and
 * the buttons' clickable flags block repeat requests until the reply arrives. Server replies are
 * JSON with a "result" field, and the cart total is written to the C.carNum preference after each
 * change.
 */
package com.valvavan.dailuobo;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.FoodDetialEntity;
import com.valvavan.dailuobo.fragment.FoodDetialFragment;
import com.valvavan.dailuobo.fragment.FoodFragment;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.AlphaEvaluator;
import com.valvavan.dailuobo.util.BezierEvaluator;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.MD5;
import com.valvavan.dailuobo.util.ScaleEvaluator;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.UpLoadLogTools;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.MyToast;
import com.valvavan.dailuobo.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implementing FoodFragment.HanderMsgListener makes showMessage and showDetial below the entry
 * points through which product data and the request to show the details page reach this screen.
 */
public class FoodDetialActivity extends SuperFragmentActivity implements FoodFragment.HanderMsgListener{
	private ArrayList<Fragment> arrayList=new ArrayList<Fragment>();
	private ViewPager vp;
	private LinearLayout layout1,layout2,bottomLayout,carLayout,op_bottomLayout;
	private TextView txtTV1,txtTV2,numTV,txtTV,img_numTV,no_dataTV;
	private View line1,line2;
	private ImageView editIV,addIV;
	/**
	 * Page the pager opens on and the tab highlighted at start; 0 is the FoodFragment page.
	 */
	int index=0;
	/**
	 * Taken from the "index" extra; it picks the back label and decides whether the cart button
	 * opens CarActivity (any value but 3) or simply finishes this screen (3).
	 */
	private int viewIndex=0;
	/**
	 * Cart total across all products, shown in the numTV badge; rebuilt from getShopCount.cgi or
	 * from the C.carNum preference, moved by each add, edit or delete reply, then written back to
	 * C.carNum.
	 */
	private int num=0;
	/**
	 * Quantity of this product in the cart, shown in txtTV; set from getCartNum() in showMessage
	 * and otherwise changed only when a server reply arrives.
	 */
	private int productNum=0;
	/**
	 * foodId and status come from the launching intent; specId stays empty until showMessage fills
	 * it, and both cart buttons refuse to act while foodId or specId is empty.
	 */
	public String foodId="",status="",specId="";
	/**
	 * Daily purchase limit from getThreshold(); 0 means the plus button applies no limit.
	 */
	private int LimitNum=0;
	private int number=0;
	private boolean isLogin;
	private FrameLayout animation_viewGroup;
	/**
	 * True from the start of the add animation until the add or increment request replies, so
	 * doAnim starts no second animation in between.
	 */
	private boolean isRuning=false;
	/**
	 * Image URLs of the product; setAnim loads element 0 into the flying icon, so the list must
	 * hold at least one entry before an add.
	 */
	private ArrayList<String> showImage=new ArrayList<String>();
	/**
	 * Sent as "type" with every cart request and chooses the "flag" extra for CarActivity;
	 * replaced by the value delivered to showMessage.
	 */
	private String productType="1";
	/**
	 * Overwritten in setAnim with the horizontal distance from the start point to the control
	 * point.
	 */
	int count = 1500;// 运动轨迹的距离
	/**
	 * Coefficients of y = a*x*x + b*x + c, filled by calculate and read by getY.
	 */
	float parabolaA = 0;// 抛物线的参数
	float parabolaB = 0;
	float parabolaC = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_fooddetial);
        StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
        // The order matters: initData sets foodId and viewIndex before initBar picks the back
        // label, and initView finds vp, addIV and editIV before initPager and setLinstener use
        // them.
        initData();
        initBar();
        initView();
        initPager();
        setLinstener();
        // Only sends a request when the login preference is set; otherwise the badge keeps its
        // initial state.
        getCarDataNum();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void initData() {
		// Extras are read first; when the activity was started from a link, the "id" and "status"
		// query parameters of its data URI replace them.
		if(getIntent().getExtras()!=null){
			foodId=getIntent().getExtras().getString("foodID");
			status=getIntent().getExtras().getString("status");
			viewIndex=getIntent().getExtras().getInt("index");
		}
		if(getIntent()!=null){
			Intent intent = getIntent() ;
			Uri uri = intent.getData() ;
			if(uri!=null){
			    foodId = uri.getQueryParameter("id") ;
			    status = uri.getQueryParameter("status");
			}
		}
		// The click handlers read the C.Logined preference on every click instead of this field,
		// so a login finished in another screen counts immediately.
		isLogin = ToolSharePerference.getBooleanData(FoodDetialActivity.this,C.fileconfig, C.Logined);
	}
	
	private void initBar() {
		LinearLayout back=(LinearLayout)this.findViewById(R.id.btn_back_layout);
		back.setVisibility(View.VISIBLE);
		TextView backTV=(TextView)this.findViewById(R.id.btn_back_txt);
		if(viewIndex==0){
			backTV.setText("买菜");
		}else if(viewIndex==1){
			backTV.setText("列表");
		}else if(viewIndex==2){
			backTV.setText("购物车");
		}
		backTV.setText("");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing detailFDL's bitmaps and finishing with result 1 is the same exit
				// sequence used by onKeyDown and by the cart button when viewIndex is 3.
				MyBaseApplication.detailFDL.clearBitmapAll();
				Intent intent=new Intent();
				FoodDetialActivity.this.setResult(1, intent);
				FoodDetialActivity.this.finish();
			}
		});
		
		ImageView share=(ImageView)findViewById(R.id.main_top_share);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing needs a login; otherwise LoginActivity starts with request code 0, and
				// its result 1 refreshes isLogin in onActivityResult.
				if(!ToolSharePerference.getBooleanData(FoodDetialActivity.this, C.fileconfig, C.Logined)){
					Intent intent=new Intent();
					intent.setClass(FoodDetialActivity.this, LoginActivity.class);
					FoodDetialActivity.this.startActivityForResult(intent, 0);
				}else{
					getShareText();
				}
			}
		});
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
		 // Returning true for the back key stops the system from handling it a second time; every
		 // other key goes to the superclass.
		 boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	MyBaseApplication.detailFDL.clearBitmapAll();
			Intent intent=new Intent();
			FoodDetialActivity.this.setResult(1, intent);
			FoodDetialActivity.this.finish(); }
        else { ret = super.onKeyDown(keyCode, event); }
        return ret;  }
	
	private void initView() {
		vp=(ViewPager)findViewById(R.id.pager);
		layout1=(LinearLayout)findViewById(R.id.main_head_1_layout);
		layout2=(LinearLayout)findViewById(R.id.main_head_2_layout);
		txtTV1=(TextView)findViewById(R.id.main_head_1_txt);
		txtTV2=(TextView)findViewById(R.id.main_head_2_txt);
		line1=findViewById(R.id.main_head_1_line);
		line2=findViewById(R.id.main_head_2_line);
		// Highlights the initial tab before the pager exists, so header and page agree from the
		// first frame.
		setHead(index);
		
		bottomLayout=(LinearLayout)findViewById(R.id.fooddetial_bottom_layout);
		numTV=(TextView)findViewById(R.id.fooddetial_bottom_num);
		txtTV=(TextView)findViewById(R.id.fooddetial_bottom_txt);
		editIV=(ImageView)findViewById(R.id.fooddetial_bottom_edit);
		addIV=(ImageView)findViewById(R.id.fooddetial_bottom_add);
		carLayout=(LinearLayout)findViewById(R.id.fooddetial_bottom_car_layout);
		txtTV.setText(productNum+"");
		// Built once here; the same overlay is reused by every add animation and emptied in
		// onDestroy.
		animation_viewGroup=createAnimLayout();
		// The bottom bar stays hidden until showMessage decides whether this product can be
		// bought.
		bottomLayout.setVisibility(View.GONE);
		op_bottomLayout=(LinearLayout)findViewById(R.id.fooddetial_bottom_op);
		img_numTV=(TextView)findViewById(R.id.fooddetial_bottom_img_num);
		no_dataTV=(TextView)findViewById(R.id.fooddetial_bottom_no_data);
	}
	
	private void initPager() {
		// Page order is fixed: FoodFragment at 0 and FoodDetialFragment at 1, matching layout1,
		// layout2 and the two cases of setHead.
		arrayList=new ArrayList<Fragment>();
		Fragment p1 = new FoodFragment();
		Fragment p2 = new FoodDetialFragment();
		arrayList.add(p1);
		arrayList.add(p2);
		vp.setAdapter(new MyAdapter(getSupportFragmentManager()));
		vp.setCurrentItem(index);
	}
	
	private void setLinstener() {
		// Tab clicks move the pager and set the header directly; swipes reach setHead through
		// onPageSelected.
		layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
			public void onPageSelected(int arg0) {
				setHead(arg0);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});

		// Checks run in order: network, login, known product and spec, daily limit, then the fast
		// double-click guard. With LimitNum 3 and productNum 3 the limit toast shows; with
		// LimitNum 0 the limit never blocks.
		addIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!ToolUtil.judgeNet(FoodDetialActivity.this)){
					Toast.makeText(FoodDetialActivity.this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
				}else{
					if(!ToolSharePerference.getBooleanData(FoodDetialActivity.this, C.fileconfig, C.Logined)){
						Intent intent=new Intent();
						intent.setClass(FoodDetialActivity.this, LoginActivity.class);
						FoodDetialActivity.this.startActivityForResult(intent, 0);
					}else{
						if(foodId.equals("")||specId.equals("")){
							Toast.makeText(FoodDetialActivity.this, "抱歉，该商品已下架", Toast.LENGTH_SHORT).show();
						}else if(productNum>=LimitNum&&LimitNum!=0){
							Toast.makeText(FoodDetialActivity.this, "对不起，该商品今日限购"+LimitNum+"份，您已购买"+productNum+"份，请重新选择！", Toast.LENGTH_SHORT).show();
						}else if(!ToolUtil.isFastDoubleClick()){
							ViewUtil.showLog("productNum:"+productNum);
							// Disabled until addFoodToCarData or editFoodToCarData re-enables it
							// after the server replies.
							addIV.setClickable(false);
							// Mode 0 means the product is not in the cart yet, so after the
							// animation addFoodToCarData creates the line; mode 1 posts
							// productNum+1 through editFoodToCarData instead.
							if(productNum==0){
								//购物车中还没有该商品时新增，否则数量加一
								doAnim(getResources().getDrawable(R.drawable.add_to_car_img), 0);
							}else{
								doAnim(getResources().getDrawable(R.drawable.add_to_car_img), 1);
							}
						}
					}
				}
			}
		});
		
		// At quantity 1 the cart line is deleted rather than set to 0; above 1 the count
		// productNum-1 is posted with type 1; at 0 nothing is sent and the button stays clickable
		// because it is disabled only inside the productNum>0 branch.
		editIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!ToolUtil.judgeNet(FoodDetialActivity.this)){
					Toast.makeText(FoodDetialActivity.this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
				}else{
					if(!ToolSharePerference.getBooleanData(FoodDetialActivity.this, C.fileconfig, C.Logined)){
						Intent intent=new Intent();
						intent.setClass(FoodDetialActivity.this, LoginActivity.class);
						FoodDetialActivity.this.startActivityForResult(intent, 0);
					}else{
						if(foodId.equals("")||specId.equals("")){
							Toast.makeText(FoodDetialActivity.this, "抱歉，该商品已下架", Toast.LENGTH_SHORT).show();
						}else if(!ToolUtil.isFastDoubleClick()){
							ViewUtil.showLog("productNum:"+productNum);
							if(productNum>0){
								editIV.setClickable(false);
								if(productNum==1){
									deleteFoodToCarData();
								}else{
									editFoodToCarData(productNum-1,1);
								}
							}
						}
					}
				}
			}
		});
		
		carLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!ToolSharePerference.getBooleanData(FoodDetialActivity.this, C.fileconfig, C.Logined)){
					Intent intent=new Intent();
					intent.setClass(FoodDetialActivity.this, LoginActivity.class);
					FoodDetialActivity.this.startActivityForResult(intent, 0);
				}else{
					// Logs the cart-open event before navigating. The cart opens with request code
					// 2 so onActivityResult can refresh the badge and details on return.
					new UpLoadLogTools(FoodDetialActivity.this).sendLogMsg("", "2001", "1008", "", "");
					if(viewIndex!=3){
						Intent intent=new Intent();
						intent.setClass(FoodDetialActivity.this, CarActivity.class);
						// The flag extra is 1 when productType is "1" and 2 for any other type.
						if("1".equals(productType)){
							Bundle data = new Bundle();
							data.putInt("flag", 1);
							intent.putExtras(data);
						}else{
							Bundle data = new Bundle();
							data.putInt("flag", 2);
							intent.putExtras(data);
						}
						FoodDetialActivity.this.startActivityForResult(intent, 2);
					}else{
						MyBaseApplication.detailFDL.clearBitmapAll();
						Intent intent=new Intent();
						FoodDetialActivity.this.setResult(1, intent);
						FoodDetialActivity.this.finish();
					}
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the login screen; result 1 means the login state may have changed.
		if(requestCode==0&&resultCode==1){
			isLogin = ToolSharePerference.getBooleanData(FoodDetialActivity.this,C.fileconfig, C.Logined);
		}
		// Back from the cart with result 1: the cart may have changed, so the badge is reloaded
		// from C.carNum (empty or "0" hides it) and the product details are fetched again to
		// refresh productNum.
		if(requestCode==2&&resultCode==1){
			isLogin = ToolSharePerference.getBooleanData(FoodDetialActivity.this,C.fileconfig, C.Logined);
			String numStr=ToolSharePerference.getStringData(FoodDetialActivity.this, C.fileconfig, C.carNum);
			if(!numStr.equals("")&&!numStr.equals("0")){
				num=Integer.parseInt(numStr);
				numTV.setVisibility(View.VISIBLE);
				numTV.setText(num+"");
			}else{
				numTV.setVisibility(View.GONE);
				num=0;
			}
			getProductDetialData();
		}
		// Result 2 from the cart clears both bitmap caches and returns to MainActivity with
		// FLAG_ACTIVITY_CLEAR_TOP, which finishes the activities above an existing MainActivity,
		// passing index 0 and type 1.
		if(requestCode==2&&resultCode==2){
			MyBaseApplication.detailFDL.clearBitmapAll();
			MyBaseApplication.appFDL.clearBitmapAll();
			Intent intent=new Intent();
			intent.setClass(FoodDetialActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle=new Bundle();
			bundle.putInt("index", 0);
			bundle.putInt("type", 1);
			intent.putExtras(bundle);
			startActivity(intent);
			FoodDetialActivity.this.finish();
		}
		if(requestCode==C.ResultCode&&resultCode==1){
			isLogin = ToolSharePerference.getBooleanData(FoodDetialActivity.this,C.fileconfig, C.Logined);
		}
		super.onActivityResult(requestCode, resultCode, data);
        // Every result is also handed to UMShareAPI so the share library can complete shares that
        // went through another app.
        UMShareAPI.get(FoodDetialActivity.this).onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressWarnings("deprecation")
	private void setHead(int index){
		switch (index) {
		case 0:
			txtTV1.setTextColor(getResources().getColor(R.color.shopdetial_txt_selected));
			line1.setVisibility(View.VISIBLE);
			txtTV1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			txtTV2.setTextColor(getResources().getColor(R.color.shopdetial_txt_select));
			line2.setVisibility(View.GONE);
			txtTV2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			break;
		case 1:
			txtTV2.setTextColor(getResources().getColor(R.color.shopdetial_txt_selected));
			line2.setVisibility(View.VISIBLE);
			txtTV2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			txtTV1.setTextColor(getResources().getColor(R.color.shopdetial_txt_select));
			line1.setVisibility(View.GONE);
			txtTV1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Serves fragments straight from arrayList, so the pager has exactly as many pages as the
	 * list; the destroyItem and instantiateItem overrides only delegate.
	 */
	class MyAdapter extends FragmentPagerAdapter {
	    public MyAdapter(FragmentManager fm) {
	        super(fm);
	    }
	    
	    @Override
	    public Fragment getItem(int arg0) {
	        return arrayList.get(arg0);
	    }


	    @Override
	    public int getCount() {
	        return arrayList.size();
	    }

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {//销毁
	        super.destroyItem(container, position, object);
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {//创建
	        return super.instantiateItem(container, position);
	    }
	}
	
	/**
	 * On success, logs the share with channel number 1 for QQ, 2 for QZONE, 3 for WEIXIN, 4 for
	 * WEIXIN_CIRCLE and 5 for "app_sina", the same numbering the share board logs on click; errors
	 * and cancels are ignored.
	 */
	private UMShareListener umListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(FoodDetialActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			if(platform.name().equals(SHARE_MEDIA.QQ.name())){
				new UpLoadLogTools(FoodDetialActivity.this).sendLogMsg("", "500801", "100803", "1", "7");
	        }else if(platform.name().equals(SHARE_MEDIA.QZONE.name())){
	        	new UpLoadLogTools(FoodDetialActivity.this).sendLogMsg("", "500801", "100803", "2", "7");
	        }else if(platform.name().equals(SHARE_MEDIA.WEIXIN.name())){
	        	new UpLoadLogTools(FoodDetialActivity.this).sendLogMsg("", "500801", "100803", "3", "7");
	        }else if(platform.name().equals(SHARE_MEDIA.WEIXIN_CIRCLE.name())){
	        	new UpLoadLogTools(FoodDetialActivity.this).sendLogMsg("", "500801", "100803", "4", "7");
	        }else if(platform.name().equals("app_sina")){
	        	new UpLoadLogTools(FoodDetialActivity.this).sendLogMsg("", "500801", "100803", "5", "7");
	        }
		}
	
		@Override
		public void onError(SHARE_MEDIA platform, Throwable arg1) {}
	
		@Override
		public void onCancel(SHARE_MEDIA platform) {}
	};

	@Override
    protected void onResume() {
		// Network state comes from the C.IsNetOK preference rather than a live query, so the toast
		// reflects whatever was last stored there.
		if(!ToolSharePerference.getBooleanData(this, C.fileconfig, C.IsNetOK)){
			Toast.makeText(this, "网络连接失败，请检查网络设置", Toast.LENGTH_LONG).show();
		}
		super.onResume();
    }

	@Override
	protected void onDestroy() {
		try {
			// Drops any icon still in the overlay; exceptions are swallowed so super.onDestroy
			// always runs.
			animation_viewGroup.removeAllViews();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	//加入购物车动画
		private void doAnim(Drawable drawable,int index) {
			// Ignored while a previous animation is still waiting for its request.
			if (!isRuning) {
				setAnim(drawable,index);
			}
		}
		/**
		 * 创建动画层
		 */
		private FrameLayout createAnimLayout() {
			// A transparent FrameLayout filling the window is added on top of the decor view, so a
			// view placed in it at coordinates from getLocationInWindow appears at that spot on
			// screen and draws over every other view.
			ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
			FrameLayout animLayout = new FrameLayout(this);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			animLayout.setLayoutParams(lp);
			animLayout.setBackgroundResource(android.R.color.transparent);
			rootView.addView(animLayout);
			return animLayout;
		}

		/**
		 * 将执行动画的view添加到动画层
		 */
		private View addView2AnimLayout(ViewGroup vg, View view,
				int[] location) {
			// The icon is a 30dp square placed by its margins at the given window coordinates,
			// with 5px padding; it is added to the layer before its layout params are set.
			int x = location[0];
			int y = location[1];
			vg.addView(view);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ToolUtil.dp2px(FoodDetialActivity.this, 30), ToolUtil.dp2px(FoodDetialActivity.this, 30));
			lp.leftMargin = x;
			lp.topMargin = y;
			view.setPadding(5, 5, 5, 5);
			view.setLayoutParams(lp);

			return view;
		}

		/**
		 * 创建曲线移动、缩放动画
		 */
		private void setAnim(Drawable drawable,final int index) {
			int[] begin1 = new int[2];
			int[] begin2 = new int[2];
			int[] begin = new int[2];
			int[] mid = new int[2];
			int[] end = new int[2];
			// 得到减少按钮的坐标
			editIV.getLocationInWindow(begin1);
			// 得到增加按钮的坐标
			addIV.getLocationInWindow(begin2);
			//设置最终数量view的坐标
			numTV.getLocationInWindow(end);
			//设置动画起点，中点，终点坐标
			int bx=(begin2[0]-begin1[0])/2+begin1[0];
			// The start point is halfway between the minus and plus buttons: with editIV at (100,
			// 1800) and addIV at (300, 1800), bx = 100 + (300-100)/2 = 200 and by = 1800.
			int by=(begin2[1]-begin1[1])/2+begin1[1];
			begin[0] = bx;
			begin[1] = by;
			
			int ex=end[0];
			int ey=end[1];
			
			// The control point lies halfway across to the badge and 300px above the start: with
			// numTV at (60, 1750), mx = 200 + (60-200)/2 = 130 and my = 1500, so the icon rises
			// before dropping onto the badge.
			int mx=(ex-bx)/2+bx;
			mid[0] =mx;
			int my=by-300;
			mid[1]=my;
			float[][] points = {{bx, by }, { ex, ey }, { mx, my }};// 记录起始坐标的
			ViewUtil.showLog("points:("+bx+","+by+")|("+mx+","+my+")|("+ex+","+ey+")");
			final RoundImageView iview=new RoundImageView(FoodDetialActivity.this);
			// showImage.get(0) throws on an empty list; the click handler only gets here with a
			// non-empty specId, and specId is set only in showMessage, which also assigns
			// showImage.
			Glide.with(FoodDetialActivity.this).load(showImage.get(0)).into(iview)
			.onLoadFailed(new Exception(), drawable);
			iview.setDrawCircleNoBround();
			final View view=addView2AnimLayout(animation_viewGroup, iview, begin);
			// With the example points, count becomes 130 - 200 = -70.
			count = (int) (points[2][0] - points[0][0]);
			
			PointF sPointF = new PointF(bx, by);
			PointF ePointF = new PointF(ex, ey);
			PointF midPointF= new PointF(mx, my);
	        // The evaluator receives the control point; the animator asks it for a PointF between
	        // start and end on every frame for 800ms.
	        BezierEvaluator evaluator = new BezierEvaluator(midPointF);
	        ValueAnimator animator = ValueAnimator.ofObject(evaluator, sPointF, ePointF);
	        animator.setDuration(800);
	        //设置变化监听器
	        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	            @Override
	            public void onAnimationUpdate(ValueAnimator animation) {
	               
	                PointF pointF = (PointF) animation.getAnimatedValue();
	                // 让view的X轴以及Y轴跟随着Bezier曲线
	                view.setX(pointF.x);
	                view.setY(pointF.y);
	               
	            }
	        });
			
			// Scale grows 0 to 2 over 500ms, then shrinks 2 to 0 over 300ms; together they last
			// 800ms, the same as the path, so the icon vanishes just as it reaches the badge.
			ValueAnimator animator2 = ValueAnimator.ofObject(new AlphaEvaluator(), 0f, 2f);// 放大图片
			animator2.setDuration(500);
			animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		        @Override
		        public void onAnimationUpdate(ValueAnimator animation) {
		            float scale = (Float) animation.getAnimatedValue();
		            view.setScaleX(scale);
		            view.setScaleY(scale);
		        }
		    });
			ValueAnimator animator3 = ValueAnimator.ofObject(new ScaleEvaluator(), 2f, 0f);// 缩小图片
			animator3.setDuration(300);
			animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
		        public void onAnimationUpdate(ValueAnimator animation) {
		            Float scale = (Float) animation.getAnimatedValue();
		            view.setScaleX(scale);
		            view.setScaleY(scale);
		        }
		    });
			AnimatorSet scealAnim=new AnimatorSet();
			scealAnim.play(animator2).before(animator3);
			AnimatorSet animatorSet=new AnimatorSet();
			// Runs the path and the scale sequence at the same time.
			animatorSet.play(animator).with(scealAnim);
			animatorSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator arg0) {
					// Cleared only in the request callbacks, not at animation end, so no second
					// add can start while the server has not replied.
					isRuning=true;
				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {}
				
				@Override
				public void onAnimationEnd(Animator arg0) {
					// The overlay is emptied before the request starts; mode 0 adds a new cart
					// line and mode 1 raises the existing count by one.
					animation_viewGroup.removeAllViews();
					if(index==0){
						addFoodToCarData();
					}else if(index==1){
						editFoodToCarData(productNum+1,0);
					}else if(index==2){
						
					}
				}
				
				@Override
				public void onAnimationCancel(Animator arg0) {}
			});
			animatorSet.start();
		}
		
		private void startAnimation(View view,float bx,float ex){
		}
		
		private float getY(float x) {
			// With coefficients for y = x*x - 2x, getY(1) returns 1 - 2 + 0 = -1.
			return parabolaA * x * x + parabolaB * x + parabolaC;
		}
		
		// 求过三点的抛物线 y=ax^2+bx+c 的系数
		private void calculate(float[][] points) {  
			float x1=points[0][0];
			float y1=points[0][1];
			float x2=points[1][0];
			float y2=points[1][1];
			float x3=points[2][0];
			float y3=points[2][1];
			// Solves the three point equations directly. For (0,0), (2,0), (1,-1): denominator =
			// 4*(1-0) + 1*(0-2) = 2, numerator = (0-2)*(-1) = 2, so a = 1.
			parabolaA = ((x2-x3)*y1+(x3-x1)*y2+(x1-x2)*y3)/(x1*x1*(x2-x3)+x2*x2*(x3-x1)+x3*x3*(x1-x2));
			// Slope between the first two points minus a*(x1+x2); in the example 0 - 1*2 = -2, and
			// c below becomes 0.
			parabolaB = (y1 - y2) / (x1 - x2) - parabolaA * (x1 + x2);
			parabolaC = y1 - x1 * x1 * parabolaA - parabolaB * x1;
			System.out.println("a->" + parabolaA +" b->" + parabolaB+ " c->" + parabolaC);
		}
		
		/**
		 * 将商品加入购物车接口
		 */
		private void addFoodToCarData(){
			Map<String, String> map=new HashMap<String, String>();
			// The product id, spec and type identify the cart line; getMapByEntity combines them
			// with CommonParam into the body that doInBackground posts.
			map.put("specId", specId);
			map.put("cityProductId", foodId);
			map.put("type", productType);
			CommonParam param=new CommonParam(FoodDetialActivity.this);
			new AsyncTask<String, Void, String>() {
				
				@Override
				protected String doInBackground(String... params) {//url,json 
					ViewUtil.showLog("从网络获取数据");
					String result=null;
					result=HttpHelper.sendRequestPost(params[0], params[1]);
					// An empty reply is treated like a null one, so onPostExecute shows the
					// offline toast for both.
					if(result==null||result.equals("")){
						result=null;
					}
					return result;
				}
				
				@Override
				protected void onPostExecute(String result) {
					if(result!=null){
						ViewUtil.showLog(result);
						ViewUtil.showLog("添加到购物车");
						try {
							JSONObject js=new JSONObject(result);
							if(js.getString("result").equals("success")){
								// Only mode 0 reaches this request, so productNum was 0 and
								// becomes 1, and adding productNum grows the total by one.
								productNum=productNum+1;
								txtTV.setText(productNum+"");
								num=num+productNum;
								if(num>0){
									numTV.setText(num+"");
									numTV.setVisibility(View.VISIBLE);
								}else{
									numTV.setVisibility(View.GONE);
								}
								ToolSharePerference.putStringData(FoodDetialActivity.this, C.fileconfig, C.carNum, num+"");
							}else{
								// Codes 1001 and 1003 open the user status dialog; other failures
								// change nothing on screen.
								if(js.getString("code").equals("1001")||js.getString("code").equals("1003")){
									ViewUtil.showUserStatusDialog(FoodDetialActivity.this,js.getString("code"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						MyToast.showToastOffNet(FoodDetialActivity.this, getResources().getString(R.string.error_visit), 0);
					}
					// Placed outside the try, so the animation flag and the plus button are reset
					// even after a network or parse failure.
					isRuning=false;
					addIV.setClickable(true);
					super.onPostExecute(result);
				}

				@Override
				protected void onProgressUpdate(Void... values) {
					super.onProgressUpdate(values);
				}
			}.execute(C.Url+"addShopChat.cgi",param.getMapByEntity(param, map));
		}
		
		private void deleteFoodToCarData() {
			Map<String, String> map=new HashMap<String, String>();
			map.put("specId", specId);
			map.put("cityProductId", foodId);
			map.put("type", productType);
			CommonParam param=new CommonParam(FoodDetialActivity.this);
			new AsyncTask<String, Void, String>() {
				
				@Override
				protected String doInBackground(String... params) {//url,json 
					ViewUtil.showLog("从网络获取数据");
					String result=null;
					result=HttpHelper.sendRequestPost(params[0], params[1]);
					if(result==null||result.equals("")){
						result=null;
					}
					return result;
				}
				
				@Override
				protected void onPostExecute(String result) {
					if(result!=null){
						ViewUtil.showLog(result);
						ViewUtil.showLog("删除商品");
						try {
							JSONObject js=new JSONObject(result);
							if(js.getString("result").equals("success")){
								// On success the line is gone: quantity 0 and the total drops by
								// one. On failure productNum goes back to 1, the quantity that
								// triggered the delete.
								txtTV.setText("0");
								productNum=0;
								num=num-1;
								if(num>0){
									numTV.setText(num+"");
									numTV.setVisibility(View.VISIBLE);
								}else{
									numTV.setVisibility(View.GONE);
								}
								ToolSharePerference.putStringData(FoodDetialActivity.this, C.fileconfig, C.carNum, num+"");
							}else{
								productNum=1;
								if(js.getString("code").equals("1001")||js.getString("code").equals("1003")){
									ViewUtil.showUserStatusDialog(FoodDetialActivity.this,js.getString("code"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						MyToast.showToastOffNet(FoodDetialActivity.this, getResources().getString(R.string.error_visit), 0);
					}
					// Only the minus button is re-enabled, since deletes start only from it.
					editIV.setClickable(true);
					super.onPostExecute(result);
				}

				@Override
				protected void onProgressUpdate(Void... values) {
					super.onProgressUpdate(values);
				}
			}.execute(C.Url+"deleteShopChat.cgi",param.getMapByEntity(param, map));
		}
		
		/**
		 * tempnum is the new quantity; type 0 comes from the add animation (+1) and type 1 from
		 * the minus button (-1). Either way the badge total moves by exactly one.
		 */
		private void editFoodToCarData(final int tempnum,final int type){
			Map<String, String> map=new HashMap<String, String>();
			map.put("specId", specId);
			map.put("cityProductId", foodId);
			map.put("newNum", tempnum+"");
			map.put("type", productType);
			CommonParam param=new CommonParam(FoodDetialActivity.this);
			new AsyncTask<String, Void, String>() {
				
				@Override
				protected String doInBackground(String... params) {//url,json 
					ViewUtil.showLog("从网络获取数据");
					String result=null;
					result=HttpHelper.sendRequestPost(params[0], params[1]);
					if(result==null||result.equals("")){
						result=null;
					}
					return result;
				}
				
				@Override
				protected void onPostExecute(String result) {
					if(result!=null){
						ViewUtil.showLog(result);
						ViewUtil.showLog("修改商品数量");
						try {
							JSONObject js=new JSONObject(result);
							if(js.getString("result").equals("success")){
								txtTV.setText(tempnum+"");
								productNum=tempnum;
								if(type==0){
									num=num+1;
									if(num>0){
										numTV.setText(num+"");
										numTV.setVisibility(View.VISIBLE);
									}else{
										numTV.setVisibility(View.GONE);
									}
								}else{
									num=num-1;
									if(num>0){
										numTV.setText(num+"");
										numTV.setVisibility(View.VISIBLE);
									}else{
										numTV.setVisibility(View.GONE);
									}
								}
								ToolSharePerference.putStringData(FoodDetialActivity.this, C.fileconfig, C.carNum, num+"");
							}else{
								// Restores the quantity before the request: type 0 with tempnum 3
								// gives 2, type 1 with tempnum 2 gives 3.
								productNum=type==0?tempnum-1:tempnum+1;
								if(js.getString("code").equals("1001")||js.getString("code").equals("1003")){
									ViewUtil.showUserStatusDialog(FoodDetialActivity.this,js.getString("code"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						MyToast.showToastOffNet(FoodDetialActivity.this, getResources().getString(R.string.error_visit), 0);
					}
					// Re-enables the button that started the request; type 0 also clears isRuning
					// because it came through the animation.
					if(type==0){
						isRuning=false;
						addIV.setClickable(true);
					}else{
						editIV.setClickable(true);
					}
					super.onPostExecute(result);
				}

				@Override
				protected void onProgressUpdate(Void... values) {
					super.onProgressUpdate(values);
				}
			}.execute(C.Url+"changeChatCount.cgi",param.getMapByEntity(param, map));
		}
		
		/**
		 *获取购物车商品数量
		 */
		private void getCarDataNum(){
			if(ToolSharePerference.getBooleanData(FoodDetialActivity.this,C.fileconfig, C.Logined)){
				Map<String, String> map=new HashMap<String, String>();
				CommonParam param=new CommonParam(FoodDetialActivity.this);
				new AsyncTask<String, Void, String>() {
					
					@Override
					protected String doInBackground(String... params) {//url,json 
						ViewUtil.showLog("从网络获取数据");
						String result=null;
						result=HttpHelper.sendRequestPost(params[0], params[1]);
						if(result==null||result.equals("")){
							result=null;
						}
						return result;
					}
					
					@Override
					protected void onPostExecute(String result) {
						if(result!=null){
							ViewUtil.showLog(result);
							try {
								JSONObject js=new JSONObject(result);
								if(js.getString("result").equals("success")){
									// The total is the sum of the two counts in "data": 2 and 3
									// give a badge of 5, and 0 hides the badge. It is also stored
									// in C.carNum.
									num=new JSONObject(js.getString("data")).getInt("productCountAuto")+
										new JSONObject(js.getString("data")).getInt("productCountDoor");
									if(num>0){
										numTV.setText(num+"");
										numTV.setVisibility(View.VISIBLE);
									}else{
										numTV.setVisibility(View.GONE);
									}
									ToolSharePerference.putStringData(FoodDetialActivity.this, C.fileconfig, C.carNum, num+"");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							MyToast.showToastOffNet(FoodDetialActivity.this, getResources().getString(R.string.error_visit), 0);
						}
						super.onPostExecute(result);
					}

					@Override
					protected void onProgressUpdate(Void... values) {
						super.onProgressUpdate(values);
					}
				}.execute(C.Url+"getShopCount.cgi",param.getMapByEntity(param, map));
			}
		}
		
		private void getProductDetialData(){
			final Map<String, String> map=new HashMap<String, String>();
			map.put("productId", foodId);
			final CommonParam param=new CommonParam(FoodDetialActivity.this);
			new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... params) {//url,json 
					String result=null;
					if(param.isNetworkConnected(FoodDetialActivity.this)){
						ViewUtil.showLog("从网络获取数据");
						result=HttpHelper.sendRequestPost(params[0], params[1]);
						// Online replies are cached under the MD5 of "getProductsDetial.cgi?id="
						// plus foodId, and the offline branch reads the same key, so both must
						// build it identically.
						SqlHander.getInstance(FoodDetialActivity.this).insertCach(MD5.getMD5("getProductsDetial.cgi?id="+foodId), result);
						SqlHander.getInstance(FoodDetialActivity.this).close();
					}else{
						ViewUtil.showLog("从本地数据库获取数据");
						result=SqlHander.getInstance(FoodDetialActivity.this).selectJSONString(MD5.getMD5("getProductsDetial.cgi?id="+foodId));
						SqlHander.getInstance(FoodDetialActivity.this).close();
					}
					if(result==null||result.equals("")){
						result=null;
					}
					return result;
				}
				
				@Override
				protected void onPostExecute(String result) {
					if(result!=null){
						ViewUtil.showLog(result);
						try {
							JSONObject js=new JSONObject(result);
							if(js.getString("result").equals("success")){
								Type type = new TypeToken<ArrayList<FoodDetialEntity>>()
								{}.getType();
								Gson gson = new Gson();

								// Entries of "dataList" come from Gson; each then receives the
								// product-level fields id, memo, name, imgUrls, productStatus,
								// doorDes, doorFee and productType from the enclosing "data"
								// object.
								ArrayList<FoodDetialEntity> foodDetials = gson.fromJson(new JSONObject(js.getString("data")).getString("dataList"), type);
								if(foodDetials.size()>0){
									for(FoodDetialEntity food:foodDetials){
										food.setId(new JSONObject(js.getString("data")).getString("id"));
										food.setMemo(new JSONObject(js.getString("data")).getString("memo"));
										food.setName(new JSONObject(js.getString("data")).getString("name"));
										food.setImgUrls(new JSONObject(js.getString("data")).getString("imgUrls"));
										food.setProductStatus(new JSONObject(js.getString("data")).getString("productStatus"));
										food.setDoorDes(new JSONObject(js.getString("data")).getString("doorDes"));
										food.setDoorFee(new JSONObject(js.getString("data")).getString("doorFee"));
										food.setProductType(new JSONObject(js.getString("data")).getString("productType"));
									}
									ArrayList<String> foodimages = new ArrayList<String>();
									// "a.jpg,b.jpg" gives two entries and a single URL gives one;
									// an empty imgUrls gives one "" entry, so the list handed on
									// is never empty, as setAnim's get(0) requires.
									if(foodDetials.get(0).getImgUrls().contains(",")){
										String[] str=foodDetials.get(0).getImgUrls().split(",");
										for(String s:str){
											foodimages.add(s);
										}
									}else{
										if(!foodDetials.get(0).getImgUrls().equals("")){
											foodimages.add(foodDetials.get(0).getImgUrls());
										}else{
											foodimages.add("");
										}
									}
									// Only the first entity drives the screen.
									showMessage(foodDetials.get(0),foodimages);
								}
								
							}else{
								// Codes 1001 and 1003 open the user status dialog; any other
								// failure shows the error_data toast.
								if(js.getString("code").equals("1001")||js.getString("code").equals("1003")){
									ViewUtil.showUserStatusDialog(FoodDetialActivity.this,js.getString("code"));
								}else{
									Toast.makeText(FoodDetialActivity.this, getResources().getString(R.string.error_data), Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						MyToast.showToastOffNet(FoodDetialActivity.this, getResources().getString(R.string.error_visit), 0);
					}
					super.onPostExecute(result);
				}

				@Override
				protected void onProgressUpdate(Void... values) {
					super.onProgressUpdate(values);
				}
			}.execute(C.Url+"getProductsDetial.cgi",param.getMapByEntity(param, map));
		}

		private void getShareText() {
			Map<String, String> map=new HashMap<String, String>();
			CommonParam param=new CommonParam(FoodDetialActivity.this);
			new AsyncTask<String, Void, String>() {
				
				@Override
				protected String doInBackground(String... params) {//url,json 
					String result=null;
					result=HttpHelper.sendRequestPost(params[0], params[1]);
					if(result==null||result.equals("")){
						result=null;
					}
					return result;
				}
				
				@Override
				protected void onPostExecute(String result) {
					if(result!=null){
						ViewUtil.showLog(result);
						try {
							JSONObject js=new JSONObject(result);
							if(js.getString("result").equals("success")){
								final String ShareText=new JSONObject(js.getString("data")).getString("shareText");
								final String shareUrl=new JSONObject(js.getString("data")).getString("shareUrl");
								final String shareTitle=new JSONObject(js.getString("data")).getString("shareTitle");
								// The text and URL are joined with a full-width comma and stored
								// under C.ShareText.
								ToolSharePerference.putStringData(FoodDetialActivity.this, C.fileconfig, C.ShareText, ShareText+"，"+shareUrl);
								final UMImage image = new UMImage(FoodDetialActivity.this, BitmapFactory.decodeResource(getResources(),
										R.drawable.img_me_share));
								// The board lists four platforms plus a custom "app_sina" button;
								// the click callback recognises that button by mShowWord and
								// shares it as SHARE_MEDIA.SINA. For WEIXIN, WEIXIN_CIRCLE and
								// QZONE the client app is checked first and a toast replaces the
								// share when it is missing; QQ is shared without a check.
								new ShareAction(FoodDetialActivity.this)
								.setDisplayList(SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
								.addButton("app_sina", "app_sina", "umeng_socialize_sina_on", "umeng_socialize_sina_off")
								.setShareboardclickCallback(new ShareBoardlistener(){
				                    @Override
				                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media1) {
				                        if (snsPlatform.mShowWord.equals("app_sina")){
				                        	new UpLoadLogTools(FoodDetialActivity.this).sendLogMsg("", "100803", "1008", "5", "7");
				                            new ShareAction(FoodDetialActivity.this)
				        					.setPlatform(SHARE_MEDIA.SINA)
				        					.withTitle(shareTitle)
				        					.withText(ShareText)
				        					.withTargetUrl(shareUrl)
				        					.withMedia(image)
				        					.setCallback(umListener)
				        					.share();
				                        }else if(share_media1.name().equals(SHARE_MEDIA.WEIXIN.name())&&!ToolUtil.isWeixinAvilible(FoodDetialActivity.this)){
				                        	Toast.makeText(FoodDetialActivity.this, "您还未安装微信客户端！", 0).show();
				                        }else if(share_media1.name().equals(SHARE_MEDIA.WEIXIN_CIRCLE.name())&&!ToolUtil.isWeixinAvilible(FoodDetialActivity.this)){
				                        	Toast.makeText(FoodDetialActivity.this, "您还未安装微信客户端！", 0).show();
				                        }else if(share_media1.name().equals(SHARE_MEDIA.QZONE.name())&&!ToolUtil.isQQClientAvailable(FoodDetialActivity.this)){
				                        	Toast.makeText(FoodDetialActivity.this, "您还未安装QQ客户端！", 0).show();
				                        }else{
				                        	// Channel numbers 1 to 4 here, and 5 for the custom
				                        	// button, match those umListener logs after a
				                        	// successful share.
				                        	if(share_media1.name().equals(SHARE_MEDIA.QQ.name())){
				                        		new UpLoadLogTools(FoodDetialActivity.this).sendLogMsg("", "100803", "1008", "1", "7");
				                            }else if(share_media1.name().equals(SHARE_MEDIA.QZONE.name())){
				                            	new UpLoadLogTools(FoodDetialActivity.this).sendLogMsg("", "100803", "1008", "2", "7");
				                            }else if(share_media1.name().equals(SHARE_MEDIA.WEIXIN.name())){
				                            	new UpLoadLogTools(FoodDetialActivity.this).sendLogMsg("", "100803", "1008", "3", "7");
				                            }else if(share_media1.name().equals(SHARE_MEDIA.WEIXIN_CIRCLE.name())){
				                            	new UpLoadLogTools(FoodDetialActivity.this).sendLogMsg("", "100803", "1008", "4", "7");
				                            }
				                        	new ShareAction(FoodDetialActivity.this)
				        					.setPlatform(share_media1)
				        					.withTitle(shareTitle)
				        					.withText(ShareText)
				        					.withTargetUrl(shareUrl)
				        					.withMedia(image)
				        					.setCallback(umListener)
				        					.share();
				                        }
				                    }}).open();
							}else{
								// A reply without "success" shows error_data; a parse error only
								// prints the stack trace.
								MyToast.showToastNet(FoodDetialActivity.this, getResources().getString(R.string.error_data), 0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						MyToast.showToastNet(FoodDetialActivity.this, getResources().getString(R.string.error_visit), 0);
					}
					super.onPostExecute(result);
				}

				@Override
				protected void onProgressUpdate(Void... values) {
					super.onProgressUpdate(values);
				}
			}.execute(C.Url+"getShareText.cgi",param.getMapByEntity(param, map));
		}

		@Override
		public void showMessage(FoodDetialEntity detial,ArrayList<String> foodimages) {
			showImage=foodimages;
			// Stores quantity, spec and type that the cart buttons use; the quantity is shown at
			// once in txtTV.
			productNum=detial.getCartNum();
			txtTV.setText(productNum+"");
			specId=detial.getSpecId();
			productType=detial.getProductType();
			// Buy controls show only when productStatus and isHave both differ from "0"; otherwise
			// the bar shows a label instead: "已下架" when productStatus is "0", otherwise "已售完".
			if(!detial.getProductStatus().equals("0")&&!detial.getIsHave().equals("0")){
				bottomLayout.setVisibility(View.VISIBLE);
				op_bottomLayout.setVisibility(View.VISIBLE);
				img_numTV.setVisibility(View.VISIBLE);
				no_dataTV.setVisibility(View.GONE);
			}else{
				bottomLayout.setVisibility(View.VISIBLE);
				op_bottomLayout.setVisibility(View.GONE);
				img_numTV.setVisibility(View.GONE);
				no_dataTV.setVisibility(View.VISIBLE);
				if(detial.getProductStatus().equals("0")){
					no_dataTV.setText("已下架");
				}else{
					no_dataTV.setText("已售完");
				}
			}
			// An empty specId hides the whole bar whatever the status, since neither cart button
			// acts without a spec.
			if(specId.equals("")){
				bottomLayout.setVisibility(View.GONE);
			}
			LimitNum=detial.getThreshold();
		}

		@Override
		public void showDetial() {
			// Switches to the details page and updates the header to match.
			vp.setCurrentItem(1);
			setHead(1);
		}
}
