/*
 * Read-only view type for service type lists, combining List with a Kotlin runtime marker.
 */
package com.jalnoria.eber.driver.provider.servicetype;

import com.jalnoria.eber.driver.models.ServiceType;

import java.util.List;
import kotlin.jvm.internal.markers.KMappedMarker;

public interface ServiceTypeListView extends KMappedMarker, List<ServiceType> {}
