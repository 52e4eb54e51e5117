package unnamed;

/** Page changes of the dalritec pager (com.quavitia.dalritec.plane.view.ViewPager). */
public interface PageChangeListener extends android.support.v4.view.ViewPager.OnPageChangeListener {
}
