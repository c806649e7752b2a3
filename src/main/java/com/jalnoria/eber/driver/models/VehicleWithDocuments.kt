/*
 * Pairs a vehicle with its documents, and a missing document list reads as empty.
 */
package com.jalnoria.eber.driver.models

import com.jalnoria.eber.driver.models.datamodels.Document

data class VehicleWithDocuments(
        private val vehicle_detail: Vehicle?,
        private val document_list: List<Document>?
) {
    val documentList: List<Document>
        get() = document_list ?: ArrayList()

    /**
     * Unlike documentList, this passes null through, so callers must handle a missing vehicle.
     */
    fun getVehicle(): Vehicle? {
        return vehicle_detail
    }
}
