package com.jalnoria.eber.driver.provider.vehicle;

import com.jalnoria.eber.driver.models.Vehicle;

import java.util.List;
import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * List view of vehicles handed to observers.
 */
public interface VehicleListView extends KMappedMarker, List<Vehicle> {}
