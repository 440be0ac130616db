/*
 * Shows a list of Forecast objects as RecyclerView rows. onCreateViewHolder inflates the
 * forecast_item layout into a ForecastViewHolder, and onBindViewHolder fills it from the forecast
 * at that position. The icon is found from the condition code through ResourceManager, and the
 * high and low temperatures are turned into strings. The adapter holds only a reference to the
 * caller's list, so the row count and contents always follow that list.
 */
package kr.co.braretro.technology.clock.widget.free.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import kr.co.braretro.technology.clock.widget.free.R;
import kr.co.braretro.technology.clock.widget.free.data.ResourceManager;
import kr.co.braretro.technology.clock.widget.free.model.Forecast;

public class ForecastItemAdapter extends RecyclerView.Adapter<ForecastViewHolder> {

    private final static String TAG = ForecastItemAdapter.class.getSimpleName();

    private ArrayList<Forecast> mForecasts;

    public ForecastItemAdapter(ArrayList<Forecast> forecasts) {
        mForecasts = forecasts;
    }

    /**
     * Only swaps the list reference and does not notify the RecyclerView, so visible rows change
     * only after one of the adapter's notify methods is called.
     */
    public void setForecasts(ArrayList<Forecast> forecasts) {
        mForecasts = forecasts;
    }

    @Override
    public ForecastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.forecast_item, parent, false);
        return new ForecastViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ForecastViewHolder holder, int position) {
        // The list must be non-null and the position must lie within it; the RecyclerView only
        // asks for positions below getItemCount().
        Forecast forecast = mForecasts.get(position);
        // Tagging the row first lets code holding just the row View read back the Forecast it
        // shows.
        holder.setForecast(forecast);

        String high = String.valueOf(forecast.getHigh());
        String low = String.valueOf(forecast.getLow());

        holder.setTextDay(forecast.getDay());
        holder.setImageIcon(ResourceManager.getIcon(forecast.getCode()));
        holder.setTextHigh(high);
        holder.setTextLow(low);
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so a null list throws here.
        return mForecasts.size();
    }
}
