package com.jalnoria.eber.driver.provider.servicetype;

import android.content.Context;

import com.jalnoria.eber.driver.models.DataResponse;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.provider.base.ObservableState;
import com.jalnoria.eber.driver.provider.base.callback.ContextCallback;

import f.u.d.f_2;

/**
 * Each load replaces the observed list with a fresh copy from the response.
 */
public final class ServiceTypePresenter extends ObservableState<ServiceTypeListView> implements ServiceTypeContract {
	private final ContextCallback<DataResponse<ServiceTypeList>> callback;

	@Override
	public void loadServiceTypes() {
		// No arguments are checked because the request carries none.
		ApiClient.getRetrofit()
				.a(ServiceTypeApi.class)
				.getTypeList()
				.a(callback);
	}


	public ServiceTypePresenter(Context context) {
		super(context);
		f_2.b(context, "context");

		callback = new ContextCallback<DataResponse<ServiceTypeList>>(context) {

			@Override
			public void onError(String message) {
				f_2.b(message, "message");
				notifyError(message);
			}

			@Override
			public void onSuccess(DataResponse<ServiceTypeList> body) {
				f_2.b(body, "body");

				ServiceTypeList data = body.getData();
				ServiceTypePresenter presenter;
				ServiceTypeList list;
				// A null payload yields an empty list, so observers always get a non-null list.
				if (data != null) {
					list = new ServiceTypeList();
					// Copies into a new list so the response object is not shared with observers.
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
