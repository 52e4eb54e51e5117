/*
 * Combines the inflated depart, arrive and swap buttons with a PlaneCitiesInputAnimationMiniView
 * that draws the swap. A swap click exchanges this view's strings at once and starts the animation
 * view's swap. The animation listener hides the real buttons while the animation runs, shows them
 * at the end, and only then forwards to the swap listener. After layout, the depart button is
 * snapshotted into a bitmap and its size and the container width are passed to the animation view.
 */
package com.quavitia.plane.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quavitia.dalritec.plane.R;

public class PlaneCitiesInputMiniView extends FrameLayout
{

    private String depart = "不限";
    private String arrive = "不限";

    private Button departButton;
    private Button arriveButton;
    private Button swapButton;
    private PlaneCitiesInputAnimationMiniView animationView;

    private Bitmap bgBitmap;

    private int width;
    private int departWidth;
    private int departHeight;

    /**
     * Set and cleared by the animation listener; while it is true, swap clicks are ignored.
     */
    private boolean animating;

    private OnClickListener swapListener;

    private OnClickListener swapClickHandler = new OnClickListener()
    {
        public void onClick(View v)
        {
            if (!animating)
            {
                // swap depart and arrive
                String tmp = depart;
                // This view's copy swaps immediately, while the animation view swaps its own copy
                // at the halfway point; the two agree once the animation ends.
                depart = arrive;
                arrive = tmp;

                animationView.playSwapAnimation(animationListener);
            }
        }
    };

    private Animation.AnimationListener animationListener = new Animation.AnimationListener()
    {
        public void onAnimationStart(Animation animation)
        {
            animating = true;
            // INVISIBLE keeps the buttons' space in the layout while the animation view paints
            // their snapshots moving across.
            departButton.setVisibility(View.INVISIBLE);
            arriveButton.setVisibility(View.INVISIBLE);
        }

        public void onAnimationRepeat(Animation animation)
        {
        }

        public void onAnimationEnd(Animation animation)
        {
            animating = false;
            departButton.setVisibility(View.VISIBLE);
            arriveButton.setVisibility(View.VISIBLE);

            if (swapListener != null)
            {
                // Fires only after the animation ends, with swapButton as the source, so getDepart
                // and getArrive already return the swapped values.
                swapListener.onClick(swapButton);
            }
        }
    };

    public PlaneCitiesInputMiniView(Context context)
    {
        super(context);
        init(context);
    }

    public PlaneCitiesInputMiniView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public PlaneCitiesInputMiniView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        // The layout is inflated with no parent, so the root's layout parameters from the XML are
        // not applied when it is added here.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_plane_cities_input_mini, null);
        addView(rootView);
        departButton = (Button) rootView.findViewById(R.id.depart);
        arriveButton = (Button) rootView.findViewById(R.id.arrive);
        swapButton = (Button) rootView.findViewById(R.id.swapcity);
        swapButton.setOnClickListener(swapClickHandler);
        animationView = (PlaneCitiesInputAnimationMiniView) rootView.findViewById(R.id.animation);
        ViewTreeObserver vto = this.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The container width is read on the first layout, and the listener then removes
                // itself so this runs once.
                width = PlaneCitiesInputMiniView.this.getWidth();
                PlaneCitiesInputMiniView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                ViewTreeObserver vto2 = departButton.getViewTreeObserver();
                vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        departWidth = departButton.getWidth();
                        departHeight = departButton.getHeight();
                        // A zero size means the button has not been laid out yet. Returning keeps
                        // the listener registered to retry on the next layout, and it avoids
                        // Bitmap.createBitmap, which rejects a zero size.
                        if (departWidth == 0 || departHeight == 0)
                        {
                            return;
                        }
                        // Read again, as the first layout may have found this view hidden too.
                        width = PlaneCitiesInputMiniView.this.getWidth();
                        departButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        bgBitmap = createSnapshot(departButton, departWidth, departHeight);
                        // setWidth and setButtonWidth each recompute the travel distance, and
                        // setButtonHeight sets the arrow position.
                        animationView.setWidth(width);
                        animationView.setButtonWidth(departWidth);
                        animationView.setButtonHeight(departHeight);
                        animationView.setBgBitmap(bgBitmap);
                    }
                });
            }
        });
    }

    private Bitmap createSnapshot(View view, int width, int height)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Updates this view and the animation view together, and returns the argument unchanged.
     */
    public String setDepart(String depart)
    {
        this.depart = depart;
        animationView.setDepart(this.depart);
        return depart;
    }

    public String setArrive(String arrive)
    {
        this.arrive = arrive;
        animationView.setArrive(this.arrive);
        return arrive;
    }

    public String getDepart()
    {
        return depart;
    }

    public String getArrive()
    {
        return arrive;
    }

    public void setDepartClickListener(OnClickListener listener)
    {
        departButton.setOnClickListener(listener);
    }

    public void setArriveClickListener(OnClickListener listener)
    {
        arriveButton.setOnClickListener(listener);
    }

    public void setOnSwapClickListener(OnClickListener listener)
    {
        swapListener = listener;
    }
}
