package com.jalnoria.eber.driver.provider.vehicle;

import com.jalnoria.eber.driver.models.Vehicle;

import java.util.List;

/**
 * List view of vehicles handed to observers.
 */
public interface VehicleListView extends f.u.d.p.a_2, List<Vehicle> {}
