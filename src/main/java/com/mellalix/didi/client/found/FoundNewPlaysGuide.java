/*
 * Shows a guide for one term of new plays as a set of paged images, with a draggable slider in the
 * bottom bar. initData relies on views and mContext set in initView, so initView must run first.
 * initData sends the detail request through FoundRequestImpl, and the reply is posted onto
 * NewPlayDetailHandler. The handler builds the indicator dots, attaches the pager adapter and
 * records the bottom bar's bounds before the first draw. Dragging the slider past either edge
 * turns pages; past the right edge on the last guide page, the pager is swapped for a preview of
 * the final image, which is never shown as a page.
 */
package com.mellalix.didi.client.found;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.personal.PersonalInfoUpdate;
import com.mellalix.didi.client.personal.PersonalSettingCenter;
import com.mellalix.didi.client.view.APopupWindow;
import com.mellalix.didi.client.view.TipsToast;

import org.json.JSONException;
import org.json.JSONObject;

public class FoundNewPlaysGuide extends BaseActivity {
	/**
	 * Intent extra holding the term; when it is absent, term "0" is requested and the button for
	 * earlier terms may be shown.
	 */
	public static final String NEW_PLAY_TERM_NUM = "new_play_term_num";
	/**
	 * Request type code carried in Message.arg1, so the handler can tell which reply it is
	 * handling.
	 */
	private static final int NEW_PLAY_DETAIL = 0;

	private Context mContext;

	private ViewPager vpFNPGGuide; // viewpager
	private ImageButton ibFNPGSlip;// 滑块
	private ImageView ivFNPNextImage;// 下一期预览图
	private RelativeLayout rlFNPNewPlayGuide;// 包裹ViewPager的Layout
	private RelativeLayout rlFNPNewPlayNext;// 滑块滑到最右侧后出现的下一期预览图的rl
	private NewPlaysGuideViewpaperAdapter mNewPlaysGuideViewpaperAdapter;
	private LinearLayout llFNPGTips; // 下方状态提示

	private FrameLayout flFNPGBottom;

	private ViewGroup.LayoutParams ibFNPGSlipParams;

	private boolean isFirstGetWH = true;// 底部布局尺寸只在首次绘制前获取一次
	/**
	 * Bottom bar bounds in parent coordinates, filled by the pre-draw listener and used to clamp
	 * the slider.
	 */
	private int flFNPGBottomWidth = 0;
	private int flFNPGBottomTop = 0;
	private int flFNPGBottomHeigth = 0;

	private TextView tvFNPDCheckMore;// 查看往期按钮
	private TextView tvLeft;// 左侧提示文字
	private TextView tvRight;// 右侧提示文字

	/**
	 * Pixel margin kept between the slider and the bar's left and right edges; reaching it is what
	 * triggers a page change.
	 */
	private int defaultDistance = 28;
	/**
	 * Index of the selected page, which is also the index of its dot in llFNPGTips.
	 */
	private int currentPage = 0;
	private boolean isChangePageLeft = true;// 滑块左滑时解决界面闪动问题
	private boolean isChangePageRight = true;// 滑块右滑时解决界面闪动问题
	/**
	 * True from ACTION_DOWN to ACTION_UP; changeText does nothing while it is set, so the hint
	 * texts change only on release.
	 */
	private boolean isTouch = false;

	/**
	 * Raw screen X of the previous touch event; each move shifts the slider by the difference.
	 */
	private int lastX;

	private FoundNewPlayDetailBean mFoundNewPlayDetailBean = null;

	private NewPlayDetailHandler mNewPlayDetailHandler;

	private AsyncImageLoader loader = null;

	/**
	 * Null when no term extra was given; this later decides whether the earlier-terms button is
	 * shown.
	 */
	private String term = null;

	/**
	 * Shared MATCH_PARENT params given to every page ImageView.
	 */
	private ViewPager.LayoutParams vl = null;
	
	/**
	 * Kept in a field so onDestroy can stop it.
	 */
	private FoundRequestImpl request = null;

	// 打开个人资料修改
	APopupWindow.onClickItemListener personalCenterOnClickListener = new APopupWindow.onClickItemListener() {
		@Override
		public void clickItem(View v) {
			startActivityForResult(new Intent(mContext, PersonalInfoUpdate.class), 3);
		}
	};

	// 打开个人设置中心
	APopupWindow.onClickItemListener logoutOnClickListener = new APopupWindow.onClickItemListener() {
		@Override
		public void clickItem(View v) {
			startActivityForResult(new Intent(mContext, PersonalSettingCenter.class), 4);
		}
	};

	public FoundNewPlaysGuide() {
	}

	/**
	 * The handler is created before the request so the callback finds it non-null. The reply
	 * arrives later, so the dots and adapter are built in the handler, not here.
	 */
	@Override
	public void initData() {
		mNewPlayDetailHandler = new NewPlayDetailHandler();
		loader = AsyncImageLoader.getInstance(mContext);
		term = getIntent().getStringExtra(NEW_PLAY_TERM_NUM);
		
		vl = new ViewPager.LayoutParams();
		vl.width = ViewPager.LayoutParams.MATCH_PARENT;
		vl.height = ViewPager.LayoutParams.MATCH_PARENT;
		
		if (term == null) {
			PlayDetailGet(NEW_PLAY_DETAIL, "0");
		} else {
			PlayDetailGet(NEW_PLAY_DETAIL, term);
		}
		ibFNPGSlip.setBackgroundResource(R.drawable.selector_ib_found_new_plays_slip);
		flFNPGBottom.setBackgroundResource(R.drawable.found_new_plays_guide_bg);
	}
	
	@Override
	protected void onResume() {
		if(loader != null){
			loader.setImageParams(0, 0);
		}
		super.onResume();
	}

	/**
	 * 获取新玩法详情
	 * 
	 * @param type 请求类型
	 * @param term 期数
	 */
	private void PlayDetailGet(final int type, String term) {
		// The callback only wraps the reply in a Message with the request type in arg1; all view
		// work happens in NewPlayDetailHandler.
		request = new FoundRequestImpl(new IInfoReceive(){
			@Override
			public void onMsgReceiver(IInfoReceive.ResponseObj receiveInfo) {
				if (mNewPlayDetailHandler != null) {
					Message msg = mNewPlayDetailHandler.obtainMessage();
					msg.arg1 = type;
					msg.obj = receiveInfo;
					mNewPlayDetailHandler.sendMessage(msg);
				}
			}
		});
		request.setActivity(FoundNewPlaysGuide.this);
		// Only NEW_PLAY_DETAIL sends anything; any other type builds the request object and sends
		// nothing.
		switch (type) {
		case NEW_PLAY_DETAIL:
			request.setDialogTitle(getString(R.string.get_ing));
			request.getNewPlayDetail(null == term ? "" : term);
			break;
		default:
			break;
		}

	}

	/**
	 * 更新GuideAdapter
	 */
	private void updateGuideAdapter() {
		// The first call creates and attaches the adapter; later calls only notify it, because
		// getCount reads the current bean.
		if (mNewPlaysGuideViewpaperAdapter == null) {
			mNewPlaysGuideViewpaperAdapter = new NewPlaysGuideViewpaperAdapter();
			vpFNPGGuide.setAdapter(mNewPlaysGuideViewpaperAdapter);
		} else {
			mNewPlaysGuideViewpaperAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 更改当前聚焦图片
	 * 
	 * @param index 新的页码
	 */
	private void setTabChange(int index) {
		// The old dot is deselected before currentPage changes; getChildAt returns null for an
		// index with no dot, so a missing dot is skipped.
		ImageView child = (ImageView) llFNPGTips.getChildAt(currentPage);
		if (child != null) {
			child.setSelected(false);
		}
		currentPage = index;
		ImageView childSec = (ImageView) llFNPGTips.getChildAt(currentPage);
		if (childSec != null) {
			childSec.setSelected(true);
		}
		changeText(index);
	}

	/**
	 * 左右滑动变换文字
	 * 
	 * @param index 当前页码
	 */
	private void changeText(int index) {
		// Index 0 gets the first/third texts, 1–2 get second/third, and 3 up to two below the
		// image count get second/fourth. With 6 images, pages 3 and 4 get second/fourth; any other
		// index leaves the texts as they are.
		if (!isTouch) {
			if (index == 0) {
				tvLeft.setText(getString(R.string.didi_found_text_first));
				tvRight.setText(getString(R.string.didi_found_text_third));
			} else if (index > 0 && index < 3) {
				tvLeft.setText(getString(R.string.didi_found_text_second));
				tvRight.setText(getString(R.string.didi_found_text_third));
			} else if(index >= 3 && index < mFoundNewPlayDetailBean.getImage().size()-1){
				tvLeft.setText(getString(R.string.didi_found_text_second));
				tvRight.setText(getString(R.string.didi_found_text_fourth));
			}
		}
	}

	@Override
	public void initEvent() {
		// Keeps the dots and texts in step with the pager, including page changes made by the
		// slider's setCurrentItem calls.
		vpFNPGGuide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTabChange(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Moves the slider with the finger by setting its bounds directly; dy is fixed at 0, so
		// the top and bottom clamps only keep it inside the bar.
		ibFNPGSlip.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					isTouch = true;
					break;
				case MotionEvent.ACTION_MOVE:
					// The delta is taken from the previous event, not from the touch start,
					// because lastX is updated after each move.
					int dx = (int) event.getRawX() - lastX;
					int dy = 0;
					int l = v.getLeft() + dx;
					int b = v.getBottom() + dy;
					int r = v.getRight() + dx;
					int t = v.getTop() + dy;
					// At the left edge the slider goes back one page and then blocks further left
					// paging until a right-edge hit or release. At page 2, for example, pushing
					// left turns to page 1 only once. On page 0 it leaves through onBackPressed.
					if (l < defaultDistance) {
						l = defaultDistance;
						r = l + v.getWidth();
						if (currentPage > 0 && isChangePageLeft) {
							vpFNPGGuide.setCurrentItem(currentPage - 1);
							isChangePageLeft = false;
							isChangePageRight = true;
						}else if(isChangePageLeft){
							onBackPressed();
						}
					}
					if (t < 0) {
						t = 0;
						b = t + v.getHeight();

					}
					// With 6 images there are pages 0–4 and size−2 is 4, so pages 0–3 advance. On
					// page 4 the pager is hidden and image 5 is loaded as the next-term preview.
					if (r > flFNPGBottomWidth - defaultDistance) {
						r = flFNPGBottomWidth - defaultDistance;// 减去边界距离
						l = r - v.getWidth();
						if (mFoundNewPlayDetailBean != null && mFoundNewPlayDetailBean.getImage() != null && 
								currentPage < mFoundNewPlayDetailBean.getImage().size()-2 && isChangePageRight) {
							vpFNPGGuide.setCurrentItem(currentPage + 1);
						} else if (mFoundNewPlayDetailBean != null
								&& mFoundNewPlayDetailBean.getImage() != null && isChangePageRight) {
							rlFNPNewPlayGuide.setVisibility(View.GONE);
							rlFNPNewPlayNext.setVisibility(View.VISIBLE);
							ivFNPNextImage.setImageResource(R.drawable.found_action_list_default_img);
							loader.addTask(mFoundNewPlayDetailBean.getImage().get(mFoundNewPlayDetailBean.getImage().size()-1), ivFNPNextImage);
							// The earlier-terms label uses the term minus one; a term of "12"
							// gives 11.
							if (term == null) {
								tvFNPDCheckMore.setVisibility(View.VISIBLE);
								tvFNPDCheckMore.setText(getString(R.string.play_check_ago)+ (Integer.valueOf(mFoundNewPlayDetailBean.getTerm())-1) + getString(R.string.play_qi));
							}
						}
						// After any right-edge hit, right paging is blocked and left paging is
						// enabled again.
						isChangePageRight = false;
						isChangePageLeft = true;
					}
					if (b > flFNPGBottomTop + flFNPGBottomHeigth) {
						b = flFNPGBottomTop + flFNPGBottomHeigth;
						t = b - v.getHeight();
					}
					// layout() repositions the slider without changing its params; ACTION_UP
					// reapplies the saved params, which requests a layout that puts it back in
					// place.
					v.layout(l, t, r, b);
					lastX = (int) event.getRawX();
					v.postInvalidate();
					break;
				case MotionEvent.ACTION_UP:
					isChangePageLeft = true;
					isChangePageRight = true;
					isTouch = false;
					v.setLayoutParams(ibFNPGSlipParams);
					changeText(currentPage);
					break;
				}
				// Returning false lets the ImageButton's own onTouchEvent still run.
				return false;
			}
		});

		// Opens the new plays list and closes this guide.
		tvFNPDCheckMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, FoundNewPlays.class));
				finish();
			}
		});
	}

	@Override
	public void initView() {
		mContext = this;
		setContentView(R.layout.found_new_plays_guide);

		CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, getString(R.string.play_play_text));

		vpFNPGGuide = (ViewPager) findViewById(R.id.vpFNPGGuide);
		llFNPGTips = (LinearLayout) findViewById(R.id.llFNPGTips);
		flFNPGBottom = (FrameLayout) findViewById(R.id.flFNPGBottom);
		ibFNPGSlip = (ImageButton) findViewById(R.id.ibFNPGSlip);
		ivFNPNextImage = (ImageView) findViewById(R.id.ivFNPNextImage);
		rlFNPNewPlayGuide = (RelativeLayout) findViewById(R.id.rlFNPNewPlayGuide);
		rlFNPNewPlayNext = (RelativeLayout) findViewById(R.id.rlFNPNewPlayNext);

		tvFNPDCheckMore = (TextView) findViewById(R.id.tvFNPDCheckMore);
		tvLeft = (TextView) findViewById(R.id.tvLeft);
		tvRight = (TextView) findViewById(R.id.tvRight);
	}

	/**
	 * @param content 提示内容
	 * @param type
	 *            : LOAD_FAILURE,LOAD_SUCCESS,LOADING,NONE;
	 * @see TipsToast.DialogType
	 */
	private void showToast(final String content, final TipsToast.DialogType type) {
		showTipToast(content, Toast.LENGTH_SHORT, type);
	}

	@Override
	public boolean debug() {
		return true;
	}
	
	/**
	 * This runs on every stop, not only on destroy, so the loader is reset and released even if
	 * the screen comes back; onResume sets its image params again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		loader.resetImageParms();
		loader.release();
	}
	@Override
	protected void onDestroy() {
		if(request != null){
			try {
				request.stop();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			request = null;
		}
		if(mNewPlaysGuideViewpaperAdapter != null){
			mNewPlaysGuideViewpaperAdapter.finishUpdate(vpFNPGGuide);
			mNewPlaysGuideViewpaperAdapter = null;
		}
		
		if(vpFNPGGuide != null){
			vpFNPGGuide.clearDisappearingChildren();
			vpFNPGGuide.destroyDrawingCache();
			vpFNPGGuide.removeAllViews();
			vpFNPGGuide.setAdapter(null);
			vpFNPGGuide = null;
			
		}
		if(mFoundNewPlayDetailBean != null){
			if(mFoundNewPlayDetailBean.getImage() != null){
				mFoundNewPlayDetailBean.getImage().clear();
			}
			mFoundNewPlayDetailBean = null;
		}
		recyleBackgroundMemory(ibFNPGSlip);
		recyleSrcMemory(ivFNPNextImage);
		vl = null;
		loader = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (rlFNPNewPlayNext.getVisibility() == View.VISIBLE) {
			rlFNPNewPlayNext.setVisibility(View.GONE);
			rlFNPNewPlayGuide.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}

	/**
	 * Count is the image count minus one, because the last image is reserved for the next-term
	 * preview; 6 images give 5 pages.
	 */
	private class NewPlaysGuideViewpaperAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			if (mFoundNewPlayDetailBean != null
					&& mFoundNewPlayDetailBean.getImage() != null) {
				return mFoundNewPlayDetailBean.getImage().size()-1;
			}
			return 0;
		}

		/**
		 * A placeholder shows until the loader fills the view; the page is added to the pager and
		 * returned as its own key for isViewFromObject.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			ImageView iv = new ImageView(mContext);
			iv.setLayoutParams(vl);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(R.drawable.found_action_list_default_img);
			loader.addTask(mFoundNewPlayDetailBean.getImage().get(position), iv);
			((ViewPager) container).addView(iv,0);
			return iv;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * The page's bitmap is freed before the view is removed, so off-screen pages don't hold
		 * images.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View v = (View) object;
			ImageView iv = (ImageView) v;
			recyleSrcMemory(iv);
			((ViewPager) container).removeView((View) object);
		}
	}

	/**
	 * 处理新玩法详情请求的返回结果
	 */
	private class NewPlayDetailHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case NEW_PLAY_DETAIL:
				if (msg.obj instanceof IInfoReceive.ResponseObj) {
					IInfoReceive.ResponseObj responseObj = (IInfoReceive.ResponseObj) msg.obj;
					try {
						JSONObject json = new JSONObject(
								responseObj.getJsonStr());
						if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {
							JSONObject obj = json.getJSONObject("data");
							mFoundNewPlayDetailBean = new FoundNewPlayDetailBean();
							mFoundNewPlayDetailBean = FoundNewPlayDetailBean
									.getNewPlayDetail(obj);
							// If the bean can't be built from "data", the screen leaves without
							// building any pages.
							if (mFoundNewPlayDetailBean == null) {
								onBackPressed();
								return;
							}
							android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
									android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
							lp.setMargins(10, 10, 10, 10);
							// One dot per page, matching the adapter's count; each dot's click
							// scrolls to its page.
							for (int i = 0; i < mFoundNewPlayDetailBean
									.getImage().size()-1; i++) {
							final	int ii = i;
								ImageView dot = new ImageView(mContext);
								dot.setLayoutParams(lp);
								dot.setImageResource(R.drawable.selector_iv_found_new_plays_white_tips);
								dot.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										vpFNPGGuide.setCurrentItem(ii, true);
										currentPage = ii;
									}
								});
								llFNPGTips.addView(dot);
							}
							// Selects page 0's dot, matching the initial value of currentPage.
							llFNPGTips.getChildAt(0).setSelected(true);
							updateGuideAdapter();

							// The bar's size is only known after layout, so it is read before
							// drawing. The flag keeps the first values, the listener stays
							// attached, and returning true lets drawing go ahead.
							ViewTreeObserver vto = flFNPGBottom
									.getViewTreeObserver();
							vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
								@Override
								public boolean onPreDraw() {
									if (isFirstGetWH) {
										flFNPGBottomTop = flFNPGBottom.getTop();
										flFNPGBottomWidth = flFNPGBottom
												.getMeasuredWidth();
										flFNPGBottomHeigth = flFNPGBottom
												.getMeasuredHeight();
										isFirstGetWH = false;
									}
									return true;
								}
							});
							// Saved so ACTION_UP can restore the slider's laid-out position.
							ibFNPGSlipParams = ibFNPGSlip.getLayoutParams();
						} else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.FAILED) {
							showToast(json.getString("info"),
									TipsToast.DialogType.LOAD_FAILURE);
							onBackPressed();
						} else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.TIMEOUT) {
							showToast(getString(R.string.time_get_out),
									TipsToast.DialogType.LOAD_FAILURE);
							onBackPressed();
						} else {
							showToast(json.getString("info"),
									TipsToast.DialogType.LOAD_FAILURE);
							onBackPressed();
						}
					} catch (JSONException e) {
						showToast(getString(R.string.exception),
								TipsToast.DialogType.LOAD_FAILURE);
						onBackPressed();
					}
				}
				break;
			}
		}

	}

}
