/*
 * Tappable city row whose value is a ContactModel.ContactAddress. A tap opens
 * PlaneSelectSSQActivity through the host fragment with the current address. bindData shows the
 * chosen city, and isAvailable rejects an address with no city by showing a toast and turning the
 * title red. setData and bindData route to setCityValue and showCityText, and both skip a null
 * address.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane.PlaneSelectSSQActivity;
import com.quavitia.plane2.model.ContactModel;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.CommonItemHolder;
import com.quavitia.dalritec.plane.R;

public class CityHolder extends CommonItemHolder {
    /**
     * Set only by the constructor; the click listener passes it to launch on every tap.
     */
    private Fragment host;

    @Override
    public void bindData(Object t) {
        showCityText((ContactModel.ContactAddress) t);
    }

    @Override
    public void setData(Object t) {
        setCityValue((ContactModel.ContactAddress) t);
    }

    public CityHolder(Fragment host) {
        this.host = host;
    }

    @Override
    protected void initView() {
        mode = 1;
        rightIcon.setVisibility(View.GONE);
		titleLabel.setText("城市");
		contentLabel.setHint("请选择");
		getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaneSelectSSQActivity.launch(host, (ContactModel.ContactAddress) getData());
            }
        });

    }

	public void setCityValue(ContactModel.ContactAddress value) {
		if (value != null) {
			super.setData(value);
		}
	}

	public void showCityText(ContactModel.ContactAddress value) {
		if (value != null) {
			// An empty city clears the label. Otherwise city and county are joined with no
			// separator, so city "A" with county "B" shows "AB". A null address leaves the label
			// unchanged.
			if (TextUtils.isEmpty(value.getCity())) {
				contentLabel.setText("");
			} else {
				contentLabel.setText(value.getCity() + value.getCounty());
			}

		}
	}

    @Override
    public boolean isAvailable() {
        // Checks the stored address, not the label text, so a value stored with setData counts
        // even if bindData was never called.
        if (isCityValid((ContactModel.ContactAddress) getData())) {
            markError();
         	contentLabel.requestFocus();
            return false;
        } else {
            markNormal();
            return true;
        }
    }

	// Returns true when no city is chosen
	public boolean isCityValid(ContactModel.ContactAddress value) {
		if (value == null || TextUtils.isEmpty(value.getCity())) {
			ToastUtils.makeToast("请选择城市").show();
			return true;
		} else {
			return false;
		}
	}

	public void markError() {
		titleLabel.setTextColor(AppContextUtils.getColor(R.color.plane_red_color));
	}

	public void markNormal() {
		titleLabel.setTextColor(AppContextUtils.getColor(R.color.plane_text_black_6));
	}
}
