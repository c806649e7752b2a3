/*
 * Fetches service types over Retrofit and publishes each result as observable state.
 * loadServiceTypes enqueues the request on the one callback built in the constructor, so every
 * response from this presenter lands in the same onSuccess or onError.
 */
package com.jalnoria.eber.driver.provider.servicetype;

import android.content.Context;

import com.jalnoria.eber.driver.models.DataResponse;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.provider.base.ObservableState;
import com.jalnoria.eber.driver.provider.base.callback.ContextCallback;

import kotlin.jvm.internal.Intrinsics;

public final class ServiceTypePresenter extends ObservableState<ServiceTypeListView> implements ServiceTypeContract {
	private final ContextCallback<DataResponse<ServiceTypeList>> callback;

	@Override
	public void loadServiceTypes() {
		ApiClient.getRetrofit()
				.create(ServiceTypeApi.class)
				.getTypeList()
				.enqueue(callback);
	}


	public ServiceTypePresenter(Context context) {
		super(context);
		Intrinsics.checkNotNullParameter(context, "context");

		callback = new ContextCallback<DataResponse<ServiceTypeList>>(context) {

			@Override
			public void onError(String message) {
				Intrinsics.checkNotNullParameter(message, "message");
				notifyError(message);
			}

			@Override
			public void onSuccess(DataResponse<ServiceTypeList> body) {
				Intrinsics.checkNotNullParameter(body, "body");

				// A null data field is published as an empty list rather than skipped, so
				// observers still get a state after each successful response.
				ServiceTypeList data = body.getData();
				ServiceTypePresenter presenter;
				ServiceTypeList list;
				if (data != null) {
					// Copies the response into a fresh ServiceTypeList so the published state is
					// the typed view, not the parsed list object.
					list = new ServiceTypeList();
					list.addAll(data);
					presenter = ServiceTypePresenter.this;
				} else {
					list = new ServiceTypeList();
					presenter = ServiceTypePresenter.this;
				}

				presenter.setStateAndNotify(list);
			}
		};
	}

}
