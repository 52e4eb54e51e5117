/*
 * Builds a title bar in code. An inner container holds a left button, two right buttons, a centred
 * title with an optional subtitle beneath it and a hidden search field, and the outer layout adds
 * a hidden bottom divider. initViews creates the children once at construction, and the
 * relative-layout rules refer to children by fixed ids 1 to 4. On each measure pass the spec
 * height is stored, and layoutButtons resizes the buttons to that height before normal measurement
 * runs. The setters only forward to child views, so they need construction to have finished.
 */
package com.quavitia.core.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.core.util.AppUtils;
import com.quavitia.dalritec.plane.R;

/**
 * Title Bar for Title, Search(or input)
 */
public class KxTitleView extends RelativeLayout {
	/**
	 * Sizes taken from the latest measure spec; height drives the button sizes in layoutButtons.
	 */
	protected int width = 0;
	protected int height = 0;

	protected RelativeLayout container = null;

	protected Button leftButton = null;
	
	protected TextView titleView = null;
	protected TextView subTitleView = null;
	
	protected Button rightButton1 = null;
	protected Button rightButton2 = null;
	
	protected EditText searchInput = null;
	/**
	 * Watcher currently attached through setSearchInputTextChangedListener, kept so it can be
	 * detached when replaced.
	 */
	protected TextWatcher searchWatcher = null;
	
	protected View bottomLine = null;
	
	public KxTitleView(Context context) {
		super(context);
		
        initViews();
	}

	public KxTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initViews();
	}

	public KxTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        
		initViews();
	}
	
	public void setLeftButtonTextColor(int color) {
		leftButton.setTextColor(color);
	}
	
	public void setLeftButtonTextSize(int spSize) {
		// The size is applied in SP.
		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, spSize);
	}
	
	public void setLeftButtonText(CharSequence text) {
		leftButton.setText(text);
	}

	public void setLeftButtonBackgroundResource(int resid) {
		leftButton.setBackgroundResource(resid);
	}
	
	public void setLeftButtonOnClickListener(OnClickListener l) {
		leftButton.setOnClickListener(l);
	}
	
	public void setTitleTextColor(int color) {
		titleView.setTextColor(color);
	}
	
	public void setTitleTextSize(int spSize) {
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, spSize);
	}
	
	public void setTitle(CharSequence text) {
		titleView.setText(text);
	}
	
	public CharSequence getTitle() {
		return titleView.getText();
	}
	
	public void setSubTitle(CharSequence text) {
		subTitleView.setText(text);
	}
	
	public void setSubTitleTextColor(int color) {
		subTitleView.setTextColor(color);
	}

	public void setSubTitleTextSize(int spSize) {
		subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, spSize);
	}
	
	public void setRightButton1TextColor(int color) {
		rightButton1.setTextColor(color);
	}
	
	public void setRightButton1TextSize(int spSize) {
		rightButton1.setTextSize(TypedValue.COMPLEX_UNIT_SP, spSize);
	}
	
	public void setRightButton1Text(CharSequence text) {
		rightButton1.setText(text);
	}
	
	public void setRightButton1BackgroundResource(int resid) {
		rightButton1.setBackgroundResource(resid);
	}
	
	public void setRightButton1OnClickListener(OnClickListener l) {
		rightButton1.setOnClickListener(l);
	}
	
	public void setRightButton2TextColor(int color) {
		rightButton2.setTextColor(color);
	}
	
	public void setRightButton2TextSize(int spSize) {
		rightButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, spSize);
	}
	
	public void setRightButton2Text(CharSequence text) {
		rightButton2.setText(text);
	}
	
	public void setRightButton2BackgroundResource(int resid) {
		rightButton2.setBackgroundResource(resid);
	}
	
	public void setRightButton2OnClickListener(OnClickListener l) {
		rightButton2.setOnClickListener(l);
	}
	
	public void setSearchInputBackgroundResource(int resid) {
		searchInput.setBackgroundResource(resid);
	}
	
	public void setSearchInputTextColor(int color) {
		searchInput.setTextColor(color);
	}

	public void setSearchInputTextSize(int spSize) {
		searchInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, spSize);
	}

	public void setSearchInputText(CharSequence text) {
		searchInput.setText(text);
	}
	
	public void setSearchInputHint(CharSequence hint) {
		searchInput.setHint(hint);
	}
	
	public void setSearchInputTextChangedListener(TextWatcher watcher) {
		// The previous watcher is detached first, so at most one watcher set here is attached at a
		// time. Passing null only detaches.
		if(null != searchWatcher) {
			searchInput.removeTextChangedListener(searchWatcher);
		}

		searchWatcher = watcher;
		
		if(null != searchWatcher) {
			searchInput.addTextChangedListener(searchWatcher);
		}
	}
	
	public void setBottomLineColor(int color) {
		bottomLine.setBackgroundColor(color);
	}
	
	public void setBottomLineHeight(int pxSize) {
		// pxSize is in pixels and replaces the 1px height set in initViews. The line starts GONE,
		// so a new height or color shows only once its visibility is changed.
		LayoutParams params = (LayoutParams) bottomLine.getLayoutParams();
		params.height = pxSize;
		
		bottomLine.setLayoutParams(params);
	}
	
	/**  
	 * 显示或隐藏副标题，并相应调整标题位置
	 */
	public void setSubTitleVisible(boolean visible) {
		// Both views already carry RelativeLayout params from initTitleViews, so these casts hold.
		LayoutParams titleLP = (LayoutParams) titleView.getLayoutParams();
		LayoutParams subTitleLP = (LayoutParams) subTitleView.getLayoutParams();
		
		if(visible) {
			// With a subtitle, the title moves to the top with 1dp top padding, which also zeroes
			// its side padding. The subtitle is placed below the title's id 4.
			titleLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			titleView.setLayoutParams(titleLP);
			titleView.setPadding(0, AppUtils.dpToPx(getContext(), 1), 0, 0);
			
			subTitleLP.addRule(RelativeLayout.BELOW, titleView.getId());
			
			subTitleView.setLayoutParams(subTitleLP);
			
			//设置可见
			subTitleView.setVisibility(View.VISIBLE);
		}
		else {
			// Without a subtitle, the title is centred vertically and its padding is zeroed on all
			// sides.
			titleLP.addRule(RelativeLayout.CENTER_VERTICAL);
			
			titleView.setLayoutParams(titleLP);
			titleView.setPadding(0, 0, 0, 0);
			
			//隐藏副标题
			subTitleView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Sizes come from the specs, not from the final measured size. They are stored before
		// layoutButtons runs so that it sizes the buttons for this pass.
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);

		//设置 button 宽高
		layoutButtons();
		
		// Runs after the button params are updated, so this measurement already uses them.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 初始化views
	 */
	protected void initViews() {
		Context context = getContext();
		
		// A color resource is used as the background drawable.
		setBackgroundResource(R.color.plane_custom_color);
		
		//添加contaner
		container = new RelativeLayout(context);
		// The outer layout holds only the container and the bottom line; every control lives in
		// the container.
		LayoutParams containerLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		container.setLayoutParams(containerLP);

		addView(container);
		
        // One pixel tall and pinned to the bottom edge of the outer layout.
        LayoutParams lineLP = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        
        lineLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		//添加底线部分
        bottomLine = new View(context);
        bottomLine.setLayoutParams(lineLP);
        bottomLine.setBackgroundColor(0xff6d2f81);
        addView(bottomLine);
        
        //隐藏分割线
        bottomLine.setVisibility(View.GONE);
        
		//添加左侧按钮
		leftButton = new Button(context);
		// Fixed ids let the RIGHT_OF, LEFT_OF and BELOW rules refer to these views, so the ids
		// must stay distinct within the container.
		leftButton.setId(1);
		
		// 44x44 px only until the first measure, when layoutButtons makes the button a square of
		// the bar's height.
		RelativeLayout.LayoutParams lb_params = 
			new RelativeLayout.LayoutParams(44, 44);
		
		leftButton.setLayoutParams(lb_params);
		leftButton.setBackgroundColor(Color.TRANSPARENT);
		leftButton.setTextColor(0xff2d2d2d);
		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
		
		container.addView(leftButton);
		
		//快搜索
		rightButton2 = new Button(context);
		// Pinned to the right edge; rightButton1 and the search field are positioned against its
		// id 3.
		rightButton2.setId(3);
		
		RelativeLayout.LayoutParams rb_params2 = 
			new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rb_params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		rightButton2.setLayoutParams(rb_params2);
		rightButton2.setBackgroundColor(Color.TRANSPARENT);

		rightButton2.setTextColor(this.getResources().getColor(R.color.plane_title_right_text_color));
		rightButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
		
		container.addView(rightButton2);
		
		//右侧第二个按钮
		rightButton1 = new Button(context);
		rightButton1.setId(2);
		
		RelativeLayout.LayoutParams rb_params1 = 
			new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		
		// rightButton2 already has id 3 here, so this rule places rightButton1 directly to its
		// left.
		rb_params1.addRule(RelativeLayout.LEFT_OF, rightButton2.getId());

		rightButton1.setLayoutParams(rb_params1);
		rightButton1.setBackgroundColor(Color.TRANSPARENT);

		rightButton1.setTextColor(0xFF2d2d2d);
		rightButton1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
		
		container.addView(rightButton1);
		
		//添加两行文字部分
		initTitleViews(context);
		
		//添加搜索输入框
		searchInput = new EditText(context);
		
		// The field now refers to this EditText, created after the one initTitleViews added, so
		// the search setters and layoutButtons act on this instance. It spans from the left button
		// to rightButton2 and is centred vertically; INVISIBLE still takes layout space, unlike
		// GONE.
		RelativeLayout.LayoutParams si_params = 
			new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		si_params.addRule(RelativeLayout.CENTER_VERTICAL);
		si_params.addRule(RelativeLayout.LEFT_OF, rightButton2.getId());
		si_params.addRule(RelativeLayout.RIGHT_OF, leftButton.getId());
		
		searchInput.setLayoutParams(si_params);
		searchInput.setSingleLine();
		searchInput.setHint("Search Input");
		searchInput.setVisibility(View.INVISIBLE);	// 默认隐藏状态
		
		container.addView(searchInput);
		
		//隐藏副标题
		setSubTitleVisible(false);
	}
	
	/**
	 * Called from initViews after the buttons exist, because the search field here is positioned
	 * by the button ids. It also adds a search field of its own and hides the subtitle through
	 * setSubTitleVisible(false).
	 */
	protected void initTitleViews(Context context) {
		//添加标题
		titleView = new TextView(context);

		// Full width with centred text, so the title is centred across the whole bar regardless of
		// button widths.
		RelativeLayout.LayoutParams tv_params = 
			new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		titleView.setLayoutParams(tv_params);
		titleView.setId(4);
		// The 20px side padding is in raw pixels, not dp. The setSubTitleVisible call at the end
		// of this method resets it.
		titleView.setPadding(20, 0, 20, 0);
		
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(0xffffffff);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23f);
		titleView.setText("Title");
		
		container.addView(titleView);
		
		//添加副排标题
		subTitleView = new TextView(context);
		
		RelativeLayout.LayoutParams stv_params = 
			new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// titleView.setId(4) has to come before this line, since getId is read here.
		stv_params.addRule(RelativeLayout.BELOW, titleView.getId());
		
		subTitleView.setLayoutParams(stv_params);
		subTitleView.setPadding(20, 0, 20, 0);
		
		subTitleView.setGravity(Gravity.CENTER);
		subTitleView.setTextColor(0xff2d2d2d);
		subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		subTitleView.setText("Sub Title");
		
		container.addView(subTitleView);

		//添加搜索输入框
		searchInput = new EditText(context);
		
		RelativeLayout.LayoutParams si_params = 
			new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		si_params.addRule(RelativeLayout.CENTER_VERTICAL);
		// The leftButton and rightButton2 ids are assigned in initViews before this method runs.
		si_params.addRule(RelativeLayout.LEFT_OF, rightButton2.getId());
		si_params.addRule(RelativeLayout.RIGHT_OF, leftButton.getId());
		
		searchInput.setLayoutParams(si_params);
		searchInput.setSingleLine();
		searchInput.setHint("Search Input");
		searchInput.setVisibility(View.INVISIBLE);	// 默认隐藏状态
		
		container.addView(searchInput);
		
		//隐藏副标题
		setSubTitleVisible(false);
	}

	/**
	 * 设置buttons的宽度
	 */
	protected void layoutButtons() {
        // Called from onMeasure with the stored spec height. The left button becomes a square,
        // height by height.
        RelativeLayout.LayoutParams lb_params = 
			(RelativeLayout.LayoutParams) leftButton.getLayoutParams();
        
        lb_params.width = height;
        lb_params.height = height;
        
        leftButton.setLayoutParams(lb_params);
        
		RelativeLayout.LayoutParams rb_params1 = 
			(RelativeLayout.LayoutParams) rightButton1.getLayoutParams();
		
		rb_params1.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		rb_params1.height = height;
		
		rightButton1.setLayoutParams(rb_params1);
		// 8dp horizontal padding keeps the wrap-content text away from the button edges.
		rightButton1.setPadding(AppUtils.dpToPx(getContext(), 8), 0, AppUtils.dpToPx(getContext(), 8), 0);
		
        boolean isShowSearch = searchInput.getVisibility() == VISIBLE;
		
        RelativeLayout.LayoutParams rb_params2 = (RelativeLayout.LayoutParams) rightButton2.getLayoutParams();
        // While the search field is visible, the right button gets a fixed width of 1.5 times the
        // height, so 96px tall gives 144px; otherwise it wraps its text.
        rb_params2.width = isShowSearch ? (int) (height * 1.5F) : RelativeLayout.LayoutParams.WRAP_CONTENT;
        rb_params2.height = height;
		
		rightButton2.setLayoutParams(rb_params2);
		rightButton2.setPadding(AppUtils.dpToPx(getContext(), 8), 0, AppUtils.dpToPx(getContext(), 8), 0);
	}
}
