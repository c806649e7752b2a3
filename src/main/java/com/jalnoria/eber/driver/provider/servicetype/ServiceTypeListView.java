package com.jalnoria.eber.driver.provider.servicetype;

import com.jalnoria.eber.driver.models.ServiceType;

import java.util.List;

/**
 * List view of service types handed to observers.
 */
public interface ServiceTypeListView extends f.u.d.p.a_2, List<ServiceType> {}
