/*
 * Describes one service type built from nullable raw fields, with non-null getters that turn a
 * missing string into an empty one.
 */
package com.jalnoria.eber.driver.models

data class ServiceType(
        private val _id: String?,
        private val service_type: Int?,
        private val updated_at: String?,
        private val created_at: String?,
        private val is_business: Int?,
        private val priority: Int?,
        private val map_pin_image_url: String?,
        private val type_image_url: String?,
        private val description: String?,
        private val typename: String?,
        private val is_default_selected: Boolean?
) {
    val id: String
        get() = _id ?: ""

    val mapPinImageUrl: String
        get() = map_pin_image_url ?: ""

    val typeImageUrl: String
        get() = type_image_url ?: ""

    val typeName: String
        get() = typename ?: ""

    /**
     * Only the exact value 1 counts as business, so null, 0 or any other number gives false.
     */
    val isBusiness: Boolean
        get() = is_business == 1
}
