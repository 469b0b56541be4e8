package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.component.InnerMailList;
import com.norvavel.ule.lifepay.ule.ui.component.UleViewPager;

import java.util.Map;

/**
 * 
 * @ClassName: InnerMail
 * @Description: 站内信
 * 
 */
public class InnerMail extends BaseWgtAdapter {

	public static final String DES = "InnerMail";
	
	/**
	 * Key in startFromAction params. Its value is a tab index given as a string.
	 */
	public static final String WHICH_TAB = "@which_tab_inner";//设置哪个tab
	
	public static final int TAB_UNREAD = 0;
	
	public static final int TAB_READ = 1;
	
	private Context mContext;
	
	/**
	 * 选项卡容器
	 */
	private UleViewPager mTabPager;
	
	private InnerMailList upreadList, readlist;
	/**
	 * 当前的Tab
	 */
	private int mTabIndex;

	public InnerMail(Context context) {
		super(context);
	}
	
	public InnerMail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		mContext = getContext();

		LayoutInflater.from(mContext).inflate(R.layout.innermail_layout, this);
		
		mTabPager = (UleViewPager) findViewById(R.id.innermail_conntiner);
		
		// Page 0 is the unread list and page 1 the read list, matching TAB_UNREAD and TAB_READ.
		upreadList=new InnerMailList(mContext,this);
		readlist =new InnerMailList(mContext,this);
		mTabPager.setCount(2);
		mTabPager.addTabTitle("未读",TAB_UNREAD,upreadList);
		mTabPager.addTabTitle("已读",TAB_READ,readlist);
		mTabPager.setViewPager();
		setHandler();
	}
	
	private void setHandler() {
		mTabPager.setTabTitleClickLinsteners(TAB_UNREAD, new UleViewPager.UleTabTitleClickLinstener() {
			
			@Override
			public boolean onClick(View view) {
				setUnReadClick();
				return false;
			}
		});
		
		mTabPager.setTabTitleClickLinsteners(TAB_READ, new UleViewPager.UleTabTitleClickLinstener() {
			
			@Override
			public boolean onClick(View view) {
				setReadedClick();
				return false;
			}
		});
	}
	
	private void setClickContent(int tab) {
		mTabIndex = tab;
		switch (tab) {
		case TAB_UNREAD:
			// Each list is loaded with the same digit as its tab index.
			upreadList.setData("0");
			break;
		case TAB_READ:
			readlist.setData("1");
			break;
		default:
			break;
		}
	}
	
	private void setUnReadClick() {
		setClickContent(TAB_UNREAD);
	}
	
	private void setReadedClick() {
		setClickContent(TAB_READ);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * 设置选项卡
	 * @param tab
	 */
	public void setSelector(int tab) {
		// Only records the tab and moves the pager. Data is loaded through setClickContent.
		mTabIndex = tab;
		
		mTabPager.gotoCurrentItem(tab);
	}
	
	@Override
	protected void initView(Context context) {
		initView();
	}

	@Override
	public int getLifeCycle() {
		return 1;
	}

	@Override
	public boolean needLogin() {
		return true;
	}


	@Override
	protected String getTitleString() {
		return getContext().getString(R.string.personal_innerMail);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected void startFromAction(Map<String, Object> params) {
		if(params != null) {
			
			String whichTab = (String) params.get(WHICH_TAB);
			int index = 0;
			try {
				// A missing or non-numeric value throws NumberFormatException and falls back to
				// tab 0.
				index = Integer.valueOf(whichTab);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			setSelector(index);
			
			// Only the unread list is loaded on entry. The read list loads when its tab title is
			// clicked.
			if (mTabIndex == TAB_UNREAD) //如果tab参数index为0，则显示未读列表
				setUnReadClick();
		}
		super.startFromAction(params);
	}
	
	@Override
	
	public String getPageName() {
		return "INNERMAIL";
	}
}
