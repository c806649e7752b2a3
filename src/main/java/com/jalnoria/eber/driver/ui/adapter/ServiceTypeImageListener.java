/*
 * A Glide listener tied to one row's holder. On success it returns false, so Glide shows the
 * loaded image as usual. On failure it puts the car placeholder back and returns true, so Glide
 * does not run its own failure handling.
 */
package com.jalnoria.eber.driver.ui.adapter;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.queencar.driver.R;

public final class ServiceTypeImageListener implements RequestListener<Drawable>
{
	@Override
	public boolean onResourceReady(Drawable resource, Object model,
			Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

		return false;
	}

	@Override
	public boolean onLoadFailed(GlideException exception, Object model,
			Target<Drawable> target, boolean isFirstResource) {

		this.holder.getVehicleImage().setImageResource(R.drawable.new_ic_car_contrast);
		return true;
	}

	ServiceTypeImageListener(ServiceTypeAdapter.ServiceTypeViewHolder holder) {
		this.holder = holder;
	}

	final ServiceTypeAdapter.ServiceTypeViewHolder holder;
}
