package com.jalnoria.eber.driver.provider.servicetype;

import com.jalnoria.eber.driver.models.DataResponse;

import j.q.f_2;

/**
 * Endpoint listing all service types; it takes no token.
 */
public interface ServiceTypeApi {

  @f_2("get_type_list")
  j.b_2<DataResponse<ServiceTypeList>> getTypeList();
}
