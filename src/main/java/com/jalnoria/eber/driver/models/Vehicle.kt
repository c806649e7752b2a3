/*
 * Models one vehicle from nullable raw fields, and its getters never return null, using empty
 * strings, empty collections or false instead.
 */
package com.jalnoria.eber.driver.models

data class Vehicle(
        private val _id: String?,
        private val name: String?,
        private val accessibility: List<String>?,
        private val available_service_types: Map<String, Boolean>?,
        private val plate_no: String?,
        private val model: String?,
        private val color: String?,
        private val passing_year: String?,
        private var is_approved: Boolean?,
        private val is_selected: Boolean?
) {
    /**
     * Each read with no data builds a new empty list, so callers never share one instance.
     */
    val accessibilityList: List<String>
        get() = accessibility ?: ArrayList()

    val availableServiceTypes: Map<String, Boolean>
        get() = available_service_types ?: HashMap()

    val id: String
        get() = _id ?: ""

    val plateNo: String
        get() = plate_no ?: ""

    val vehicleColor: String
        get() = color ?: ""

    val vehicleModel: String
        get() = model ?: ""

    val vehicleName: String
        get() = name ?: ""

    val vehicleYear: String
        get() = passing_year ?: ""

    /**
     * A null is_approved reads as not approved.
     */
    val isApproved: Boolean
        get() = is_approved == true

    val isSelected: Boolean
        get() = is_selected == true
}
