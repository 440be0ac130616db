/*
 * Holds the four child views of one forecast row, found once in the constructor so each bind only
 * sets values. The adapter calls the setters with raw data, and the holder formats it: it adds a
 * degree sign to the temperatures and decodes the icon bitmap. The row's root view also carries
 * the bound Forecast as its tag.
 */
package kr.co.braretro.technology.clock.widget.free.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.braretro.technology.clock.widget.free.R;
import kr.co.braretro.technology.clock.widget.free.model.Forecast;
import kr.co.braretro.technology.clock.widget.free.util.ImageUtil;

public class ForecastViewHolder extends RecyclerView.ViewHolder {

    private View mItemView;
    private TextView mTextDay;
    private ImageView mImageIcon;
    private TextView mTextLow;
    private TextView mTextHigh;

    public ForecastViewHolder(View itemView) {
        super(itemView);
        mItemView = itemView;

        mTextDay = itemView.findViewById(R.id.text_day_of_week);
        mImageIcon = itemView.findViewById(R.id.image_icon);
        mTextLow = itemView.findViewById(R.id.text_low);
        mTextHigh = itemView.findViewById(R.id.text_high);
    }

    /**
     * Stored as the View tag rather than a field so that anything given the row View, such as a
     * click listener, can get the Forecast back.
     */
    public void setForecast(Forecast forecast) {
        mItemView.setTag(forecast);
    }

    public void setTextDay(String day_of_week) {
        mTextDay.setText(day_of_week);
    }

    public void setImageIcon(int resId) {
        // The bitmap is decoded from the resource through ImageUtil on every bind instead of being
        // set by resource id.
        mImageIcon.setImageBitmap(ImageUtil.decodeSampledBitmapFromResource(mItemView.getResources(), resId,40,25));
    }

    public void setTextHigh(String high) {
        // 0x00B0 is the Unicode degree sign, so "25" is shown as "25°".
        mTextHigh.setText(high + (char) 0x00B0);
    }

    public void setTextLow(String low) {
        mTextLow.setText(low + (char) 0x00B0);
    }
}
