/*
 * Loads and updates provider type settings over Retrofit and publishes the returned map as
 * observable state. loadSettings and updateSettings both enqueue on the one callback built in the
 * constructor, so the response to an update replaces state the same way a load does.
 */
package com.jalnoria.eber.driver.provider.settings;

import android.content.Context;

import com.jalnoria.eber.driver.models.DataResponse;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.provider.base.ObservableState;
import com.jalnoria.eber.driver.provider.base.callback.ContextCallback;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class TypeSettingsPresenter extends ObservableState<SettingsMapView> implements TypeSettingsContract {
	/**
	 * Shared by both requests; it is built with the context passed to the constructor.
	 */
	private final ContextCallback<DataResponse<Map<String, Boolean>>> callback;

	@Override
	public void updateSettings(String providerId, String token, String typeId, boolean value) {
		Intrinsics.checkNotNullParameter(providerId, "providerId");
		Intrinsics.checkNotNullParameter(token, "token");
		Intrinsics.checkNotNullParameter(typeId, "typeId");
		ApiClient.getRetrofit()
				.create(TypeSettingsApi.class)
				.updateProviderTypeSettings(new TypeSettingsApi.UpdateSettingsParams(token, typeId, value))
				.enqueue(callback);
	}

	@Override
	public void loadSettings(String providerId, String token) {
		Intrinsics.checkNotNullParameter(providerId, "providerId");
		Intrinsics.checkNotNullParameter(token, "token");
		ApiClient.getRetrofit().create(TypeSettingsApi.class)
				.getProviderTypeSettings(token)
				.enqueue(callback);
	}


	public TypeSettingsPresenter(Context context) {
		super(context);
		Intrinsics.checkNotNullParameter(context, "context");

		callback = new ContextCallback<DataResponse<Map<String, Boolean>>>(context) {

			@Override
			public void onError(String message) {
				Intrinsics.checkNotNullParameter(message, "message");
				TypeSettingsPresenter.this.notifyError(message);
			}

			@Override
			public void onSuccess(DataResponse<Map<String, Boolean>> body) {
				Intrinsics.checkNotNullParameter(body, "body");

				// A null data field becomes an empty SettingsMap, so a successful response with no
				// data clears the published settings.
				Map data = body.getData();
				SettingsMap newMap;
				if (data != null) {
					// Copies entries into a SettingsMap so observers receive the SettingsMapView
					// type rather than the parsed map.
					newMap = new SettingsMap();
					newMap.putAll(data);
					TypeSettingsPresenter.this.setStateAndNotify(newMap);

				} else {
					TypeSettingsPresenter.this.setStateAndNotify(new SettingsMap());
				}
			}
		};
	}

}
