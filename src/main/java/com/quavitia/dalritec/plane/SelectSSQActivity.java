/*
 * Lets the user pick a sheng, shi and xian from three list columns filled from PostcodeDatabase,
 * and hands the picks back as the params_sheng, params_shi and params_xian extras when the back
 * button is pressed. The step field (1 to 3) decides which columns are open: changeStep animates
 * the column layouts in or out, and animateColumns then slides the one visible label toward the
 * active column. Picking a sheng reloads the shi and xian lists and opens step 2, and picking a
 * shi opens step 3 only when its xian list has entries. A rightward swipe on the shi or xian list
 * steps back one column. While a column animation runs, the three buttons' click listener is
 * removed, and it is put back when the last animation of that step change ends.
 */
package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppUtils;
import unnamed.PostcodeDatabase;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.BaseAdapter;


public class SelectSSQActivity  extends RootInputAnimActivity implements View.OnTouchListener {
	
 	/**
     * 选择省
     */
    private String sheng = "北京市";

    /**
     * 选择市
     */
    private String shi = "北京市";
    
    /**
     * 选择县
     */
    private String xian = "海淀区";
	    
    /**
     * 选择省的按钮
     */
    private Button shengButton;
    
    /**
     * 选择市的按钮
     */
    private Button shiButton;
    
    /**
     * 选择县的按钮
     */
    private Button xianButton;
    
    /**
     * 选择省的文字
     */
    private TextView shengLabel;
    
    /**
     * 选择市的文字
     */
    private TextView shiLabel;
    
    /**
     * 选择县的文字
     */
    private TextView xianLabel;
    
    /**
     * 选择省列表布局
     */
    private RelativeLayout shengLayout;
    
    /**
     * 选择市列表布局
     */
    private RelativeLayout shiLayout;
    
    /**
     * 选择县列表布局
     */
    private RelativeLayout xianLayout;
    
    /**
     * 选择省列表
     */
    private ListView shengListView;
    
    /**
     * 选择市列表
     */
    private ListView shiListView;
    
    /**
     * 选择县列表
     */
    private ListView xianListView;
    
    /**
     * 选择省列表适配器
     */
    private SSQListAdapter shengAdapter;
    
    /**
     * 选择市列表适配器
     */
    private SSQListAdapter shiAdapter;
    
    /**
     * 选择县列表适配器
     */
    private SSQListAdapter xianAdapter;
    
    
    /**
     * 主线程Handler
     */
    private Handler handler3 = null;
    
    /**
     * 数据库操作器
     */
    private PostcodeDatabase dbHelper;
    
    /**
     * 1、选择省  2、选择市  3、选择县
     */
    private int step;

    /**
     * 根据步骤设置省、市、县列表布局的可见性
     */
    private void applyColumnVisibility(final int step) {
        // Sets the layouts directly, with no animation, and stores step so that a later
        // animateColumns call reads it. Any value other than 2 or 3 is treated as step 1.
        this.step = step;
        switch (this.step) {
        case 2:
        	shengLayout.setVisibility(View.VISIBLE);
        	shiLayout.setVisibility(View.VISIBLE);
        	xianLayout.setVisibility(View.INVISIBLE);
            break;
        case 3:
        	shengLayout.setVisibility(View.VISIBLE);
        	shiLayout.setVisibility(View.VISIBLE);
        	xianLayout.setVisibility(View.VISIBLE);
            break;
        case 1:
        default:
        	shengLayout.setVisibility(View.VISIBLE);
        	shiLayout.setVisibility(View.INVISIBLE);
        	xianLayout.setVisibility(View.INVISIBLE);
            break;
        }
    }
    
    /**
     * 根据当前步骤，把省、市、县标签移动到对应位置的动画效果
     */
    private void animateColumns() {
        // Exactly one label is expected to be visible. If the label of the target column already
        // shows, the three visibilities are simply reapplied; otherwise the visible label is slid
        // toward the target by 102 dp per column (204 dp for two columns) and swapped for the
        // target label at the end. If neither of the other labels is visible either, nothing
        // changes.
        switch (step) {
        case 2:
            if (shiLabel.getVisibility() != View.VISIBLE) {
                if (shengLabel.getVisibility() == View.VISIBLE) {
                    // Only the X end point moves: from the label's own spot to 102 dp right, where
                    // the shi label sits; Y stays at 0 relative to itself.
                    TranslateAnimation animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0, 
                            Animation.ABSOLUTE, AppUtils.dp2px(this, 102.0f), 
                            Animation.RELATIVE_TO_SELF, 0, 
                            Animation.RELATIVE_TO_SELF, 0);
                    animation.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setAnimationListener(new Animation.AnimationListener() {
						// No fill-after is set, so the slid label snaps back as it is hidden, and
						// the shi label appears in its own place.
						public void onAnimationEnd(Animation animation) {
							shengLabel.setVisibility(View.INVISIBLE);
							shiLabel.setVisibility(View.VISIBLE);
						}
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationStart(Animation animation) {
						}
                    });
                    shengLabel.startAnimation(animation);
                } else if (xianLabel.getVisibility() == View.VISIBLE) {
                    TranslateAnimation animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0, 
                            Animation.ABSOLUTE, -AppUtils.dp2px(this, 102.0f), 
                            Animation.RELATIVE_TO_SELF, 0, 
                            Animation.RELATIVE_TO_SELF, 0);
                    animation.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationEnd(Animation animation) {
							xianLabel.setVisibility(View.INVISIBLE);
							shiLabel.setVisibility(View.VISIBLE);
						}
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationStart(Animation animation) {
						}
                    });
                    xianLabel.startAnimation(animation);
                }
            } else {
            	// The target label is already showing, so only the other two are forced hidden,
            	// with no animation.
            	shengLabel.setVisibility(View.INVISIBLE);
            	shiLabel.setVisibility(View.VISIBLE);
            	xianLabel.setVisibility(View.INVISIBLE);
            }
            break;
        case 3:
            if (xianLabel.getVisibility() != View.VISIBLE) {
                if (shengLabel.getVisibility() == View.VISIBLE) {
                    // From sheng straight to xian is two columns, so the slide is 2 × 102 = 204 dp
                    // to the right.
                    TranslateAnimation animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0, 
                            Animation.ABSOLUTE, AppUtils.dp2px(this, 204.0f), 
                            Animation.RELATIVE_TO_SELF, 0, 
                            Animation.RELATIVE_TO_SELF, 0);
                    animation.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationEnd(Animation animation) {
							shengLabel.setVisibility(View.INVISIBLE);
							xianLabel.setVisibility(View.VISIBLE);
						}
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationStart(Animation animation) {
						}
                    });
                    shengLabel.startAnimation(animation);
                } else if (shiLabel.getVisibility() == View.VISIBLE) {
                    // From shi to xian is one column to the right, so this reuses the positive 102
                    // dp offset.
                    TranslateAnimation animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.ABSOLUTE, AppUtils.dp2px(this, 102.0f),
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0);
                    animation.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationEnd(Animation animation) {
							shiLabel.setVisibility(View.INVISIBLE);
							xianLabel.setVisibility(View.VISIBLE);
						}
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationStart(Animation animation) {
						}
                    });
                    shiLabel.startAnimation(animation);
                }
            } else {
            	shengLabel.setVisibility(View.INVISIBLE);
            	shiLabel.setVisibility(View.INVISIBLE);
            	xianLabel.setVisibility(View.VISIBLE);
            }
            break;
        default:
            if (shengLabel.getVisibility() != View.VISIBLE) {
                if (shiLabel.getVisibility() == View.VISIBLE) {
                    TranslateAnimation animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0, 
                            Animation.ABSOLUTE, -AppUtils.dp2px(this, 102.0f), 
                            Animation.RELATIVE_TO_SELF, 0, 
                            Animation.RELATIVE_TO_SELF, 0);
                    animation.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationEnd(Animation animation) {
							shiLabel.setVisibility(View.INVISIBLE);
							shengLabel.setVisibility(View.VISIBLE);
						}
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationStart(Animation animation) {
						}
                    });
                    shiLabel.startAnimation(animation);
                } else if (xianLabel.getVisibility() == View.VISIBLE) {
                    // From xian back to sheng is two columns to the left, hence −204 dp.
                    TranslateAnimation animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0, 
                            Animation.ABSOLUTE, -AppUtils.dp2px(this, 204.0f), 
                            Animation.RELATIVE_TO_SELF, 0, 
                            Animation.RELATIVE_TO_SELF, 0);
                    animation.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationEnd(Animation animation) {
							xianLabel.setVisibility(View.INVISIBLE);
							shengLabel.setVisibility(View.VISIBLE);
						}
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationStart(Animation animation) {
						}
                    });
                    xianLabel.startAnimation(animation);
                }
            } else {
            	shengLabel.setVisibility(View.VISIBLE);
            	shiLabel.setVisibility(View.INVISIBLE);
            	xianLabel.setVisibility(View.INVISIBLE);
            }
            break;
        }
    }
    
    /**
     * 显示选择市的列表
     * 
     * @param animationEnabled:true，动画结束后恢复省、市、县按钮的点击
     */
    private void showShiColumn(final boolean animationEnabled) {
        // The buttons are disabled when the animation starts and re-enabled at its end only when
        // animationEnabled is true; callers pass false when another animation will finish later
        // and re-enable them.
        final Animation animation = 
        	AnimationUtils.loadAnimation(this, R.anim.ssq_column_show);
        animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
		        if (animationEnabled) {
		            setClickListenersEnabled(true);
		        }
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationStart(Animation animation) {
				setClickListenersEnabled(false);
			}
        });
		// Posting through handler3 runs the view work on the main thread even when this is called
		// from changeStep's Timer thread; the layout is made visible first so the show animation
		// can be seen.
		handler3.post(new Runnable() {
			public void run() {
				shiLayout.setVisibility(View.VISIBLE);
				shiLayout.startAnimation(animation);
			}
		});
    }
    
    /**
     * 隐藏选择市的列表
     * 
     * @param animationEnabled:true，动画结束后恢复省、市、县按钮的点击
     */
    private void hideShiColumn(final boolean animationEnabled) {
        final Animation animation = 
        	AnimationUtils.loadAnimation(this, R.anim.ssq_column_hide);
        animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				// The column is hidden only at the end, so it stays on screen while animating out,
				// and visibility checks made right after a hide call still see it as VISIBLE.
				shiLayout.setVisibility(View.INVISIBLE);
		        if (animationEnabled) {
		            setClickListenersEnabled(true);
		        }
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationStart(Animation animation) {
				setClickListenersEnabled(false);
			}
        });
		handler3.post(new Runnable() {
			public void run() {
				shiLayout.startAnimation(animation);
			}
		});
    }
    
    /**
     * 显示选择县的列表
     * 
     * @param animationEnabled:true，动画结束后恢复省、市、县按钮的点击
     */
    private void showXianColumn(final boolean animationEnabled) {
        final Animation animation = 
        	AnimationUtils.loadAnimation(this, R.anim.ssq_column_show);
        animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
		        if (animationEnabled) {
		            setClickListenersEnabled(true);
		        }
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationStart(Animation animation) {
				setClickListenersEnabled(false);
			}
        });
        handler3.post(new Runnable() {
			public void run() {
				xianLayout.setVisibility(View.VISIBLE);
		        xianLayout.startAnimation(animation);
			}
		});
    }
    
    /**
     * 隐藏选择县的列表
     * 
     * @param animationEnabled:true，动画结束后恢复省、市、县按钮的点击
     */
    private void hideXianColumn(final boolean animationEnabled) {
        final Animation animation = 
        	AnimationUtils.loadAnimation(this, R.anim.ssq_column_hide);
        animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				xianLayout.setVisibility(View.INVISIBLE);
		        if (animationEnabled) {
		            setClickListenersEnabled(true);
		        }
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationStart(Animation animation) {
				setClickListenersEnabled(false);
			}
        });
        handler3.post(new Runnable() {
			public void run() {
				xianLayout.startAnimation(animation);
			}
		});
    }
    
	@Override
	protected void onQueryStart(String action) {
	
	}

	@Override
	protected void onQueryEnd(String action, String json) {
	
	}

	@Override
	protected void onQueryError(String action) {
	}
    
    /**
     * 加载当前省的市列表和当前省市的县列表
     * 
     * @return 县列表是否有数据
     */
    private boolean loadLists() {
        // The shi list depends only on sheng and the xian list on both sheng and shi, so both are
        // reloaded here; the database is opened and closed around the queries. The result tells
        // the caller whether there is any xian to pick.
        dbHelper.open();
        shiAdapter.setItems(dbHelper.getAllShiBySheng(sheng));
        List<String> listXian = dbHelper.getAllXianByShengAndShi(sheng, shi);
        xianAdapter.setItems(listXian);
        dbHelper.close();
        return listXian.size() > 0;
    }
    
    /**
     * 用当前选择的省、市、县刷新按钮文字
     */
    private void refreshButtons() {
    	shengButton.setText(sheng);
    	shiButton.setText(shi);
    	xianButton.setText(xian);
    }
    
    /**
     * 启用或禁用省、市、县按钮的点击
     */
    private void setClickListenersEnabled(boolean clickListenersEnabled) {
    	// With a null listener, taps on the buttons do nothing, so a new step change cannot start
    	// halfway through a column animation.
    	shengButton.setOnClickListener(clickListenersEnabled ? clickListener : null);
    	shiButton.setOnClickListener(clickListenersEnabled ? clickListener : null);
    	xianButton.setOnClickListener(clickListenersEnabled ? clickListener : null);
    }
    
    /**
     * 切换到指定步骤，按需显示或隐藏市、县列表
     */
    private void changeStep(final int newStep) {
        // step is stored first because every caller runs animateColumns right afterwards, and that
        // method reads the field.
        step = newStep;
        
        final Animation animation = AnimationUtils.loadAnimation(this,  R.anim.ssq_column_show);
        // The stagger for two-column moves is half the ssq_column_show duration, used for hides as
        // well; e.g. with a 400 ms animation the second column starts 200 ms after the first.
        final long halfAnimationDuration = animation.getDuration() / 2;
        
        switch (newStep) {
        case 2:
            if (xianLayout.getVisibility() == View.VISIBLE) {
                hideXianColumn(true);
            }
            if (shiLayout.getVisibility() != View.VISIBLE) {
                showShiColumn(true);
            }
            break;
        case 3:
        	if (shiLayout.getVisibility() == View.VISIBLE) {
        		if (xianLayout.getVisibility() != View.VISIBLE) {
        			showXianColumn(true);
        		}
        	} else {
                // The shi column re-enables the buttons only when it is the sole animation; when
                // xian is still closed, the delayed xian show below ends last and re-enables them
                // instead.
                showShiColumn(xianLayout.getVisibility() == View.VISIBLE);
                if (xianLayout.getVisibility() != View.VISIBLE) {
                	final Timer timer = new Timer();
                	timer.schedule(new TimerTask() {
                		public void run() {
                			// Cancelling inside run ends the Timer's thread after its single task.
                			timer.cancel();
	                		SelectSSQActivity.this.showXianColumn(true);
                		}
                	}, halfAnimationDuration);
                }
        	}
            break;
        case 1:
        default:
            if (xianLayout.getVisibility() == View.VISIBLE) {
            	// When shi must close too, this xian hide passes false and the delayed shi hide
            	// re-enables the buttons; if shi is already closed, this is the last animation and
            	// passes true.
            	hideXianColumn(shiLayout.getVisibility() != View.VISIBLE);
                if (shiLayout.getVisibility() == View.VISIBLE) {
                	final Timer timer = new Timer();
                	timer.schedule(new TimerTask() {
                		public void run() {
                			timer.cancel();
	                		SelectSSQActivity.this.hideShiColumn(true);
                		}
                	}, halfAnimationDuration);
                }
            } else {
                if (shiLayout.getVisibility() == View.VISIBLE) {
                    hideShiColumn(true);
                }
            }
            break;
        }
    }
    
    /**
     * 省、市、县按钮的点击监听
     */
	private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // changeStep moves the columns and animateColumns then moves the label, both driven by
            // the new step value.
            switch (v.getId()) {
            case R.id.btn_select_sheng:
            	changeStep(1);
            	animateColumns();
                break;
            case R.id.btn_select_shi:
            	changeStep(2);
            	animateColumns();
                break;
            case R.id.btn_select_xian:
            	changeStep(3);
            	animateColumns();
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * 选择省市区列表中的条目点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = 
        new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> adaterView, View view, int position, long id) {
                // One listener serves all three lists, so the source list is told apart by
                // identity.
                if (adaterView == xianListView) {
                	// Choosing a xian only records it; no list is reloaded and the step stays the
                	// same.
                	xian = (String) xianAdapter.getItem(position);
                } else if (adaterView == shiListView) {
                	shi = (String) shiAdapter.getItem(position);
                	// A new shi invalidates the old xian. If the new xian list is empty, the
                	// screen stays on step 2 and xian stays empty.
                	xian = "";
                	if (loadLists()) {
                		changeStep(3);
                		animateColumns();
                	}
                } else {
                	sheng = (String) shengAdapter.getItem(position);
                	shi = "";
                	xian = "";
                	// The result is ignored here because step 2 opens whatever the xian list
                	// holds.
                	loadLists();
                	changeStep(2);
                	animateColumns();
                }
                // The buttons are refreshed in every branch, so they always show the latest three
                // fields.
                refreshButtons();
            }
        };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Created in onCreate on the main thread, so work posted through it runs there.
        handler3 = new Handler(); 
		dbHelper = new PostcodeDatabase(this);
        
        // Each extra replaces the field default only when it is non-empty. xian instead falls back
        // to an empty string, so with no extras at all the picks start as the two default names
        // and no xian.
        String sheng = getIntent().getStringExtra("params_sheng");
        if (!AppUtils.isEmpty(sheng)) {
        	this.sheng = sheng;
        }
        String shi = getIntent().getStringExtra("params_shi");
        if (!AppUtils.isEmpty(shi)) {
        	this.shi = shi;
        }
        String xian = getIntent().getStringExtra("params_xian");
        if (!AppUtils.isEmpty(xian)) {
        	this.xian = xian;
        } else {
        	this.xian = "";
        }
    	
        setContentView(R.layout.ssq_data);
        
        shengButton = (Button) findViewById(R.id.btn_select_sheng);
        shiButton = (Button) findViewById(R.id.btn_select_shi);
        xianButton = (Button) findViewById(R.id.btn_select_xian);
        
        shengLabel = (TextView) findViewById(R.id.tv_select_sheng);
        shiLabel = (TextView) findViewById(R.id.tv_select_shi);
        xianLabel = (TextView) findViewById(R.id.tv_select_xian);
        
        shengLayout = (RelativeLayout) findViewById(R.id.rl_select_sheng);
        shiLayout = (RelativeLayout) findViewById(R.id.rl_select_shi);
        xianLayout = (RelativeLayout) findViewById(R.id.rl_select_xian);
        
        shengListView = (ListView) findViewById(R.id.lv_select_sheng);
        shiListView = (ListView) findViewById(R.id.lv_select_shi);
        xianListView = (ListView) findViewById(R.id.lv_select_xian);
        
        // 省的adapter
        shengAdapter = new SSQListAdapter(this, this);
        // 市的adapter
        shiAdapter = new SSQListAdapter(this, this);
        // 县的adapter
        xianAdapter = new SSQListAdapter(this, this);
        
        shengListView.setAdapter(shengAdapter);
        shiListView.setAdapter(shiAdapter);
        xianListView.setAdapter(xianAdapter);
        
        shengButton.setOnClickListener(clickListener);
        shiButton.setOnClickListener(clickListener);
        xianButton.setOnClickListener(clickListener);
        
        shengListView.setOnItemClickListener(itemClickListener);
        shiListView.setOnItemClickListener(itemClickListener);
        xianListView.setOnItemClickListener(itemClickListener);
        // Only the shi and xian lists get the swipe-back handler; the sheng list is step 1, with
        // nothing before it.
        shiListView.setOnTouchListener(this);
        xianListView.setOnTouchListener(this);

        // The sheng list is loaded once here; shi and xian go through loadLists, which reopens the
        // database itself.
        dbHelper.open();
        shengAdapter.setItems(dbHelper.getAllSheng());
        dbHelper.close();
        
        loadLists();
        
        // The screen always starts on step 1, even when the extras preset shi and xian;
        // animateColumns here only lines the labels up with that step.
        applyColumnVisibility(1);
        animateColumns();
        
        refreshButtons();
        
        Button btSubmit = (Button) findViewById(R.id.btn_common_back);
        btSubmit.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Intent intent = new Intent();
                // Whatever the fields hold is returned, so after picking only a sheng, shi and
                // xian come back as empty strings.
                intent.putExtra("params_sheng", SelectSSQActivity.this.sheng);
                intent.putExtra("params_shi", SelectSSQActivity.this.shi);
                intent.putExtra("params_xian", SelectSSQActivity.this.xian);
        		setResult(RESULT_OK, intent);
        		finish();
        	}
        });
    }
    
    /**
     * The anchor point of the current swipe; it is reset on each ACTION_DOWN, on vertical drift
     * past the slop, and after a swipe fires.
     */
    private float x1 = 0, y1 = 0;
    private boolean startDragging = false;

	/**
	 * A rightward move of more than the touch slop, with no more vertical drift than the slop
	 * since the last reset, steps back one column. On the xian list it goes to step 2, and on the
	 * shi list to step 1. The slop is the one the list uses to tell a scroll from a tap, so a tap
	 * that drifts a little still picks its row. Returns true only for a move that fired.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
    	boolean result = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();  
			y1 = event.getY();
			startDragging = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			startDragging = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Example with a slop of 16 px: a touch that goes down at x=100 and moves to x=117
			// with a vertical drift of 5 px fires, while a drift of 17 px re-anchors and cancels
			// the drag.
			float slop = ViewConfiguration.get(this).getScaledTouchSlop();
    		if (Math.abs(event.getY() - y1) > slop) {
    			x1 = event.getX();  
    			y1 = event.getY();
    			startDragging = false;
    		} else {
				if (startDragging && event.getX() - x1 > slop) {
					startDragging = false;
					// The list's touch is cancelled, so lifting the finger does not also pick the
					// row under it.
					MotionEvent cancel = MotionEvent.obtain(event);
					// A copy is made so that the incoming event keeps its own ACTION_MOVE; the
					// copy is recycled once the list has handled it.
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					v.onTouchEvent(cancel);
					cancel.recycle();
					switch (v.getId()) {
					case R.id.lv_select_xian:
						changeStep(2);
		            	animateColumns();
		            	break;
					case R.id.lv_select_shi:
						changeStep(1);
		            	animateColumns();
		            	break;
		            default:
		            	break;
					}
					// startDragging is now false and is set again only by the next ACTION_DOWN, so
					// one gesture can step back at most one column.
					x1 = event.getX();  
					y1 = event.getY();
					result = true;
				}
    		}
    	}
    	return result;
	}

    /** A column of names (provinces, cities or counties); the chosen one is marked. */
    private static class SSQListAdapter extends BaseAdapter {
        /**
         * context builds the row views, and activity is read so each row can be checked against
         * the current picks.
         */
        private final Context context;
        private final SelectSSQActivity activity;
        private List<String> items = new java.util.ArrayList<String>();

        SSQListAdapter(Context context, SelectSSQActivity activity) {
            this.context = context;
            this.activity = activity;
        }

        void setItems(List<String> items) {
            // A null list becomes an empty one, so getCount and getView never dereference null.
            this.items = items == null ? new java.util.ArrayList<String>() : items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it is a TextView; otherwise a new one is made.
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            int pad = AppUtils.dp2px(context, 12);
            row.setPadding(pad, pad, pad, pad);
            String name = items.get(position);
            row.setText(name);
            // A row counts as chosen if it matches any of the three picks, whatever its column, so
            // with the defaults the sheng row and the shi row with the same name are both marked.
            boolean chosen = name.equals(activity.sheng) || name.equals(activity.shi) || name.equals(activity.xian);
            row.setTextColor(chosen ? 0xff0b6ac4 : Color.BLACK);
            return row;
        }
    }
}
